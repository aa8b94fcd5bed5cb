/*
 * Entry screen that starts and binds CTMService, then runs LauncherInitTask on a single background
 * thread. Results reach the UI thread through a Handler built on LauncherHandlerCallback. When the
 * legacy migration page returns as request 10000, the dialog shown keeps the same callback type,
 * so both paths end in the same routing. Credentials coming back from migration are checked and
 * stored by saveCredentials, which sends a logged-in flag through that handler.
 */
package com.pelvetra.gero.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.util.DialogUtils;
import com.pelvetra.gero.util.Preferences;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LauncherActivity extends android.support.v4.app.FragmentActivity {

	CTMService service;
	private ExecutorService executor;
	private boolean bound;
	private ServiceConnection serviceConnection;

	public LauncherActivity() {
		super();
		// Each instance gets its own single-thread executor, so tasks run one at a time in the
		// order they were submitted.
		this.executor = Executors.newSingleThreadExecutor();
		this.bound = false;
		this.serviceConnection = new LauncherServiceConnection(this);
	}

	// Stores the imported credentials and reports through the handler whether the user is logged in.
	static void saveCredentials(LauncherActivity activity, Handler handler, String userId, String token) {
		// Both values must be non-null and non-empty before anything is stored. For example, a
		// null token stores nothing and sends arg1 = 0.
		if (userId != null && userId.length() > 0 && token != null && token.length() > 0) {
			Preferences.getInstance(activity).putString("key_ctm_userId", userId);
			Preferences.getInstance(activity).putString("key_ctm_token", token);
			// arg1 comes from isLoggedIn read back after storing, not simply 1, so it reflects
			// what Preferences now reports.
			int loggedIn = Preferences.getInstance(activity).isLoggedIn() ? 1 : 0;
			Message message = Message.obtain();
			message.arg1 = loggedIn;
			handler.sendMessage(message);
		} else {
			Message message = Message.obtain();
			message.arg1 = 0;
			handler.sendMessage(message);
		}
	}

	// Signed out with a row in the legacy session table: the migration page signs the old account
	// in and hands back its new credentials as request 10000.
	final void startMigration() {
		Intent intent = new Intent(this, MigrationWebViewActivity.class);
		intent.putExtra("key_migration_login_url", AppConfig.migrationLoginUrl);
		startActivityForResult(intent, 10000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10000) {
			Handler redirectHandler = new Handler(new LauncherHandlerCallback(this));
			if (resultCode == RESULT_OK) {
				// The legacy session table is dropped as soon as migration succeeds, before the
				// user answers the dialog. The dialog's listener then carries the returned id and
				// token.
				ChatDbHelper.getInstance(this).dropSessionTable();
				String userId = data.getStringExtra("key_ctm_userId");
				String token = data.getStringExtra("key_ctm_token");
				String alert = this.getString(R.string.alert_migration_complete);
				RetryClickListener retry = new RetryClickListener(this, redirectHandler, userId, token);
				DialogUtils.showAlertWithListener(this, alert, retry);
			} else {
				String alert = this.getString(R.string.err_migration_canceled);
				CancelClickListener cancel = new CancelClickListener(this, redirectHandler);
				DialogUtils.showAlertWithTitle(this, alert, cancel);
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launcher);
		Intent intent = new Intent(this, CTMService.class);
		startService(intent);
		Intent bindintent = new Intent(this, CTMService.class);
		// startService comes first, so the service keeps running after the unbind in onDestroy.
		// bound keeps the result of bindService so that only a successful bind is unbound later,
		// since unbinding an unbound connection throws.
		bound = bindService(bindintent, serviceConnection, Context.BIND_AUTO_CREATE);
		Handler navigationHandler = new Handler(new LauncherHandlerCallback(this));
		executor.submit(new LauncherInitTask(this, navigationHandler));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown lets an already submitted init task finish but refuses new tasks.
		executor.shutdown();
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
	}

}
