/*
 * Holds an int status code and a string, both set in the constructor and exposed only through
 * getters, so a message cannot change after creation.
 */
package com.briberix.eventMessage;

public class EventMessageSocketStatusChanged {
    /**
     * The codes are not declared in numeric order and skip 6 and 7; END_REACHED_MSG is 16, while
     * the zoom pair is 14 and 15.
     */
    public static final int MESSAGE_TYPE_CONNECT_ERROR = 0;
    public static final int MESSAGE_TYPE_CONNECT_CONNECTED = 1;
    public static final int MESSAGE_TYPE_CONNECT_TIMEOUT = 2;

    public static final int MESSAGE_TYPE_CAMERA_ADD = 3;
    public static final int MESSAGE_TYPE_CAMERA_REMOVE = 4;

    public static final int MESSAGE_TYPE_CAMERA_LIVE_ERROR = 5;
    /**
     * These time-lapse codes are 8, 9 and 10, unlike the 0 to 2 used by EventMessageTimeLapse, so
     * values from the two classes cannot be compared directly.
     */
    public static final int MESSAGE_TYPE_TIME_LAPSE_SUCCESS = 8;
    public static final int MESSAGE_TYPE_TIME_LAPSE_READY = 9;
    public static final int MESSAGE_TYPE_TIME_LAPSE_ERROR = 10;

    public static final int MESSAGE_TYPE_BRACKET_ERROR = 11;

    public static final int MESSAGE_TYPE_FOCUSSTACK_ERROR = 12;

    public static final int MESSAGE_TYPE_END_REACHED_MSG = 16;

    public static final int MESSAGE_TYPE_BRIBERIX_ZOOM_ADDED = 14;
    public static final int MESSAGE_TYPE_BRIBERIX_ZOOM_REMOVE = 15;

    public static final int MESSAGE_TYPE_PRE_CONFIG_CHANGE = 13;
    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    public String getSocketStr() {
        return socketStr;
    }

    private String socketStr;

    /**
     * Neither argument is checked: statusCode may lie outside the constants and socketStr may be
     * null.
     */
    public EventMessageSocketStatusChanged(int mStatusCode, String socketStr) {
        this.statusCode = mStatusCode;
        this.socketStr = socketStr;
    }


}
