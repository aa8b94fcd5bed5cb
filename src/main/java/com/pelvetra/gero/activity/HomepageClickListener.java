/*
 * Opens the configured homepage URL from the about screen in whichever app handles a view intent.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelvetra.gero.constants.AppConfig;

final class HomepageClickListener implements View.OnClickListener
{
	final AboutActivity activity;
	
	HomepageClickListener(AboutActivity parent)
	{
		activity = parent;
	}
	
	@Override
	public final void onClick(View v) 
    {
	    // The literal action string is the value of Intent.ACTION_VIEW.
	    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(AppConfig.homeUrl));
	    activity.startActivity(intent);
    }
}
