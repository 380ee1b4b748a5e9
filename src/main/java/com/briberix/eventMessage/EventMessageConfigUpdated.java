/*
 * Holds one boolean flag, set at construction and read back through isShouldUpdate.
 */
package com.briberix.eventMessage;

public class EventMessageConfigUpdated {
    private boolean shouldUpdate;

    public EventMessageConfigUpdated(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    public boolean isShouldUpdate() {
        return shouldUpdate;
    }
}
