/*
 * Passes each result delivered on the constructor's Handler to the FetchUpdatesCallback most
 * recently set. A result that arrives while no callback is set is dropped.
 */
package ph.com.calmebex.updater.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class FetchUpdatesResultReceiver extends ResultReceiver {
	private FetchUpdatesCallback mFetchUpdatesCallback;

	public FetchUpdatesResultReceiver(Handler handler) {
		super(handler);
	}

	public void setFetchUpdatesCallback(FetchUpdatesCallback callback) {
		mFetchUpdatesCallback = callback;
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if(mFetchUpdatesCallback != null) {
			mFetchUpdatesCallback.onFetchUpdatesReceiveResult(resultCode, resultData);
		}
	}

	public interface FetchUpdatesCallback {
		void onFetchUpdatesReceiveResult(int resultCode, Bundle resultData);
	}

}
