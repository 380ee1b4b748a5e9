/*
 * Carries no fields; receivers can only act on its type.
 */
package com.briberix.eventMessage;

public class EventMessageHideSaveNewPhoto {
    public EventMessageHideSaveNewPhoto() {

    }
}
