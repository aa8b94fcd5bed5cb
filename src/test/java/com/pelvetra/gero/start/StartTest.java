package com.pelvetra.gero.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.LoginActivity;
import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.MigrationWebViewActivity;
import com.pelvetra.gero.activity.TourActivity;
import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.util.Preferences;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The start as a user meets it: the launcher, then the login, the main screen, the tour or the migration. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppRun {

	@Test
	public void signedOutReachesLogin() throws Exception {
		host = new AppHost(System.out);
		host.launch();
		assertNotNull(host.runUntilScreen(15000, LoginActivity.class));
	}

	@Test
	public void signedInReachesMainAndSignsIn() throws Exception {
		String[] account = storeSession("639170000101");
		host = new AppHost(System.out);
		host.launch();
		onlineMain();
	}

	@Test
	public void freshInstallShowsTheTourAndItsDoneButtonReturns() throws Exception {
		String[] account = server.signInByNumber("639170000102");
		Preferences prefs = Preferences.getInstance(context);
		prefs.putString("key_ctm_userId", account[0]);
		prefs.putString("key_ctm_token", account[1]);
		host = new AppHost(System.out);
		host.launch();
		TourActivity tour = host.runUntilScreen(15000, TourActivity.class);
		assertNotNull(tour);
		tour.findViewById(R.id.txt_skip_tour).performClick();
		assertNotNull(host.runUntilScreen(5000, MainActivity.class));
		assertEquals(false, prefs.getBoolean("key_is_fresh_install", true));
	}

	@Test
	public void legacySessionMovesToANewAccount() throws Exception {
		server.addLegacyUser("olduser", "secret");
		// what the old version of the app left behind: its session row
		SQLiteDatabase db = ChatDbHelper.getInstance(context).getWritableDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS session (session_id INTEGER PRIMARY KEY, user_id TEXT, password TEXT)");
		db.execSQL("INSERT INTO session (session_id, user_id, password) VALUES (1, ?, ?)", new Object[] { "olduser", "secret" });
		host = new AppHost(System.out);
		host.launch();
		MigrationWebViewActivity migration = host.runUntilScreen(15000, MigrationWebViewActivity.class);
		assertNotNull(migration);
		Map<String, String> input = new HashMap<>();
		input.put("user_id", "olduser");
		input.put("password", "secret");
		host.submitForm((WebView) migration.findViewById(R.id.webView1), input);
		assertTrue(host.runUntil(5000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(host.runUntilScreen(15000, MainActivity.class));
		assertNull(ChatDbHelper.getInstance(context).getSession());
		assertNotNull(Preferences.getInstance(context).getString("key_ctm_token", null));
	}
}
