/*
 * Reacts to a failed voice message send; success is ignored. On failure the message is dropped
 * from the pending-incoming set, marked with status 3 and announced with a vmSendingFailed
 * broadcast, after which pending messages are resent.
 */
package com.pelvetra.gero.service;

import android.content.Intent;

import com.pelvetra.gero.connection.XmppModel;
import com.pelvetra.gero.model.MessageStore;

final class VoiceSendFailureHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
	final CTMService service;
	final String threadId;
	final String recipient;

	VoiceSendFailureHandler(CTMService service, String threadId, String recipient) {
		this.service = service;
		this.threadId = threadId;
		this.recipient = recipient;
		
	}

	@Override
	public final void onSuccess(int statusCode, String content) {

	}

	@Override
	public final void onFailure(Throwable error, String content) {
		XmppModel xmppModel = service.xmppModel;
		// The threadId field is used as the message id throughout this method.
		String messageId = threadId;
		// The removal is skipped when pendingIncoming is null.
		if (xmppModel.pendingIncoming != null) {
			xmppModel.pendingIncoming.remove(messageId);
		}

		MessageStore.updateMessageStatusAndId(service, threadId, 3, null, recipient);

		Intent intent = new Intent();
		intent.setAction("com.pelvetra.gero.broadcast.vmSendingFailed");
		intent.setPackage(service.getPackageName());
		intent.putExtra("key_recipient", recipient);
		service.sendBroadcast(intent);

		service.resendPendingMessages();

		super.onFailure(error, content);
	}
}
