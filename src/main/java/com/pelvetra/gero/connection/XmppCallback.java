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
	public void onReady();
	public void onDisconnected();
	public void notifyState(int state);
	public void notifyNotice(String noticeText);
	public void notifyStateText(int state, String text);
	public void notifyTimedText(int state, String text, long howLong, String subtext);
	public void notifyPair(int state, String text, String timestamp);
	public void notifyIncoming(int messageType, String screenNameFrom, String tempId, Long pubsubTimemillis, String body);
	public void notifyArchived(int messageType, String screenNameFrom, String screenNameTo, Long pubsubTimemillis, String body, String archiveId, String upstamp);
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
	public void saveProfile(ProfileIQ iq);
	public void addChatHandler(ArchiveQuery iq);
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
	public void saveList(ArrayList converted);
	public void saveVoiceList(List converted);
	public void saveRoster(RosterIQ iq);
	public void saveGroupRoster(RosterIQ iq);
	public void removeRoster(RosterIQ iq);
	public void saveEntries(List convertedList);
	public void clearState();
	/**
	 * Called once binding completes, with the bound local name and the resource.
	 */
	public void notifyStringPair(String from, String resource);
}
