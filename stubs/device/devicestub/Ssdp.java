/*
 * Stand-in for the camera box (the Briberix device), not part of the app: its SSDP discovery
 * answer. Any M-SEARCH on UDP 1900 (the multicast group 239.255.255.250, or sent straight to the
 * box) gets an HTTP-style reply whose NAME header is the box's Wi-Fi name and whose EXT header is a
 * comma-separated list ending with the box's IP, as ConnectBriberixActivity reads it.
 */
package devicestub;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

class Ssdp {
    static final String GROUP = "239.255.255.250";
    private final DeviceStandIn dev;
    private DatagramSocket unicast;
    private MulticastSocket multicast;

    Ssdp(DeviceStandIn dev) {
        this.dev = dev;
    }

    void start() throws IOException {
        unicast = new DatagramSocket(null);
        unicast.setReuseAddress(true);
        unicast.bind(new InetSocketAddress(dev.host, dev.ssdpPort));
        listen(unicast);
        try {
            multicast = new MulticastSocket(null);
            multicast.setReuseAddress(true);
            multicast.bind(new InetSocketAddress(GROUP, dev.ssdpPort));
            multicast.joinGroup(new InetSocketAddress(GROUP, 0), multicastInterface());
            listen(multicast);
        } catch (IOException | RuntimeException e) {
            System.err.println("device SSDP: multicast " + GROUP + ":" + dev.ssdpPort + " not available (" + e
                    + "); answering unicast M-SEARCH on " + dev.host + ":" + dev.ssdpPort + " only");
            if (multicast != null) {
                multicast.close();
                multicast = null;
            }
        }
    }

    /** The interface of the bind address if it does multicast, else the first one up that does. */
    private NetworkInterface multicastInterface() throws IOException {
        NetworkInterface own = NetworkInterface.getByInetAddress(InetAddress.getByName(dev.host));
        if (own != null && own.isUp() && own.supportsMulticast()) {
            return own;
        }
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (ni.isUp() && ni.supportsMulticast()) {
                return ni;
            }
        }
        throw new IOException("no interface supports multicast");
    }

    private void listen(DatagramSocket socket) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    String request = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                    if (request.startsWith("M-SEARCH")) {
                        byte[] reply = reply(header(request, "ST")).getBytes(StandardCharsets.UTF_8);
                        DatagramPacket answer = new DatagramPacket(reply, reply.length, p.getSocketAddress());
                        try {
                            unicast.send(answer);
                        } catch (IOException e) {
                            socket.send(answer);
                        }
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "device-ssdp");
        t.setDaemon(true);
        t.start();
    }

    private static String header(String request, String name) {
        for (String line : request.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return "upnp:rootdevice";
    }

    String reply(String st) {
        return "HTTP/1.1 200 OK\r\n"
                + "CACHE-CONTROL: max-age=1800\r\n"
                + "ST: " + st + "\r\n"
                + "USN: uuid:briberix-" + dev.serial + "::" + st + "\r\n"
                + "LOCATION: http://" + dev.host + ":" + dev.httpPort + "/info\r\n"
                + "SERVER: Linux UPnP/1.0 Briberix/" + dev.version + "\r\n"
                + "NAME: " + dev.ssid() + "\r\n"
                + "EXT: Briberix," + dev.serial + "," + dev.host + "\r\n"
                + "\r\n";
    }

    void stop() {
        if (unicast != null) {
            unicast.close();
        }
        if (multicast != null) {
            multicast.close();
        }
    }
}
