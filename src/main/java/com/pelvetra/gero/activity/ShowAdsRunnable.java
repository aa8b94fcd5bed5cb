package com.pelvetra.gero.activity;

import android.util.Log;
import android.view.View;

import com.pelvetra.gero.ui.ConversationsFragment;

/**
 * Makes the ad view visible when the conversations fragment exists; does nothing before that
 * fragment is set.
 */
final class ShowAdsRunnable implements Runnable {

	final MainActivity activity;
	
	ShowAdsRunnable(MainActivity mainactivity) {
        activity = mainactivity;
    }
	@Override
	public void run() {
		if (activity.messagesFragment != null) {
			ConversationsFragment fragment = activity.messagesFragment;
			Log.d(".fragment.ConversationsFragment", "show ads = " + fragment.adView.isShown() + ", adLoaded = " + fragment.adLoaded);
			// The ad view is shown even when an ad is already loaded.
			fragment.adView.setVisibility(View.VISIBLE);
			// the ad is requested only once until it is hidden again
			if (!fragment.adLoaded) {
				com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();
				fragment.adView.loadAd(request);
				fragment.adLoaded = true;
			}
		}
		
	}

}
