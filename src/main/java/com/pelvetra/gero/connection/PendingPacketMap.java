/*
 * Holds messages that are waiting for a server answer, keyed by packet id. removeExpired finds at
 * most one entry that is 60 seconds old or more, reports it FAILED, removes it and asks the model
 * to disconnect. It always returns false.
 */
package com.pelvetra.gero.connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PendingPacketMap extends ConcurrentHashMap<String, PendingMessage> {

    final XmppModel model;
	
    PendingPacketMap(final XmppModel model) {
        this.model = model;
    }

    public final boolean removeExpired() {
        boolean disconnect = false; 
        for (Map.Entry<String, PendingMessage> entry : this.entrySet()) {
            final PendingMessage message = entry.getValue();
            final long now = System.currentTimeMillis();
            final long diff = now - message.timestamp.getTime();
            // Example: a message sent 61,000 ms ago gives a diff of 61000, which meets the 60,000
            // ms limit.
            if (diff >= 60 * 1000) {
                disconnect = true;
                this.model.reportMessage(MessageType.FAILED, message.message);
                // Removal uses the message's packet id, so each key must equal that id or the
                // expired entry stays in the map.
                this.remove(message.message.getPacketID());
                break;
            }
        }
        
        if(disconnect){
            this.model.disconnectAsync();
        }
        return false;
    }
}
