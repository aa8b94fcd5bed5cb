/*
 * Defines the callbacks through which the XMPP layer tells the app about connection and login
 * progress, incoming and failed messages, credits, roster changes, archive packets and block-list
 * changes. The four getters at the end let that layer read roster versions, the roster list name
 * and a device hash back from the app. The nested enums classify connection, login, credit,
 * messaging and roster outcomes. The string constants are keys for the HashMap<String,Object>
 * payloads. In the shown code, ArchiveManager holds one implementation and forwards incoming
 * archive IQs to it.
 */
package com.pelvetra.gero.xmpp;

import com.pelvetra.gero.xmpp.archive.Archive;
import com.pelvetra.gero.xmpp.profile.CTMStatus;
import com.pelvetra.gero.xmpp.roster.CTMRoster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface IXMPPListener {

	/**
	 * ConnectionState
	 */
	public enum ConnectionState {
		Disconnected,
		Connecting,
		Connected
	}
	
	/**
	 * LoginResult
	 */
	public enum LoginResult {
		Success,
		NoInternet,
		GenericError,
		InvalidPassword,
		LockedAccount,
		UnverifiedEmail
	}
	
	/**
	 * ConnectionError
	 */
	public enum ConnectionError {
		ConnectionClosed,
		SystemShutdown,
		Kickout,
		NoInternet,
		Other
	}
	
	/**
	 * CreditListType
	 */
	public enum CreditListType {
		SMS,
		Voice,
		Unknown
	}
	
	/**
	 * MessagingError
	 */
	public enum MessagingError {
		NotSupported,
		Blacklisted,
		InsufficientCredit,
		TrialConstraint,
		ItemNotFound,
		NoInternet,
		TemporaryBlock,
		AutomaticBlock,
		ManualBlock,
		GenericError,
		None
	}
	
	/**
	 * MessageStatus
	 */
	public enum MessageStatus {
		Sent,
		ReceivedByServer,
		Error
	}
	
	/**
	 * RosterError
	 */
	public enum RosterError {		
		NotAllowed,
		GenericError
	}
	//end enums
	
	public static final String FROM = "key_from";
	public static final String TO = "key_to";
	public static final String BODY = "key_body";
	public static final String TIMESTAMP = "key_timestamp";
	public static final String MSG_ID = "key_id";
	public static final String CONTACT_ID = "key_contact_id";
	public static final String BOOLEAN_IS_FROM_USER = "key_is_from_user";
	
	public static final String ARCHIVE_TIMESTAMP = "key_archive_timestamp";
	public static final String FIRST_NAME = "key_first_name";
	public static final String LAST_NAME = "key_last_name";
	
	public static final String STATUS = "key_status";
	
	/**
	 * The credit keys share a prefix so they stay apart from the message keys above when both
	 * kinds of map are handled together.
	 */
	public static final String CREDITS_NAME = "key_credits_name";
	public static final String CREDITS_VALUE = "key_credits_value";
	public static final String CREDITS_LIST_NAME = "key_credits_list_name";
	public static final String CREDITS_LIST_TYPE = "key_credits_list_type";
	public static final String CREDITS_TELCO_LIST = "key_credits_telco_list";
	public static final String CREDITS_ID = "key_credits_id";
	
	public static final String LIST_NAME = "key_list_name";
	public static final String NUMBERS = "key_numbers";
	
	public abstract void onLoginSuccess(String userId, String jid);
	
	public abstract void onLoginFailed(LoginResult result);
	
	public abstract void onConnecting();
	
	public abstract void onReconnecting(int numTries);
	
	public abstract void onDisconnected(ConnectionError error);
	
	public abstract void onMessageReceived(HashMap<String,Object> message); // dictionary is a hashmap for android
	
	public abstract void onVoiceMessageReceived(HashMap<String,Object> message, String from);
	
	public abstract void onVoiceMessageReplyReceived(String messageId, String timestamp, List<String> numbers, List<String> messgaeIds);
	
	public abstract void onMessageError(MessagingError status, String id);
	
	/**
	 * Overloaded by the onMessageStatusChanged at the later declaration, which takes the whole
	 * message map instead of separate fields. Every implementation must supply both, and the
	 * argument types decide which one a caller reaches.
	 */
	public abstract void onMessageStatusChanged(MessageStatus status, String from, String status_id, long timestamp);
	
	public abstract void onCreditsReceived(List<HashMap<String, Object>> credits, List<HashMap<String, Object>> telcoItems);
	
	public abstract void onMessageSentCarbon(String from, String to, String body, Long timestamp);
	
	public abstract void onRosterSetPacketSent();
	
	public abstract void onRosterReceived(CTMRoster roster);
	
	public abstract void onOistRosterVersionUpdated(int version);
	
	public abstract void onDeviceRosterVersionUpdated(int version);
	
	public abstract void onRosterSetResultReceived(CTMRoster updatedRoster);
	
	public abstract void onRosterPushReceived(CTMRoster newRoster);
	
	public abstract void onStatusListReceived(CTMStatus statusList);
	
	/**
	 * ArchiveManager calls this for archive IQs of type SET and onArchiveItemResultsReceived for
	 * type RESULT, passing the parsed Archive unchanged.
	 */
	public abstract void onArchiveItemsReceived(Archive archives);
	
	public abstract void onArchiveItemResultsReceived(Archive archives);
	
	public abstract void onBlockListUpdated(ArrayList<String> bl);
	
	/**
	 * Neither block nor unblock results carry data, so a listener learns only that a result
	 * arrived.
	 */
	public abstract void blockResultReceived();
	
	public abstract void unblockResultReceived();
	
	public abstract void onMessageBlocked(MessagingError status, String timestamp);
	
	public abstract void unblockedItemsPushReceived(List<String> unblockedItems);
	
	public abstract void blockedItemsPushReceived(List<String> blockedItems);
	
	public abstract void onRosterErrorReceived(RosterError rError, String innerText, ArrayList<String> rosterItems, ArrayList<String> contactIds);
	
	public abstract void onMessageStatusChanged(MessageStatus status, HashMap<String,Object> message);
	
	public abstract void onRosterUpdate(String listName, List<Object> rosterItems, List<Object> usageItems);
	
	/**
	 * getOistRosterVersion returns an int, but getDeviceRosterVersion returns a String even though
	 * onDeviceRosterVersionUpdated receives an int. A listener that stores the device version must
	 * convert between the two.
	 */
	public abstract int getOistRosterVersion();
	
	public abstract String getRosterListName();
	
	public abstract String getDeviceHash();
	
	public abstract String getDeviceRosterVersion();

}
