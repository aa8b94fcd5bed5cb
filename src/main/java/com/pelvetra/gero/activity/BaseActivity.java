/*
 * Common base for the app's screens. Each subclass declares through usesCtmService whether
 * onCreate starts and binds CTMService; the bound instance reaches ctmService through
 * BaseServiceConnection and is unbound in onDestroy. While resumed, it shows the service's current
 * connection state in tv_connection if the layout has that view, and listens for three XMPP
 * connection broadcasts. handleConnectionState routes a state to overridable hooks. It also drives
 * the analytics session in onStart/onStop and offers the location prompt once after login.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.ConnectionState;
import com.pelvetra.gero.constants.LocationPrefKeys;
import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.Preferences;

public abstract class BaseActivity extends ActionBarActivity {
	TextView connectionStatusView;
	ConnectionState connectionState = ConnectionState.Disconnected;
	/**
	 * Hidden in onPause only when monitorActive is also true.
	 */
	de.keyboardsurfer.android.widget.crouton.Crouton connectionMonitor = null;

	boolean monitorActive = false;

	/**
	 * Registered in onResume and unregistered in onPause. Unregistering a receiver that is not
	 * registered throws IllegalArgumentException, so these two calls must stay paired.
	 */
	BroadcastReceiver connectionReceiver = new ConnectionStatusReceiver(this);

	/**
	 * Any state other than Connecting or Connected, including null, goes to onDisconnected.
	 */
	protected final void handleConnectionState(final ConnectionState connection) {
		Log.d(".activity.BaseActivity", "refresh connection handling "
				+ connection);

		if (connection == ConnectionState.Connecting) {
			onConnecting();
		} else if (connection == ConnectionState.Connected) {
			onConnected();
		} else {
			onDisconnected();
		}
	}

	protected void onConnectionChanged() {
	}

	protected void onConnecting() {
	}

	protected void onConnected() {
	}

	protected void onDisconnected() {
	}

	/**
	 * Holds bindService's return value so that onDestroy unbinds only after a successful bind.
	 */
	private boolean serviceBound = false;

	/**
	 * Null until the service connection delivers it, and always null for subclasses whose
	 * usesCtmService returns false.
	 */
	protected CTMService ctmService;

	private int connectionAttempts = 0;

	protected abstract boolean usesCtmService();

	/**
	 * Called by BaseServiceConnection once ctmService is set.
	 */
	protected void onCtmServiceConnected() {
	}

	public final void showConnectionStatus(ConnectionState state,
			int colorId, boolean enableTouch) {
		// Wrapped in a runnable and posted with runOnUiThread so callers on any thread can use it.
		ConnectionStateTask connectionStateTask = new ConnectionStateTask(this,
				state, enableTouch, colorId);
		runOnUiThread(connectionStateTask);
	}

	public final void lockCurrentOrientation() {
		// Locks to one of two orientations: landscape stays landscape, and every other value,
		// including undefined or square, becomes portrait.
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public final void hideKeyboard() {
		View view = getCurrentFocus();
		// The window token comes from the focused view, so nothing is hidden when no view has
		// focus.
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private ServiceConnection serviceConnection = new BaseServiceConnection(
			this);

	protected final boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// True only when there is an active network and it reports itself connected.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	protected final void promptLocationAccessOnce() {
		// The prompt appears at most once. The flag is stored as true before the dialog opens, so
		// a decline or dismissal is not asked again. Until both the user id and the token
		// preferences are set, nothing happens and the flag stays unset.
		boolean askedOnce = Preferences.getInstance(this).getBoolean(LocationPrefKeys.locationRequestedKey, false);
		Log.d(".activity.BaseActivity", "requested = " + askedOnce);
		boolean hasCredentials = (Preferences.getInstance(this).getString("key_ctm_userId", null) != null
				&& Preferences.getInstance(this).getString("key_ctm_token", null) != null);
		boolean notShown = !askedOnce && hasCredentials;
		if (notShown) {
			// not asked before, and user has logged in
			Preferences.getInstance(this).putBoolean(LocationPrefKeys.locationRequestedKey, true);
			showLocationPrompt();
		}
	}
	
	protected final void showLocationPrompt() {
		DialogInterface.OnClickListener onConfirmListener = new LogoutConfirmListener(this);
		DialogInterface.OnClickListener onDeclineListener = new LogoutDeclineListener(this);
		CTMDialog.showConfirmDialog(this, getString(R.string.prompt_access_location), "Yes", "Not now", onConfirmListener, onDeclineListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (usesCtmService()) {
			// Because the service is started as well as bound, unbinding in onDestroy does not by
			// itself stop it.
			startService(new Intent(this, CTMService.class));
			serviceBound = bindService(new Intent(this, CTMService.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		int sdkVersion = Build.VERSION.SDK_INT;
		runOnUiThread(new DismissDialogsTask(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration at the end of onResume.
		unregisterReceiver(connectionReceiver);
		if (monitorActive && connectionMonitor != null) {
			connectionMonitor.hide();
		}
		// Drops any Crouton notices still queued for this activity so they do not appear after it
		// is paused.
		de.keyboardsurfer.android.widget.crouton.Crouton.clearCroutonsForActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		hideKeyboard();
		// Looked up on every resume. Layouts without tv_connection yield null, which skips the
		// status display.
		connectionStatusView = (TextView) findViewById(R.id.tv_connection);
		
		if (ctmService != null && connectionStatusView != null) {
			if (ctmService.getConnectionState() == ConnectionState.Connecting) {
				showConnectionStatus(ConnectionState.Connecting,
						R.color.connecting, true);
			} else if (ctmService.getConnectionState() == ConnectionState.Disconnected) {
				// When the service is disconnected, bright_orange marks a phone that still has a
				// network, and the disconnected colour marks one without. Only the connected state
				// passes enableTouch false.
				int color;
				if (isNetworkConnected()) {
					color = R.color.bright_orange;
				} else {
					color = R.color.disconnected;
				}
				showConnectionStatus(ConnectionState.Disconnected,
						color, true);
			} else if (ctmService.getConnectionState() == ConnectionState.Connected) {
				showConnectionStatus(ConnectionState.Connected,
						R.color.connected, false);
			}
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvetra.gero.broadcast.xmppConnected");
		intentFilter.addAction("com.pelvetra.gero.broadcast.xmppConnecting");
		intentFilter.addAction("com.pelvetra.gero.broadcast.xmppDisconnected");
		// Registered after the status is drawn, so broadcasts received from here on update it.
		registerReceiver(connectionReceiver, intentFilter);
		
		promptLocationAccessOnce();
	}

	@Override
	public void onStart() {
		super.onStart();
		// start the analytics session and send the screen view
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
		com.google.analytics.tracking.android.GoogleAnalytics analytics = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(this);
		String trackingId = getString(R.string.ga_trackingId);
		// The same tracking id is passed for both arguments, and the resulting tracker becomes the
		// default that screens fetch with getDefaultTracker.
		com.google.analytics.tracking.android.Tracker tracker = analytics.getTracker(trackingId, trackingId);
		analytics.setDefaultTracker(tracker);
	}

	@Override
	public void onStop() {
		super.onStop();
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
	}
}
