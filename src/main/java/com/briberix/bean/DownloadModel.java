/*
 * Tracks one camera file through downloading. It holds the CameraMedia it came from, fixed at
 * construction, plus URLs, paths and a Status that is set as the download moves on. Sorting a list
 * of these groups the items by Status through compareTo.
 */
package com.briberix.bean;

/**
 * A download from the camera. Entries are ordered by status only, like UploadModel.
 */
public class DownloadModel implements Comparable<DownloadModel> {

    private int id;
    private String name;
    private String path;
    private String url;
    private String thumbUrl;
    private String imageUrl;
    private String mediaPath;
    private Status status;
    private boolean fuji;

    /**
     * true when the file goes to the cache rather than to the album
     */
    private boolean idDownliadToCache;

    /**
     * This is the only field fixed at construction, and its getter has no matching setter.
     */
    private CameraMedia cameraMedia;

    public DownloadModel(CameraMedia cameraMedia) {
        this.cameraMedia = cameraMedia;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isFuji() {
        return fuji;
    }

    public void setFuji(boolean fuji) {
        this.fuji = fuji;
    }

    public boolean isIdDownliadToCache() {
        return idDownliadToCache;
    }

    public void setIdDownliadToCache(boolean idDownliadToCache) {
        this.idDownliadToCache = idDownliadToCache;
    }

    public CameraMedia getCameraMedia() {
        return cameraMedia;
    }

    /**
     * Status must be set on both objects, or ordinal() throws NullPointerException. Example: START
     * (0) against COMPLETED (4) gives -4, so the START entry sorts first. Equal statuses give 0
     * and keep their relative order under a stable sort.
     */
    @Override
    public int compareTo(DownloadModel downloadModel) {
        // Ascending by the declaration order of Status: running downloads first, finished ones last.
        return this.getStatus().ordinal() - downloadModel.getStatus().ordinal();
    }

    /**
     * The declaration order is the sort order used by compareTo.
     */
    public enum Status {
        /**
         * Adding or moving a constant changes the sort, since compareTo subtracts ordinals.
         * Ordinals this small cannot overflow the subtraction.
         */
        START, PENDING, PAUSE, ERROR, COMPLETED
    }
}
