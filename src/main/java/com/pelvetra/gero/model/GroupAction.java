/*
 * Describes a group action with its acting user and optional member list. An instance is built
 * directly or parsed from a JSON message body, and its members can be joined into a
 * comma-separated string.
 */
package com.pelvetra.gero.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupAction {

	public String action;
	public String user;
	public String[] members;

	public GroupAction(String action, String user, String[] members) {
		this.action = action;
		this.user = user;
		this.members = members;
	}

	public GroupAction(String action, String user) {
		this.action = action;
		this.user = user;
	}

	/**
	 * If action or user is missing, the exception stops parsing; a missing or non-array members
	 * field throws after both are set, leaving members null. Every JSON error is only printed.
	 */
	public GroupAction(String messageBody) {
		try {
			JSONObject rootObj = new JSONObject(messageBody);
			action = rootObj.getString("action");
			user = rootObj.getString("user");
			JSONArray members = rootObj.getJSONArray("members");
			if (members != null && members.length() > 0) {
				this.members = new String[members.length()];
				for (int i = 0; i < members.length(); i++) {
					this.members[i] = members.getString(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: members {"a","b"} gives "a,b", since each member gets a trailing comma and the last
	 * one is cut. Null or empty members give "".
	 */
	public String joinMembers() { 
		String membersCsv = "";

		if (members != null && members.length > 0) {
			for (String m : members) {
				membersCsv += m + ",";
			}
			membersCsv = membersCsv.substring(0, membersCsv.length() - 1);
		}

		return membersCsv;
	}

	/**
	 * If getString throws for an entry, that slot stays null while the rest are copied; null or
	 * empty input keeps the previous members.
	 */
	public void setMembers(JSONArray members) {		
		if (members != null && members.length() > 0) {
			this.members = new String[members.length()];
			for (int i = 0; i < members.length(); i++) {
				try {
					this.members[i] = members.getString(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
	}
}
