/*
 * Stand-in for the geo lookup service, which can't be had here: a small HTTP server on this
 * machine whose /ipgeolocation answers the caller's country from the table it is given (caller
 * address -> answer), and "Unknown" for a caller not in it.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class GeoServer {

    private final HttpServer server;

    private GeoServer(int port, final Map<String, String> table) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ipgeolocation", exchange -> {
            String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
            byte[] body = table.getOrDefault(caller, "Unknown").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public static GeoServer start(int port, Map<String, String> table) throws IOException {
        return new GeoServer(port, table);
    }

    public void stop() {
        server.stop(0);
    }
}
