package com.pelvetra.gero.util;

import com.pelvetra.gero.model.ContactInfo;
import com.pelvetra.gero.model.ThreadInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and reads the media and message JSON strings. JSON errors never propagate.
 */
public final class JsonHelper {

	/**
	 * Writes the four keys parseMedia reads. A null field drops its key, and that string then
	 * parses back to defaults.
	 */
	public static String toJson(ThreadInfo info) {
		JSONObject json = new JSONObject();
		try {
			json.put(localUrlKey, info.label);
			json.put(remoteUrlKey, info.address);
			json.put(forwardUrlKey, info.name);
			json.put(durationKey, info.timestamp);
		} catch (JSONException e) { }
		
		return json.toString();
	}
	
	/**
	 * All four keys are read before any field is set. Invalid JSON or a missing key returns a
	 * ThreadInfo left at its defaults.
	 */
	public static ThreadInfo parseMedia(String s) {
		ThreadInfo info = new ThreadInfo();
		try {
			JSONObject json = new JSONObject(s);
			String local = json.getString(localUrlKey);
			String remote = json.getString(remoteUrlKey);
			String forward = json.getString(forwardUrlKey);
			long duration = json.getLong(durationKey);
			info.label = local == null ? "" : local;
			info.address = remote == null ? "" : remote;
			info.name = forward == null ? "" : forward;
			info.timestamp = duration; 
		} catch (JSONException e) { }
		
		return info;
	}

	public static String buildMessageJson(String archivedId, String message,
			String longMessageId) {
		JSONObject json = new JSONObject();
		try {
			json.put(MessageKeys.archiveIdKey, archivedId);
			json.put(MessageKeys.bodyKey, message);
			json.put(MessageKeys.senderKey, longMessageId);
		} catch (JSONException e) {
		}
		return json.toString();
	}

	/**
	 * Nulls become "", so every key is always present.
	 */
	public static String buildMediaJson(String local, String remoteUrl, String forward, long duration) {
		JSONObject json = new JSONObject();
		try {
			json.put(localUrlKey, local == null ? "" : local);
			json.put(remoteUrlKey, remoteUrl == null ? "" : remoteUrl);
			json.put(forwardUrlKey, forward == null ? "" : forward);
			json.put(durationKey, duration);
		} catch (JSONException e) {
		}
		return json.toString();
	}

	/**
	 * A missing key leaves all three fields unset; the stack trace is printed.
	 */
	public static ContactInfo parseMessage(String s) { //Message json
		ContactInfo contactInfo = new ContactInfo();
		String body, longMessageId;
		try {
			JSONObject json = new JSONObject(s);
			body = json.getString(MessageKeys.bodyKey);
			longMessageId = json.getString(MessageKeys.senderKey);
			contactInfo.name = json.getString(MessageKeys.archiveIdKey);
			contactInfo.number = body;
			contactInfo.message = longMessageId;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contactInfo;
	}

	private static String localUrlKey = "local_url";
	private static String remoteUrlKey = "remote_url";
	private static String forwardUrlKey = "forward_url";
	private static String durationKey = "duration:";
}
