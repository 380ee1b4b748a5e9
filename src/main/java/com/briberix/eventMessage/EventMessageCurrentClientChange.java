/*
 * Holds the ClientInfo given to its constructor, unchecked and possibly null, and returns it from
 * getClientInfo.
 */
package com.briberix.eventMessage;

import com.briberix.bean.ClientInfo;

public class EventMessageCurrentClientChange {

    private ClientInfo clientInfo;

    public EventMessageCurrentClientChange(ClientInfo clientInfo){
        this.clientInfo = clientInfo;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }
}
