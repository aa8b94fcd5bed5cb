/*
 * Handles the credits reply for CreditsFragment. On success it hides the progress dialog, parses
 * the JSON and rebuilds the fragment's credits list. Globe, Smart and Sun balances are required,
 * and a missing group entry gives "0". Parse errors go through onFailure, which shows the error
 * alert once per handler. All UI work is posted through the activity's runOnUiThread, and nothing
 * happens once the fragment is detached.
 */
package com.pelvetra.gero.ui;

import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

final class CreditsResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * Set on the first failure so that later failures on the same handler show no more alerts.
	 */
	private boolean failureReported = false;
	final CreditsFragment fragment;
	
	CreditsResponseHandler(CreditsFragment paramCreditsFragment)
	{
		this.fragment = paramCreditsFragment;
	}

	@Override
	public final void onStart() {
		
	}
	
	public final void onSuccess(int paramInt, Header[] paramArrayOfHeader, String paramString) {
		// A null activity means the fragment is detached, so the reply is dropped, including the
		// super call.
		if (this.fragment.getActivity() != null) {
			this.fragment.getActivity().runOnUiThread
					(new HideProgressRunnable(this));
			try {
				JSONObject localJSONObject = new JSONObject(paramString);
				Log
						.d(
								".fragment.CreditsFragment",
								paramString);
				// Rows are cleared first. If a key is missing, the JSONException stops the fill,
				// the rows added so far stay and the error is shown as a failure is.
				this.fragment.credits.clear();
				// This posted notify shows the emptied list until the refill's own notify arrives.
				this.fragment.getActivity().runOnUiThread(new RefreshCreditsRunnable(this));
				// getJSONObject throws JSONException when ph_globe, ph_smart or ph_sun is absent,
				// which sends control to onFailure.
				String str1 = localJSONObject
						.getJSONObject("ph_globe")
						.getString("balance");
				this.fragment.credits.add(new String[] { "Globe",
						str1 });
				String str2 = localJSONObject
						.getJSONObject("ph_smart")
						.getString("balance");
				this.fragment.credits.add(new String[] { "Smart",
						str2 });
				String str3 = localJSONObject
						.getJSONObject("ph_sun")
						.getString("balance");
				this.fragment.credits.add(new String[] { "Sun",
						str3 });
				// optJSONObject returns null instead of throwing, so the group row is always
				// added, with "0" by default.
				JSONObject localJSONObject2 = localJSONObject
						.optJSONObject("group");
				String str4 = "0";
				if (localJSONObject2 != null)
					str4 = localJSONObject2.getString("balance");
				this.fragment.credits.add(new String[] {
						"Group", str4 });
				this.fragment.getActivity().runOnUiThread(new NotifyCreditsRunnable(this));
			} catch (NullPointerException localNullPointerException) {}
			catch (JSONException localJSONException) {
				onFailure(localJSONException, paramString);
			}
			super.onSuccess(paramInt, paramArrayOfHeader, paramString);
		}
	}

	/**
	 * Both the parse path and failures reported by the HTTP client come through here, and only the
	 * first one has an effect.
	 */
	public final void onFailure(Throwable paramThrowable, String paramString) {
		if (!failureReported) {
			failureReported = true;
			// The flag is set even when no activity is attached, so a failure while detached also
			// silences later ones.
			if (this.fragment.getActivity() != null) {
				this.fragment.getActivity().runOnUiThread(
						new CreditsErrorRunnable(this));
			}
		}
	}
}
