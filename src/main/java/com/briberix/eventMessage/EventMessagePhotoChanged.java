/*
 * Pairs an add-or-delete type code with the CameraMedia it concerns; both are fixed at
 * construction and read through getters.
 */
package com.briberix.eventMessage;

import com.briberix.bean.CameraMedia;

public class EventMessagePhotoChanged {
    public static final int MESSAGE_TYPE_PHOTO_ADD = 0;
    public static final int MESSAGE_TYPE_PHOTO_DELETE = 1;

    private int statusCode;
    private CameraMedia cameraMedia;

    /**
     * type is stored as statusCode without being checked against the two constants, and
     * cameraMedia may be null.
     */
    public EventMessagePhotoChanged(int type,CameraMedia cameraMedia){
        this.statusCode = type;
        this.cameraMedia = cameraMedia;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public CameraMedia getCameraMedia() {
        return cameraMedia;
    }
}
