package com.pelvetra.gero.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.pelvetra.gero.archive.ArchivedExtension;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.constants.ConnectionState;
import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.g.groupchat.GroupMessageExtension;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.Conversation;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.start.AppRun;
import com.pelvetra.gero.util.Preferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * CTMService as the app starts it (started with the stored account), against the replacement
 * server on the ports of app_config.properties. A second account talks to it over a plain Smack
 * connection; what reached the server is read from the server's state.
 */
@RunWith(RobolectricTestRunner.class)
public class CTMServiceTest extends AppRun {
	private CTMService service;
	private XMPPTCPConnection other;
	private final List<Message> otherReceived = new CopyOnWriteArrayList<Message>();
	private final List<Intent> received = new ArrayList<Intent>();

	@After
	public void tearDown() throws Exception {
		if (other != null) {
			other.disconnect();
		}
		AppProcess.end(context, service);
	}

	private void await(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores the account as sign-in does and starts the service as the screens do. */
	private void start(String msisdn) throws Exception {
		String[] account = server.signInByNumber(msisdn);
		final Preferences prefs = startWith(account[0], account[1]);
		prefs.putString("key_profile_msisdn", msisdn);
		await("connected", () -> service.isConnected());
		// the sync after login ends with the roster request; its answer stores the roster version
		await("roster", () -> prefs.getString("key_roster_ver", null) != null);
		// and the conversations' archive loads after login
		await("archive", () -> !prefs.getBoolean("key_archive_loading", true));
	}

	private Preferences startWith(String userId, String token) {
		Preferences prefs = Preferences.getInstance(context);
		prefs.putString("key_ctm_userId", userId);
		prefs.putString("key_ctm_token", token);
		service = Robolectric.buildService(CTMService.class, new Intent(context, CTMService.class)).create()
				.startCommand(0, 1).bind().get();
		return prefs;
	}

	/** Signs in a second account over a plain Smack connection. */
	private void connectOther(String msisdn) throws Exception {
		String[] account = server.signInByNumber(msisdn);
		ConnectionConfiguration config = new ConnectionConfiguration(AppConfig.xmppHost, server.getXmppPort(), server.getDomain());
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setRosterLoadedAtLogin(false);
		config.setReconnectionAllowed(false);
		other = new XMPPTCPConnection(config);
		other.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				otherReceived.add((Message) packet);
			}
		}, new MessageTypeFilter(Message.Type.chat));
		other.connect();
		other.login(account[0], account[1], "test");
	}

	private void listen(String action) {
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(action));
	}

	private Intent broadcast(String action) {
		for (Intent intent : received) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	private static SQLiteDatabase db(Context context) {
		return ChatDbHelper.getInstance(context).database;
	}

	private String messageField(String column, String where, String... args) {
		Cursor cursor = db(context).query("messages", new String[] { column }, where, args, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private long rows(String table) {
		return DatabaseUtils.queryNumEntries(db(context), table);
	}

	@Test
	public void signsInWithTheStoredAccountAndSyncs() throws Exception {
		start("639170000001");

		assertEquals(ConnectionState.Connected, service.getConnectionState());
		// the sync after login fetched the roster and then the own profile
		await("own profile", () -> "Available".equals(Preferences.getInstance(context).getString("key_profile_status", null)));

		// destroyed, it lets go of its receiver, its contacts observer and its threads, so that the
		// service made anew does not get each broadcast and change twice
		service.onDestroy();
		for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(wrapper.getBroadcastReceiver() instanceof CTMServiceReceiver);
		}
		assertTrue(shadowOf(context.getContentResolver()).getContentObservers(android.provider.ContactsContract.Contacts.CONTENT_URI).isEmpty());
		assertTrue(service.singleExecutor.isShutdown() && service.scheduler.isShutdown());
	}

	@Test
	public void aRefusedTokenLogsOut() throws Exception {
		listen("com.pelvetra.gero.broadcast.loggedOut");
		String[] account = server.signInByNumber("639170000005");
		startWith(account[0], "not-the-token");

		await("logged out", () -> broadcast("com.pelvetra.gero.broadcast.loggedOut") != null);
		assertEquals(ConnectionState.Disconnected, service.getConnectionState());
	}

	@Test
	public void sendsAndReceivesTexts() throws Exception {
		listen("com.pelvetra.gero.broadcast.newBroadcastReceived");
		start("639170000011");
		connectOther("639170000012");

		assertTrue(service.sendTextMessage("639170000012", "hello <there>", null, 0, 0L, false));
		await("delivered", () -> "2".equals(messageField("status", "recipient = ?", "639170000012")));
		await("received by the other account", () -> otherReceived.size() == 1);
		assertEquals("hello &lt;there&gt;", otherReceived.get(0).getBody());
		// the server's ack gave the stored message the archive id that the other account got
		ArchivedExtension archived = (ArchivedExtension) otherReceived.get(0).getExtension("archived", "urn:pelvetra:archive:1");
		assertEquals(archived.id, messageField("msg_id", "recipient = ?", "639170000012"));

		Message reply = new Message("639170000011@" + server.getDomain(), Message.Type.chat);
		reply.setBody("hi &amp; bye");
		other.sendPacket(reply);
		await("stored", () -> messageField("body", "recipient = ? AND type = 1", "639170000012") != null);
		assertEquals("hi & bye", messageField("body", "recipient = ? AND type = 1", "639170000012"));
		// the thread's unread count follows the stored message
		await("unread", () -> MessageThread.getThread(context, "639170000012").unreadCount == 1);
		await("broadcast", () -> broadcast("com.pelvetra.gero.broadcast.newBroadcastReceived") != null);
		assertEquals("639170000012", broadcast("com.pelvetra.gero.broadcast.newBroadcastReceived").getStringExtra("key_contact"));
	}

	@Test
	public void blockRosterAndGroupChangesReachTheServer() throws Exception {
		listen("com.pelvetra.gero.broadcast.groupCreated");
		start("639170000021");
		connectOther("639170000022");
		Object me = serverAccount("639170000021");

		service.blockNumber("639170000023");
		await("blocked", () -> ((Set<?>) serverState(me, "blocked")).contains("639170000023"));
		await("block queue sent", () -> rows("block_unblock_packet_queue") == 0);

		// a new contact as the screen adds it: stored here, then queued for the server
		Contact.insert(context, new Contact("Bob", "639170000022"));
		service.queueAddContact(new Contact("Bob", "639170000022"));
		await("roster", () -> ((Map<?, ?>) serverState(me, "roster")).containsKey("639170000022"));
		await("contact queue sent", () -> rows("add_delete_packet_queue") == 0);

		// a new group as the screen makes it: the thread under a temporary id, then the create packet
		String tempId = MessageThread.generateId();
		MessageThread.addGroupThread(context, tempId, new Conversation("", "", ""), new Date().getTime() * 1000 + 999,
				"Team", "639170000022");
		ContentValues create = new ContentValues();
		create.put("action", "create");
		create.put("group_id", tempId);
		create.put("name", "Team");
		create.put("participants", "639170000022");
		create.put("timestamp", new Date().getTime());
		PacketQueueManager.getInstance(context).queueGroupPacket(create);
		service.flushGroupPackets();

		await("group created", () -> broadcast("com.pelvetra.gero.broadcast.groupCreated") != null);
		String groupId = broadcast("com.pelvetra.gero.broadcast.groupCreated").getStringExtra("key_group_id");
		assertEquals(tempId, broadcast("com.pelvetra.gero.broadcast.groupCreated").getStringExtra("key_temp_id"));
		Object group = ((Map<?, ?>) serverState(serverState(server, "state"), "groups")).get(groupId);
		assertNotNull(group);
		assertEquals("Team", serverState(group, "name"));
		assertEquals(2, ((Set<?>) serverState(group, "members")).size());
		assertNull(MessageThread.getThread(context, tempId));
		assertEquals("Team", MessageThread.getThread(context, groupId).getDecodedPayload());
		await("group queue sent", () -> rows("group_packet_queue") == 0);

		// a text to the group goes out with the group extension
		assertTrue(service.sendTextMessage(groupId, "hi all", null, 0, 0L, true));
		await("group text received", () -> otherReceived.size() == 1);
		GroupMessageExtension groupchat = (GroupMessageExtension) otherReceived.get(0).getExtension("groupchat",
				"urn:pelvetra:groupchat:1");
		assertEquals(groupId, groupchat.groupId);
		assertEquals("hi all", groupchat.body);
		await("group text delivered", () -> "2".equals(messageField("status", "recipient = ? AND message_type = 0", groupId)));
	}

	@Test
	public void aSendErrorMarksTheMessageFailed() throws Exception {
		start("639170000031");

		assertTrue(service.sendTextMessage("nobody", "are you there", null, 0, 0L, false));
		await("failed", () -> "3".equals(messageField("status", "recipient = ?", "nobody")));
		await("thread failed", () -> {
			Cursor cursor = db(context).query("thread", new String[] { "last_message_status" }, "thread_id = ?",
					new String[] { "nobody" }, null, null, null);
			try {
				return cursor.moveToFirst() && "failed".equals(cursor.getString(0));
			} finally {
				cursor.close();
			}
		});
	}
}
