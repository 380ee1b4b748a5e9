/*
 * Adds only proto to the LanConfiguration fields. The inherited address fields stay null until
 * set.
 */
package com.briberix.bean;

/**
 * The address settings the device uses on a router's Wi-Fi: "dhcp" in proto, or a fixed address.
 */
public class WifiConfiguration extends LanConfiguration {

    private String proto;

    public WifiConfiguration() {
    }

    public String getProto() {
        return proto;
    }

    public void setProto(String proto) {
        this.proto = proto;
    }
}
