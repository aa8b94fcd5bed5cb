/*
 * Periodic task that prunes expired entries from both pending-message maps, which must already
 * exist.
 */
package com.pelvetra.gero.connection;

final class QueueFlushTask implements Runnable {

	final XmppModel owner;
	
	QueueFlushTask(XmppModel own) {
		
		owner = own;
	}

	@Override
	public final void run() {

	    owner.pendingSent.removeExpired();
	    owner.pendingIncoming.removeExpired();
	}

}
