package com.pelvetra.gero.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelvetra.gero.util.JsonHelper;
import com.pelvetra.gero.util.JsonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JSON payloads stored in message bodies and thread rows: what a model writes, its reader gets
 * back.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonPayloadTest {

	@Test
	public void messagePayloadsReadBackTheirFields() {
		Conversation sent = JsonUtil.parseMessage(new Conversation("arch1", "hello", "639171111111").toString());
		assertEquals("arch1", sent.name);
		assertEquals("hello", sent.message);
		assertEquals("639171111111", sent.number);

		// a group event: presence of the action key makes it a group entry
		Conversation event = JsonUtil.parseMessage(
				new Conversation("arch2", "joined", "639171111111", new String[] { "a", "b" }).toString());
		assertTrue(event.group);
		assertEquals("joined", event.groupId);
		assertEquals("639171111111", event.groupName);
		assertArrayEquals(new String[] { "a", "b" }, event.members);

		ContactInfo info = new ContactInfo();
		info.name = "arch3";
		info.number = "hi";
		info.message = "639172222222";
		ContactInfo read = JsonHelper.parseMessage(info.toString());
		assertEquals("arch3", read.name);
		assertEquals("hi", read.number);
		assertEquals("639172222222", read.message);
	}

	@Test
	public void mediaPayloadsReadBackTheirFields() throws Exception {
		ThreadInfo voice = new ThreadInfo();
		voice.label = "/sdcard/v.mp3";
		voice.address = "http://remote/v.mp3";
		voice.name = "http://forward/v";
		voice.timestamp = 12;
		assertEquals(JsonHelper.toJson(voice), voice.toString());
		ThreadInfo read = JsonHelper.parseMedia(voice.toString());
		assertEquals(voice.address, read.address);
		assertEquals(voice.name, read.name);

		MessageRecord record = JsonUtil.parseMediaInfo(JsonUtil.mediaToJson("/sdcard/v.mp3", null, "fwd", 7));
		assertEquals("/sdcard/v.mp3", record.text);
		assertEquals("", record.sender);
		assertEquals(7, record.timestamp);
		// the duration key holds a colon, as stored bodies have it
		assertEquals(7, new JSONObject(record.toString()).getLong("duration:"));
		// a body missing any key reads back blank
		assertNull(JsonUtil.parseMediaInfo("{\"local_url\":\"x\"}").text);
	}

	@Test
	public void groupPayloads() {
		GroupAction left = JsonUtil.parseGroupAction(JsonUtil.groupActionToJson(new GroupAction("left", "639171111111", new String[0])));
		assertEquals("left", left.action);
		assertNull(left.members);
		assertEquals("", left.joinMembers());
		assertEquals("a,b", JsonUtil.parseGroupAction("{\"action\":\"joined\",\"user\":\"u\",\"members\":[\"a\",\"b\"]}").joinMembers());

		String payload = JsonUtil.groupToJson("Friends", "a,b");
		assertEquals("Friends", JsonUtil.getGroupName(payload));
		assertEquals("c", JsonUtil.getGroupMembers(JsonUtil.setGroupMembers("c", payload)));
		assertNull(JsonUtil.getGroupName(JsonUtil.groupToJson(null, "a")));
		assertEquals("Group", JsonUtil.getGroupName("not json"));
	}
}
