/*
 * Holds a wireless network's SSID and channel as strings and passes them between Android
 * components through a Parcel. writeToParcel writes the SSID and then the channel, and the
 * protected Parcel constructor reads them in that same order. CREATOR is the hook Android uses to
 * rebuild instances and arrays.
 */
package com.briberix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class WLanConfiguration implements Parcelable {

    private String ssid;
    private String channel;

    public WLanConfiguration() {
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSsid() {
        return ssid;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only two strings are written to the parcel and there are no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must stay the same as the read order in the Parcel constructor, or the
        // SSID and channel values will swap on unparcelling.
        out.writeString(ssid);
        out.writeString(channel);
    }

    public static final Parcelable.Creator<WLanConfiguration> CREATOR = new Parcelable.Creator<WLanConfiguration>()
    {
        @Override
        public WLanConfiguration createFromParcel(Parcel source) {
            // Rebuilds the object by delegating to the protected constructor, which reads the
            // fields in write order.
            return new WLanConfiguration(source);
        }

        @Override
        public WLanConfiguration[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new WLanConfiguration[size];
        }
    };

    protected WLanConfiguration(Parcel in) {
        this.ssid = in.readString();
        this.channel = in.readString();
    }

}
