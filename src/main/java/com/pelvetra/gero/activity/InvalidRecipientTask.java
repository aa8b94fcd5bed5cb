/*
 * Shows the invalid-recipient alert on the conversation screen. MessageThreadReceiver posts this
 * to the UI thread.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class InvalidRecipientTask
	implements Runnable
{

	final MessageThreadReceiver receiver;

	@Override
	public final void run()
	{
		CTMDialog.showAlertDialog(receiver.activity, receiver.activity.getString(R.string.err_invalid_recipient));
	}

	InvalidRecipientTask(MessageThreadReceiver messagethreadreceiver)
	{
		receiver = messagethreadreceiver;
	}
}
