/*
 * Carries one device's connection details between screens and into request headers. The password
 * feeds HTTP Basic auth next to a fixed user name. Equality and hashing use only the network name
 * and the address, so an entry with a changed password still equals its old self. As a Parcelable
 * it can travel in an Intent or a Bundle.
 */
package com.briberix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device the app has connected to: its network name, its password and its address. Two entries
 * are equal when both the network name and the address are.
 */
public class ClientInfo implements Parcelable {

    /**
     * The user name the device checks with the password.
     */
    private static final String DEFAULT_USER_NAME = "admin";

    private String ssid;
    private String password;
    private String ip;

    public ClientInfo() {
    }

    public ClientInfo(String ssid, String password, String ip) {
        this.ssid = ssid;
        this.password = password;
        this.ip = ip;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUserName() {
        return DEFAULT_USER_NAME;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClientInfo)) {
            return false;
        }
        ClientInfo other = (ClientInfo) o;
        return equalStrings(ssid, other.ssid) && equalStrings(ip, other.ip);
    }

    /**
     * Null-aware comparison: two nulls match, and a null never matches a value.
     */
    private static boolean equalStrings(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Hashing uses the same fields as equals, so equal entries hash alike. Example: ssid "a"
        // (hash 97) with a null ip gives 31 * 97 + 0 = 3007.
        return 31 * (ssid == null ? 0 : ssid.hashCode()) + (ip == null ? 0 : ip.hashCode());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(ssid);
        out.writeString(password);
        out.writeString(ip);
    }

    public static final Parcelable.Creator<ClientInfo> CREATOR = new Parcelable.Creator<ClientInfo>() {
        @Override
        public ClientInfo createFromParcel(Parcel source) {
            // Java evaluates the arguments left to right, so the three reads follow the write
            // order ssid, password, ip. Reordering either side would swap fields.
            return new ClientInfo(source.readString(), source.readString(), source.readString());
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };
}
