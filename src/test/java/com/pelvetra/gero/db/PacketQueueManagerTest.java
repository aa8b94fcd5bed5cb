package com.pelvetra.gero.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The outgoing packet queues: written by the screens and tasks, read in batches by the service,
 * which then deletes as many rows as it sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PacketQueueManagerTest {
	private Context context;
	private PacketQueueManager queue;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		queue = PacketQueueManager.getInstance(context);
	}

	@After
	public void tearDown() throws Exception {
		ChatDbHelper.getInstance(context).close();
		Field instance = PacketQueueManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static ContentValues contact(String number, boolean add) {
		ContentValues values = new ContentValues();
		values.put("name", "n" + number);
		values.put("number", number);
		values.put("is_favorite", 0);
		values.put("type", add);
		return values;
	}

	@Test
	public void contactPacketsAreSentInBatchesOfAHundredOldestFirst() {
		ContentValues[] packets = new ContentValues[104];
		for (int i = 0; i < packets.length; i++) {
			packets[i] = contact("63917" + (1000 + i), true);
		}
		queue.addDeletePackets(packets);
		queue.addDeletePacket(contact("639179999", false));

		Cursor batch = queue.queryAddDeletePackets();
		assertEquals(100, batch.getCount());
		batch.moveToFirst();
		assertEquals("639171000", batch.getString(batch.getColumnIndex("number")));
		assertEquals(1, batch.getInt(batch.getColumnIndex("type")));
		batch.close();

		queue.deleteAddDeletePackets(100);
		batch = queue.queryAddDeletePackets();
		assertEquals(5, batch.getCount());
		batch.moveToFirst();
		assertEquals("639171100", batch.getString(batch.getColumnIndex("number")));
		batch.moveToLast();
		assertEquals(0, batch.getInt(batch.getColumnIndex("type")));
		batch.close();
	}

	@Test
	public void blockAndUnblockPacketsAreReadAndDeletedApart() {
		queue.queueBlockPacket(null, "1", true);
		queue.queueBlockPacket(null, "2", false);
		queue.queueBlockPacket("c", "3", true);
		queue.queueBlockPacket(null, "4", false);

		Cursor blocked = queue.queryBlockedPackets();
		assertEquals(2, blocked.getCount());
		blocked.close();

		// deleting one sent block packet leaves the newer block and every unblock
		queue.deleteBlockedPackets(1);
		blocked = queue.queryBlockedPackets();
		blocked.moveToFirst();
		assertEquals(1, blocked.getCount());
		assertEquals("3", blocked.getString(blocked.getColumnIndex("number")));
		blocked.close();

		Cursor unblocked = queue.queryUnblockedPackets();
		assertEquals(2, unblocked.getCount());
		unblocked.close();
		queue.deleteUnblockedPackets(-1);
		unblocked = queue.queryUnblockedPackets();
		assertEquals(0, unblocked.getCount());
		unblocked.close();
	}

	@Test
	public void archivePacketsAndGroupLeaves() {
		ContentValues read = new ContentValues();
		read.put("archive_id", "a1");
		read.put("action", "read");
		read.put("address", "639171111111");
		queue.queueArchivePackets(new ContentValues[] { read, null });

		Cursor archive = queue.queryArchivePackets();
		archive.moveToFirst();
		assertEquals(1, archive.getCount());
		assertEquals("a1", archive.getString(archive.getColumnIndex("archive_id")));
		assertEquals("read", archive.getString(archive.getColumnIndex("action")));
		archive.close();
		queue.deleteArchivePackets(1);
		archive = queue.queryArchivePackets();
		assertEquals(0, archive.getCount());
		archive.close();

		// leaving a group whose create is still queued cancels both; otherwise a leave is queued
		ContentValues create = new ContentValues();
		create.put("action", "create");
		create.put("group_id", "g1");
		create.put("timestamp", new Date().getTime());
		queue.queueGroupPacket(create);
		queue.leaveGroup("g1");
		queue.leaveGroup("g2");
		Cursor groups = queue.dbHelper.getWritableDatabase().query("group_packet_queue", GroupPacketQueueColumns.COLUMNS,
				null, null, null, null, null);
		groups.moveToFirst();
		assertEquals(1, groups.getCount());
		assertEquals("g2", groups.getString(groups.getColumnIndex("group_id")));
		assertEquals("leave", groups.getString(groups.getColumnIndex("action")));
		groups.close();
	}
}
