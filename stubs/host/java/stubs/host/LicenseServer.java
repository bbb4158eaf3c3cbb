// Stand-in for the DRM licence server: an HTTP server on 127.0.0.1, on a free port, that refuses
// every licence request with 403 and the error code 7000.
package stubs.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class LicenseServer {
    public static final int REFUSAL_CODE = 7000;

    private final HttpServer server;
    public final AtomicInteger requests = new AtomicInteger();

    public LicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                in.readAllBytes();
            }
            requests.incrementAndGet();
            byte[] body = ("{\"error_code\":" + REFUSAL_CODE + ",\"message\":\"The licence was refused.\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/license";
    }

    public void stop() {
        server.stop(0);
    }
}
