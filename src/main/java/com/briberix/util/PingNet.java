/*
 * Tries the system ping command first and appends its merged output to the entity's result buffer,
 * taking the result from the exit code; if the process cannot start, pingWithInetAddress does the
 * work instead. Both paths append to the buffer the entity already holds and return that same
 * entity. The call blocks until ping ends or its deadline passes, so it is not for the UI thread.
 */
package com.briberix.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;

/**
 * Pings an address with the system ping command ("ping -c count -w deadline ip") and collects its
 * output. The check succeeds when ping exits with 0, i.e. replies came back. Where the system has
 * no ping command, the echo requests are sent through InetAddress.isReachable instead, with the
 * same count and deadline and ping-like output lines.
 */
public class PingNet {

    public static PingNetEntity ping(PingNetEntity entity) {
        StringBuffer buffer = entity.getResultBuffer();
        Process process;
        try {
            ProcessBuilder builder = new ProcessBuilder("ping", "-c", String.valueOf(entity.getPingCount()),
                    "-w", String.valueOf(entity.getPingWtime()), entity.getIp());
            // Error output is merged, so messages such as an unknown host also land in the buffer.
            builder.redirectErrorStream(true);
            process = builder.start();
        } catch (IOException e) {
            // no ping command on this system
            return pingWithInetAddress(entity);
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Reading the output to its end before waitFor keeps the process from blocking on a
            // full pipe.
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }
            reader.close();
            entity.setResult(process.waitFor() == 0);
        } catch (IOException e) {
            buffer.append(e.toString()).append("\n");
            entity.setResult(false);
        } catch (InterruptedException e) {
            buffer.append(e.toString()).append("\n");
            entity.setResult(false);
        } finally {
            process.destroy();
        }
        return entity;
    }

    private static PingNetEntity pingWithInetAddress(PingNetEntity entity) {
        StringBuffer buffer = entity.getResultBuffer();
        int count = entity.getPingCount();
        // The deadline in seconds is split across the attempts: count 4 and deadline 10 give 2,500
        // ms per isReachable call; both divisors are held at 1 or more.
        int timeout = Math.max(1, entity.getPingWtime() * 1000 / Math.max(1, count));
        int received = 0;
        buffer.append("PING ").append(entity.getIp()).append("\n");
        try {
            // A host that cannot be resolved throws here, so no attempt is counted.
            InetAddress address = InetAddress.getByName(entity.getIp());
            for (int seq = 1; seq <= count; seq++) {
                long start = System.currentTimeMillis();
                if (address.isReachable(timeout)) {
                    received++;
                    buffer.append("reply from ").append(address.getHostAddress()).append(": seq=").append(seq)
                            .append(" time=").append(System.currentTimeMillis() - start).append(" ms\n");
                } else {
                    buffer.append("request timeout for seq=").append(seq).append("\n");
                }
            }
        } catch (IOException e) {
            buffer.append(e.toString()).append("\n");
        }
        // Integer division truncates: 3 replies of 4 give 25%, 1 of 3 gives 66%.
        int lossPercent = (count - received) * 100 / Math.max(1, count);
        buffer.append(count).append(" packets transmitted, ").append(received).append(" received, ")
                .append(lossPercent).append("% packet loss\n");
        // Success needs at least one reply, so a count of 0 or less sends nothing and fails.
        entity.setResult(received > 0);
        return entity;
    }
}
