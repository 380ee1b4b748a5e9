/*
 * Stand-in for the camera box (the Briberix device), not part of the app. The real box is a host
 * on Wi-Fi that can't be had here; this plays it for the app under Robolectric and for the start
 * command: HTTP on port 80 (com.sun.net.httpserver), socket.io on 8080 (netty-socketio, socket.io
 * 1.x / Engine.IO 3), the live-view stream on TCP 890 and SSDP discovery on UDP 1900; on request
 * (startHttps) the API, socket.io and the live view over HTTPS on one more port, as a browser
 * link or the relay host (remote.camera.example) names it. The protocol is the one in
 * notes/DEVICE-API.md as the app's client (manager/BriberixServerUtils) speaks it. Every request
 * may be GET, POST or PUT, with parameters in a JSON body, a form body or the query.
 */
package devicestub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

public class DeviceStandIn {
    /** Wi-Fi networks around the box: ssid, mac, signal dBm, authentication, their password. */
    private static final String[][] NEIGHBOURS = {
            {"HomeNet", "a4:2b:b0:11:22:33", "-48", "WPA2 PSK", "homenet2024"},
            {"Office-5G", "c8:3a:35:44:55:66", "-63", "WPA2 PSK", "office1234"},
            {"CoffeeShop", "00:1d:7e:77:88:99", "-74", "", ""},
            {"Neighbour", "f4:f2:6d:aa:bb:cc", "-83", "WPA/WPA2 PSK", "xyz12345"}};
    private static final List<String> CHANNELS = Arrays.asList("auto", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11");

    final String host;
    final int httpPort, sioPort, livePort, ssdpPort;
    final Camera camera = new Camera();
    final Jobs jobs = new Jobs(this);
    final DeviceFtp ftp = new DeviceFtp(this);
    private final LiveView live = new LiveView(this);
    private final Ssdp ssdp = new Ssdp(this);
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private HttpServer http;
    private ExecutorService httpThreads;
    private SocketIOServer sio;
    private HttpsServer https;
    private final List<String> httpsPaths = new CopyOnWriteArrayList<>();

    volatile String version = "6.3.105.342", type = "pro", subtype = "plus", region = "us", serial = "6001000001";
    private volatile String password = "";
    private final JSONObject wifi = json("ssid", "Briberix-0001", "password", "12345678", "channel", "6");
    private final JSONObject mode = json("mode", "ap");
    private final JSONObject lan = json("ipaddr", "192.168.9.67", "netmask", "255.255.255.0", "gateway", "192.168.9.1", "dns", "8.8.8.8");
    private final JSONObject wan = json("proto", "dhcp", "ipaddr", "", "netmask", "", "gateway", "", "dns", "");
    private boolean virtualUsb, ignoreSettings, browseMode, tether, recordMode;
    private volatile boolean zoomAccessory;
    /** The camera's device number on the box's USB bus. */
    private volatile int usbDevice = 4;

    public DeviceStandIn(String host, int httpPort, int sioPort, int livePort, int ssdpPort) {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        this.host = host;
        this.httpPort = httpPort;
        this.sioPort = sioPort;
        this.livePort = livePort;
        this.ssdpPort = ssdpPort;
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 64);
        httpThreads = Executors.newCachedThreadPool(daemon("device-http"));
        http.setExecutor(httpThreads);
        http.createContext("/", this::handle);
        http.start();
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(sioPort);
        config.getSocketConfig().setReuseAddress(true);
        sio = new SocketIOServer(config);
        sio.start();
        live.start();
        ssdp.start();
    }

    public void stop() {
        live.stop();
        ssdp.stop();
        jobs.shutdown();
        ftp.shutdown();
        if (sio != null) {
            sio.stop();
        }
        stopHttps();
        if (http != null) {
            http.stop(0);
            httpThreads.shutdownNow();
        }
    }

    /** Starts on 127.0.0.1 with ports 80, 8080, 890, 1900; args: [host] [http] [socket.io] [live] [ssdp]. */
    public static void main(String[] args) throws Exception {
        List<String> a = new ArrayList<>(Arrays.asList(args));
        String host = !a.isEmpty() && !a.get(0).matches("\\d+") ? a.remove(0) : "127.0.0.1";
        int[] ports = {80, 8080, 890, 1900};
        for (int i = 0; i < ports.length && i < a.size(); i++) {
            ports[i] = Integer.parseInt(a.get(i));
        }
        DeviceStandIn device = new DeviceStandIn(host, ports[0], ports[1], ports[2], ports[3]);
        device.start();
        Runtime.getRuntime().addShutdownHook(new Thread(device::stop));
        System.out.println("Briberix device stand-in on " + host + ": http " + ports[0] + ", socket.io " + ports[1]
                + ", live view " + ports[2] + ", ssdp " + ports[3]);
        Thread.currentThread().join();
    }

    /**
     * The box as a browser link reaches it (the app's web-start mode, https://host:port): the same
     * HTTP API over TLS, and socket.io on the same address, passed on to the socket.io port as
     * long polling (a websocket upgrade is refused here, so the client stays on polling).
     */
    public synchronized void startHttps(int port, SSLContext tls) throws IOException {
        if (https != null) {
            return;
        }
        https = HttpsServer.create(new InetSocketAddress(host, port), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(httpThreads);
        https.createContext("/", ex -> {
            httpsPaths.add(ex.getRequestURI().getPath());
            handle(ex);
        });
        https.createContext("/socket.io/", this::toSocketIo);
        https.createContext("/capturemovie", this::liveOverHttps);
        https.start();
    }

    /** Stops the HTTPS address, whose port another host may take then (the Dropbox stand-in's 443). */
    public synchronized void stopHttps() {
        if (https != null) {
            https.stop(0);
            https = null;
            httpsPaths.clear();
        }
    }

    /** The paths asked for over HTTPS since it started, oldest first. */
    public List<String> httpsPaths() {
        return new ArrayList<>(httpsPaths);
    }

    /**
     * Once live view is on, the same address gives its frames, as the live port does; before,
     * it starts live view as over HTTP.
     */
    private void liveOverHttps(HttpExchange ex) throws IOException {
        httpsPaths.add(ex.getRequestURI().getPath());
        if (!live.on) {
            handle(ex);
            return;
        }
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            live.frames(out);
        } catch (IOException | InterruptedException e) {
            // the viewer went away
        }
    }

    private void toSocketIo(HttpExchange ex) throws IOException {
        httpsPaths.add(ex.getRequestURI().getPath());
        try {
            String query = ex.getRequestURI().getRawQuery();
            if (query != null && query.contains("transport=websocket")) {
                send(ex, 400, "text/plain", "no websocket over https here".getBytes(StandardCharsets.UTF_8));
                return;
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ":" + sioPort
                    + ex.getRequestURI().getRawPath() + (query == null ? "" : "?" + query)).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null) {
                c.setRequestProperty("Content-Type", type);
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            if (ex.getRequestMethod().equals("POST")) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = c.getResponseCode();
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            byte[] reply = in == null ? new byte[0] : in.readAllBytes();
            send(ex, code, String.valueOf(c.getContentType()), reply);
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ what tests look at and change

    public List<String> files() {
        return camera.paths();
    }

    public byte[] fileData(String path) {
        Camera.Media m = camera.media(path);
        return m == null ? null : m.data;
    }

    public String configValue(String name) {
        return camera.value(name);
    }

    public List<String> configChoices(String name) {
        return camera.choices(name);
    }

    /** The lens's focus position, 0 (near) to 1000 (far). */
    public int focusPosition() {
        return camera.focusPosition();
    }

    /** The zoom/focus motor: cur, start, posEnd, posA, posB, success (shots), moving, direction, lens. */
    public JSONObject zoomMotor() {
        return jobs.focusPos();
    }

    public JSONArray lensProfiles() {
        synchronized (jobs) {
            return (JSONArray) jobs.lenses.clone();
        }
    }

    public String password() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password == null ? "" : password;
    }

    /** Emitted socket.io events, oldest first, each as "event argument". */
    public List<String> events() {
        return new ArrayList<>(events);
    }

    public int battery() {
        return camera.battery();
    }

    public void setCardCapacity(long bytes) {
        camera.setCapacity(bytes);
    }

    public long cardUsed() {
        return camera.used();
    }

    public boolean isLiveViewOn() {
        return live.on;
    }

    public int liveViewers() {
        return live.viewers();
    }

    public boolean isRecording() {
        return jobs.isRecording();
    }

    public JSONObject wifi() {
        return copy(wifi);
    }

    public JSONObject networkMode() {
        return copy(mode);
    }

    public JSONObject lan() {
        return copy(lan);
    }

    public JSONObject wan() {
        return copy(wan);
    }

    public JSONObject ftpConfig() {
        synchronized (ftp) {
            return copy(ftp.config);
        }
    }

    public synchronized boolean isVirtualUsbOn() {
        return virtualUsb;
    }

    public synchronized boolean isIgnoringSettings() {
        return ignoreSettings;
    }

    /** The box's FTP upload status (as GET /ftp/status) and its upload log. */
    public JSONObject ftpStatus() {
        return ftp.status();
    }

    public String ftpUploadLog() {
        return ftp.uploadLog();
    }

    /** Puts another camera on the box: its model and maker, and the config entries of that maker (Canon, Sony, Nikon, Fuji). */
    public void setCamera(String model, String manufacturer) {
        camera.setMaker(model, manufacturer);
    }

    public String ssid() {
        synchronized (wifi) {
            return wifi.getString("ssid");
        }
    }

    public synchronized void setFirmware(String version, String type, String subtype, String region) {
        this.version = version;
        this.type = type;
        this.subtype = subtype;
        this.region = region;
    }

    /**
     * Plugs the camera into the box or pulls it out (socket.io camera_add / camera_remove, with its
     * model). Each plugging in takes the next USB device number.
     */
    public void setCameraConnected(boolean connected) {
        if (connected && !camera.connected) {
            usbDevice++;
        }
        camera.connected = connected;
        if (!connected) {
            live.setOn(false);
        }
        emit(connected ? "camera_add" : "camera_remove", camera.value("cameramodel"));
    }

    /** Attaches the zoom/focus motor accessory or takes it off (camfizoom_added / camfizoom_removed). */
    public void setZoomAccessory(boolean attached) {
        zoomAccessory = attached;
        emit(attached ? "camfizoom_added" : "camfizoom_removed", attached);
    }

    // ------------------------------------------------------------------ shared by the parts

    /** Sends a socket.io event with exactly one argument. */
    void emit(String event, Object argument) {
        events.add(event + " " + argument);
        if (events.size() > 2000) {
            events.remove(0);
        }
        if (sio != null) {
            sio.getBroadcastOperations().sendEvent(event, argument);
        }
    }

    /** Takes a photo, announces each new file (file_added) and hands it to the FTP auto upload. */
    List<String> shoot(double bulbSeconds) throws Camera.Failure {
        List<String> paths = camera.capture(bulbSeconds);
        for (String p : paths) {
            emit("file_added", p);
            ftp.fileAdded(p);
        }
        return paths;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) {
        try {
            if (!password.isEmpty() && !authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Briberix\"");
                send(ex, 401, "text/plain", "password required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            JSONObject p = params(ex.getRequestURI().getRawQuery(), contentType, body);
            String path = ex.getRequestURI().getRawPath();
            while (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            int slash = path.indexOf('/', 1);
            String first = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String rest = slash < 0 ? "" : path.substring(slash + 1);
            route(ex, first, rest, p, body, contentType);
        } catch (Camera.Failure f) {
            quietly(ex, 500, json("message", String.valueOf(f.code), "error", f.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            quietly(ex, 500, json("message", "-1", "error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String first, String rest, JSONObject p, byte[] body, String contentType)
            throws IOException, Camera.Failure {
        boolean write = !p.isEmpty();
        switch (first) {
            case "info":
            case "init":
                ok(ex, info());
                return;
            case "camera":
                if (!camera.connected) {
                    throw new Camera.Failure(Camera.NOT_READY, "no camera on the box");
                }
                ok(ex, json("port", String.format("usb:001,%03d", usbDevice), "model", camera.value("cameramodel"),
                        "manufacturer", camera.value("manufacturer"), "battery", camera.battery() + "%"));
                return;
            case "config":
                send(ex, 200, "application/json", camera.configJson().getBytes(StandardCharsets.UTF_8));
                return;
            case "subconfig":
                send(ex, 200, "application/json", camera.subConfigJson().getBytes(StandardCharsets.UTF_8));
                return;
            case "singleconfig":
            case "configvalue": {
                String single = camera.singleJson(rest.isEmpty() ? p.getString("name") : decode(rest));
                if (single == null) {
                    send(ex, 404, "application/json", "{\"message\":\"-2\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json", single.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            case "setconfigvalue": {
                String name = p.getString("name");
                Object value = p.get("value");
                if (name == null || value == null) {
                    throw new Camera.Failure(Camera.BAD_PARAMETER, "name and value are needed");
                }
                if (jobs.holding) {
                    throw new Camera.Failure(-110, "the camera is busy (bulb exposure)");
                }
                camera.set(name, value);
                if (name.equals("eosremoterelease")) {
                    jobs.burst(value.equals("Press Full"));
                    if (value.equals("Immediate")) {
                        shoot(0);
                    }
                }
                ok(ex, json("name", name, "value", camera.value(name)));
                return;
            }
            case "takepic":
                ok(ex, shoot(0));
                return;
            case "capturemovie":
                if (!camera.connected) {
                    throw new Camera.Failure(Camera.NOT_READY, "no camera on the box");
                }
                if (jobs.holding) {
                    throw new Camera.Failure(-110, "the shutter is open (bulb exposure)");
                }
                live.setOn(true);
                ok(ex, json("port", livePort));
                return;
            case "stopcapturemovie":
                live.setOn(false);
                ok(ex, json("result", true));
                return;
            case "recordmode":
                synchronized (this) {
                    recordMode = Boolean.parseBoolean(rest.isEmpty() ? p.getString("mode") : rest);
                }
                if (!recordMode) {
                    announce(jobs.stopRecording());
                }
                ok(ex, json("recordmode", recordMode));
                return;
            case "record":
                if (rest.equals("start")) {
                    jobs.startRecording();
                } else if (rest.equals("stop")) {
                    announce(jobs.stopRecording());
                }
                ok(ex, json("recording", jobs.isRecording()));
                return;
            case "tether":
                synchronized (this) {
                    tether = rest.equals("start");
                }
                ok(ex, json("tether", tether));
                return;
            case "timelapse":
                if (rest.equals("start")) {
                    jobs.startTimelapse(p.getIntValue("count"), p.getIntValue("interval"), p.getIntValue("bulbTime"), p.getIntValue("delay"));
                } else if (rest.equals("stop")) {
                    jobs.stopTimelapse();
                }
                ok(ex, jobs.timelapse());
                return;
            case "timelapse2":
                if (rest.equals("log")) {
                    send(ex, 200, "text/plain", jobs.timelapse2Log().getBytes(StandardCharsets.UTF_8));
                    return;
                } else if (rest.equals("start")) {
                    jobs.startTimelapse2(p.getString("timer"), p.getIntValue("bulb"));
                } else if (rest.equals("stop")) {
                    jobs.stopTimelapse2();
                }
                ok(ex, jobs.timelapse2());
                return;
            case "expbracket":
                if (rest.equals("start")) {
                    Object values = p.get("values");
                    List<String> list = values instanceof JSONArray ? ((JSONArray) values).toJavaList(String.class)
                            : Arrays.asList(String.valueOf(values).split(","));
                    jobs.startBracket(p.getString("type"), list, p.getIntValue("index"), p.getIntValue("interval"));
                } else if (rest.equals("stop")) {
                    jobs.stopSequence();
                }
                ok(ex, jobs.bracket());
                return;
            case "focusstacking":
            case "focusstacking2":
                if (rest.equals("start")) {
                    jobs.startStacking(p.getIntValue("forwardSteps"), p.getIntValue("backwardSteps"), p.getDoubleValue("focusStep"),
                            p.getIntValue("stepSize"), p.getIntValue("interval"));
                } else if (rest.equals("stop")) {
                    jobs.stopSequence();
                }
                ok(ex, jobs.stacking());
                return;
            case "images":
                ok(ex, camera.paths());
                return;
            case "files": {
                String[] parts = (rest + "/").split("/");
                int offset = p.containsKey("offset") ? p.getIntValue("offset") : parts[0].isEmpty() ? 0 : Integer.parseInt(parts[0]);
                int limit = p.containsKey("limit") ? p.getIntValue("limit") : parts.length > 1 ? Integer.parseInt(parts[1]) : 50;
                List<String> all = camera.paths();
                int end = Math.max(0, all.size() - Math.max(0, offset));
                ok(ex, all.subList(Math.max(0, end - Math.max(0, limit)), end));
                return;
            }
            case "image":
            case "raw":
            case "thumbnail":
            case "exif":
                media(ex, first, rest);
                return;
            case "browsemode":
                synchronized (this) {
                    browseMode = rest.equals("true");
                }
                ok(ex, json("browsemode", browseMode));
                return;
            case "ftpconfig":
                if (write) {
                    ftp.configure(p);
                }
                ok(ex, ftp.publicConfig());
                return;
            case "ftp":
                ftpRoute(ex, rest, p);
                return;
            case "networkmode":
                if (write) {
                    setNetworkMode(p);
                }
                ok(ex, networkModeReply());
                return;
            case "iwlist":
                ok(ex, scan());
                return;
            case "network":
                if (write) {
                    setWifi(p);
                }
                synchronized (wifi) {
                    ok(ex, json("ssid", wifi.getString("ssid"), "channel", wifi.getString("channel")));
                }
                return;
            case "channellist":
                ok(ex, CHANNELS);
                return;
            case "lanconfig":
                synchronized (lan) {
                    lan.putAll(p);
                    ok(ex, lan);
                }
                return;
            case "wan":
                synchronized (wan) {
                    wan.putAll(p);
                    ok(ex, wan);
                }
                return;
            case "password":
                if (p.containsKey("password")) {
                    setPassword(p.getString("password"));
                }
                ok(ex, json("result", true));
                return;
            case "vh":
                synchronized (this) {
                    virtualUsb = rest.equals("start") || (virtualUsb && !rest.equals("stop"));
                }
                ok(ex, json("result", virtualUsb));
                return;
            case "settings":
                synchronized (this) {
                    if (rest.startsWith("ignore/")) {
                        ignoreSettings = Boolean.parseBoolean(rest.substring(7));
                    } else if (p.containsKey("ignore")) {
                        ignoreSettings = p.getBooleanValue("ignore");
                    }
                }
                ok(ex, json("ignore", ignoreSettings));
                return;
            case "camfizoom":
                ok(ex, json("result", zoomAccessory));
                return;
            case "upgradefireware":
            case "upgradepro":
                upgrade(ex, first.equals("upgradepro"), contentType, body);
                return;
            case "speedtest":
                speedTest(ex, rest.isEmpty() ? p.getLongValue("size") : Long.parseLong(rest));
                return;
            case "lens":
            case "focus":
                accessory(ex, first + "/" + rest, p);
                return;
            default:
                send(ex, 404, "application/json", "{\"message\":\"-1\",\"error\":\"no such endpoint\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject info() {
        return json("version", version, "type", type, "subtype", subtype, "region", region, "serial", serial);
    }

    private void announce(String path) {
        if (path != null) {
            emit("file_added", path);
            ftp.fileAdded(path);
        }
    }

    /** /image, /raw, /thumbnail, /exif followed by the URL-encoded camera path; DELETE removes the file. */
    private void media(HttpExchange ex, String kind, String encoded) throws IOException {
        String path = decode(encoded);
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        Camera.Media m = camera.media(path);
        if (m == null) {
            send(ex, 404, "application/json", "{\"message\":\"-1\",\"error\":\"no such file\"}".getBytes(StandardCharsets.UTF_8));
        } else if (ex.getRequestMethod().equals("DELETE")) {
            camera.delete(path);
            emit("file_removed", path);
            ok(ex, json("result", true, "path", path));
        } else if (kind.equals("image")) {
            sendFile(ex, "image/jpeg", m.jpeg);
        } else if (kind.equals("raw")) {
            sendFile(ex, path.endsWith(".JPG") ? "image/jpeg" : "application/octet-stream", m.data);
        } else if (kind.equals("thumbnail")) {
            sendFile(ex, "image/jpeg", camera.thumbnail(m));
        } else {
            ok(ex, m.exif);
        }
    }

    private void ftpRoute(HttpExchange ex, String what, JSONObject p) throws IOException, Camera.Failure {
        switch (what) {
            case "uploadlog":
                send(ex, 200, "text/plain", ftp.uploadLog().getBytes(StandardCharsets.UTF_8));
                return;
            case "test":
                send(ex, 200, "text/plain", ftp.test().getBytes(StandardCharsets.UTF_8));
                return;
            case "stop":
                ftp.stop();
                break;
            case "resume":
                ftp.resume();
                break;
            case "clearlog":
                ftp.clearLog();
                break;
            case "addfile": {
                Object list = p.containsKey("list") ? p.get("list") : p.get("files");
                List<String> paths = list instanceof JSONArray ? ((JSONArray) list).toJavaList(String.class) : new ArrayList<>();
                for (String path : paths) {
                    if (camera.media(path) == null) {
                        throw new Camera.Failure(-1, "no such file " + path);
                    }
                }
                ftp.add(paths);
                break;
            }
            case "status":
                break;
            default:
                send(ex, 404, "application/json", "{\"message\":\"-1\"}".getBytes(StandardCharsets.UTF_8));
                return;
        }
        ok(ex, ftp.status());
    }

    private void accessory(HttpExchange ex, String what, JSONObject p) throws IOException, Camera.Failure {
        if (!zoomAccessory) {
            throw new Camera.Failure(Camera.NOT_READY, "no zoom accessory on the box");
        }
        switch (what) {
            case "lens/list":
                synchronized (jobs) {
                    ok(ex, jobs.lenses);
                }
                return;
            case "lens/profile":
                jobs.saveLens(p.getString("name"), p.getIntValue("cur"), p.getString("workWay"));
                break;
            case "lens/use":
                jobs.useLens(p.getString("name"));
                break;
            case "focus/pos":
                if (p.containsKey("pos")) {
                    jobs.markPos(p.getString("pos"));
                }
                break;
            case "focus/moveto":
                jobs.moveTo(p.getString("pos"), p.getBooleanValue("shot"), p.getIntValue("speed"));
                break;
            case "focus/direction":
                jobs.setDirection(p.getString("direction"));
                break;
            case "focus/move":
                jobs.moveBy(p.getString("axis"), p.getIntValue("steps"));
                break;
            case "focus/reset":
                jobs.resetMotor();
                break;
            case "focus/shot":
                jobs.focusShots(p.getString("order"), p.getIntValue("interval"), p.getIntValue("count"));
                break;
            case "focus/stop":
                jobs.stopMotor();
                break;
            default:
                send(ex, 404, "application/json", "{\"message\":\"-1\"}".getBytes(StandardCharsets.UTF_8));
                return;
        }
        ok(ex, jobs.focusPos());
    }

    // ------------------------------------------------------------------ network settings

    private void setWifi(JSONObject p) throws Camera.Failure {
        String pass = p.getString("password");
        String channel = p.getString("channel");
        String ssid = p.getString("ssid");
        if (pass != null && !pass.isEmpty() && pass.length() < 8) {
            throw new Camera.Failure(Camera.BAD_PARAMETER, "a WPA password has at least 8 characters");
        }
        if (channel != null && !CHANNELS.contains(channel)) {
            throw new Camera.Failure(Camera.BAD_PARAMETER, "no channel " + channel);
        }
        if (ssid != null && ssid.trim().isEmpty()) {
            throw new Camera.Failure(Camera.BAD_PARAMETER, "empty Wi-Fi name");
        }
        synchronized (wifi) {
            if (ssid != null) {
                wifi.put("ssid", ssid);
            }
            if (pass != null) {
                wifi.put("password", pass);
            }
            if (channel != null) {
                wifi.put("channel", channel);
            }
        }
    }

    private void setNetworkMode(JSONObject p) throws Camera.Failure {
        String m = p.getString("mode");
        if (!"ap".equals(m) && !"sta".equals(m)) {
            throw new Camera.Failure(Camera.BAD_PARAMETER, "mode is ap or sta");
        }
        synchronized (mode) {
            if (m.equals("ap")) {
                mode.clear();
                mode.put("mode", "ap");
                return;
            }
            String ssid = p.getString("ssid");
            if (ssid == null) {
                ssid = mode.getString("ssid");
            }
            if (ssid == null || ssid.isEmpty()) {
                throw new Camera.Failure(Camera.BAD_PARAMETER, "joining a router needs its ssid");
            }
            if (!ssid.equals(mode.getString("ssid"))) {
                mode.remove("password");
            }
            mode.put("mode", "sta");
            mode.put("ssid", ssid);
            if (p.containsKey("password")) {
                mode.put("password", p.getString("password"));
            }
            if (p.containsKey("encryption")) {
                mode.put("encryption", p.getString("encryption"));
            }
        }
    }

    private JSONObject networkModeReply() {
        synchronized (mode) {
            JSONObject r = json("mode", mode.getString("mode"));
            if ("sta".equals(mode.getString("mode"))) {
                r.put("ssid", mode.getString("ssid"));
                r.put("encryption", mode.getString("encryption"));
                r.put("associated", associated(mode.getString("ssid")));
            }
            return r;
        }
    }

    /** Joined to a router when it is in range and the stored password fits it. */
    private boolean associated(String ssid) {
        synchronized (mode) {
            if (!"sta".equals(mode.getString("mode")) || !ssid.equals(mode.getString("ssid"))) {
                return false;
            }
            for (String[] n : NEIGHBOURS) {
                if (n[0].equals(ssid)) {
                    return n[3].isEmpty() || n[4].equals(mode.getString("password"));
                }
            }
            return false;
        }
    }

    private JSONArray scan() {
        JSONArray list = new JSONArray();
        for (String[] n : NEIGHBOURS) {
            JSONObject w = json("ssid", n[0], "mac", n[1], "signal", String.valueOf(Integer.parseInt(n[2]) + random.nextInt(7) - 3),
                    "authentication", n[3], "associated", String.valueOf(associated(n[0])));
            list.add(w);
        }
        return list;
    }

    // ------------------------------------------------------------------ firmware, speed test

    /**
     * A multipart upload with the firmware in part "file" (and its "digest"); 500 without a firmware
     * file or when the image names no version. The box then runs the version the image names.
     */
    private void upgrade(HttpExchange ex, boolean pro, String contentType, byte[] body) throws IOException, Camera.Failure {
        Map<String, byte[]> parts = multipart(contentType, body);
        byte[] firmware = parts.containsKey("file") ? parts.get("file") : contentType.contains("multipart/") ? null : body;
        if (firmware == null || firmware.length == 0) {
            throw new Camera.Failure(-1, "no firmware file in the upload");
        }
        Matcher named = Pattern.compile("version (\\d+(\\.\\d+)+)").matcher(new String(firmware, StandardCharsets.ISO_8859_1));
        if (!named.find()) {
            throw new Camera.Failure(-1, "the firmware image names no version");
        }
        String installed = named.group(1);
        synchronized (this) {
            if (!pro && type.equalsIgnoreCase("pro")) {
                throw new Camera.Failure(-1, "standard firmware does not fit a pro box");
            }
            type = pro ? "pro" : type;
            version = installed;
        }
        byte[] digest = parts.get("digest");
        ok(ex, json("result", "success", "size", firmware.length, "version", installed,
                "digest", digest == null ? "" : new String(digest, StandardCharsets.UTF_8)));
        if (pro) {
            emit("pro_changed", info().toJSONString());
        }
    }

    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!b.find()) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] padded = new byte[body.length + 2];
        padded[0] = '\r';
        padded[1] = '\n';
        System.arraycopy(body, 0, padded, 2, body.length);
        int at = indexOf(padded, delimiter, 0);
        while (at >= 0) {
            int headers = at + delimiter.length + 2;
            int content = indexOf(padded, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            int next = content < 0 ? -1 : indexOf(padded, delimiter, content + 4);
            if (next < 0) {
                break;
            }
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(new String(padded, headers, content - headers, StandardCharsets.ISO_8859_1));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(padded, content + 4, next));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** size bytes of incompressible data (4 MB when no size is given). */
    private void speedTest(HttpExchange ex, long size) throws IOException {
        long length = size > 0 ? Math.min(size, 256L << 20) : 4L << 20;
        byte[] block = new byte[64 << 10];
        random.nextBytes(block);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, length);
        OutputStream out = ex.getResponseBody();
        for (long left = length; left > 0; left -= block.length) {
            out.write(block, 0, (int) Math.min(block.length, left));
        }
    }

    // ------------------------------------------------------------------ HTTP helpers

    /** Threads that do not keep a test's JVM alive. */
    static java.util.concurrent.ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    private boolean authorized(String header) {
        try {
            if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
                return false;
            }
            String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
            return credentials.substring(credentials.indexOf(':') + 1).equals(password);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static JSONObject params(String query, String contentType, byte[] body) {
        JSONObject p = new JSONObject(true);
        form(query, p);
        if (contentType.contains("multipart/")) {
            return p;
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            p.putAll(JSON.parseObject(text));
        } else if (text.startsWith("[")) {
            p.put("list", JSON.parseArray(text));
        } else {
            form(text, p);
        }
        return p;
    }

    private static void form(String s, JSONObject p) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JSONObject copy(JSONObject o) {
        synchronized (o) {
            return (JSONObject) o.clone();
        }
    }

    private static void ok(HttpExchange ex, Object reply) throws IOException {
        send(ex, 200, "application/json", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void quietly(HttpExchange ex, int code, JSONObject reply) {
        try {
            send(ex, code, "application/json", reply.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException e) {
            // the answer had already started, or the client left
        }
    }

    /** Sends a file, or the byte range a Range header asks for. */
    private static void sendFile(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, data);
            return;
        }
        String[] r = range.substring(6).split(",")[0].trim().split("-", 2);
        int from, to = data.length - 1;
        if (r[0].isEmpty()) {
            from = Math.max(0, data.length - Integer.parseInt(r[1]));
        } else {
            from = Integer.parseInt(r[0]);
            if (r.length > 1 && !r[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(r[1]));
            }
        }
        if (from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
        }
        boolean noBody = data.length == 0 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, noBody ? -1 : data.length);
        if (!noBody) {
            ex.getResponseBody().write(data);
        }
    }
}
