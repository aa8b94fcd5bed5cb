/*
 * Carries the two strings from an OAuth token callback onto the UI thread and passes them, with
 * the handler's stored name, to the activity's linking method.
 */
package com.pelvetra.gero.activity;

final class ForwardPairRunnable implements Runnable {

	final PairCallbackHandler handler;
    final String first;
    final String second;

    ForwardPairRunnable(PairCallbackHandler paircallbackhandler, String s, String s1) {
        handler = paircallbackhandler;
        first = s;
        second = s1;
    }

    public final void run() {
        handler.activity.linkSocialAccountWithSecret(handler.name, first, second);
    }
    
}
