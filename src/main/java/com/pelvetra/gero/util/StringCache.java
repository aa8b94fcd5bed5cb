/*
 * Process-wide static lookup of strings and string arrays by key, held in two separate maps, each
 * created on its first put. Lookups before any put, or for an absent key, return null.
 */
package com.pelvetra.gero.util;

import java.util.HashMap;

public final class StringCache {
	public static HashMap stringMap;
	public static HashMap arrayMap;
	public static String getString(String key) {
		String result = null;
		if (stringMap != null) {
			result = (String)stringMap.get(key);
		}
		return result;
	}
	
	public static void putString(String key, String value) {
		if (stringMap == null) {
			stringMap = new HashMap<String, String>();
		}
		// A repeated key replaces the earlier value.
		stringMap.put(key, value);
	}
	
	public static void putStringArray(String key, String[] value) {
		if (arrayMap == null) {
			arrayMap = new HashMap<String, String[]>();
		}
		arrayMap.put(key, value);
	}
	
	public static String[] getStringArray(String key) {
		String[] results = null;
		if (arrayMap != null) {
			results = (String[])arrayMap.get(key);
		}
		return results;
	}
}
