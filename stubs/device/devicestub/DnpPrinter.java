/*
 * Stand-in for a DNP photo printer's Wi-Fi print server, not part of the app: it answers
 * GET /printerinfo.php with the printer's state and keeps each photo posted to /uploadphoto.php
 * (its name in the "filename" header) as a print job. Its address is the app's "DNP IP ADDRESS"
 * setting.
 */
package devicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class DnpPrinter {
    private final HttpServer http;
    private final Map<String, byte[]> prints = new LinkedHashMap<>();

    public DnpPrinter(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/printerinfo.php", ex -> reply(ex, 200,
                "{\"model\":\"DS620\",\"status\":\"ready\",\"queued\":" + prints().size() + "}"));
        http.createContext("/uploadphoto.php", this::upload);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The photos received for printing, by file name, oldest first. */
    public synchronized Map<String, byte[]> prints() {
        return new LinkedHashMap<>(prints);
    }

    private void upload(HttpExchange ex) throws IOException {
        String name = ex.getRequestHeaders().getFirst("filename");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!ex.getRequestMethod().equals("POST") || name == null || body.length == 0) {
            reply(ex, 400, "{\"result\":false}");
            return;
        }
        synchronized (this) {
            prints.put(name, body);
        }
        reply(ex, 200, "{\"result\":true}");
    }

    private static void reply(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
