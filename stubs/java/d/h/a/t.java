package d.h.a;

import android.app.Application;

/**
 * Stand-in for the third-party ad and analytics SDK that MainActivity starts. Such a service is not
 * rebuilt here: starting it does nothing.
 */
public class t {
    public static void f(Application application, String appId) {
    }
}
