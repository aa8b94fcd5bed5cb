package ph.com.calmebex.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.PelvetraUpdaterActivity;
import com.pelvetra.gero.activity.SettingsActivity;
import com.pelvetra.gero.service.AppProcess;
import com.pelvetra.gero.start.AppHost;
import com.pelvetra.gero.util.Preferences;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ph.com.calmebex.updater.model.UpdateObject;
import ph.com.calmebex.updater.utilities.SharedPreferencesHelper;
import replacement.server.ReplacementServer;

/**
 * The updater from the start: the check (alarm and app), the list and download, the install, and
 * the mandatory update, against the replacement server's updates list and package files.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
	private static final String APP = "com.pelvetra.gero";
	private static final String GALLERY = "ph.com.calmebex.gallery";
	private final Context context = RuntimeEnvironment.getApplication();
	private ReplacementServer server;
	private AppHost host;

	@Before
	public void start() throws Exception {
		AppProcess.endUpdater();
		// a server of its own per test, so that releases published by one test don't reach another
		server = new ReplacementServer();
		server.start();
	}

	@After
	public void close() throws Exception {
		try {
			if (host != null) {
				host.close();
			}
			AppProcess.endUpdater();
		} finally {
			server.stop();
		}
	}

	private void signIn(String msisdn) {
		String[] account = server.signInByNumber(msisdn);
		Preferences prefs = Preferences.getInstance(context);
		prefs.putString("key_ctm_userId", account[0]);
		prefs.putString("key_ctm_token", account[1]);
		prefs.putBoolean("key_is_fresh_install", false);
	}

	private MainActivity launchSignedIn(String msisdn) throws Exception {
		signIn(msisdn);
		host = new AppHost(System.out);
		host.storage(512L * 1024 * 1024);
		host.launch();
		MainActivity main = host.runUntilScreen(15000, MainActivity.class);
		assertNotNull(main);
		return main;
	}

	/** Settings, then its "check for updates" entry: the updater's checking screen. */
	private UpdaterActivity checkFromSettings(MainActivity main) throws Exception {
		shadowOf(main).clickMenuItem(com.pelvetra.gero.R.id.action_settings);
		SettingsActivity settings = host.runUntilScreen(5000, SettingsActivity.class);
		Preference check = settings.findPreference("key_check_updates");
		ListAdapter entries = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			if (entries.getItem(i) == check) {
				settings.getListView().performItemClick(null, i, 0);
			}
		}
		return host.runUntilScreen(5000, UpdaterActivity.class);
	}

	/** The same, until the updater's list is open. */
	private UpdaterListActivity openUpdaterFromSettings(MainActivity main) throws Exception {
		assertNotNull(checkFromSettings(main));
		UpdaterListActivity list = host.runUntilScreen(15000, UpdaterListActivity.class);
		assertNotNull(list);
		return list;
	}

	/** The stored update of the app, as the updater reads it back. */
	private UpdateObject storedMainUpdate() {
		return SharedPreferencesHelper.getInstance(context).getMainUpdate();
	}

	private List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	private Notification notificationTitled(String title) {
		for (Notification notification : notifications()) {
			if (title.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return notification;
			}
		}
		return null;
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	private static String sha1(File file) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA1").digest(Files.readAllBytes(file.toPath()))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static File updatesDir() {
		return new File(Environment.getExternalStorageDirectory(), "Updates");
	}

	/** The apps' list entry for the given name: the main one, or a row of the related list. */
	private View item(UpdaterListActivity list, String name) {
		View main = list.findViewById(R.id.updater_update_center_linearlayout_main_app_item);
		if (name.equals(text(main, R.id.updater_app_item_textview_name))) {
			return main;
		}
		ListView related = list.findViewById(R.id.updater_update_center_listview_related_apps);
		for (int i = 0; i < related.getAdapter().getCount(); i++) {
			View row = related.getAdapter().getView(i, null, related);
			if (name.equals(text(row, R.id.updater_app_item_textview_name))) {
				return row;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------------------------------
	// 1. The check

	@Test
	public void alarmChecksStoresTheStatusAndNotifiesOfANewerVersion() throws Exception {
		server.publishRelease(APP, "Gero", 2, false, "Faster messages.");
		host = new AppHost(System.out);
		// the daily alarm goes off: its broadcast reaches the receiver that the manifest declares
		context.sendBroadcast(new Intent(context, UpdateAlarmReceiver.class));
		assertTrue(host.runUntil(10000, () -> notificationTitled("Updates Available") != null));
		UpdateObject stored = storedMainUpdate();
		assertEquals(2, stored.versionCode);
		assertEquals(APP, stored.package_name);
		assertFalse(stored.isMandatory);
		assertEquals(UpdaterActivity.class.getName(),
				shadowOf(notificationTitled("Updates Available").contentIntent).getSavedIntent().getComponent().getClassName());
		// and the next check is set for a day later
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertEquals(86400000L, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
	}

	@Test
	public void noNewerVersionStoresUpToDateAndNotifiesNothing() throws Exception {
		// the server has the release that is installed (version 1)
		launchSignedIn("639170000911");
		assertTrue(host.runUntil(10000, () -> storedMainUpdate().versionCode == 1));
		host.step();
		assertNull(notificationTitled("Updates Available"));
	}

	@Test
	public void malformedListKeepsTheStoredStatus() throws Exception {
		server.publishRelease(APP, "Gero", 2, false, "Faster messages.");
		MainActivity main = launchSignedIn("639170000912");
		assertTrue(host.runUntil(10000, () -> storedMainUpdate().versionCode == 2));
		server.publishRelease(APP, "Gero", 3, true, "Broken list.");
		server.cutUpdatesList(true);
		UpdaterActivity checking = checkFromSettings(main);
		assertNotNull(checking);
		// the cut list is read and dropped: the screen keeps checking and the stored status stays
		host.runUntil(2000, () -> host.current() instanceof UpdaterListActivity);
		assertTrue(host.current() instanceof UpdaterActivity);
		assertEquals(View.VISIBLE, checking.findViewById(R.id.checkingForUpdatesLayout).getVisibility());
		assertEquals(2, storedMainUpdate().versionCode);
		assertFalse(storedMainUpdate().isMandatory);
	}

	// ------------------------------------------------------------------------------------------
	// 2. The list and the download

	@Test
	public void settingsListShowsTheAppsAndDownloadSavesTheApk() throws Exception {
		server.publishRelease(APP, "Gero", 2, false, "Faster messages.");
		server.publishRelease(GALLERY, "Gallery", 3, false, "Photos of your chats.");
		UpdaterListActivity list = openUpdaterFromSettings(launchSignedIn("639170000913"));
		View gero = item(list, "Gero");
		View gallery = item(list, "Gallery");
		assertEquals("v2", text(gero, R.id.updater_app_item_textview_version));
		assertEquals("v3", text(gallery, R.id.updater_app_item_textview_version));
		assertEquals("Photos of your chats.", text(gallery, R.id.updater_app_item_textview_related_app_description));
		// the icon comes from the server in place of the placeholder
		ImageView icon = gero.findViewById(R.id.updater_app_item_imageview_icon);
		assertTrue(host.runUntil(5000, () -> {
			host.passTime(300);
			return shadowOf(icon.getDrawable()).getCreatedFromResId() != R.drawable.updater_default_icon;
		}));

		gero.findViewById(R.id.updater_app_item_textview_download_selector).performClick();
		// the user leaves the screen while it downloads: the download goes on, in the notification
		host.home();
		File apk = new File(updatesDir(), "Gero-2.apk");
		assertTrue(host.runUntil(10000, () -> notificationTitled("Download finished") != null));
		assertEquals(storedMainUpdate().checksum, sha1(apk));
		Intent install = shadowOf(notificationTitled("Download finished").contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("Downloaded", text(list.findViewById(R.id.updater_update_center_linearlayout_main_app_item),
				R.id.updater_app_item_textview_status));
	}

	@Test
	public void failedDownloadCancelsAndSavesNoApk() throws Exception {
		server.publishRelease(APP, "Gero", 2, false, "Faster messages.");
		host = new AppHost(System.out);
		host.storage(512L * 1024 * 1024);
		// the alarm's check, and the user taps its notification
		context.sendBroadcast(new Intent(context, UpdateAlarmReceiver.class));
		assertTrue(host.runUntil(10000, () -> notificationTitled("Updates Available") != null));
		host.tapNotification(notificationTitled("Updates Available"));
		UpdaterListActivity list = host.runUntilScreen(10000, UpdaterListActivity.class);
		assertNotNull(list);
		// the server goes away before the download
		server.stop();
		item(list, "Gero").findViewById(R.id.updater_app_item_textview_download_selector).performClick();
		assertTrue(host.runUntil(10000, () -> "Downloads canceled.".equals(ShadowToast.getTextOfLatestToast())));
		File apk = new File(updatesDir(), "Gero-2.apk");
		assertEquals(0, apk.length());
		assertEquals(1, NotificationUtil.getInstance(context).status);
	}

	// ------------------------------------------------------------------------------------------
	// 3. The install

	@Test
	public void installPromptInstallsAndTheReceiversUpdateTheStatus() throws Exception {
		server.publishRelease(GALLERY, "Gallery", 3, false, "Photos of your chats.");
		UpdaterListActivity list = openUpdaterFromSettings(launchSignedIn("639170000915"));
		View gallery = item(list, "Gallery");
		gallery.findViewById(R.id.updater_app_item_textview_download_selector).performClick();
		File apk = new File(updatesDir(), "Gallery-3.apk");
		Intent[] prompt = { null };
		assertTrue(host.runUntil(10000, () -> {
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
				prompt[0] = started;
			}
			return prompt[0] != null;
		}));
		assertEquals(apk.getPath(), prompt[0].getData().getPath());
		assertEquals(GALLERY, host.installPackage(prompt[0]));
		// the list sees the new package: it is up to date, its file goes, and the updater says so
		UpdaterActivity done = host.runUntilScreen(5000, UpdaterActivity.class);
		assertNotNull(done);
		assertEquals(View.VISIBLE, done.findViewById(R.id.upToDateLayout).getVisibility());
		assertFalse(apk.exists());
		assertNotNull(notificationTitled(GALLERY));
		assertEquals(NotificationUtil.getInstance(context).STATUS_APK_NEWLY_INSTALLED, NotificationUtil.getInstance(context).status);
	}

	// ------------------------------------------------------------------------------------------
	// 4. The mandatory update

	@Test
	public void mandatoryUpdateOpensTheUpdaterScreenAndItsButtonTheDownload() throws Exception {
		server.publishRelease(APP, "Gero", 2, true, "A fix you need.");
		MainActivity main = launchSignedIn("639170000916");
		assertTrue(host.runUntil(10000, () -> storedMainUpdate().isMandatory));
		// the user leaves the app and comes back to it
		host.home();
		host.reopen();
		PelvetraUpdaterActivity mandatory = host.runUntilScreen(15000, PelvetraUpdaterActivity.class);
		assertNotNull(mandatory);
		assertTrue(main.isFinishing());
		assertEquals("Update now", ((TextView) mandatory.findViewById(com.pelvetra.gero.R.id.updater_btn)).getText().toString());
		mandatory.findViewById(com.pelvetra.gero.R.id.updater_btn).performClick();
		UpdaterListActivity list = host.runUntilScreen(15000, UpdaterListActivity.class);
		assertNotNull(list);
		View gero = item(list, "Gero");
		assertEquals("v2", text(gero, R.id.updater_app_item_textview_version));
		assertEquals(View.VISIBLE, gero.findViewById(R.id.updater_app_item_textview_download_selector).getVisibility());
	}
}
