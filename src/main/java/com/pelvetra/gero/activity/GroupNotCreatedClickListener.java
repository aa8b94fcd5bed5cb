/*
 * Button handler for the group-not-created dialog. Any button finishes the conversation screen,
 * because the pressed button is ignored.
 */
package com.pelvetra.gero.activity;

import android.content.DialogInterface;

final class GroupNotCreatedClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final MessageThreadReceiver receiver;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		receiver.activity.finish();
	}

	GroupNotCreatedClickListener(MessageThreadReceiver messagethreadreceiver)
	{
		receiver = messagethreadreceiver;
	}
}
