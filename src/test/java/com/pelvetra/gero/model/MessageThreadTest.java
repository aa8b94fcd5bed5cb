package com.pelvetra.gero.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.util.JsonUtil;
import com.pelvetra.gero.util.Preferences;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Messages and threads as the service and the screens store and read them, through MessageStore,
 * MessageThread and CTMContentProvider on a real database.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageThreadTest {
	private static final String ME = "639170000000";
	private static final String ANN = "639171111111";
	private static final String BOB = "639172222222";
	private static final String CY = "639173333333";

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(CTMContentProvider.class, CTMContentProvider.AUTHORITY);
		Preferences.getInstance(context).putString("key_ctm_userId", ME);
	}

	@After
	public void tearDown() {
		ChatDbHelper.getInstance(context).close();
	}

	/** Message time as the service stores it: milliseconds times 1000 plus 999. */
	private static Date at(long millis) {
		return new Date(millis * 1000 + 999);
	}

	private static Conversation lastMessage(MessageThread thread) {
		return JsonUtil.parseMessage(thread.lastMessage);
	}

	@Test
	public void messagesKeepTheThreadSummaryAndUnreadCounts() {
		MessageStore.insertIncomingSms(context, ANN, "hi", "a1", at(1000));
		MessageStore.insertIncomingSms(context, ANN, "there", "a2", at(2000));
		MessageStore.insertIncomingSms(context, BOB, "yo", "b1", at(1500));

		MessageThread ann = MessageThread.getThread(context, ANN);
		assertEquals("p2p", ann.threadType);
		assertEquals(2, ann.unreadCount);
		assertEquals("a2", lastMessage(ann).name);
		assertEquals("there", lastMessage(ann).message);
		assertEquals(ANN, lastMessage(ann).number);
		assertEquals(3, MessageThread.getTotalUnreadCount(context));

		// a message this user sends names the user as sender and leaves the unread count alone
		MessageStore.insertSmsWithStatus(context, ANN, "reply", "s1", at(3000), 0);
		ann = MessageThread.getThread(context, ANN);
		assertEquals(ME, lastMessage(ann).number);
		assertEquals("reply", lastMessage(ann).message);
		assertEquals(2, ann.unreadCount);

		// the server's ack renames the message; a failed status marks the thread
		MessageStore.updateMessageStatusAndId(context, "s1", 3, "s1x", ANN);
		ann = MessageThread.getThread(context, ANN);
		assertEquals("s1x", lastMessage(ann).name);
		Cursor thread = context.getContentResolver().query(Uri.parse(CTMContentProvider.threadsUri + "/" + ANN), null,
				null, null, null);
		thread.moveToFirst();
		assertEquals("failed", thread.getString(thread.getColumnIndex("last_message_status")));
		assertEquals(3000L * 1000 + 999, thread.getLong(thread.getColumnIndex("timestamp")));
		thread.close();

		Cursor unread = MessageThread.queryUnreadThreads(context);
		assertEquals(2, unread.getCount());
		unread.close();

		// reading the thread returns its newest unread message and clears its count only
		assertEquals("a2", MessageThread.archiveThread(context, ANN));
		assertEquals(0, MessageThread.getThread(context, ANN).unreadCount);
		assertEquals(1, MessageThread.getTotalUnreadCount(context));
		Cursor annUnread = context.getContentResolver().query(CTMContentProvider.messagesUri, null,
				"recipient = ? AND unread = 1", new String[] { ANN }, null);
		assertEquals(0, annUnread.getCount());
		annUnread.close();

		// several recipients make a broadcast thread
		MessageStore.insertSmsWithStatus(context, ANN + "," + BOB, "all", "s2", at(4000), 2);
		assertEquals("broadcast", MessageThread.getThreadType(context, ANN + "," + BOB));
	}

	@Test
	public void onlyRecentFailedMessagesAreResent() {
		long now = new Date().getTime();
		MessageStore.insertSmsWithStatus(context, ANN, "old", "old", at(now - 10L * 24 * 3600 * 1000), 3);
		MessageStore.insertSmsWithStatus(context, ANN, "new", "new", at(now - 60 * 1000), 0);

		// messages still sending when the service starts count as failed
		MessageStore.markUnsentAsFailed(context);

		Cursor recent = MessageStore.getMessagesSince(context, 5L * 24 * 3600 * 1000);
		assertEquals(1, recent.getCount());
		recent.moveToFirst();
		assertEquals("new", recent.getString(recent.getColumnIndex("msg_id")));
		recent.close();
	}

	@Test
	public void groupThreadsKeepTheirMembersAndExpandToRecipients() {
		String tempId = MessageThread.generateId();
		MessageThread.addGroupThread(context, tempId, new Conversation("", "", ""), at(1000).getTime(), "Friends",
				ANN + "," + BOB);
		MessageStore.insertOutgoingMessage(context, tempId, "j1", at(1100).getTime(), "joined", ME,
				new String[] { ANN, BOB });

		assertTrue(MessageThread.isGroupThread(context, tempId));
		assertEquals("Friends", MessageThread.getThreadPayload(context, tempId));
		MessageThread thread = MessageThread.getThread(context, tempId);
		assertTrue(lastMessage(thread).group);
		assertEquals("joined", lastMessage(thread).groupId);
		assertEquals(0, thread.unreadCount);

		// recipients: numbers without a contact come first as synthetic rows, then the contacts
		ContentValues ann = new ContentValues();
		ann.put("name", "Ann");
		ann.put("number", ANN);
		context.getContentResolver().insert(CTMContentProvider.contactsUri, ann);
		Cursor recipients = context.getContentResolver().query(
				Uri.parse(CTMContentProvider.recipientsUri + "/" + tempId), null, null, null, null);
		assertEquals(2, recipients.getCount());
		recipients.moveToFirst();
		assertEquals("-1", recipients.getString(recipients.getColumnIndex("_id")));
		assertEquals(BOB, recipients.getString(recipients.getColumnIndex("number")));
		recipients.moveToNext();
		assertEquals("Ann", recipients.getString(recipients.getColumnIndex("name")));
		recipients.close();

		// the server's id replaces the temporary one, for the thread and its messages, and its name
		MessageThread.addOrUpdateGroup(context, "g1", tempId, "Family", Arrays.asList(ANN, BOB, CY));
		assertNull(MessageThread.getThread(context, tempId));
		assertEquals(1, MessageThread.countMessages(context, "g1"));
		assertEquals("Family", MessageThread.getThreadPayload(context, "g1"));
		assertEquals(ANN + "," + BOB + "," + CY, MessageThread.getThread(context, "g1").getParticipantList());

		MessageThread.removeParticipants(context, "g1", Arrays.asList(BOB));
		MessageThread.addParticipants(context, "g1", Arrays.asList(CY, BOB));
		assertEquals(ANN + "," + CY + "," + BOB, MessageThread.getThread(context, "g1").getParticipantList());

		// a group chat body carries its own sender
		MessageStore.insertGroupMessage(context, "g1", JsonUtil.messageFieldsToJson("x", "hello", CY), "m2",
				at(2000));
		thread = MessageThread.getThread(context, "g1");
		assertEquals("hello", lastMessage(thread).message);
		assertEquals(CY, lastMessage(thread).number);
		assertEquals(1, thread.unreadCount);

		MessageStore.insertIncomingSms(context, ANN, "hi", "a1", at(1000));
		Cursor groups = context.getContentResolver().query(CTMContentProvider.groupThreadsUri, null, null, null, null);
		assertEquals(1, groups.getCount());
		groups.close();
		Cursor all = context.getContentResolver().query(CTMContentProvider.threadsUri, null, null, null, null);
		assertEquals(2, all.getCount());
		all.moveToFirst();
		assertEquals("g1", all.getString(all.getColumnIndex("thread_id")));
		all.close();
	}

	@Test
	public void deletingMessagesAndThreads() {
		MessageStore.insertIncomingSms(context, ANN, "one", "a1", at(1000));
		MessageStore.insertIncomingSms(context, ANN, "two", "a2", at(2000));

		// deleting the newest message moves the summary back; deleting the last removes the thread
		MessageStore.deleteMessages(ANN, context, new HashSet<String>(Arrays.asList("a2")));
		MessageThread ann = MessageThread.getThread(context, ANN);
		assertEquals("one", lastMessage(ann).message);
		assertEquals(1, ann.unreadCount);
		MessageStore.deleteMessages(ANN, context, new HashSet<String>(Arrays.asList("a1")));
		assertNull(MessageThread.getThread(context, ANN));

		MessageStore.insertIncomingSms(context, ANN, "one", "a3", at(3000));
		assertEquals("a3", MessageThread.clearThreadMessages(context, ANN));
		assertNull(MessageThread.getThread(context, ANN));
		assertEquals(0, MessageThread.countMessages(context, ANN));

		// a thread listed by the server but not fetched yet gives the archive id of its last message
		MessageStore.insertIncomingSms(context, ANN, "one", "a4", at(4000));
		ContentValues listed = new ContentValues();
		listed.put("thread_id", BOB);
		listed.put("timestamp", at(5000).getTime());
		listed.put("unread_count", 4);
		listed.put("last_message", JsonUtil.messageFieldsToJson("srv9", "hey", BOB));
		MessageThread.insertThread(context, listed);
		assertEquals(5, MessageThread.getTotalUnreadCount(context));

		HashMap<String, String> archiveIds = MessageThread.deleteThreads(context,
				new HashSet<String>(Arrays.asList(ANN, BOB)));
		assertEquals("a4", archiveIds.get(ANN));
		assertEquals("srv9", archiveIds.get(BOB));
		assertEquals(2, archiveIds.size());
		assertEquals(0, MessageThread.getTotalUnreadCount(context));
		Cursor threads = MessageThread.queryThreads(context);
		assertEquals(0, threads.getCount());
		threads.close();
		assertFalse(MessageThread.isGroupThread(context, ANN));
	}
}
