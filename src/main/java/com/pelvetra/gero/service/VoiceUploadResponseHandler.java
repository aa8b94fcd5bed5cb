/*
 * Completes a voice upload for every message id of its task. On success each id is handed to
 * trackMessage; on failure each is marked with status 3 and announced.
 */
package com.pelvetra.gero.service;

import android.content.Intent;

import com.pelvetra.gero.api.ListResponseHandler;
import com.pelvetra.gero.model.MessageStore;

import java.util.ArrayList;

final class VoiceUploadResponseHandler extends ListResponseHandler {
	final VoiceUploadTask owner;

	VoiceUploadResponseHandler(VoiceUploadTask task, ArrayList messageIds) {
		super(messageIds);
		owner = task;
	}

	@Override
	public final void onSuccess(int statusCode, String content) {
		owner.service.logMessage("upload success");
		for (String messageId : (ArrayList<String>) owner.messageIds) {
			owner.service.xmppModel.trackMessage(messageId);
		}
	}

	@Override
	public final void onFailure(Throwable error, String content) {
		owner.service.logMessage("error = " + error.toString() + ", content = " + content);
		// One vmSendingFailed broadcast is sent per message id, so an upload for three ids sends
		// three broadcasts.
		for (String messageId : (ArrayList<String>) owner.messageIds) {
			MessageStore.updateMessageStatusAndId(owner.service, messageId, 3, null, owner.recipient);

			Intent intent = new Intent();
			intent.setAction("com.pelvetra.gero.broadcast.vmSendingFailed");
			intent.setPackage(owner.service.getPackageName());
			intent.putExtra("key_recipient", owner.recipient);
			owner.service.sendBroadcast(intent);
		}

		super.onFailure(error, content);

		// Pending messages are resent only after the superclass has handled the failure.
		owner.service.resendPendingMessages();
	}
}
