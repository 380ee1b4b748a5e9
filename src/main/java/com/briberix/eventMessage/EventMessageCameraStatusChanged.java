/*
 * Holds one int status code, set in the constructor and read back through getStatusCode.
 */
package com.briberix.eventMessage;

public class EventMessageCameraStatusChanged {
    private int statusCode;

    /**
     * Values intended for statusCode; the constructor accepts any int without checking it against
     * them.
     */
    public static final int MESSAGE_TYPE_CAMERA_REMOVED = 0;
    public static final int MESSAGE_TYPE_CAMERA_ADDED = 1;

    public EventMessageCameraStatusChanged(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode(){
        return statusCode;
    }
}
