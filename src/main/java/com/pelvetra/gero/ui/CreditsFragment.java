package com.pelvetra.gero.ui;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.BaseActivity;
import com.pelvetra.gero.adapter.CreditsAdapter;
import com.pelvetra.gero.api.ApiClient;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.Preferences;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

/**
 * Shows the account's credit balances as a list with a fixed header row. On a fresh start it locks
 * the orientation, shows a progress dialog, seeds four rows with "0" balances and sends an
 * authenticated GET for the credits. CreditsResponseHandler refills the shared credits list and
 * notifies the adapter. On recreation the saved rows are restored and no request is sent.
 */
public final class CreditsFragment extends ListFragment {

	/**
	 * Each entry is a two-element String array of label and balance, shared with
	 * CreditsResponseHandler, which clears and refills it.
	 */
	ArrayList credits;
	BaseActivity baseActivity;
	CreditsAdapter creditsAdapter;
	ListView creditsList;
	/**
	 * One handler for each fragment instance, so its one-time failure flag covers every response
	 * this fragment gets.
	 */
	private AsyncHttpResponseHandler balanceHandler = new CreditsResponseHandler(this);
	
	@Override
	public final void onActivityCreated(Bundle paramBundle)
	{
		super.onActivityCreated(paramBundle);
		baseActivity = (BaseActivity) getActivity();
		Tracker localAnalyticsTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
		if (localAnalyticsTracker != null) {
			localAnalyticsTracker.send(MapBuilder.createAppView().set("&cd", TrackingConstants.creditsEvent).build());
		}
		creditsList = getListView();
		View localView = View.inflate(getActivity(),
				R.layout.listview_header_layout, null);
		((TextView) localView.findViewById(R.id.header))
				.setText("AVAILABLE CREDITS");
		// The header is not selectable. Adapter positions in the ListView are shifted by one
		// because of it.
		creditsList.addHeaderView(localView, null, false);
		// A saved bundle means the balances were already fetched, so the progress dialog and
		// request are skipped.
		if (paramBundle != null) {
			credits = ((ArrayList) paramBundle
					.getSerializable("credits"));
		} else {
			// The orientation is held until HideProgressRunnable or CreditsErrorRunnable releases
			// it.
			baseActivity.lockCurrentOrientation();
			credits = new ArrayList();
			CTMDialog.showProgressDialog(getActivity(), getActivity()
					.getString(R.string.progress_acquiring_credits));
			// These placeholder rows keep the list filled in the order Globe, Smart, Sun, Group
			// while the request runs.
			credits.add(new String[] { "Globe", "0" });
			credits.add(new String[] { "Smart", "0" });
			credits.add(new String[] { "Sun", "0" });
			credits.add(new String[] { "Group", "0" });
			String str1 = Preferences.getInstance(getActivity())
					.getString("key_ctm_userId", "");
			String str2 = Preferences.getInstance(getActivity())
					.getString("key_ctm_token", "");
			AsyncHttpResponseHandler localBalanceHandler = this.balanceHandler;
			// With a userId of "42" the path becomes "/me/42/credits" under the primary server
			// URL. The token goes along as the auth value.
			ApiClient.getWithAuth( AppConfig.primaryServerUrl + "/me/" + str1 + "/credits",
							str2, null, localBalanceHandler);
		}
		// The adapter wraps the same list object the handler mutates, so notifyDataSetChanged
		// shows those edits.
		creditsAdapter = new CreditsAdapter(getActivity(),
				this.credits);
		this.creditsList.setAdapter(this.creditsAdapter);
		return;
	}
	
	@Override
	public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
	{
		return paramLayoutInflater.inflate(R.layout.activity_credits, paramViewGroup, false);
	}
	
	public final void onSaveInstanceState(Bundle paramBundle)
	{
		// The rows are saved so that a recreation restores them instead of sending the request
		// again.
		paramBundle.putSerializable("credits", credits);
		super.onSaveInstanceState(paramBundle);
	}
	
}
