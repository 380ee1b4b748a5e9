/*
 * Holds a show-or-hide flag and a message string, both set once in the constructor and read back
 * through getters.
 */
package com.briberix.eventMessage;

public class EventMessageProgressDialog {
    private boolean shouldShow;
    private String message;

    /**
     * Neither argument is checked, so message may be null.
     */
    public EventMessageProgressDialog(boolean shouldShow, String message) {
        this.shouldShow = shouldShow;
        this.message = message;
    }

    public boolean isShouldShow() {
        return shouldShow;
    }

    public String getMessage() {
        return message;
    }
}
