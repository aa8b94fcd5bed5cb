package com.pelvetra.gero.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.util.Preferences;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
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

	/** A field of the server's in-memory state (accounts, groups and what they hold). */
	protected static Object serverState(Object owner, String name) throws Exception {
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** The server's account of a number. */
	protected static Object serverAccount(String msisdn) throws Exception {
		for (Object account : ((java.util.Map<?, ?>) serverState(serverState(server, "state"), "accounts")).values()) {
			if (msisdn.equals(serverState(account, "msisdn"))) {
				return account;
			}
		}
		return null;
	}

	/** The app's broadcast that its load of the conversations after sign-in has ended. */
	private final java.util.concurrent.atomic.AtomicBoolean archiveLoaded = new java.util.concurrent.atomic.AtomicBoolean();

	@Before
	public void listenForTheArchive() {
		context.registerReceiver(new android.content.BroadcastReceiver() {
			@Override
			public void onReceive(Context c, android.content.Intent intent) {
				archiveLoaded.set(true);
			}
		}, new android.content.IntentFilter("com.pelvetra.gero.broadcast.archiveEnd"), Context.RECEIVER_EXPORTED);
	}

	@After
	public void closeApp() throws Exception {
		if (host != null) {
			host.close();
		}
	}

	/**
	 * Waits for the main screen, CTMService's connection to the server and the end of the
	 * conversations' load after sign-in (which drops threads that the server doesn't hold, so what
	 * a test brings about comes after it); returns the screen.
	 */
	protected MainActivity onlineMain() throws Exception {
		MainActivity main = host.runUntilScreen(15000, MainActivity.class);
		assertNotNull(main);
		assertTrue(host.runUntil(15000, () -> host.service(CTMService.class).isConnected()));
		assertTrue(host.runUntil(15000, archiveLoaded::get));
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
