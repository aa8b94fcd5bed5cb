/*
 * Recomputes the total unread message count from MessageThread and sets it on the activity; the
 * profile change observer runs it on the UI thread.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.model.MessageThread;

final class RefreshUserRunnable implements Runnable {
	final ProfileChangeObserver observer;

    RefreshUserRunnable(ProfileChangeObserver profilechangeobserver) {
        observer = profilechangeobserver;
    }

    public final void run() {
        observer.activity.setUnreadCount(MessageThread.getTotalUnreadCount(observer.activity.getApplicationContext()));
    }
}
