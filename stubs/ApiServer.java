// Stub: stands in for the record API of DD_API and DD_Notif_API, which can't be had here.
// Start it with: java stubs/ApiServer.java <port> <records-dir>
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ApiServer {

    static final String RECORDS = "/api/v1/dc/";

    /** Serves <records-dir>/<day>.json for /api/v1/dc/<day>, and its other files, on 127.0.0.1. */
    public static HttpServer start(int port, Path records) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, records));
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, Path root) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = path.startsWith(RECORDS)
                ? root.resolve(path.substring(RECORDS.length()) + ".json")
                : root.resolve(path.substring(1));
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = Files.readAllBytes(file);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Record API stub on http://127.0.0.1:" + args[0] + RECORDS);
    }
}
