/*
 * Receives delivery receipt callbacks from DeliveryReceiptManager and does nothing with them;
 * MessageListener reports delivery status instead.
 */
package com.pelvetra.gero.connection;

import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

final class ReceiptListener implements ReceiptReceivedListener{

    final ConnectTask connectTask;
	
    ReceiptListener(final ConnectTask connectTask) {
        this.connectTask = connectTask;
    }
    
	@Override
	public final void onReceiptReceived(String fromJid, String toJid, String receiptId) {
		
	}

}
