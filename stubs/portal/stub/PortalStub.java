/*
 * Stand-in for the game portal's server, which can't be had here (see README): its version API
 * (POST /api/app/google/) and its ad-log API (POST /api/ads/log/), over real HTTP on 127.0.0.1.
 * The version answer is built from the settings given when it starts; every request's form body
 * is kept, so a run can read the ad logs back.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PortalStub {
    public static final String VERSION_PATH = "/api/app/google/";
    public static final String AD_LOG_PATH = "/api/ads/log/";

    /** "path?form body" of every request, in the order received. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    /**
     * @param port 0 for any free port
     * @param version the latest version the portal announces
     * @param inspectStatus "yes" while the portal is under maintenance
     */
    public PortalStub(int port, String version, String inspectStatus, String inspectTitle,
                      String inspectMessage, String inspectPeriod) throws IOException {
        String versionAnswer = "[{\"success\":\"true\",\"version\":" + quote(version)
                + ",\"inspect_status\":" + quote(inspectStatus)
                + ",\"inspect_title_message\":" + quote(inspectTitle)
                + ",\"inspect_contents_message\":" + quote(inspectMessage)
                + ",\"inspect_period\":" + quote(inspectPeriod) + "}]";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(VERSION_PATH, answer(versionAnswer));
        server.createContext(AD_LOG_PATH, answer("[{\"success\":\"true\"}]"));
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private HttpHandler answer(final String body) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try (InputStream in = exchange.getRequestBody()) {
                    received.add(exchange.getRequestURI().getPath() + "?"
                            + new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        };
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
