package com.pelvetra.gero.thread;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import android.support.v4.app.Fragment;

import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.MessageThreadActivity;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.ui.ConversationsFragment;
import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.start.AppHost;
import com.pelvetra.gero.start.AppRun;
import com.pelvetra.gero.util.Preferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;


/**
 * What the thread jobs share: the replacement server, the app started signed in as an account it
 * knows (through AppHost, from the launcher), and a second account at the other end on a plain
 * Smack connection. What reached the server is read from its state; the app's from its database.
 */
abstract class ThreadJobs extends AppRun {
	XMPPTCPConnection other;
	final List<Packet> otherReceived = new CopyOnWriteArrayList<Packet>();

	@After
	public void disconnectOther() throws Exception {
		if (other != null) {
			other.disconnect();
		}
	}

	/** Stores the account as sign-in leaves it and opens the app from the launcher. */
	void launchSignedIn(String msisdn) throws Exception {
		storeSession(msisdn);
		Preferences.getInstance(context).putString("key_profile_msisdn", msisdn);
		host = new AppHost(System.out);
		host.launch();
	}

	CTMService service() {
		return host.service(CTMService.class);
	}

	/** Signs in a second account over a plain Smack connection; it answers nothing by itself. */
	void connectOther(String msisdn) throws Exception {
		other = connect(msisdn, "other", otherReceived);
	}

	/** A plain Smack session of an account (another device), keeping the messages it gets. */
	static XMPPTCPConnection connect(String msisdn, String resource, List<Packet> received) throws Exception {
		String[] account = server.signInByNumber(msisdn);
		ConnectionConfiguration config = new ConnectionConfiguration(AppConfig.xmppHost, server.getXmppPort(), server.getDomain());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setRosterLoadedAtLogin(false);
		config.setReconnectionAllowed(false);
		XMPPTCPConnection connection = new XMPPTCPConnection(config);
		connection.addPacketListener(packet -> received.add(packet), packet -> packet instanceof Message);
		connection.connect();
		connection.login(account[0], account[1], resource);
		return connection;
	}

	/**
	 * Texts from the other account that the signed-in account's other device takes while the app
	 * is not running: they are in the server's archive, unread, and nothing waits offline.
	 */
	void textsReadElsewhere(String me, String... bodies) throws Exception {
		List<Packet> phone = new CopyOnWriteArrayList<Packet>();
		XMPPTCPConnection device = connect(me, "phone", phone);
		for (String body : bodies) {
			otherSends(me, body);
		}
		long end = System.currentTimeMillis() + 10000;
		while (phone.size() < bodies.length && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		device.disconnect();
	}

	/** A chat text from the other account to the given number. */
	void otherSends(String to, String body) throws Exception {
		Message message = new Message(to + "@" + server.getDomain(), Message.Type.chat);
		message.setBody(body);
		other.sendPacket(message);
	}

	SQLiteDatabase db() {
		return ChatDbHelper.getInstance(context).database;
	}

	String field(String table, String column, String where, String... args) {
		Cursor cursor = db().query(table, new String[] { column }, where, args, null, null, "_id DESC");
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	int count(String table, String where, String... args) {
		Cursor cursor = db().query(table, null, where, args, null, null, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/** The visible row of a list that shows the given text, or null. */
	static View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static void layout(View view) {
		View root = view.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Clicks a list row as a tap does. */
	static void click(ListView list, View row) {
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/**
	 * A long press on the list row that shows the text, as the system handles it: the list's
	 * context menu opens (in a dialog) and the user taps the item with the given title. If the
	 * list changed under the open menu (its row was laid out anew, and the app ignores the
	 * choice), the user closes the menu and presses the row again.
	 */
	void longPressAndChoose(ListView list, String text, String title) {
		for (int attempt = 0;; attempt++) {
			layout(list);
			View row = rowWith(list, text);
			list.showContextMenuForChild(row);
			host.step();
			android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (row.getParent() != list && attempt < 5) {
				menu.dismiss();
				continue;
			}
			ListView items = menu.getListView();
			for (int i = 0; i < items.getAdapter().getCount(); i++) {
				if (title.contentEquals(((android.view.MenuItem) items.getAdapter().getItem(i)).getTitle())) {
					shadowOf(menu).clickOnItem(i);
					host.step();
					return;
				}
			}
			throw new IllegalStateException("no menu item " + title + " in " + AppHost.texts(menu.getWindow().getDecorView()));
		}
	}

	static Object serverStateQuiet(Object owner, String name) {
		try {
			return serverState(owner, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The device's network goes: the system says so, and the app's connection ends. Returns the
	 * network that was active.
	 */
	android.net.NetworkInfo networkGoes() throws Exception {
		android.net.NetworkInfo network = ((android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		setNetwork(null);
		host.systemBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(host.runUntil(15000, () -> !service().isConnected()));
		return network;
	}

	/** The network that the system reports active (it tells nobody). */
	void setNetwork(android.net.NetworkInfo network) {
		shadowOf((android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(network);
	}

	/** Signs in as me, gets a text from the other and opens its thread from the conversations. */
	MessageThreadActivity threadFromOther(String me, String other, String text) throws Exception {
		return openThread(mainWithTextFrom(me, other, text), text);
	}

	/** Signs in as me, online, and has the other account send me the text. */
	MainActivity mainWithTextFrom(String me, String other, String text) throws Exception {
		connectOther(other);
		launchSignedIn(me);
		MainActivity main = onlineMain();
		otherSends(me, text);
		return main;
	}

	/** Opens the thread of the conversation row that shows the text, and waits for the text in it. */
	MessageThreadActivity openThread(MainActivity main, String text) throws Exception {
		ListView list = conversations(main).getListView();
		assertTrue(host.runUntil(15000, () -> {
			layout(list);
			return rowWith(list, text) != null;
		}));
		click(list, rowWith(list, text));
		MessageThreadActivity thread = host.runUntilScreen(5000, MessageThreadActivity.class);
		ListView messages = (ListView) thread.findViewById(android.R.id.list);
		assertTrue(host.runUntil(10000, () -> {
			layout(messages);
			return rowWith(messages, text) != null;
		}));
		return thread;
	}

	/** The conversations tab's fragment of the main screen. */
	static ConversationsFragment conversations(MainActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ConversationsFragment) {
				return (ConversationsFragment) fragment;
			}
		}
		return null;
	}

	static ViewGroup content(android.app.Activity activity) {
		return (ViewGroup) activity.findViewById(android.R.id.content);
	}

	/**
	 * The other account's app sends a voice message to the number: the file goes to the server's
	 * voice upload (multipart, as that app posts it), which delivers it over XMPP.
	 */
	void otherSendsVoice(String from, String to, byte[] audio) throws Exception {
		String[] account = server.signInByNumber(from);
		String boundary = "----voice" + System.nanoTime();
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		String[][] fields = { { "user", account[0] }, { "resource", "other" },
				{ "recipients", "[{\"recipient\":\"" + to + "\"}]" } };
		for (String[] f : fields) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"voice_file\"; filename=\"v.m4a\"\r\n"
				+ "Content-Type: audio/mp4\r\n\r\n").getBytes("UTF-8"));
		body.write(audio);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/message/voice_upload").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Authorization", account[1]);
		post.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		post.getOutputStream().write(body.toByteArray());
		if (post.getResponseCode() != 200) {
			throw new IllegalStateException("voice upload: " + post.getResponseCode());
		}
	}

	/** AMR-NB audio of the given length, as a phone's recorder writes it. */
	static byte[] amr(int millis) {
		byte[] audio = new byte[6 + millis / 20 * 32];
		System.arraycopy("#!AMR\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, audio, 0, 6);
		for (int i = 6; i < audio.length; i += 32) {
			audio[i] = 0x3C;
		}
		return audio;
	}

	/**
	 * The device's recorder: it writes what the microphone took, from start to stop on the
	 * device's clock, to the output file as AMR-NB (12.2 kbit/s frames of 20 ms).
	 */
	@org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
	public static class DeviceRecorder extends org.robolectric.shadows.ShadowMediaRecorder {
		private long started;

		@Override
		@org.robolectric.annotation.Implementation
		protected void start() {
			super.start();
			started = android.os.SystemClock.uptimeMillis();
		}

		@Override
		@org.robolectric.annotation.Implementation
		protected void stop() {
			super.stop();
			try (java.io.OutputStream out = new java.io.FileOutputStream(getOutputPath())) {
				out.write(amr((int) (android.os.SystemClock.uptimeMillis() - started)));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
