package com.pelvetra.gero.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.MessageThreadActivity;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Texts typed and sent over XMPP, the server's ack, incoming texts with their notification. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest extends ThreadJobs {

	private MessageThreadActivity openThread(MainActivity main, String text) throws Exception {
		ListView list = conversations(main).getListView();
		assertTrue(host.runUntil(15000, () -> {
			layout(list);
			return rowWith(list, text) != null;
		}));
		click(list, rowWith(list, text));
		return host.runUntilScreen(5000, MessageThreadActivity.class);
	}

	@Test
	public void anIncomingTextNotifiesAndATypedReplyGoesOutAndIsAcknowledged() throws Exception {
		connectOther("639170002002");
		launchSignedIn("639170002001");
		MainActivity main = host.runUntilScreen(15000, MainActivity.class);
		assertTrue(host.runUntil(15000, () -> service().isConnected()));

		otherSends("639170002001", "are you in?");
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
	public void markAsReadFromTheNotificationReadsTheThread() throws Exception {
		connectOther("639170002012");
		launchSignedIn("639170002011");
		host.runUntilScreen(15000, MainActivity.class);
		assertTrue(host.runUntil(15000, () -> service().isConnected()));
		otherSends("639170002011", "ping");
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
}
