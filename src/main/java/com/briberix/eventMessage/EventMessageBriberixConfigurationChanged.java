/*
 * Wraps the WLanConfiguration passed to the constructor and returns it unchanged from
 * getConfiguration; the message holds no other state.
 */
package com.briberix.eventMessage;

import com.briberix.bean.WLanConfiguration;

public class EventMessageBriberixConfigurationChanged {
    private WLanConfiguration configuration;

    public EventMessageBriberixConfigurationChanged(WLanConfiguration configuration) {
        this.configuration = configuration;
    }

    public WLanConfiguration getConfiguration() {
        return configuration;
    }
}
