// Stub: stands in for the record API that DD_API and DD_Notif_API fetch from, which can't be had
// here. It serves GET /api/v1/dc/<yyyy-MM-dd> with <records-dir>/<yyyy-MM-dd>.json, any other path
// with the file of that path under <records-dir> (the records' photos), and 404 where there is no
// such file. Start it with: java stubs/ApiServer.java <port> <records-dir>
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

    /** Starts serving on 127.0.0.1 at the given port, or a free one for 0. */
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
        String name = file.getFileName().toString();
        exchange.getResponseHeaders().set("Content-Type", name.endsWith(".json") ? "application/json"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Record API stub on http://127.0.0.1:" + server.getAddress().getPort() + RECORDS);
    }
}
