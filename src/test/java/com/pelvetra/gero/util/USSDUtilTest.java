package com.pelvetra.gero.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.utils.misc.SymmetricEncryption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * The offline send: a text goes out as USSD commands, one per 51-character chunk, dialled one at a
 * time, and each chunk is stored as a sent message.
 */
@RunWith(RobolectricTestRunner.class)
public class USSDUtilTest {

	@After
	public void tearDown() {
		ChatDbHelper.getInstance(RuntimeEnvironment.getApplication()).close();
	}

	@Test
	public void aLongTextIsDialledChunkByChunkAndStoredWithMicrosecondTimes() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(CTMContentProvider.class, CTMContentProvider.AUTHORITY);
		Activity thread = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity shadow = Shadows.shadowOf(thread);
		String text = "Hi " + new String(new char[57]).replace('\0', 'a');
		long before = System.currentTimeMillis();

		USSDUtil.sendUssd(thread, "639171234567", "639180000000", text, 3);

		String sender = SymmetricEncryption.jumble(SymmetricEncryption.xor(639171234567L, 89L), 4);
		Intent first = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, first.getAction());
		String command = Uri.decode(first.getData().getSchemeSpecificPart());
		// short code, recipient, scrambled sender, message id 0, encoding 0, chunk 1 of 2, "Hi "
		assertTrue(command, command.startsWith(
				"*555*9*639180000000*" + sender + "*0" + "0" + "01" + "02" + "174462"));
		assertTrue(first.getData().toString().endsWith("%23"));

		assertEquals(USSDUtil.SENDING_NEW, USSDUtil.sendPending());
		String second = Uri.decode(shadow.getNextStartedActivity().getData().getSchemeSpecificPart());
		// chunk 2 of 2: the last nine "a"s
		assertTrue(second, second.endsWith("*0" + "0" + "02" + "02" + "363636363636363636#"));
		assertEquals(USSDUtil.ALL_MESSAGES_SENT, USSDUtil.sendPending());
		assertEquals(USSDUtil.NO_MORE_MESSAGES, USSDUtil.sendPending());

		Cursor rows = app.getContentResolver().query(CTMContentProvider.messagesUri, null, null, null, null);
		assertEquals(2, rows.getCount());
		while (rows.moveToNext()) {
			assertEquals("639180000000", rows.getString(rows.getColumnIndex("recipient")));
			assertEquals(2, rows.getInt(rows.getColumnIndex("status")));
			long millis = rows.getLong(rows.getColumnIndex("timestamp")) / 1000;
			assertTrue(millis >= before && millis <= System.currentTimeMillis());
		}
		rows.close();
	}
}
