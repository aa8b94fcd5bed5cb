/*
 * On a failed server ping, logs it and queues an asynchronous disconnect on the model reached
 * through the bind listener.
 */
package com.pelvetra.gero.connection;

import android.util.Log;

import org.jivesoftware.smackx.ping.PingFailedListener;

final class PingFailedHandler implements PingFailedListener {

	final BindListener owner;
	
	PingFailedHandler (BindListener own) {
		
		owner = own;
	}

	@Override
	public final void pingFailed() {
		
		Log.d("SMACK", "ping failed");
		owner.owner.disconnectAsync();
	}

}
