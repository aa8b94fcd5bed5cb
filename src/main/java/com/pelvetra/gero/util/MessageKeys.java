package com.pelvetra.gero.util;

/**
 * JsonUtil both writes and reads with these names, so changing one changes the format on both
 * sides.
 */
public final class MessageKeys {
	// message-specific archive ID's
	static String archiveIdKey = "archive_id";
	// message body key
	static String bodyKey = "body";
	// sender key
	static String senderKey = "sender";
	// group action key
	static String actionKey = "action";
	// user initiating group action
	static String userKey = "user";
	// members of group
	static String membersKey = "members";
}
