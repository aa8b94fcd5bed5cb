package com.pelvetra.gero.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.CreditsActivity;
import com.pelvetra.gero.activity.LoginActivity;
import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.SettingsActivity;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.start.AppHost;
import com.pelvetra.gero.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Credits from the menu, and leaving: signed out by the server, or the account terminated. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends SignedInRun {

	private ListView creditsList(MainActivity main) throws Exception {
		shadowOf(main).clickMenuItem(R.id.action_credits);
		CreditsActivity credits = host.runUntilScreen(5000, CreditsActivity.class);
		return (ListView) credits.findViewById(android.R.id.list);
	}

	@Test
	public void creditsShowTheAccountsBalances() throws Exception {
		MainActivity main = signedIn();
		ListView list = creditsList(main);
		// the server's balances: none on the networks, 50 group messages
		assertTrue(host.runUntil(10000, () -> AppHost.texts(list).contains("Group | 50")));
		assertTrue(AppHost.texts(list).contains("Globe | 0.00"));
	}

	@Test
	public void creditsThatCannotBeFetchedShowTheError() throws Exception {
		MainActivity main = signedIn();
		server.stop();
		try {
			creditsList(main);
			assertTrue(host.runUntil(10000, () -> alertSays(context.getString(R.string.error_system_or_generic))));
		} finally {
			server.start();
		}
	}

	@Test
	public void creditsWithoutOneNetworkShowTheError() throws Exception {
		MainActivity main = signedIn();
		// the server holds no Sun balance for this account
		Object accounts = serverState(serverState(server, "state"), "accounts");
		((java.util.Map<?, ?>) serverState(((java.util.Map<?, ?>) accounts).get(account[0]), "credits")).remove("ph_sun");
		creditsList(main);
		assertTrue(host.runUntil(10000, () -> alertSays(context.getString(R.string.error_system_or_generic))));
	}

	@Test
	public void signedOutByTheServerClearsTheDataAndReturnsToLogin() throws Exception {
		signedIn();
		server.signOut(account[0]);
		assertNotNull(host.runUntilScreen(15000, LoginActivity.class));
		assertTrue(host.runUntil(10000, () -> !host.service(CTMService.class).isConnected()));
		assertNull(Preferences.getInstance(context).getString("key_ctm_token", null));
		assertTrue(Preferences.getInstance(context).getBoolean("key_is_fresh_install", false));
	}

	@Test
	public void terminatingDeletesTheAccount() throws Exception {
		MainActivity main = signedIn();
		shadowOf(main).clickMenuItem(R.id.action_settings);
		SettingsActivity settings = host.runUntilScreen(5000, SettingsActivity.class);
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof android.preference.Preference
					&& "key_terminate_account".equals(((android.preference.Preference) item).getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
			}
		}
		host.step();
		assertTrue(alertSays(context.getString(R.string.terminate_acct_confirm)));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertNotNull(host.runUntilScreen(15000, LoginActivity.class));
		assertNull(serverProfile());
		assertNull(Preferences.getInstance(context).getString("key_ctm_userId", null));
		assertTrue(host.runUntil(10000, () -> !host.service(CTMService.class).isConnected()));
	}
}
