/*
 * Stand-in for Dropbox's content host (api v2), not part of the app: a small working replacement
 * of the one endpoint the app's uploads use, POST /2/files/upload. It checks the bearer token it
 * was given, keeps each uploaded file under its path (the Dropbox-API-Arg header) and answers
 * with the file's metadata as Dropbox does. The Dropbox SDK only speaks https on port 443, so it
 * runs as an HTTPS server with the TLS context it is given; the app reaches it through its
 * DROP_BOX_HOST setting.
 */
package devicestub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;

public class DropboxStandIn {
    private final HttpsServer https;
    private final String token;
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private long revision = 0x100000000L;

    public DropboxStandIn(String host, int port, SSLContext tls, String acceptedToken) throws IOException {
        token = acceptedToken;
        https = HttpsServer.create(new InetSocketAddress(host, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/2/files/upload", this::upload);
    }

    public void start() {
        https.start();
    }

    public void stop() {
        https.stop(0);
    }

    /** The files uploaded, by their path as given (e.g. "/BribeRix/IMG_0001.JPG"). */
    public synchronized Map<String, byte[]> files() {
        return new LinkedHashMap<>(files);
    }

    private void upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            reply(ex, 401, "{\"error_summary\":\"invalid_access_token/\",\"error\":{\".tag\":\"invalid_access_token\"}}");
            return;
        }
        JSONObject arg = JSON.parseObject(ex.getRequestHeaders().getFirst("Dropbox-API-Arg"));
        String path = arg == null ? null : arg.getString("path");
        if (!ex.getRequestMethod().equals("POST") || path == null || !path.startsWith("/")) {
            reply(ex, 400, "Error in call to API function \"files/upload\": missing or bad path");
            return;
        }
        long rev;
        synchronized (this) {
            // Each upload replaces whatever is stored at the path and ignores the mode in
            // Dropbox-API-Arg; real Dropbox defaults to mode add, which answers 409 with a path
            // conflict when different content is already there.
            files.put(path, body);
            rev = ++revision;
        }
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = time.format(new Date());
        // The metadata carries no content_hash, unlike the upload reply from real Dropbox.
        JSONObject meta = new JSONObject(true);
        meta.put(".tag", "file");
        meta.put("name", path.substring(path.lastIndexOf('/') + 1));
        meta.put("id", "id:" + Long.toHexString(rev));
        meta.put("client_modified", now);
        meta.put("server_modified", now);
        meta.put("rev", Long.toHexString(rev));
        meta.put("size", body.length);
        meta.put("path_lower", path.toLowerCase(Locale.ROOT));
        meta.put("path_display", path);
        reply(ex, 200, meta.toJSONString());
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", code == 400 ? "text/plain" : "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
