/*
 * Marks the given address as read, then refreshes unread notifications so they reflect the new
 * read state.
 */
package com.pelvetra.gero.service;

final class ThreadRefreshTask implements Runnable {
	final CTMServiceReceiver owner;
	final String address;

	ThreadRefreshTask(CTMServiceReceiver receiver, String address) {
		owner = receiver;
		this.address = address;
	}

	@Override
	public final void run() {
		owner.service.markAsRead(address);

		owner.service.showUnreadNotifications(false);
	}
}
