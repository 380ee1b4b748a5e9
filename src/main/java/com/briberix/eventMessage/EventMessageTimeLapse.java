/*
 * Holds one int status code, set in the constructor and read back through getStatusCode.
 */
package com.briberix.eventMessage;

public class EventMessageTimeLapse {

    private int statusCode;

    /**
     * These values 0 to 2 differ from the time-lapse codes 8 to 10 in
     * EventMessageSocketStatusChanged.
     */
    public static final int MESSAGE_TYPE_TIME_LAPSE_ERROR = 0;
    public static final int MESSAGE_TYPE_TIME_LAPSE_SUCCESS = 1;
    public static final int MESSAGE_TYPE_TIME_LAPSE_READY = 2;


    public EventMessageTimeLapse(int mStatusCode) {
        this.statusCode = mStatusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

}
