/*
 * Stand-in for the camera box (the Briberix device), not part of the app: the live-view port
 * (890). While live view is on (/capturemovie), each connection gets JPEG frames, drawn at run
 * time, written back to back a few times a second with no HTTP framing; /stopcapturemovie or the
 * peer going away ends it.
 */
package devicestub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class LiveView {
    private final DeviceStandIn dev;
    private final List<Socket> viewers = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    volatile boolean on;

    LiveView(DeviceStandIn dev) {
        this.dev = dev;
    }

    void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(dev.host, dev.livePort));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    if (!on) {
                        s.close();
                        continue;
                    }
                    viewers.add(s);
                    Thread t = new Thread(() -> stream(s), "device-live-" + s.getPort());
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "device-live-accept");
        accept.setDaemon(true);
        accept.start();
    }

    private void stream(Socket s) {
        try {
            frames(s.getOutputStream());
        } catch (IOException | InterruptedException e) {
            // the viewer went away
        } finally {
            viewers.remove(s);
            close(s);
        }
    }

    /** Writes frames a few times a second while live view is on; closing the stream ends it. */
    void frames(OutputStream out) throws IOException, InterruptedException {
        for (int n = 0; on; n++) {
            out.write(dev.camera.liveFrame(n));
            out.flush();
            Thread.sleep(200);
        }
    }

    void setOn(boolean live) {
        on = live;
        if (!live) {
            for (Socket s : viewers) {
                close(s);
            }
        }
    }

    int viewers() {
        return viewers.size();
    }

    void stop() {
        setOn(false);
        close(server);
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }
}
