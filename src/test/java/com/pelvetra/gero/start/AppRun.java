package com.pelvetra.gero.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.util.Preferences;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import replacement.server.ReplacementServer;

/**
 * A test's run of the app through AppHost against the replacement server: the server for the test
 * class, the host closed after each test, and a stored session for a signed-in start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	protected static ReplacementServer server;
	protected final Context context = RuntimeEnvironment.getApplication();
	protected AppHost host;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ReplacementServer();
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void closeApp() throws Exception {
		if (host != null) {
			host.close();
		}
	}

	/** Waits for the main screen and for CTMService's connection to the server; returns the screen. */
	protected MainActivity onlineMain() throws Exception {
		MainActivity main = host.runUntilScreen(15000, MainActivity.class);
		assertNotNull(main);
		assertTrue(host.runUntil(15000, () -> host.service(CTMService.class).isConnected()));
		return main;
	}

	/**
	 * Stores the session of an account that the server knows (made for the number if new) as
	 * sign-in stores it, past the first-run tour; returns its ctm_id and token.
	 */
	protected static String[] storeSession(String msisdn) {
		String[] account = server.signInByNumber(msisdn);
		Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
		prefs.putString("key_ctm_userId", account[0]);
		prefs.putString("key_ctm_token", account[1]);
		prefs.putBoolean("key_is_fresh_install", false);
		return account;
	}
}
