/*
 * Wraps the app's default SharedPreferences in one shared instance that reads and writes strings,
 * booleans, ints and Song records. Songs are flattened into a JSON string under one key and
 * rebuilt field by field on read. Every write uses a fresh editor and commit(), so the value is on
 * disk when the call returns.
 */
package com.pelvetra.gero.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelvetra.gero.model.Song;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesUtil {

	/**
	 * Set once by the first getInstance call and kept for the life of the process.
	 */
	private static PreferencesUtil INSTANCE = null;

    private Context mContext;
    private SharedPreferences mPrefs;

    private PreferencesUtil(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Only the first caller's Context is stored; later calls get the same instance and their
     * context argument is not used. Synchronized so that concurrent first calls build just one
     * instance.
     */
    public static synchronized PreferencesUtil getInstance(Context context) {
        if(INSTANCE == null) {
            INSTANCE = new PreferencesUtil(context);
        }

        return INSTANCE;
    }

    public synchronized String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    /**
     * Synchronized like getString; the boolean and int accessors below are not.
     */
    public synchronized void putString(String key, String value) {
        SharedPreferences.Editor editor = mPrefs.edit();

        editor.putString(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mPrefs.edit();

        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = mPrefs.edit();

        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key, int defaultValue) {
        return mPrefs.getInt(key, defaultValue);
    }

    /**
     * A null song stores a null string under the key, so getSong then returns null for it.
     */
    public void putSong(String key, Song song) {
        if (song != null) {
            JSONObject songJson = new JSONObject();
            try {
                songJson.put("album_art_uri", song.albumArtUri);
                songJson.put("title", song.title);
                songJson.put("artist", song.artist);
                songJson.put("genre", song.genre);
                songJson.put("preview_uri", song.previewUri);
                songJson.put("store_uri", song.storeUri);
            } catch (JSONException e) {
                // ignored; whatever fields were written are still stored
            }
            putString(key, songJson.toString());
        }
        else putString(key, null);
    }

    /**
     * defaultValue is never used, and a missing key returns null. The Song is created before any
     * field is read. A field missing from the stored JSON is left null, and the other fields are
     * still read.
     */
    public Song getSong(String key, String defaultValue) {
        String temp = getString(key, null);
        Song tempSong = null;
        if (temp != null) {
            try {
                JSONObject songJson = new JSONObject(temp);
                tempSong = new Song();
                tempSong.albumArtUri = songJson.optString("album_art_uri", null);
                tempSong.title = songJson.optString("title", null);
                tempSong.artist = songJson.optString("artist", null);
                tempSong.genre = songJson.optString("genre", null);
                tempSong.previewUri = songJson.optString("preview_uri", null);
                tempSong.storeUri = songJson.optString("store_uri", null);
            } catch (JSONException e) {
            } // caught as we do not want to crash the app when the stored data is malformed or incomplete
        }
        return tempSong;
    }
    
    /**
     * True only when both the user id and the token are stored; if either one is missing, the user
     * counts as logged out.
     */
    public boolean isLoggedIn(){
    	return (mPrefs.getString("key_ctm_userId", null)!=null)&&(mPrefs.getString("key_ctm_token", null)!=null);
    }
    
    /**
     * Removes every key in the default preferences, including the login data and the country code
     * that MsisdnUtil reads.
     */
    public void clear(){
    	SharedPreferences.Editor editor = mPrefs.edit();
        editor.clear();
        editor.commit();
    }

}
