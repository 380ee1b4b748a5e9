/*
 * Plain bean of four address strings with a no-argument constructor and getter/setter pairs, the
 * shape a bean-based JSON mapper reads and fills. WifiConfiguration adds proto on top, and any
 * field may stay null.
 */
package com.briberix.bean;

/**
 * The device's wired (LAN) address settings, as the device sends and takes them in JSON.
 */
public class LanConfiguration {

    private String ipaddr;
    private String netmask;
    private String gateway;
    private String dns;

    public LanConfiguration() {
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public void setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }
}
