/*
 * Holds one Wi-Fi network entry as strings plus a selection flag, and can be passed between
 * Android components as a Parcelable. Sorting orders entries by SSID, while equals and hashCode
 * use both SSID and MAC. As a result, two entries with the same SSID but different MACs compare as
 * equal in order yet stay distinct in a set.
 */
package com.briberix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HostWiFiInfo implements Parcelable, Comparable{

	private String	associated;
	private String	mac;
	private String	signal;
	private String	ssid;
	private String	authentication;
	/**
	 * isSelected is parcelled but takes no part in equals or hashCode, so toggling it leaves an
	 * entry's identity in a HashSet unchanged.
	 */
	private boolean isSelected;
	
	public String getAssociated() {
		return associated;
	}
	public void setAssociated(String associated) {
		this.associated = associated;
	}
	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public String getSignal() {
		return signal;
	}
	public void setSignal(String signal) {
		this.signal = signal;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public String getAuthentication() {
		return authentication;
	}
	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the Parcel constructor exactly, because a Parcel is read
		// back sequentially. The boolean travels as a byte of 1 or 0.
		dest.writeString(this.associated);
		dest.writeString(this.mac);
		dest.writeString(this.signal);
		dest.writeString(this.ssid);
		dest.writeString(this.authentication);
		dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
	}

	public HostWiFiInfo() {
	}

	protected HostWiFiInfo(Parcel in) {
		this.associated = in.readString();
		this.mac = in.readString();
		this.signal = in.readString();
		this.ssid = in.readString();
		this.authentication = in.readString();
		// Any non-zero byte reads back as true.
		this.isSelected = in.readByte() != 0;
	}

	public static final Parcelable.Creator<HostWiFiInfo> CREATOR = new Parcelable.Creator<HostWiFiInfo>() {
		@Override
		public HostWiFiInfo createFromParcel(Parcel source) {
			return new HostWiFiInfo(source);
		}

		@Override
		public HostWiFiInfo[] newArray(int size) {
			return new HostWiFiInfo[size];
		}
	};

	@Override
	public int compareTo(Object o) {
		// Comparable is used raw, so the argument is cast, and a non-HostWiFiInfo argument throws
		// ClassCastException. String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
		HostWiFiInfo other = (HostWiFiInfo) o;
		return this.getSsid().compareTo(other.getSsid());
	}
	
	@Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        
        if (o != null && o instanceof HostWiFiInfo) {
        	HostWiFiInfo other = (HostWiFiInfo)o;
			return this.getSsid().equals(other.getSsid()) && this.getMac().equals(other.getMac());
            
        } else {
            return false;
        }
    }

	@Override
	public int hashCode() {
		// Combines the same two fields that equals checks, treating null as 0, so equal entries
		// share a hash: 31 * hash(ssid) + hash(mac).
		int result = ssid != null ? ssid.hashCode() : 0;
		return 31 * result + (mac != null ? mac.hashCode() : 0);
	}
	
}
