/*
 * Represents one photo or video file on the camera server, keyed by its server path. It builds the
 * URLs for fetching that file in full, raw, thumbnail or EXIF form by appending the URL-encoded
 * path to a base URL from BriberixServerUtils. It also holds UI state (selection and progress),
 * and it can be passed between Android components as a Parcelable.
 */
package com.briberix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.briberix.manager.BriberixServerUtils;
import com.briberix.util.BaseUtils;

import org.apache.commons.io.FilenameUtils;

public class CameraMedia implements Parcelable{

	private String mediaPath;
	
	private String fullFileName;
	
	private boolean isVideo;

	private boolean isSelected;
	
	private int progress;
	
	public String getMediaURL() {
		// Videos use the raw endpoint and photos the image endpoint, so a video's media URL equals
		// its raw URL; both append the encoded path after a slash.
		return isVideo()?BriberixServerUtils.getRawUrl() + "/" + BaseUtils.toURLEncoded(mediaPath): BriberixServerUtils.getImageUrl() + "/" + BaseUtils.toURLEncoded(mediaPath);
	}
	
	public String getMediaRawURL() {
		return BriberixServerUtils.getRawUrl() + "/" + BaseUtils.toURLEncoded(mediaPath);
	}
	
	public String getMediaThumbURL() {
		return BriberixServerUtils.getThumbnailUrl() + "/" + BaseUtils.toURLEncoded(mediaPath);
	}

	public String getMediaEXIFURL() {
		return BriberixServerUtils.getExifUrl() + "/" + BaseUtils.toURLEncoded(mediaPath);
	}
	
	public boolean isVideo() {
		return isVideo;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public CameraMedia(String mediaPath) {
		this.mediaPath = mediaPath;
		// Video detection is derived from the path once, at construction, and is never recomputed.
		this.isVideo = BaseUtils.isVideoMedia(mediaPath);
		this.isSelected = false;
		// The display name is taken from the decoded path, keeping only the part after the last
		// directory separator; setFullFileName can replace it later.
		this.fullFileName = FilenameUtils.getName(BaseUtils.toURLDecoded(mediaPath));
	}
	
	public String getMediaPath() {
		return mediaPath;
	}

	public String getFullFileName() {
		return fullFileName;
	}

	public void setFullFileName(String fullFileName) {
		this.fullFileName = fullFileName;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here (path, video flag, selected flag, file name) must match the read
		// order in the Parcel constructor below; booleans travel as one byte each, 1 or 0.
		dest.writeString(mediaPath);
		dest.writeByte((byte) (isVideo ? 1 : 0));
		dest.writeByte((byte) (isSelected ? 1 : 0));
		dest.writeString(fullFileName);
	}
	
	protected CameraMedia(Parcel in) {
		mediaPath = in.readString();
		isVideo = in.readByte() != 0;
		isSelected = in.readByte() != 0;
		fullFileName = in.readString();
	}

	/**
	 * Android requires this static CREATOR for Parcelable types; it rebuilds instances through the
	 * protected Parcel constructor.
	 */
	public static final Parcelable.Creator<CameraMedia> CREATOR = new Parcelable.Creator<CameraMedia>() {
		@Override
		public CameraMedia createFromParcel(Parcel source) {
			return new CameraMedia(source);
		}

		@Override
		public CameraMedia[] newArray(int size) {
			return new CameraMedia[size];
		}
	};
}
