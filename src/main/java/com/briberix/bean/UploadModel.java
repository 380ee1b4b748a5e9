/*
 * Describes one media item in an upload queue, linked to the CameraMedia it came from, with its
 * name, local path, remote and thumbnail URLs, status, target method and two flags. Only
 * cameraMedia is set by the constructor; every other field stays at its default until a setter is
 * called, and needSaveToAlbum starts as true. compareTo orders items by the declaration order of
 * Status, so sorting puts PROGRESS items first and COMPLETED items last.
 */
package com.briberix.bean;

public class UploadModel implements Comparable<UploadModel>{

    /**
     * id
     */
    private int id;

    /**
     * name
     */
    private String name;

    /**
     * path
     */
    private String path;

    /**
     * URL
     */
    private String url;


    /**
     * 缩略图
     */
    private String thumbUrl;

    /**
      * 状态
     */
    private Status status;

    /**
     * need save to album
     */
    private boolean needSaveToAlbum = true;

    /**
     * has local file
     */
    private boolean hasLocalFile;

    /**
     * upload method
     */
    private UploadMethod uploadMethod;

    /**
     * 对应的 CameraMedia
     */
    private CameraMedia cameraMedia;

    /* --------------- constructor-------------- */

    public UploadModel(CameraMedia cameraMedia) {
        // Only the media link is set here; status and uploadMethod stay null until their setters
        // run.
        this.cameraMedia = cameraMedia;
    }

    /* -------------- getter and setter -------- */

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

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isNeedSaveToAlbum() {
        return needSaveToAlbum;
    }

    public void setNeedSaveToAlbum(boolean needSaveToAlbum) {
        this.needSaveToAlbum = needSaveToAlbum;
    }

    public boolean isHasLocalFile() {
        return hasLocalFile;
    }

    public void setHasLocalFile(boolean hasLocalFile) {
        this.hasLocalFile = hasLocalFile;
    }

    public UploadMethod getUploadMethod() {
        return uploadMethod;
    }

    public void setUploadMethod(UploadMethod uploadMethod) {
        this.uploadMethod = uploadMethod;
    }

    public CameraMedia getCameraMedia() {
        return cameraMedia;
    }

    public void setCameraMedia(CameraMedia cameraMedia) {
        this.cameraMedia = cameraMedia;
    }

    @Override
    public int compareTo(UploadModel uploadModel) {
        // Compares by ordinal difference: for PENDING (1) against ERROR (3), the result is -2, so
        // PENDING sorts first. Ordinals range from 0 to 4, so the subtraction cannot overflow, but
        // a null status on either item throws NullPointerException.
        return this.getStatus().ordinal() - uploadModel.getStatus().ordinal();
    }

    /**
     * The order of these constants sets the sort order used by compareTo, so inserting or
     * reordering constants changes how queues sort.
     */
    public enum Status{
        PROGRESS, PENDING, PAUSE, ERROR, COMPLETED
    }

    public enum UploadMethod{
        DROPBOX, FTP, DNP
    }
}
