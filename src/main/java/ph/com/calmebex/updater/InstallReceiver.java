/*
 * Reacts to an install broadcast by passing the intent's data string to the current list screen so
 * that the screen can update its list.
 */
package ph.com.calmebex.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReceiver extends BroadcastReceiver {
	
	/** Logger tag */
	private static final String TAG = "InstallFinishReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "" + intent.getAction());
		String packageName = intent.getDataString();
		Log.d(TAG, "Received install package broadcast");
		
		// Acts only when the receiving context is that screen and its static instance is non-null;
		// otherwise the broadcast is only logged.
		if (context instanceof UpdaterListActivity) {
			UpdaterListActivity activity = UpdaterListActivity.getInstance();
			
			if (activity != null) {
				Log.d(TAG, "current activity is not null. Remove " + packageName);
				
				// update the current list
				activity.updateNewInstalledInList(packageName);
			}
		}
		
	}

}
