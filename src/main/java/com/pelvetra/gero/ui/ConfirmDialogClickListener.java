/*
 * Carries out the choice confirmed in a message-thread dialog: action 1 sends an attachment, and
 * any other action value deletes a message at the recipient. Nothing happens when the fragment has
 * no callbacks.
 */
package com.pelvetra.gero.ui;

import android.content.DialogInterface;

import com.pelvetra.gero.adapter.MessageAdapter;
import com.pelvetra.gero.util.JsonUtil;

final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
	ConfirmDialogClickListener(MessageThreadFragment fragment, int action, String recipient, String name, String message){
		this.fragment = fragment;
		this.action = action;
		this.recipient = recipient;
		this.name = name;
		this.message = message;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which){
		if (fragment.callbacks != null){
			if (action == 1){
				final MessageAdapter adapter = fragment.adapter;
				
				// When the recipient equals the adapter's playingMsgId, playback is stopped if it
				// is running and the playing id is reset to an empty string before the send.
				if (recipient.equals(adapter.playingMsgId)){
					if (adapter.player != null && adapter.player.playing){
						adapter.player.stop();
					}
					adapter.playingMsgId = "";
				}
				
				// The message string is parsed as media JSON, and only its text field is passed on
				// as the part file.
				fragment.callbacks.sendAttachment(recipient, name, JsonUtil.parseMediaInfo(message).text);
			}else {
				fragment.callbacks.deleteMessageAt(recipient, name);
			}
		}
	}
	
	final MessageThreadFragment fragment;
	final int action;
	final String recipient;
	final String name;
	final String message;
}
