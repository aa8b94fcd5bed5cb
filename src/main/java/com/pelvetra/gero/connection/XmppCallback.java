package com.pelvetra.gero.connection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.pelvetra.gero.archive.ArchiveQuery;
import com.pelvetra.gero.profile.ProfileIQ;
import com.pelvetra.gero.roster.RosterIQ;

/**
 * Receives every result of XmppModel and its listeners: connection state, incoming and archived
 * messages, lists, rosters and error codes.
 */
public interface XmppCallback {
	/**
	 * The server acknowledged a block request (a BlockIq result).
	 */
	public void onReady();
	/**
	 * The server acknowledged an unblock request (an UnblockIq result).
	 */
	public void onDisconnected();
	/**
	 * Connecting or logging in failed, with an ConnectionErrorCode value.
	 */
	public void onConnectionError(int errorCode);
	public void notifyNotice(String noticeText);
	/**
	 * A message to user was refused with a blocking error: a BlockNoticeCode (TEMPORARILY_,
	 * AUTOMATICALLY_ or MANUALLY_BLOCKED).
	 */
	public void onContactBlocked(int noticeCode, String user);
	/**
	 * A resent archived message came back with an error (INSUFFICIENT_CREDIT), named by its archive
	 * id and timestamp.
	 */
	public void onArchivedMessageError(int noticeCode, String archiveId, long timestamp, String user);
	/**
	 * A sent message came back with an error: a BlockNoticeCode, the message's packet id (the
	 * recipient for an item-not-found condition) and the recipient.
	 */
	public void onMessageError(int noticeCode, String packetId, String user);
	/**
	 * The outcome of a sent text message (MessageType): DELIVERED with the server's archive id and
	 * timestamp, or FAILED / BLOCKED after an error, with no archive id and a zero timestamp.
	 */
	public void notifyIncoming(int messageType, String packetId, String archiveId, Long timestamp, String user);
	/**
	 * The server acknowledged an uploaded voice message (MessageType.DELIVERED), with its archive id,
	 * timestamp, playback url and forward url.
	 */
	public void onVoiceMessageStatus(int messageType, String packetId, String archiveId, Long timestamp, String url, String forwardUrl, String user);
	public void notifyGroupMessage(String groupName, String message, String chatId, Long pubsubTimemillis, boolean muted);
	public void notifyVoiceMessage(String groupId, String url, String fwdUrl, String chatId, Long pubsubTimemillis, long duration);
	public void notifyGroupEdit(String groupId, String newName);
	public void notifyGroupList(String title, String etag, String owner, String globalExpiry, List list);
	public void notifyListMessage(String title, String updatedAt, String etag, ArrayList list);
	public void notifyStringList(String title, String updatedAt, ArrayList list);
	public void notifyListed(String title, String etag, List list);
	public void notifyListFirst(String title, ArrayList without, String etag);
	public void notifyRoster(String owner, List roster);
	public void notifyGroupRoster(String groupId, String etag, List roster);
	/**
	 * Receives ErrorCode values, e.g. DISCONNECTED after a closed connection or ACCOUNT_REMOVED
	 * after a "User removed" conflict.
	 */
	public void notifyCode(int errorCode);
	/**
	 * Every profile IQ: the profile result and profile pushes.
	 */
	public void saveProfile(ProfileIQ iq);
	/**
	 * An archive push (SET) from the server, with read, delete, delete_thread or sent_via_sms items.
	 */
	public void addChatHandler(ArchiveQuery iq);
	/**
	 * The result of an archive SET, or null when it came back as an error.
	 */
	public void removeChatHandler(ArchiveQuery iq);
	/**
	 * The map uses the keys "key_from", "key_to", "key_body", "key_id" and "key_timestamp"; failed
	 * sends arrive here with MessageType.FAILED.
	 */
	public void saveMessage(int messageType, HashMap messageData);
	/**
	 * Incoming one-to-one messages with no group or voice extension.
	 */
	public void saveMap(HashMap grouped);
	/**
	 * Incoming group messages; the map also carries "key_group_id".
	 */
	public void saveGroupInfo(HashMap grouped);
	/**
	 * Incoming voice messages; the map also carries "key_url", "key_forward_url" and
	 * "key_duration".
	 */
	public void saveGroupMap(HashMap grouped);
	/**
	 * The blocklist result, as the blocked numbers.
	 */
	public void saveList(ArrayList converted);
	/**
	 * A block push (SET), as the blocked JIDs.
	 */
	public void saveVoiceList(List converted);
	/**
	 * A roster result without not-allowed items: the answer to a roster GET (an empty old version
	 * means the full roster) or to a SET that was accepted whole.
	 */
	public void saveRoster(RosterIQ iq);
	/**
	 * A roster push (SET) from the server.
	 */
	public void saveGroupRoster(RosterIQ iq);
	/**
	 * A roster result carrying not-allowed items, the answer to a SET that was partly refused.
	 */
	public void removeRoster(RosterIQ iq);
	/**
	 * An unblock push (SET), as the unblocked JIDs.
	 */
	public void saveEntries(List convertedList);
	/**
	 * Called just before connecting and logging in.
	 */
	public void onConnecting();
	/**
	 * Called once binding completes, with the bound local name and the resource.
	 */
	public void notifyStringPair(String from, String resource);
}
