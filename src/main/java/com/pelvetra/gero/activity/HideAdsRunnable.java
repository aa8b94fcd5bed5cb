/*
 * Tells the user they appear to be offline. When the messages fragment exists, it also destroys
 * that fragment's ad view, marks no ad as loaded and hides the view.
 */
package com.pelvetra.gero.activity;

import android.util.Log;
import android.view.View;

import com.pelvetra.gero.R;
import com.pelvetra.gero.ui.ConversationsFragment;
import com.pelvetra.gero.util.CTMDialog;

final class HideAdsRunnable implements Runnable {
	
	final MainActivity activity;

	HideAdsRunnable(MainActivity mainactivity) {
        activity = mainactivity;
    }

	@Override
	public void run() {
		CTMDialog.showAlertDialog(activity,
				activity.getString(R.string.err_it_appears_you_are_offline));
		if (activity.messagesFragment != null) {
			ConversationsFragment fragment = activity.messagesFragment;
			Thread.dumpStack();
			Log.d(".fragment.ConversationsFragment", "hide ads = " + fragment.adView.isShown());
			fragment.adView.destroy();
			// Clearing adLoaded lets the show-ads path request a fresh ad next time.
			fragment.adLoaded = false;
			fragment.adView.setVisibility(View.GONE);
		}
		
	}
	
}
