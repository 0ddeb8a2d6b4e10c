package stub.gpu;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GPU: a GL10 whose glGetString(GL_RENDERER) answers the renderer name
 * given (the system property gpu.renderer by default). Every other call does nothing.
 */
public class GpuRenderer {
    public static String fromSettings() {
        return System.getProperty("gpu.renderer", "Adreno (TM) 640");
    }

    public static GL10 gl(String renderer) {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") && (int) args[0] == GL10.GL_RENDERER ? renderer : null);
    }
}
