package com.pelvetra.gero.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.AboutActivity;
import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.SettingsActivity;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.util.Preferences;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings and About from the main screen's menu, and the location prompt of the first start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SignedInRun {

	/** Where the device is, as its location service knows. */
	private void deviceIsAt(double latitude, double longitude) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf((LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	private SettingsActivity openSettings(MainActivity main) throws Exception {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		return host.runUntilScreen(5000, SettingsActivity.class);
	}

	/** Taps the settings row of the preference with that key. */
	private void tap(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof android.preference.Preference && key.equals(((android.preference.Preference) item).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				host.step();
				return;
			}
		}
		throw new AssertionError("no setting " + key);
	}

	@Test
	public void locationPromptYesReportsWhereTheDeviceIs() throws Exception {
		server.setLocationInterval(200);
		deviceIsAt(14.5547, 121.0244);
		signedIn();
		assertTrue(alertSays(context.getString(R.string.prompt_access_location)));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(10000, () -> server.lastLocation(account[0]) != null));
		assertTrue(server.lastLocation(account[0]).contains("14.5547"));
		assertTrue(Preferences.getInstance(context).getBoolean("key_location_allowed", false));
	}

	@Test
	public void locationNotNowStaysOffUntilTheSettingIsOn() throws Exception {
		server.setLocationInterval(200);
		MainActivity main = signedIn();
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SettingsActivity settings = openSettings(main);
		// on while the device has no fix yet: the reports are due each interval
		tap(settings, "key_location_allowed");
		assertTrue(host.runUntil(10000, () -> Preferences.getInstance(context).getLong("key_location_interval") == 200));
		// off again: when the device then knows where it is, nothing is sent
		tap(settings, "key_location_allowed");
		deviceIsAt(10.3157, 123.8854);
		host.runUntil(1000, () -> false);
		assertNull(server.lastLocation(account[0]));

		tap(settings, "key_location_allowed");
		assertTrue(host.runUntil(10000, () -> server.lastLocation(account[0]) != null));
		assertTrue(server.lastLocation(account[0]).contains("123.8854"));
	}

	@Test
	public void contactPhotosAutoSyncAndVibrateAreKept() throws Exception {
		MainActivity main = signedIn();
		SettingsActivity settings = openSettings(main);
		tap(settings, "key_show_contact_photo");
		tap(settings, "key_allow_autosync_contacts");
		tap(settings, "key_settings_vibrate");
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		assertFalse(prefs.getBoolean("key_show_contact_photo", true));
		assertTrue(prefs.getBoolean("key_allow_autosync_contacts", false));
		assertFalse(prefs.getBoolean("key_settings_vibrate", true));
		// the contact lists are told to redraw, and the service to sync the contacts now
		assertTrue(sent("com.pelvetra.gero.broadcast.toogleContactPhoto"));
		assertTrue(sent("com.pelvetra.gero.broadcast.checkForSyncPending"));
	}

	@Test
	public void chosenToneAndVibrateAreWhatTheNotificationUses() throws Exception {
		MainActivity main = signedIn();
		SettingsActivity settings = openSettings(main);
		// the system's tone picker: the user picks a sound
		Uri tone = Uri.parse("content://media/internal/audio/media/12");
		tap(settings, "key_settings_notification_tone");
		host.answerSystemRequest(RingtoneManager.ACTION_RINGTONE_PICKER, Activity.RESULT_OK,
				request -> new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));

		// a text from a friend's device
		String[] friend = server.signInByNumber("639170003099");
		ConnectionConfiguration config = new ConnectionConfiguration(AppConfig.xmppHost, server.getXmppPort(), server.getDomain());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPTCPConnection other = new XMPPTCPConnection(config);
		other.connect();
		other.login(friend[0], friend[1], "other");
		Message text = new Message(account[0] + "@" + server.getDomain(), Message.Type.chat);
		text.setBody("ring me");
		other.sendPacket(text);
		NotificationManager nm = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		assertTrue(host.runUntil(15000, () -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> tone.equals(n.sound))));
		other.disconnect();
		// vibrate is on, as the settings screen shows it by default
		Notification notification = shadowOf(nm).getAllNotifications().stream().filter(n -> tone.equals(n.sound)).findFirst().get();
		assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
	}

	private static boolean sent(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> action.equals(i.getAction()));
	}

	@Test
	public void aboutOpensTheTermsPrivacyAndHomePages() throws Exception {
		MainActivity main = signedIn();
		SettingsActivity settings = openSettings(main);
		tap(settings, "key_about");
		AboutActivity about = host.runUntilScreen(5000, AboutActivity.class);
		assertNotNull(about);
		String[] urls = { AppConfig.termsUrl, AppConfig.privacyUrl, AppConfig.homeUrl };
		int[] links = { R.id.tv_terms, R.id.tv_privacy, R.id.tv_description };
		for (int i = 0; i < links.length; i++) {
			about.findViewById(links[i]).performClick();
			Intent view = host.answerSystemRequest(Intent.ACTION_VIEW, 0, request -> null);
			assertEquals(urls[i], view.getDataString());
			// the browser's part: the page is there
			HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString()).openConnection();
			try (InputStream in = page.getInputStream()) {
				assertEquals(200, page.getResponseCode());
			}
		}
	}
}
