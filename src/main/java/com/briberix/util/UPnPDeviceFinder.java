/*
 * Builds the M-SEARCH text for the chosen address family, sends it once from a fresh multicast
 * socket, then reads replies on that socket until a fixed deadline, keeping each distinct one.
 * Devices answer by unicast to the sender's port, so the socket never joins the group. Each call
 * opens and closes its own socket, and an I/O error ends the search with whatever was gathered.
 */
package com.briberix.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * SSDP search: sends one M-SEARCH to the SSDP multicast group (IPv4 239.255.255.250 or IPv6
 * link-local FF02::C, port 1900) and collects the raw answers that arrive within the search
 * window, each as the full text of the answer ("HTTP/1.1 200 OK" line, then "KEY: value" lines).
 * Blocks for the search window, so it is meant for a background thread.
 */
public class UPnPDeviceFinder {

    private static final String MULTICAST_ADDRESS_IPV4 = "239.255.255.250";
    private static final String MULTICAST_ADDRESS_IPV6 = "FF02::C";
    private static final int SSDP_PORT = 1900;
    private static final String SEARCH_TARGET = "ssdp:all";
    /** Seconds a device may wait before answering (the MX header). */
    private static final int MAX_WAIT_SECONDS = 3;
    /**
     * Hop limit for the request, so it can pass through up to four routers.
     */
    private static final int TTL = 4;

    private final boolean ipv4;

    public UPnPDeviceFinder(boolean ipv4) {
        this.ipv4 = ipv4;
    }

    public List<String> getUPnPDevicesList() {
        List<String> answers = new ArrayList<String>();
        // The HOST header wants an IPv6 literal in brackets, while getByName below takes it bare.
        String host = ipv4 ? MULTICAST_ADDRESS_IPV4 : "[" + MULTICAST_ADDRESS_IPV6 + "]";
        String request = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + host + ":" + SSDP_PORT + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: " + MAX_WAIT_SECONDS + "\r\n"
                + "ST: " + SEARCH_TARGET + "\r\n"
                + "\r\n";
        MulticastSocket socket = null;
        try {
            InetAddress group = InetAddress.getByName(ipv4 ? MULTICAST_ADDRESS_IPV4 : MULTICAST_ADDRESS_IPV6);
            socket = new MulticastSocket();
            socket.setTimeToLive(TTL);
            byte[] requestBytes = request.getBytes("UTF-8");
            socket.send(new DatagramPacket(requestBytes, requestBytes.length, group, SSDP_PORT));

            // answers are collected until the MX window plus one second has passed
            long deadline = System.currentTimeMillis() + (MAX_WAIT_SECONDS + 1) * 1000L;
            byte[] buffer = new byte[8192];
            while (true) {
                long remaining = deadline - System.currentTimeMillis();
                // Stopping at zero matters, because setSoTimeout(0) would make receive wait
                // without limit.
                if (remaining <= 0) {
                    break;
                }
                // The timeout shrinks after each answer, so the loop never outlasts the deadline;
                // an answer at 1500 ms leaves 2500 ms for the next.
                socket.setSoTimeout((int) remaining);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                // The 8192-byte buffer is reused, so each answer is copied into its own string
                // before the next receive.
                String answer = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8");
                // the same device may answer more than once
                if (!answers.contains(answer)) {
                    answers.add(answer);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return answers;
    }
}
