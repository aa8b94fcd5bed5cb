package com.pelvetra.gero.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.MessageThreadActivity;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.start.AppHost;

import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RobolectricTestRunner;

/** Texts typed and sent over XMPP, the server's ack, incoming texts with their notification. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends ThreadJobs {

	@Test
	public void anIncomingTextNotifiesAndATypedReplyGoesOutAndIsAcknowledged() throws Exception {
		mainWithTextFrom("639170002001", "639170002002", "are you in?");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(host.runUntil(15000, () -> shadowOf(nm).getAllNotifications().size() > 0));
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(2, notification.actions.length);

		// Reply opens the thread with the keyboard up
		MessageThreadActivity thread = (MessageThreadActivity) host.tapNotificationAction(notification, "Reply");
		assertNotNull(thread);
		ListView messages = (ListView) thread.findViewById(android.R.id.list);
		assertTrue(host.runUntil(15000, () -> {
			layout(messages);
			return rowWith(messages, "are you in?") != null;
		}));
		EditText input = (EditText) thread.findViewById(R.id.et_message);
		View send = thread.findViewById(R.id.btn_send);
		assertEquals(View.GONE, send.getVisibility());
		input.setText("yes, on my way");
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		assertEquals("", input.getText().toString());

		assertTrue(host.runUntil(15000, () -> otherReceived.stream()
				.anyMatch(p -> "yes, on my way".equals(((Message) p).getBody()))));
		// the server's ack stores the archive id and the delivered status
		assertTrue(host.runUntil(15000, () -> "2".equals(field("messages", "status", "body = ?", "yes, on my way"))));
		assertTrue(field("messages", "msg_id", "body = ?", "yes, on my way").startsWith("m"));
		host.print(thread);
	}

	@Test
	public void aTextSentBeforeTheConnectionIsBackIsMarkedFailedAndResentFromItsMenu() throws Exception {
		MessageThreadActivity thread = threadFromOther("639170002051", "639170002052", "are you there?");
		ListView messages = (ListView) thread.findViewById(android.R.id.list);
		// the network goes and comes back; a text sent before the app has its connection again
		// is marked failed at once
		android.net.NetworkInfo network = networkGoes();
		// a second offline, for the app to finish taking the connection down
		host.runUntil(1000, () -> false);
		setNetwork(network);
		EditText input = (EditText) thread.findViewById(R.id.et_message);
		input.setText("I am here");
		thread.findViewById(R.id.btn_send).performClick();
		host.step();
		assertEquals("3", field("messages", "status", "body = ?", "I am here"));
		assertTrue(host.runUntil(5000, () -> {
			layout(messages);
			return rowWith(messages, "I am here") != null;
		}));
		host.print(thread);

		host.systemBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(host.runUntil(15000, () -> service().isConnected()));
		longPressAndChoose(messages, "I am here", "Resend");
		assertTrue(host.runUntil(15000, () -> otherReceived.stream()
				.anyMatch(p -> "I am here".equals(((Message) p).getBody()))));
		assertTrue(host.runUntil(15000, () -> "2".equals(field("messages", "status", "body = ?", "I am here"))));
		assertEquals(1, count("messages", "body = ?", "I am here"));
		host.print(thread);
	}

	@Test
	public void markAsReadFromTheNotificationReadsTheThread() throws Exception {
		mainWithTextFrom("639170002011", "639170002012", "ping");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(host.runUntil(15000, () -> shadowOf(nm).getAllNotifications().size() > 0));
		assertEquals("1", field("thread", "unread_count", "thread_id = ?", "639170002012"));

		host.tapNotificationAction(shadowOf(nm).getAllNotifications().get(0), "Mark as Read");
		assertTrue(host.runUntil(15000, () -> "0".equals(field("thread", "unread_count", "thread_id = ?", "639170002012"))));
		assertTrue(host.runUntil(15000, () -> shadowOf(nm).getAllNotifications().isEmpty()));
		Object me = serverAccount("639170002011");
		assertTrue(host.runUntil(10000, () -> ((java.util.List<?>) serverState(me, "archive")).stream()
				.allMatch(record -> "read".equals(serverStateQuiet(record, "status")))));
	}

	@Test
	public void aThreadMarkedReadAndUnreadFromMainCountsAsSuchHereAndOnTheServer() throws Exception {
		MainActivity main = mainWithTextFrom("639170002041", "639170002042", "ping");
		assertTrue(host.runUntil(15000, () -> "1".equals(field("thread", "unread_count", "thread_id = ?", "639170002042"))));
		TextView badge = (TextView) main.findViewById(R.id.tv_badge);

		main.onUnreadItemPressed("639170002042");
		assertTrue(host.runUntil(10000, () -> "0".equals(field("thread", "unread_count", "thread_id = ?", "639170002042"))));
		Object me = serverAccount("639170002041");
		assertTrue(host.runUntil(10000, () -> ((java.util.List<?>) serverState(me, "archive")).stream()
				.allMatch(record -> "read".equals(serverStateQuiet(record, "status")))));
		assertTrue(host.runUntil(5000, () -> badge.getVisibility() == View.GONE));

		main.onReadItemPressed("639170002042");
		assertEquals("1", field("thread", "unread_count", "thread_id = ?", "639170002042"));
		assertTrue(host.runUntil(5000, () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString())));
	}

	@Test
	public void aMutedContactsTextsNotifyNoMoreTillUnmutedAndTheServerKeepsTheMute() throws Exception {
		connectOther("639170002032");
		launchSignedIn("639170002031");
		MainActivity main = onlineMain();
		Contact.insert(context, new Contact("Ann Lee", "639170002032"));
		main.onMuteItemPressed("639170002032");
		Object me = serverAccount("639170002031");
		assertTrue(host.runUntil(10000, () -> ((java.util.Set<?>) serverState(me, "muted")).contains("639170002032")));
		assertTrue(host.runUntil(5000, () -> count("mute_unmute_packet_queue", null) == 0));

		otherSends("639170002031", "psst");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(host.runUntil(15000, () -> "1".equals(field("thread", "unread_count", "thread_id = ?", "639170002032"))));
		host.runUntil(1000, () -> false);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

		main.onUnmuteItemPressed("639170002032");
		assertTrue(host.runUntil(10000, () -> ((java.util.Set<?>) serverState(me, "muted")).isEmpty()));
		otherSends("639170002031", "hello?");
		assertTrue(host.runUntil(15000, () -> shadowOf(nm).getAllNotifications().size() > 0));
	}

	@Test
	@org.robolectric.annotation.Config(shadows = DeviceRecorder.class)
	public void aVoiceMessageHeldOnTheRecordButtonIsUploadedAndSent() throws Exception {
		MessageThreadActivity thread = recordingThread("639170002021", "639170002022", "say it");
		thread.findViewById(R.id.btn_open_recording_layout).performClick();
		host.step();
		View record = thread.findViewById(R.id.btn_record);
		host.print(thread);
		// held: the start tone plays, then the recorder runs until the finger lifts
		long down = android.os.SystemClock.uptimeMillis();
		record.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		host.passTime(4000);
		host.print(thread);
		record.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
				android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		host.passTime(600);
		host.print(thread);
		assertTrue(host.runUntil(15000, () -> otherReceived.stream()
				.anyMatch(p -> p.getExtension("voice", "urn:pelvetra:voice:1") != null)));
		// the server's ack marks it sent; the other gets the recorded file from the server
		assertTrue(host.runUntil(15000, () -> "2".equals(field("messages", "status", "message_type = 1 AND recipient = ?", "639170002022"))));
		String path = new org.json.JSONObject(field("messages", "body", "message_type = 1 AND recipient = ?", "639170002022")).getString("local_url");
		byte[] recorded = java.nio.file.Files.readAllBytes(new java.io.File(path).toPath());
		assertTrue(recorded.length > 2048);
		Map<?, ?> files = (Map<?, ?>) serverState(serverState(server, "state"), "files");
		assertTrue(files.values().stream().anyMatch(file -> java.util.Arrays.equals(recorded, (byte[]) file)));
		host.print(thread);
	}

	@Test
	public void aVoiceMessageFromTheOtherIsDownloadedAndPlayed() throws Exception {
		AppHost.mediaPlayerPlaysFiles();
		connectOther("639170002032");
		launchSignedIn("639170002031");
		host.storage(100L << 20);
		MainActivity main = onlineMain();
		otherSends("639170002031", "listen");
		MessageThreadActivity thread = openThread(main, "listen");
		ListView messages = (ListView) thread.findViewById(android.R.id.list);
		assertTrue(host.runUntil(10000, () -> {
			layout(messages);
			return rowWith(messages, "listen") != null;
		}));
		otherSendsVoice("639170002032", "639170002031", amr(2000));
		assertTrue(host.runUntil(15000, () -> {
			layout(messages);
			return rowWith(messages, "0:02") != null;
		}));
		host.print(thread);
		// its first tap downloads it, the next plays it
		rowWith(messages, "0:02").findViewById(R.id.received_play_button).performClick();
		assertTrue(host.runUntil(15000, () -> field("messages", "body", "message_type = 1 AND recipient = ?", "639170002032").contains("local_url\":\"\\/")));
		assertTrue(host.runUntil(5000, () -> {
			layout(messages);
			return rowWith(messages, "0:02") != null;
		}));
		rowWith(messages, "0:02").findViewById(R.id.received_play_button).performClick();
		host.step();
		host.print(thread);
		com.pelvetra.gero.model.AudioPlayer player = com.pelvetra.gero.model.AudioPlayer.getInstance(thread);
		assertTrue(player.playing);
		String path = new org.json.JSONObject(field("messages", "body", "message_type = 1 AND recipient = ?", "639170002032")).getString("local_url");
		assertEquals(field("messages", "msg_id", "message_type = 1 AND recipient = ?", "639170002032"), player.title);
		assertTrue(java.util.Arrays.equals(amr(2000), java.nio.file.Files.readAllBytes(new java.io.File(path).toPath())));
		host.passTime(2500);
		assertTrue(!player.playing);
	}

	/** threadFromOther on a device that plays the app's sounds and has room to record. */
	private MessageThreadActivity recordingThread(String me, String other, String text) throws Exception {
		connectOther(other);
		launchSignedIn(me);
		host.mediaPlayerPlaysAppSounds();
		host.storage(100L << 20);
		MainActivity main = onlineMain();
		otherSends(me, text);
		return openThread(main, text);
	}

	/** A touch on the view at the device's time, as the system delivers it. */
	private void touch(View view, int action, long downTime) {
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(downTime, android.os.SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	@Test
	@org.robolectric.annotation.Config(shadows = DeviceRecorder.class)
	public void aRecordingCancelledWithBackIsThrownAwayAndTheNextIsSent() throws Exception {
		MessageThreadActivity thread = recordingThread("639170002041", "639170002042", "talk to me");
		View panel = thread.findViewById(R.id.fragment_bottom);
		thread.findViewById(R.id.btn_open_recording_layout).performClick();
		host.step();
		View record = thread.findViewById(R.id.btn_record);
		// a double tap starts a recording that runs on its own
		long first = android.os.SystemClock.uptimeMillis();
		touch(record, android.view.MotionEvent.ACTION_DOWN, first);
		host.passTime(50);
		touch(record, android.view.MotionEvent.ACTION_UP, first);
		host.passTime(100);
		long second = android.os.SystemClock.uptimeMillis();
		touch(record, android.view.MotionEvent.ACTION_DOWN, second);
		host.passTime(50);
		touch(record, android.view.MotionEvent.ACTION_UP, second);
		host.passTime(3000);
		host.print(thread);
		// Back asks first; the recording is thrown away and the panel closes
		thread.onBackPressed();
		host.step();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppHost.texts(confirm.getWindow().getDecorView()).contains("Discard the current recording?"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.passTime(600);
		assertEquals(View.GONE, panel.getVisibility());
		java.io.File[] kept = new java.io.File(android.os.Environment.getExternalStorageDirectory(), ".ctm").listFiles();
		assertEquals(0, kept.length);
		assertEquals(0, count("messages", "message_type = 1"));
		assertTrue(!thread.isFinishing());

		// the next recording, held, goes out
		thread.findViewById(R.id.btn_open_recording_layout).performClick();
		host.step();
		long down = android.os.SystemClock.uptimeMillis();
		touch(record, android.view.MotionEvent.ACTION_DOWN, down);
		host.passTime(3000);
		touch(record, android.view.MotionEvent.ACTION_UP, down);
		host.passTime(600);
		assertTrue(host.runUntil(15000, () -> "2".equals(field("messages", "status", "message_type = 1 AND recipient = ?", "639170002042"))));
		assertEquals(1, count("messages", "message_type = 1"));
		host.print(thread);
	}

	@Test
	public void aTextSentFromTheAccountsOtherDeviceAppearsInTheThreadAsSent() throws Exception {
		MessageThreadActivity thread = threadFromOther("639170002061", "639170002062", "lunch?");
		ListView messages = (ListView) thread.findViewById(android.R.id.list);
		org.jivesoftware.smack.tcp.XMPPTCPConnection phone = connect("639170002061", "phone",
				new java.util.concurrent.CopyOnWriteArrayList<org.jivesoftware.smack.packet.Packet>());
		try {
			Message text = new Message("639170002062@" + server.getDomain(), Message.Type.chat);
			text.setBody("sure, at one");
			phone.sendPacket(text);
			assertTrue(host.runUntil(15000, () -> {
				layout(messages);
				return rowWith(messages, "sure, at one") != null;
			}));
			assertEquals("0", field("messages", "type", "body = ?", "sure, at one"));
			assertTrue(host.runUntil(10000, () -> otherReceived.stream().anyMatch(p -> "sure, at one".equals(((Message) p).getBody()))));
			host.print(thread);
		} finally {
			phone.disconnect();
		}
	}
}
