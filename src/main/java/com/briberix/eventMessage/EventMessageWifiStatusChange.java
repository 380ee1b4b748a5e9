/*
 * Holds a connection status code and a network name, both set in the constructor and read through
 * getters.
 */
package com.briberix.eventMessage;

public class EventMessageWifiStatusChange {
    private int statusCode;
    private String wifiName;

    /**
     * Values intended for statusCode; the constructor does not check against them, and wifiName
     * may be any string, including null.
     */
    public static final int MESSAGE_TYPE_WIFI_DISCONNECTED = 0;
    public static final int MESSAGE_TYPE_WIFI_CONNECTED = 1;

    public int getStatusCode() {
        return statusCode;
    }

    public String getWifiName() {
        return wifiName;
    }

    public EventMessageWifiStatusChange(int mStatusCode, String wifiName) {
        this.statusCode = mStatusCode;
        this.wifiName = wifiName;
    }


}
