/*
 * Builds a title and subtitle from a comma-separated recipient list off the UI thread, then
 * applies them with setTitles.
 */
package com.pelvetra.gero.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.pelvetra.gero.model.Contact;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class ResolveRecipientTitleTask extends AsyncTask<Void, Void, String[]>
{

	final MessageThreadActivity activity;
	private Context context;
	private String recipients;

	public ResolveRecipientTitleTask(MessageThreadActivity mess, Context context1, String s)
	{
		activity = mess;
		context = context1;
		recipients = s;
	}

	@Override
	protected final String[] doInBackground(Void... avoid)
	{
		// An empty list still splits into one element, so index 0 always exists.
		String as[] = recipients.split(",");
		String as1[] = new String[2];
		as1[0] = Contact.getDisplayName(context, as[0]);
		// One recipient gives a null subtitle. "a,b" gives "& " plus b's display name, and "a,b,c"
		// gives "& 2 others".
		if(as.length > 1)
			if(as.length == 2)
				as1[1] = (new StringBuilder("& ")).append(Contact.getDisplayName(context, as[1])).toString();
			else
				as1[1] = (new StringBuilder("& ")).append(as.length - 1).append(" others").toString();
		else
			as1[1] = null;
		return as1;
	}

	@Override
	protected final void onPostExecute(String as[])
	{
		activity.setTitles(as[0], as[1]);
	}
}
