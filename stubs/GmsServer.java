/*
 * Stand-in for the GMS config server and log collector, which can't be had here; for trying the
 * library on this machine. Run: java stubs/GmsServer.java PORT DIR OUT
 *   GET  /config/api/v1/gms-server?appId=X  answers DIR/X.json with 200, or 404 where it is missing
 *   POST /gms/v1/collect-logan              appends the body to OUT, prints it and answers 200
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class GmsServer {
    public static void main(String[] args) throws IOException {
        Path dir = Paths.get(args[1]);
        Path out = Paths.get(args[2]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/config/api/v1/gms-server", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String appId = query != null && query.startsWith("appId=") ? query.substring("appId=".length()) : "";
            Path file = dir.resolve(appId + ".json");
            if (Files.isRegularFile(file)) {
                answer(exchange, 200, Files.readAllBytes(file));
            } else {
                answer(exchange, 404, "no config".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/gms/v1/collect-logan", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            Files.write(out, body, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            System.out.print(new String(body, StandardCharsets.UTF_8));
            answer(exchange, 200, new byte[0]);
        });
        server.start();
        System.out.println("GmsServer on " + server.getAddress());
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }
}
