/*
 * Wraps the app's default SharedPreferences in a lazily created process-wide singleton with typed
 * getters and setters. Every setter commits its edit synchronously, so the value is written when
 * the call returns, and the commit result is ignored.
 */
package com.pelvetra.gero.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class Preferences {
	private static Preferences instance = null;
	
	private Context context;
	public SharedPreferences prefs;
	
	private Preferences(Context ctx) {
    	this.context = ctx;
    	prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}
	
	/**
	 * Only the first caller's context is used; later contexts are ignored once the instance
	 * exists.
	 */
	public static synchronized Preferences getInstance(Context ctx) {
		if (instance == null) {
			instance = new Preferences(ctx);
		}
		return instance;
	}
	
	public final synchronized long getLong(String key) {
		// A missing key reads as 0.
		return prefs.getLong(key, 0);
	}
	
	public final synchronized String getString(String key, String defaultVal) {
		return prefs.getString(key, defaultVal);
	}
	
	public final void putInt(String key, int val) {
		SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, val);
        edit.commit();
	}
	
	public final synchronized void putLong(String key, long val) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, val);
        edit.commit();
	}
	
	public final boolean isLoggedIn() {
		// Logged in means both the user id and token keys hold a value; PhoneUtil.isCurrentUser
		// reads the same user id key.
		return prefs.getString("key_ctm_userId", null) != null && prefs.getString("key_ctm_token", null) != null;
	}
	
	public final boolean getBoolean(String key, boolean defaultVal) {
		return prefs.getBoolean(key, defaultVal);
	}
	
	public final int getInt(String key, int defaultVal) {
		return prefs.getInt(key, defaultVal);
	}
	
	public final synchronized void putString(String key, String val) {
		SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, val);
        edit.commit();
	}
	
	public final void putBoolean(String key, boolean val) {
		SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, val);
        edit.commit();
	}
}
