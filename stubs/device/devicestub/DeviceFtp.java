/*
 * Stand-in for the camera box (the Briberix device), not part of the app: the box's own FTP
 * upload (the "pro" feature). It keeps the FTP settings, uploads queued card files to that server
 * with commons-net, keeps the status, the upload log and the failed list, and reports progress
 * with the socket.io event ftpStatus.
 */
package devicestub;

import com.alibaba.fastjson.JSONObject;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class DeviceFtp {
    private final DeviceStandIn dev;
    final JSONObject config = new JSONObject(true);
    private final Deque<String> queue = new ArrayDeque<>();
    private final List<String> failedFiles = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final java.util.Set<String> retried = new java.util.HashSet<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(DeviceStandIn.daemon("device-ftp"));
    private String currentFile = "", speed = "0KB/s";
    private int progress, total, done, failed;

    DeviceFtp(DeviceStandIn dev) {
        this.dev = dev;
        config.put("host", "");
        config.put("port", 21);
        config.put("remoteDir", "/");
        config.put("jpgOnly", false);
        config.put("autoftp", false);
        config.put("user", "");
        config.put("password", "");
        config.put("passive", true);
        config.put("autoRetry", false);
    }

    /** The settings as GET /ftpconfig shows them (the password stays on the box). */
    synchronized JSONObject publicConfig() {
        JSONObject c = new JSONObject(true);
        c.putAll(config);
        c.remove("password");
        return c;
    }

    synchronized void configure(JSONObject p) {
        for (String key : config.keySet()) {
            if (p.containsKey(key)) {
                Object v = p.get(key);
                config.put(key, key.equals("port") ? p.getIntValue(key) : v instanceof String && config.get(key) instanceof Boolean
                        ? Boolean.valueOf((String) v) : v);
            }
        }
    }

    synchronized JSONObject status() {
        JSONObject s = new JSONObject(true);
        s.put("currentFile", currentFile);
        s.put("speed", speed);
        s.put("progress", progress);
        s.put("total", total);
        s.put("done", done);
        s.put("failed", failed);
        return s;
    }

    synchronized String uploadLog() {
        StringBuilder b = new StringBuilder();
        for (String path : log) {
            b.append(path).append('\n');
        }
        return b.toString();
    }

    synchronized void clearLog() {
        log.clear();
    }

    /** A new file on the card goes to the queue when auto upload is on (JPEGs only if so set). */
    void fileAdded(String path) {
        boolean auto;
        synchronized (this) {
            auto = config.getBooleanValue("autoftp") && !config.getString("host").isEmpty()
                    && (!config.getBooleanValue("jpgOnly") || path.toUpperCase().endsWith(".JPG"));
        }
        if (auto) {
            add(java.util.Collections.singletonList(path));
        }
    }

    void add(List<String> paths) {
        synchronized (this) {
            for (String p : paths) {
                if (!queue.contains(p)) {
                    queue.add(p);
                    total++;
                }
            }
        }
        worker.submit(this::drain);
    }

    synchronized void stop() {
        total -= queue.size();
        queue.clear();
    }

    /** Puts the failed files back in the queue. */
    void resume() {
        List<String> again;
        synchronized (this) {
            again = new ArrayList<>(failedFiles);
            failedFiles.clear();
            total -= again.size();
            failed = 0;
        }
        add(again);
    }

    private void drain() {
        while (true) {
            String path;
            synchronized (this) {
                path = queue.poll();
                if (path == null) {
                    currentFile = "";
                    return;
                }
                currentFile = path;
                progress = 0;
            }
            dev.emit("ftpStatus", status().toJSONString());
            boolean ok = upload(path);
            synchronized (this) {
                if (ok) {
                    done++;
                    log.add(path);
                    retried.remove(path);
                } else if (config.getBooleanValue("autoRetry") && retried.add(path)) {
                    queue.add(path);
                } else {
                    retried.remove(path);
                    if (!failedFiles.contains(path)) {
                        failedFiles.add(path);
                    }
                    failed++;
                }
            }
            dev.emit("ftpStatus", status().toJSONString());
        }
    }

    private FTPClient connect() throws IOException {
        JSONObject c;
        synchronized (this) {
            c = (JSONObject) config.clone();
        }
        FTPClient ftp = new FTPClient();
        ftp.setConnectTimeout(10000);
        ftp.setDefaultTimeout(20000);
        ftp.connect(c.getString("host"), c.getIntValue("port"));
        if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
            ftp.disconnect();
            throw new IOException("server refused connection: " + ftp.getReplyString().trim());
        }
        if (!ftp.login(c.getString("user"), c.getString("password"))) {
            String reply = ftp.getReplyString().trim();
            ftp.disconnect();
            throw new IOException("login failed: " + reply);
        }
        if (c.getBooleanValue("passive")) {
            ftp.enterLocalPassiveMode();
        }
        ftp.setFileType(FTP.BINARY_FILE_TYPE);
        String dir = c.getString("remoteDir");
        if (dir != null && !dir.isEmpty() && !ftp.changeWorkingDirectory(dir)) {
            for (String part : dir.split("/")) {
                if (!part.isEmpty() && !ftp.changeWorkingDirectory(part)) {
                    ftp.makeDirectory(part);
                    if (!ftp.changeWorkingDirectory(part)) {
                        throw new IOException("cannot use remote folder " + dir + ": " + ftp.getReplyString().trim());
                    }
                }
            }
        }
        return ftp;
    }

    private boolean upload(String path) {
        Camera.Media m = dev.camera.media(path);
        if (m == null) {
            return false;
        }
        long begin = System.nanoTime();
        int size = m.data.length;
        InputStream in = new FilterInputStream(new ByteArrayInputStream(m.data)) {
            long sent;

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n = super.read(b, off, len);
                if (n > 0) {
                    sent += n;
                    double seconds = Math.max(1e-3, (System.nanoTime() - begin) / 1e9);
                    synchronized (DeviceFtp.this) {
                        progress = (int) (sent * 100 / size);
                        speed = String.format(java.util.Locale.ROOT, "%.1fKB/s", sent / 1024.0 / seconds);
                    }
                }
                return n;
            }
        };
        try {
            FTPClient ftp = connect();
            try {
                return ftp.storeFile(path.substring(path.lastIndexOf('/') + 1), in);
            } finally {
                ftp.logout();
                ftp.disconnect();
            }
        } catch (IOException e) {
            System.err.println("device FTP upload of " + path + " failed: " + e);
            return false;
        }
    }

    /** Connects and logs in with the settings; the outcome as text. */
    String test() {
        try {
            FTPClient ftp = connect();
            String where = ftp.printWorkingDirectory();
            ftp.logout();
            ftp.disconnect();
            return "FTP test OK: logged in to " + config.getString("host") + ":" + config.getIntValue("port") + ", folder " + where;
        } catch (IOException | RuntimeException e) {
            return "FTP test failed: " + e.getMessage();
        }
    }

    void shutdown() {
        worker.shutdownNow();
    }
}
