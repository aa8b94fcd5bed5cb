package com.pelvetra.gero.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.DeleteConversationsActivity;
import com.pelvetra.gero.activity.DeleteMessagesActivity;
import com.pelvetra.gero.activity.ContactPickerActivity;
import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.MessageThreadActivity;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** What a user does with messages and conversations: delete, forward, copy, resend, export. */
@RunWith(RobolectricTestRunner.class)
public class ThreadActionsTest extends ThreadJobs {

	@Test
	public void deleteConversationsFromMainsMenuDeletesTheChosenOnesHereAndOnTheServer() throws Exception {
		connectOther("639170003002");
		List<Packet> none = new ArrayList<Packet>();
		XMPPTCPConnection third = connect("639170003003", "other", none);
		try {
			launchSignedIn("639170003001");
			MainActivity main = onlineMain();
			otherSends("639170003001", "from bob");
			assertTrue(host.runUntil(15000, () -> count("thread", "thread_id = ?", "639170003002") == 1));
			org.jivesoftware.smack.packet.Message text = new org.jivesoftware.smack.packet.Message(
					"639170003001@" + server.getDomain(), org.jivesoftware.smack.packet.Message.Type.chat);
			text.setBody("from carol");
			third.sendPacket(text);
			assertTrue(host.runUntil(15000, () -> count("thread", "thread_id = ?", "639170003003") == 1));

			shadowOf(main).clickMenuItem(R.id.action_delete_threads);
			DeleteConversationsActivity delete = host.runUntilScreen(5000, DeleteConversationsActivity.class);
			assertNotNull(delete);
			ListView list = (ListView) delete.findViewById(R.id.list);
			assertTrue(host.runUntil(5000, () -> {
				layout(list);
				return rowWith(list, "from bob") != null && rowWith(list, "from carol") != null;
			}));
			host.print(delete);
			// select all takes both once their ids are loaded; deselect all none
			Button deleteButton = (Button) delete.findViewById(R.id.delete);
			shadowOf(delete).clickMenuItem(R.id.action_select_all_threads);
			assertTrue(host.runUntil(5000, () -> "Delete (2)".equals(deleteButton.getText().toString()) && deleteButton.isEnabled()));
			shadowOf(delete).clickMenuItem(R.id.action_deselect_all_threads);
			assertEquals("Delete (0)", deleteButton.getText().toString());
			layout(list);
			click(list, rowWith(list, "from bob"));
			assertEquals("Delete (1)", deleteButton.getText().toString());
			deleteButton.performClick();
			host.step();
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertTrue(host.runUntil(15000, () -> delete.isFinishing() || delete.isDestroyed()));
			assertEquals(0, count("thread", "thread_id = ?", "639170003002"));
			assertEquals(0, count("messages", "body = ?", "from bob"));
			assertEquals(1, count("thread", "thread_id = ?", "639170003003"));
			Object me = serverAccount("639170003001");
			assertTrue(host.runUntil(10000, () -> ((List<?>) serverState(me, "archive")).stream()
					.allMatch(record -> (Boolean) serverStateQuiet(record, "deleted")
							== "639170003002".equals(serverStateQuiet(record, "thread")))));
			host.print(host.current());

			// the account's other device deletes carol's conversation; the server's push deletes it here
			XMPPTCPConnection phone = connect("639170003001", "phone", none);
			String archiveId = field("messages", "msg_id", "body = ?", "from carol");
			org.jivesoftware.smack.packet.IQ deleteThread = new org.jivesoftware.smack.packet.IQ() {
				@Override
				public String getChildElementXML() {
					return "<query xmlns='urn:pelvetra:archive:1'><item archive_id='" + archiveId
							+ "' action='delete_thread'><address contact='639170003003'/></item></query>";
				}
			};
			deleteThread.setType(org.jivesoftware.smack.packet.IQ.Type.SET);
			phone.sendPacket(deleteThread);
			assertTrue(host.runUntil(15000, () -> count("thread", "thread_id = ?", "639170003003") == 0));
			assertEquals(0, count("messages", "body = ?", "from carol"));
			phone.disconnect();
		} finally {
			third.disconnect();
		}
	}

	@Test
	public void aMessageIsCopiedAndForwardedToAContactFromItsMenu() throws Exception {
		connectOther("639170003012");
		List<Packet> carolGot = new java.util.concurrent.CopyOnWriteArrayList<Packet>();
		XMPPTCPConnection carol = connect("639170003013", "other", carolGot);
		try {
			server.signInByNumber("639170003011");
			server.addToRoster("639170003011", "639170003013", "Carol Cruz");
			launchSignedIn("639170003011");
			MainActivity main = onlineMain();
			otherSends("639170003011", "meet at noon");
			MessageThreadActivity thread = openThread(main, "meet at noon");
			ListView messages = (ListView) thread.findViewById(android.R.id.list);

			longPressAndChoose(messages, "meet at noon", "Copy text");
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals("meet at noon", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

			longPressAndChoose(messages, "meet at noon", "Forward");
			ContactPickerActivity picker = host.runUntilScreen(5000, ContactPickerActivity.class);
			ListView contacts = (ListView) picker.findViewById(android.R.id.list);
			assertTrue(host.runUntil(5000, () -> {
				layout(contacts);
				return rowWith(contacts, "Carol Cruz") != null;
			}));
			click(contacts, rowWith(contacts, "Carol Cruz"));
			Button forward = (Button) picker.findViewById(R.id.add);
			assertEquals("Forward (1)", forward.getText().toString());
			forward.performClick();
			// the thread with Carol opens with the text in its input, for the user to send
			assertTrue(host.runUntil(5000, () -> host.current() instanceof MessageThreadActivity && host.current() != thread));
			MessageThreadActivity carolThread = (MessageThreadActivity) host.current();
			EditText input = (EditText) carolThread.findViewById(R.id.et_message);
			assertEquals("meet at noon", input.getText().toString());
			carolThread.findViewById(R.id.btn_send).performClick();
			assertTrue(host.runUntil(15000, () -> carolGot.stream()
					.anyMatch(p -> "meet at noon".equals(((org.jivesoftware.smack.packet.Message) p).getBody()))));
			assertTrue(host.runUntil(10000, () -> "2".equals(field("messages", "status", "recipient = ?", "639170003013"))));
			host.print(carolThread);
		} finally {
			carol.disconnect();
		}
	}

	/** The server's record of the signed-in account's archive that holds the body: is it deleted? */
	private static boolean deletedOnServer(Object account, String body) throws Exception {
		for (Object record : (List<?>) serverState(account, "archive")) {
			if (body.equals(serverState(record, "body"))) {
				return (Boolean) serverState(record, "deleted");
			}
		}
		throw new IllegalStateException("no record " + body);
	}

	@Test
	public void messagesAreDeletedFromTheirMenuAndFromTheDeleteMessagesScreen() throws Exception {
		connectOther("639170003022");
		launchSignedIn("639170003021");
		MainActivity main = onlineMain();
		for (String text : new String[] { "one", "two", "three" }) {
			otherSends("639170003021", text);
			assertTrue(host.runUntil(15000, () -> count("messages", "body = ?", text) == 1));
		}
		MessageThreadActivity thread = openThread(main, "three");
		ListView messages = (ListView) thread.findViewById(android.R.id.list);
		Object me = serverAccount("639170003021");

		longPressAndChoose(messages, "one", "Delete");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(10000, () -> count("messages", "body = ?", "one") == 0));
		assertTrue(host.runUntil(10000, () -> deletedOnServer(me, "one")));
		// the open thread's list follows the delete
		assertTrue(host.runUntil(5000, () -> {
			layout(messages);
			return rowWith(messages, "one") == null && rowWith(messages, "two") != null;
		}));

		shadowOf(thread).clickMenuItem(R.id.action_delete_messages);
		DeleteMessagesActivity delete = host.runUntilScreen(5000, DeleteMessagesActivity.class);
		ListView list = (ListView) delete.findViewById(R.id.list);
		assertTrue(host.runUntil(5000, () -> {
			layout(list);
			return rowWith(list, "two") != null && rowWith(list, "three") != null && rowWith(list, "one") == null;
		}));
		host.print(delete);
		// select all takes both; deselect all none
		shadowOf(delete).clickMenuItem(R.id.action_select_all_messages);
		assertTrue(host.runUntil(5000, () -> "Delete (2)".equals(((Button) delete.findViewById(R.id.delete)).getText().toString())));
		shadowOf(delete).clickMenuItem(R.id.action_deselect_all_messages);
		host.step();
		rowWith(list, "two").findViewById(R.id.chkbx_select).performClick();
		Button deleteButton = (Button) delete.findViewById(R.id.delete);
		assertEquals("Delete (1)", deleteButton.getText().toString());
		deleteButton.performClick();
		host.step();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(15000, () -> host.current() == thread));
		assertEquals(0, count("messages", "body = ?", "two"));
		assertEquals(1, count("messages", "body = ?", "three"));
		assertTrue(host.runUntil(10000, () -> deletedOnServer(me, "two") && !deletedOnServer(me, "three")));
		assertTrue(host.runUntil(5000, () -> {
			layout(messages);
			return rowWith(messages, "two") == null && rowWith(messages, "three") != null;
		}));
		host.print(thread);
	}

	@Test
	public void aConversationIsExportedAsTextThroughTheShareIntent() throws Exception {
		MessageThreadActivity thread = threadFromOther("639170003031", "639170003032", "hello there");
		((EditText) thread.findViewById(R.id.et_message)).setText("hi back");
		thread.findViewById(R.id.btn_send).performClick();
		assertTrue(host.runUntil(15000, () -> "2".equals(field("messages", "status", "body = ?", "hi back"))));

		shadowOf(thread).clickMenuItem(R.id.action_share_thread);
		android.content.Intent[] share = new android.content.Intent[1];
		assertTrue(host.runUntil(10000, () -> {
			android.content.Intent next;
			while ((next = shadowOf((android.app.Application) context).getNextStartedActivity()) != null) {
				if (android.content.Intent.ACTION_SEND.equals(next.getAction())) {
					share[0] = next;
				}
			}
			return share[0] != null;
		}));
		assertEquals("Conversation with +639170003032", share[0].getStringExtra(android.content.Intent.EXTRA_SUBJECT));
		String[] lines = share[0].getStringExtra(android.content.Intent.EXTRA_TEXT).split("\n");
		String time = "\\(\\w{3} \\w{3} \\d{2} \\d{4} \\d{2}:\\d{2} [+-]\\d{4}\\): ";
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].matches("\\+639170003032" + time + "hello there"));
		assertTrue(lines[1], lines[1].matches("Me " + time + "hi back"));
	}
}
