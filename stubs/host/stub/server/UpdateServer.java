package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the launcher's update server, which is not part of this project: serves the files
 * of one folder over HTTP on 127.0.0.1. In the .json files the marker {{BASE}} is replaced by this
 * server's own base URL as they are served, so the data names no port. Settings: the system
 * properties stub.server.dir (the folder, stubs/server-data by default) and stub.server.port (a
 * free port by default).
 */
public class UpdateServer {
    public static final String MARKER = "{{BASE}}";

    private final HttpServer server;
    private final Path root;
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public UpdateServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The server that the settings describe. */
    public static UpdateServer fromSettings() throws IOException {
        return new UpdateServer(Path.of(System.getProperty("stub.server.dir", "stubs/server-data")),
                Integer.getInteger("stub.server.port", 0));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        if (path.endsWith(".json")) {
            body = new String(body, StandardCharsets.UTF_8).replace(MARKER, baseUrl()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
