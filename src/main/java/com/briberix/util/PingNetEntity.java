/*
 * Holds the settings and the outcome of one ping check; the settings getters and setResult are
 * package-private, so only classes in com.briberix.util read the settings or record the outcome.
 */
package com.briberix.util;

/**
 * One ping check: the address, how many echo requests to send, the deadline in seconds for the
 * whole check, the buffer the ping output is collected into, and whether any reply came back.
 */
public class PingNetEntity {

    private String ip;
    private int pingCount;
    private int pingWtime;
    /**
     * The caller's own buffer is kept, so output added here shows through the caller's reference
     * too.
     */
    private StringBuffer resultBuffer;
    /**
     * Stays false until setResult is called, so a check that never ran reads as no reply.
     */
    private boolean result;

    public PingNetEntity(String ip, int pingCount, int pingWtime, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.pingWtime = pingWtime;
        this.resultBuffer = resultBuffer;
    }

    String getIp() {
        return ip;
    }

    int getPingCount() {
        return pingCount;
    }

    int getPingWtime() {
        return pingWtime;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    public boolean isResult() {
        return result;
    }

    void setResult(boolean result) {
        this.result = result;
    }
}
