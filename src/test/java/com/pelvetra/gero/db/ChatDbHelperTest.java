package com.pelvetra.gero.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pelvetra.gero.model.Conversation;
import com.pelvetra.gero.util.JsonUtil;
import com.pelvetra.gero.util.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening the database of an older install upgrades it to version 9 with its data carried over.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDbHelperTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Preferences.getInstance(context).putString("key_ctm_userId", "639170000000");
	}

	@After
	public void tearDown() {
		ChatDbHelper.getInstance(context).close();
	}

	/** Creates the "gero" database as an older version left it. */
	private SQLiteDatabase oldDatabase(int version, String... ddl) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("gero"), null);
		for (String statement : ddl) {
			db.execSQL(statement);
		}
		db.setVersion(version);
		return db;
	}

	/** The contact table as versions 4 to 8 have it. */
	private static final String OLD_CONTACT = "CREATE TABLE contact (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
			+ "number TEXT NOT NULL UNIQUE, photo_uri TEXT, is_blocked INTEGER, is_favorite INTEGER)";

	private static long count(SQLiteDatabase db, String sql) {
		return DatabaseUtils.longForQuery(db, sql, null);
	}

	@Test
	public void legacyInstallIsRecreated() {
		oldDatabase(3,
				"CREATE TABLE session (session_id INTEGER, user_id TEXT, password TEXT)",
				"INSERT INTO session VALUES (1, 'u', 'p')",
				"CREATE TABLE messages (_id INTEGER PRIMARY KEY, buddy TEXT, message TEXT)").close();

		ChatDbHelper helper = ChatDbHelper.getInstance(context);
		assertEquals(9, helper.database.getVersion());
		assertNull(helper.getSession());
		assertEquals(0, count(helper.database, "SELECT count(*) FROM messages WHERE is_group = 0"));
	}

	@Test
	public void version6MessagesBecomeThreads() {
		SQLiteDatabase db = oldDatabase(6, OLD_CONTACT,
				"CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT NOT NULL UNIQUE, "
						+ "recipient TEXT NOT NULL, body TEXT, timestamp LONG NOT NULL, type INTEGER NOT NULL, "
						+ "status INTEGER NOT NULL, message_type INTEGER NOT NULL DEFAULT 0, unread INTEGER NOT NULL)");
		db.execSQL("INSERT INTO messages (msg_id, recipient, body, timestamp, type, status, unread) VALUES "
				+ "('a1', '639171111111', 'hi', 1000999, 1, 1, 1), "
				+ "('a2', '639171111111', 'there', 2000999, 1, 1, 1), "
				+ "('s1', '639171111111,639172222222', 'all', 3000999, 0, 3, 0)");
		db.close();

		SQLiteDatabase upgraded = ChatDbHelper.getInstance(context).database;
		Cursor threads = upgraded.query("thread", ThreadColumns.COLUMNS, null, null, null, null, "thread_id");
		assertEquals(2, threads.getCount());

		threads.moveToFirst();
		assertEquals("p2p", threads.getString(threads.getColumnIndex("thread_type")));
		assertEquals(2, threads.getInt(threads.getColumnIndex("unread_count")));
		Conversation last = JsonUtil.parseMessage(threads.getString(threads.getColumnIndex("last_message")));
		assertEquals("639171111111", last.number);

		threads.moveToNext();
		assertEquals("broadcast", threads.getString(threads.getColumnIndex("thread_type")));
		assertEquals("failed", threads.getString(threads.getColumnIndex("last_message_status")));
		last = JsonUtil.parseMessage(threads.getString(threads.getColumnIndex("last_message")));
		assertEquals("all", last.message);
		assertEquals("639170000000", last.number);
		threads.close();
	}

	@Test
	public void version7ThreadTimesMoveIntoTheThreadTable() {
		SQLiteDatabase db = oldDatabase(7, OLD_CONTACT, "INSERT INTO contact (name, number) VALUES ('Ann', '639171111111')",
				"CREATE TABLE thread (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id TEXT NOT NULL UNIQUE, "
						+ "thread_type TEXT NOT NULL DEFAULT 'p2p', last_message_status TEXT, last_message TEXT, "
						+ "timestamp LONG NOT NULL, unread_count INTEGER DEFAULT 0, display_name TEXT)",
				"CREATE TABLE thread_timpestamp (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id TEXT, "
						+ "last_fetched_delta LONG, thread_timestamp LONG)",
				"INSERT INTO thread (thread_id, timestamp) VALUES ('639171111111', 5)",
				"INSERT INTO thread_timpestamp (thread_id, last_fetched_delta, thread_timestamp) "
						+ "VALUES ('639171111111', 4, 9)");
		db.close();

		SQLiteDatabase upgraded = ChatDbHelper.getInstance(context).database;
		assertEquals(9, count(upgraded, "SELECT server_time FROM thread"));
		assertEquals(4, count(upgraded, "SELECT latest_time FROM thread"));
		assertEquals(0, count(upgraded, "SELECT count(*) FROM sqlite_master WHERE name = 'thread_timpestamp'"));
		// contacts can be muted, and mutes queued
		assertEquals(1, count(upgraded, "SELECT count(*) FROM contact WHERE is_muted IS NULL"));
		assertEquals(0, count(upgraded, "SELECT count(*) FROM mute_unmute_packet_queue"));
	}
}
