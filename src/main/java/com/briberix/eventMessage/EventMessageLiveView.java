/*
 * Holds one int status code, set in the constructor and read back through getStatusCode.
 */
package com.briberix.eventMessage;

public class EventMessageLiveView {

    private int statusCode;

    /**
     * The values are not contiguous: 0 to 3, then 11, and INIT_SUCCESS is 2 while INIT_FAILURE is
     * 3.
     */
    public static final int MESSAGE_TYPE_DATA_ERROR = 0;
    public static final int MESSAGE_TYPE_DATA_SUCCESS = 1;
    public static final int MESSAGE_TYPE_INIT_FAILURE = 3;
    public static final int MESSAGE_TYPE_INIT_SUCCESS = 2;
    public static final int MESSAGE_TYPE_RECORD_UPDATE = 11;

    public EventMessageLiveView(int mStatusCode) {
        this.statusCode = mStatusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

}
