/*
 * Stand-in for the exchange-rate service that the app's native URL names, which can't be reached
 * here. It answers every GET with the layout the app reads:
 * {"success":true,"timestamp":<now in seconds>,"source":"USD","quotes":{"USDUSD":1,"USDEUR":0.92,...}}
 * built from a rates table: one "CODE rate" a line, the first line being the source.
 * Run: java stubs/server/ratesservice/RatesServer.java PORT TABLE
 */
package ratesservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class RatesServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Rates stand-in on port " + args[0] + " from " + args[1]);
    }

    public static HttpServer start(int port, Path table) throws IOException {
        List<String> lines = Files.readAllLines(table);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = answer(lines).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String answer(List<String> lines) {
        String source = null;
        StringBuilder quotes = new StringBuilder();
        for (String line : lines) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length < 2 || fields[0].startsWith("#")) {
                continue;
            }
            if (source == null) {
                source = fields[0];
            } else {
                quotes.append(',');
            }
            quotes.append('"').append(source).append(fields[0]).append("\":")
                    .append(Double.parseDouble(fields[1]));
        }
        return "{\"success\":true,\"timestamp\":" + System.currentTimeMillis() / 1000
                + ",\"source\":\"" + source + "\",\"quotes\":{" + quotes + "}}";
    }
}
