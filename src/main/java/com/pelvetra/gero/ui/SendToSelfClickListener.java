/*
 * Click handler that jumps the list to its end, then either warns about sending to oneself or
 * calls the callbacks' sendMessages.
 */
package com.pelvetra.gero.ui;

import android.view.View;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class SendToSelfClickListener implements View.OnClickListener {
	SendToSelfClickListener(MessageThreadFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v){
		// The jump happens in both branches, before the self-send check.
		fragment.threadList.setSelection(fragment.listAdapter.getCount());
		
		if (fragment.isSelfSend){
			CTMDialog.showAlertDialog(fragment.getActivity(), fragment.getString(R.string.err_send_to_self));
		}else {
			fragment.callbacks.sendMessages();
		}
	}
	
	private final MessageThreadFragment fragment;
}
