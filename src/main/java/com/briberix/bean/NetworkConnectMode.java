/*
 * Wraps the single mode string so it can be parsed from a reply and handed between components as a
 * Parcelable. The value is not checked against the two modes named above.
 */
package com.briberix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The device's network mode: "ap" when it is the access point, "sta" when it joins a router.
 */
public class NetworkConnectMode implements Parcelable {

    private String mode;

    public NetworkConnectMode() {
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This is the only field written. createFromParcel reads it back into a new instance, so a
        // null mode comes back as null.
        out.writeString(mode);
    }

    public static final Parcelable.Creator<NetworkConnectMode> CREATOR = new Parcelable.Creator<NetworkConnectMode>() {
        @Override
        public NetworkConnectMode createFromParcel(Parcel source) {
            NetworkConnectMode networkConnectMode = new NetworkConnectMode();
            networkConnectMode.mode = source.readString();
            return networkConnectMode;
        }

        @Override
        public NetworkConnectMode[] newArray(int size) {
            return new NetworkConnectMode[size];
        }
    };
}
