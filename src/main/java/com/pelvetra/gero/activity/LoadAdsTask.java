/*
 * Loads a fresh ad into the conversation fragment's ad view, shows it and clears pendingBackPress.
 * When the fragment is not set yet, it only sets pendingBackPress.
 */
package com.pelvetra.gero.activity;

import android.view.View;

import com.pelvetra.gero.ui.MessageThreadFragment;
import com.google.android.gms.ads.AdRequest;

// Referenced classes of package com.pelvetra.gero.activity:
//            MessageThreadActivity

final class LoadAdsTask
	implements Runnable
{

	final MessageThreadActivity activity;

	@Override
	public final void run()
	{
		MessageThreadActivity.logDebug((new StringBuilder("conversationsFragment = ")).append(activity.messageFragment).toString());
		// With no fragment nothing is loaded, and pendingBackPress is left true.
		if(activity.messageFragment != null)
		{
			MessageThreadFragment fragment = activity.messageFragment;
			AdRequest adrequest = new AdRequest.Builder().build();
			fragment.adView.loadAd(adrequest);
			// adVisible is kept in step with the ad view's visibility.
			fragment.adView.setVisibility(View.VISIBLE);
			fragment.adVisible = true;
			activity.pendingBackPress = false;
		} else
		{
			activity.pendingBackPress = true;
		}
	}

	LoadAdsTask(MessageThreadActivity activity)
	{
		this.activity = activity;
	}

}
