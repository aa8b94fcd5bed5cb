/*
 * Moves an access token callback onto the UI thread, handing the handler's name and the received
 * value to onContactNameChanged.
 */
package com.pelvetra.gero.activity;

final class ForwardResultRunnable implements Runnable {
	final StringCallbackHandler handler;
    final String value;

    ForwardResultRunnable(StringCallbackHandler s, String s1) {
        handler = s;
        value = s1;
    }

    public final void run() {
        handler.activity.onContactNameChanged(handler.name, value);
    }
}
