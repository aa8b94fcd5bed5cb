/*
 * Converts between JSON strings and the app's Conversation, MessageRecord and GroupAction objects
 * using org.json. Messages and group actions share one object shape, and the presence of the
 * action key decides which kind parseMessage builds. Group settings live in a separate object of
 * group_name and group_members strings that the get and set methods read or update in place. Every
 * method catches JSONException and carries on, so callers receive a partly filled object, an empty
 * object or a default instead of an error.
 */
package com.pelvetra.gero.util;

import android.util.Log;

import com.pelvetra.gero.model.Conversation;
import com.pelvetra.gero.model.GroupAction;
import com.pelvetra.gero.model.MessageRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	private static final String tag = JsonUtil.class.getSimpleName();
	private static String localUrlKey = "local_url";
	private static String remoteUrlKey = "remote_url";
	private static String forwardUrlKey = "forward_url";
	/**
	 * The colon is part of the key; both media writers and parseMediaInfo use this one constant,
	 * so their output and input agree.
	 */
	private static String durationKey = "duration:";
	
	/**
	 * Uses the throwing getters, so one missing or mistyped key skips every assignment below and
	 * the caller gets a blank MessageRecord. Fields are reused: text holds the local URL, sender
	 * the remote URL, label the forward URL and timestamp the duration.
	 */
	public static MessageRecord parseMediaInfo(String jsonString) {
		MessageRecord mediaInfo = new MessageRecord();
		try {
			JSONObject object = new JSONObject(jsonString);
			
			String local_url = object.getString(localUrlKey);
			String remote_url = object.getString(remoteUrlKey);
			String forward_url = object.getString(forwardUrlKey);
			long duration = object.getLong(durationKey);
			
			mediaInfo.text = local_url == null ? "" : local_url;
			mediaInfo.sender = remote_url == null ? "" : remote_url;
			mediaInfo.label = forward_url == null ? "" : forward_url;
			mediaInfo.timestamp = duration;
		} catch(JSONException e) {}
		
		return mediaInfo;
	}
	
	/**
	 * Writes action and user, and adds a members array only when there is at least one member;
	 * parseGroupAction reads these keys back.
	 */
	public static String groupActionToJson(GroupAction action) {
		JSONObject kObject = new JSONObject();
		try {
			kObject.put(MessageKeys.actionKey, action.action);
			kObject.put(MessageKeys.userKey, action.user);
			
			String[] members = action.members;
			Log.d(tag, "members = " + members);
			
			// add members to parent
			if (members != null && members.length > 0) {
				JSONArray membersArray = new JSONArray();
				for (int i = 0; i < members.length; i++ ) {
					membersArray.put(members[i]);
				}
				kObject.put(MessageKeys.membersKey, membersArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return kObject.toString();
	}

	/**
	 * Group conversations reuse the group-action keys, groupName under user and groupId under
	 * action, which is what makes parseMessage read the result back as a group; other
	 * conversations get archive_id, body and sender.
	 */
	public static String messageToJson(Conversation msg) {
		JSONObject kObject = new JSONObject();
		try {
			Log.d(tag, "msgDetailsToJsonString = " + msg.group);
			
			if (msg.group) {
				kObject.put(MessageKeys.archiveIdKey, msg.name);
				kObject.put(MessageKeys.userKey, msg.groupName);
				kObject.put(MessageKeys.actionKey, msg.groupId);
				if (msg.members != null && msg.members.length > 0) {
					JSONArray membersArray = new JSONArray();
					for (int i = 0; i < msg.members.length; i++) {
						membersArray.put(msg.members[i]);
					}
					kObject.put(MessageKeys.membersKey, membersArray);
				}
			} else {
				kObject.put(MessageKeys.archiveIdKey, msg.name);
				kObject.put(MessageKeys.bodyKey, msg.message);
				kObject.put(MessageKeys.senderKey, msg.number);
			}
		} catch (JSONException e) { }
		Log.d(tag, "kObject.toString() = " + kObject.toString());
		return kObject.toString();
	}
	
	/**
	 * Same field mapping as parseMediaInfo; unlike mediaToJson, null fields are not replaced with
	 * empty strings.
	 */
	public static String mediaInfoToJson(MessageRecord mediaInfo) {
		JSONObject object = new JSONObject();
		try {
			object.put(localUrlKey, mediaInfo.text);
			object.put(remoteUrlKey, mediaInfo.sender);
			object.put(forwardUrlKey, mediaInfo.label);
			object.put(durationKey, mediaInfo.timestamp);
		} catch(JSONException e) {}
		
		return object.toString();
	}
    
    /**
     * Builds the same object as buildGroupJson; group_members is one string here, not a JSON
     * array.
     */
    public static String groupToJson(String groupName, String groupMembers) {
    	JSONObject object = new JSONObject();
    	
    	try {
    		object.put("group_name", groupName);
    		object.put("group_members", groupMembers);
    		
    	} catch(JSONException e) {}
    	
    	return object.toString();
    }
    
    /**
     * Builds the plain-message shape that parseMessage reads back into name, message and number.
     */
    public static String messageFieldsToJson(String name, String body, String sender) {
    	JSONObject object = new JSONObject();
    	
    	try {
    		object.put(MessageKeys.archiveIdKey, name);
    		object.put(MessageKeys.bodyKey, body);
    		object.put(MessageKeys.senderKey, sender);
    	} catch(JSONException e) {}
    	
    	return object.toString();
    }
	
	/**
	 * Null URLs become empty strings, so all four keys are present and parseMediaInfo's throwing
	 * getters succeed on the result.
	 */
	public static String mediaToJson(String localUrl, String remoteUrl, String forwardUrl, long duration) {
		JSONObject object = new JSONObject();
		try {
			object.put(localUrlKey, localUrl == null ? "" : localUrl);
			object.put(remoteUrlKey, remoteUrl == null ? "" : remoteUrl);
			object.put(forwardUrlKey, forwardUrl == null ? "" : forwardUrl);
			object.put(durationKey, duration);
		} catch(JSONException e) {}
		
		return object.toString();
	}

	/**
	 * optString gives an empty string for a missing key, so absent fields come back empty rather
	 * than null; a string that does not parse returns a blank Conversation.
	 */
	public static Conversation parseMessage(String pelvetraMessage) {
		Conversation msg = new Conversation();
		try {
			JSONObject pelvetraMessageObject = new JSONObject(pelvetraMessage);
			String name = pelvetraMessageObject.optString(MessageKeys.archiveIdKey);
			msg.name = (name == null ? "" : name);
			
			Log.d(tag, "json string = " + pelvetraMessage);
			// The action key alone picks the branch; members stays unset when its array is missing
			// or empty.
			if (pelvetraMessageObject.has(MessageKeys.actionKey)) {
				Log.d(tag, "parsed as group action");
				
				String grpUser = pelvetraMessageObject.optString(MessageKeys.userKey);
				String grpAction = pelvetraMessageObject.optString(MessageKeys.actionKey);
				JSONArray members = pelvetraMessageObject.optJSONArray(MessageKeys.membersKey);
				
				msg.groupId = grpAction;
				msg.groupName = grpUser;
				msg.group = true;
				
				if (members != null && members.length() > 0) {
					String[] membersArray = new String[members.length()];
					for (int i = 0; i < members.length(); i++) {
						membersArray[i] = members.getString(i);
					}
					msg.members = membersArray;
				}
			} else {
				String body = pelvetraMessageObject.optString(MessageKeys.bodyKey);
				String sender = pelvetraMessageObject.optString(MessageKeys.senderKey);
				
				msg.message = (body == null ? "" : body);
				msg.number = sender == null ? "" : sender;
			}
		} catch (JSONException e) { }
		return msg;
	}

	public static String buildGroupJson(String groupName, String members) {
		JSONObject object = new JSONObject();
		try {
			object.put("group_name", groupName);
			object.put("group_members", members);
		} catch (JSONException e) { }
		return object.toString();
	}

	/**
	 * Example: unparsable input returns the default "Group", but a valid object without group_name
	 * returns null, since the has check overwrites the default.
	 */
	public static String getGroupName(String group) {
		String name = "Group";
		JSONObject object;
		try {
			object = new JSONObject(group);
			name = object.has("group_name") ? object.getString("group_name") : null;
		} catch (JSONException e) { }
		return name;
	}

	/**
	 * Any existing fields of jsonString are kept; one that does not parse gives a new group object.
	 */
	public static String setGroupName(String groupName, String jsonString) {
		JSONObject object = null;
		try {
			object = new JSONObject(jsonString);
			object.put("group_name", groupName);
		} catch (JSONException e) { }
		return object == null ? buildGroupJson(groupName, null) : object.toString();
	}

	/**
	 * Returns null both for input that does not parse and for a missing group_members key.
	 */
	public static String getGroupMembers(String jsonString) {
		JSONObject object = null;
		String members = null;
		
		try {
			object = new JSONObject(jsonString);
			members = object.has("group_members") ? object.getString("group_members") : null;
		} catch (JSONException e) {
		}
		
		return members;
	}
	
	/**
	 * Keeps other fields of jsonString; input that does not parse gives a new object from
	 * buildGroupJson holding just the members.
	 */
	public static String setGroupMembers(String members, String jsonString) {
		JSONObject object = null;
		try {
			object = new JSONObject(jsonString);
			object.put("group_members", members);
		} catch (JSONException e) { }
		return object == null ? buildGroupJson(null, members) : object.toString();
	}
	
	/**
	 * Reads the literal keys action, user and members, which equal the MessageKeys values that
	 * groupActionToJson writes.
	 */
	public static GroupAction parseGroupAction(String groupAction) {
    	String group_act = null;
    	String group_user = null;
    	String[] group_members_string = null;
    	
    	try {
			JSONObject obj = new JSONObject(groupAction);
			group_act = obj.has("action") ? obj.getString("action") : null;
			group_user = obj.has("user") ? obj.getString("user") : null;
			if (obj.has("members")) {
				group_members_string = new String[obj.getJSONArray("members").length()];
			}
			// A present but empty members array still leaves a non-null zero-length array, which
			// picks the three-argument constructor below; only a missing key, or a failure before
			// the array is made, picks the two-argument one with whatever fields were read.
			if (group_members_string != null && group_members_string.length > 0) {
    			JSONArray members = obj.getJSONArray("members");
    			for (int i = 0; i < group_members_string.length; i++) {
    				group_members_string[i] = members.getString(i);
    			}
    		}
		} catch (JSONException e) { }
    	GroupAction action;
    	if (group_members_string == null) {
    		action = new GroupAction(group_act, group_user);
    	} else {
    		action = new GroupAction(group_act, group_user, group_members_string);
    	}
    	return action;
	}

}
