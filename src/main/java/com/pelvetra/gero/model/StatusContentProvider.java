/*
 * Exposes the status table of the database held by ChatDbHelper through Android's content provider
 * interface, addressed either as the whole collection or as one status keyed by contact number. A
 * static UriMatcher maps each incoming uri to code 1 (collection) or 2 (single number). onCreate
 * must run first, since every other method uses the helper it stores. Every delete, insert and
 * update notifies observers of the uri it was given.
 */
package com.pelvetra.gero.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvetra.gero.db.ChatDbHelper;

/**
 * Only handles statuses.
 *
 */
public class StatusContentProvider extends ContentProvider {

    /**
     * {@link Uri Uri} for accessing status data.
     */
	public static final Uri statusesUri = Uri.parse("content://com.pelvetra.gero/statuses");
    
    /**
     * Helps map statuses to correct Uris.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    
    /**
     * {@link ChatDbHelper ChatDbHelper} instance.
     */
    ChatDbHelper dbHelper;

    static {
        // Code 2 requires a numeric second segment, which delete, update and query read as the
        // contact number at path segment index 1.
        uriMatcher.addURI("com.pelvetra.gero", "statuses", 1);
        uriMatcher.addURI("com.pelvetra.gero", "statuses/#", 2);
	}

    @Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        String where = selection;
        int uriType = uriMatcher.match(uri);
        String number = "";
        switch (uriType) {
            case 2:
                number = uri.getPathSegments().get(1);
                where = "number=" + number +
                		(!TextUtils.isEmpty(selection) ? " AND (" +
                                selection + ')' : "");
                break;
        }

        // For code 1 or no match, the caller's selection is used unchanged, so a null selection
        // deletes every row.
        count = db.delete("status", where, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
        String contentType = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                contentType = "vnd.android.cursor.dir/statuses";
                break;
            case 2:
                contentType = "vnd.android.cursor.item/statuses";
                break;
        }
        // Unmatched uris yield null.
        return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        long newId = 0;
        String contentUri = "";
        Uri newUri = null;

        switch (uriType) {
            case 1:
            case 2:
            default:
                // Every uri, matched or not, takes this path; replace inserts a row or overwrites
                // a conflicting one and returns the row id, or -1 on error, which then ends the
                // returned uri.
                newId = db.replace("status", null, values);
                contentUri = statusesUri + "/" + newId;
                newUri = Uri.parse(contentUri);
                getContext().getContentResolver().notifyChange(uri, null);
        }
		return newUri;
	}

    @Override
	public boolean onCreate() {
		// The helper is set once here and shared by all other methods.
		dbHelper = ChatDbHelper.getInstance(getContext());
		return true;
	}

    @Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null; 
		// Projection, selection and sortOrder are ignored; only the collection cursor is
		// registered for change notifications, and any other uri without a second segment makes
		// get(1) throw.
		if (uriMatcher.match(uri) == 1 ) {
			cursor = dbHelper.getStatuses();
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		} else {
			String number = uri.getPathSegments().get(1);
			cursor = dbHelper.getStatusByNumber(number);
		}
		return cursor;
	}

    @Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        int updateCount = 0;
        String where = selection;
        String table = "status";
        int uriType = uriMatcher.match(uri);
        String number = "";
        switch (uriType) {
            case 2:
                // Builds the same number filter as delete.
                number = uri.getPathSegments().get(1);
                where = "number=" + number + (!TextUtils.isEmpty(selection) ? " AND (" +
                        selection + ')' : "");
                break;
        }
        updateCount = db.update(table, values, where, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}

}
