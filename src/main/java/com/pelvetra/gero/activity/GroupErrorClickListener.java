/*
 * Button handler for the group-error dialog. Any button closes the conversation screen, since the
 * button index is never checked.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;

final class GroupErrorClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final MessageThreadReceiver receiver;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		receiver.activity.finish();
	}

	GroupErrorClickListener(MessageThreadReceiver messagethreadreceiver)
	{
		receiver = messagethreadreceiver;
	}
}
