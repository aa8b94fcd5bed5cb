/*
 * Holds one phone number's status text and optional song, and moves them to and from the statuses
 * content provider. updateStatus flattens the song into named columns beside status and number and
 * inserts them at statusesUri. getStatus queries statusesUri with the number appended and rebuilds
 * a Status and Song from the first row. purge issues a delete at statusesUri.
 */
package com.pelvetra.gero.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pelvetra.gero.db.ChatDbHelper;

import java.io.Serializable;

public class Status implements Serializable {

	private static final long serialVersionUID = 1L;

	public String mobileNumber;

	public String status;

	public Song song;

	public Status() {

	}

	public Status(String mobileNumber, String status) {
		this.mobileNumber = mobileNumber;
		this.status = status;
	}

	public Status(String mobileNumber, String status, Song song) {
		this.mobileNumber = mobileNumber;
		this.status = status;
		this.song = song;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Song getSong() {
		return song;
	}

	public void setSong(Song song) {
		this.song = song;
	}

	@Override
	public String toString() {

		// String concatenation prints a null song, or a null number or status, as the text "null".
		String s = "-------------\n" + " Number: " + mobileNumber + " \n"
				+ "Status: " + status + "\n" + "Song: " + song + "\n"
				+ "-------------\n";

		return s;
	}

	public static void updateStatus(Context context, String fromMobileNumber, String statusText, Song song) {
		
		ContentValues cv = new ContentValues();
		cv.put("status", statusText);
		cv.put("number", fromMobileNumber);
		// With a null song only status and number are put, so the song columns are left out of the
		// insert.
		if(song!=null) {
			cv.put("album_art_uri", song.getAlbumArtUri());
			cv.put("artist", song.getArtist());
			cv.put("title", song.getTitle());
			cv.put("genre", song.getGenre());
			cv.put("preview_uri", song.getPreviewUri());
			cv.put("store_uri", song.getStoreUri());	
		}
		updateStatus(context, cv);
	}
	
	public static Status getStatus(Context context, String mobileNumber) {
		// The number is appended as a path segment, so the query is aimed at that one number's
		// row.
		Uri status = Uri.withAppendedPath(CTMContentProvider.statusesUri, mobileNumber);
		
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(status, ChatDbHelper.STATUS_COLUMNS, null, null, null);
		Status result = null;
		// Only the first row is read, and an empty cursor makes the method return null.
		if (cursor.moveToFirst()) {
			result = new Status();
			result.setMobileNumber(cursor.getString(cursor.getColumnIndex("number")));
			result.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			
			// Once a row exists a Song is always attached, even when every song column in it is
			// null.
			Song song = new Song();
			song.setAlbumArtUri(cursor.getString(cursor.getColumnIndex("album_art_uri")));
			song.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
			song.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			song.setGenre(cursor.getString(cursor.getColumnIndex("genre")));
			song.setPreviewUri(cursor.getString(cursor.getColumnIndex("preview_uri")));
			song.setStoreUri(cursor.getString(cursor.getColumnIndex("store_uri")));
			
			result.setSong(song);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Shares its name with the public method but takes ready-made ContentValues, so outside
	 * callers go through the typed overload.
	 */
	private static void updateStatus(Context context, ContentValues status) {
		context.getContentResolver().insert(CTMContentProvider.statusesUri, status);
	}
	
	public static void purge(Context context) {
		// Deletes with no selection, at the base statuses URI with a trailing slash added.
		Uri statuses = Uri.parse(CTMContentProvider.statusesUri + "/");
		context.getContentResolver().delete(statuses, null, null);
	}
}
