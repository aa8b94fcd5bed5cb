package com.pelvetra.gero.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvetra.gero.util.JsonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The media JSON stored in message bodies: MessageStore reads it back and rewrites it through
 * MessageRecord when a voice message is updated.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonPayloadTest {

	@Test
	public void mediaPayloadsReadBackTheirFields() throws Exception {
		MessageRecord record = JsonUtil.parseMediaInfo(JsonUtil.mediaToJson("/sdcard/v.mp3", null, "fwd", 7));
		assertEquals("/sdcard/v.mp3", record.text);
		assertEquals("", record.sender);
		assertEquals(7, record.timestamp);
		// the duration key holds a colon, as stored bodies have it
		assertEquals(7, new JSONObject(record.toString()).getLong("duration:"));
		// a body missing any key reads back blank
		assertNull(JsonUtil.parseMediaInfo("{\"local_url\":\"x\"}").text);
	}
}
