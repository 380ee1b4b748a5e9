/*
 * Snapshot of the device's FTP upload, filled field by field and passed between components as a
 * Parcelable. The counts are plain ints, with no check that done plus failed stays within total.
 */
package com.briberix.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The state of the device's own FTP upload: the file being sent, its speed and progress, and the
 * counts of files in all, done and failed.
 */
public class FtpStatusBean implements Parcelable {

    private String currentFile;
    private String speed;
    /**
     * No range is enforced: whatever int the caller sets is written and read back unchanged.
     */
    private int progress;
    private int total;
    private int done;
    private int failed;

    public FtpStatusBean() {
    }

    public String getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(String currentFile) {
        this.currentFile = currentFile;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getDone() {
        return done;
    }

    public void setDone(int done) {
        this.done = done;
    }

    public int getFailed() {
        return failed;
    }

    public void setFailed(int failed) {
        this.failed = failed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Strings go first, then the four ints. createFromParcel must read in exactly this order,
        // since a Parcel carries no field names.
        out.writeString(currentFile);
        out.writeString(speed);
        out.writeInt(progress);
        out.writeInt(total);
        out.writeInt(done);
        out.writeInt(failed);
    }

    public static final Parcelable.Creator<FtpStatusBean> CREATOR = new Parcelable.Creator<FtpStatusBean>() {
        @Override
        public FtpStatusBean createFromParcel(Parcel source) {
            // The creator sits inside the class, so it can assign the private fields directly. Any
            // new field must be added to both methods at the same position.
            FtpStatusBean bean = new FtpStatusBean();
            bean.currentFile = source.readString();
            bean.speed = source.readString();
            bean.progress = source.readInt();
            bean.total = source.readInt();
            bean.done = source.readInt();
            bean.failed = source.readInt();
            return bean;
        }

        @Override
        public FtpStatusBean[] newArray(int size) {
            return new FtpStatusBean[size];
        }
    };
}
