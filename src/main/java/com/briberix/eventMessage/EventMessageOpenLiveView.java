/*
 * Immutable event carrying one status code, set at construction, with a getter and no setter.
 */
package com.briberix.eventMessage;

public class EventMessageOpenLiveView {

    /**
     * 1 opens live view; any other code closes it.
     */
    private int statusCode;

    public EventMessageOpenLiveView(int mStatusCode) {
        this.statusCode = mStatusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

}
