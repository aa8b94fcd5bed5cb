/*
 * Exposes the chat database's contact, status, message, thread and chat group tables as content
 * URIs under one authority, where a path segment after the table name selects one row by its key
 * column (number, msg_id, thread_id or group_id). Every entry point runs the URI through the
 * static UriMatcher and switches on the resulting code to choose a table. Each write notifies the
 * URI it was given or its table URI. Writes to threads and groups, and most writes to messages,
 * also notify the group threads URI, whose cursor reads the thread table. applyBatch and
 * bulkInsert wrap their writes in one database transaction.
 */
package com.pelvetra.gero.model;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.db.ChatGroupColumns;
import com.pelvetra.gero.db.ThreadColumns;

public class CTMContentProvider extends ContentProvider {

    /**
     * Every pattern in uriMatcher is registered under this authority, so a URI built with any
     * other authority gives NO_MATCH.
     */
    public static final String AUTHORITY = "com.pelvetra.gero";
    /**
     * Root of every URI below; an observer registered on it with descendants sees all changes.
     */
    public static final Uri CONTENT_URI =  Uri.parse("content://com.pelvetra.gero");
    public static final Uri contactsUri =  Uri.parse("content://com.pelvetra.gero/contacts");
    public static final Uri statusesUri =  Uri.parse("content://com.pelvetra.gero/statuses");
    public static final Uri messagesUri =  Uri.parse("content://com.pelvetra.gero/messages");
    public static final Uri threadsUri =  Uri.parse("content://com.pelvetra.gero/threads");
    public static final Uri groupsUri =  Uri.parse("content://com.pelvetra.gero/groups");
    public static final Uri groupThreadsUri =  Uri.parse("content://com.pelvetra.gero/group_threads");
    /**
     * Has only a per-item pattern. query passes its segment to getRecipientInfo, while insert
     * sends it to the chat_group table through the default case.
     */
    public static final Uri recipientsUri = Uri.parse("content://com.pelvetra.gero/recipients");
    private static final UriMatcher uriMatcher;
    /**
     * Set in onCreate. Writes open the database with getWritableDatabase, while query reads the
     * helper's database field directly.
     */
    ChatDbHelper dbHelper;

    // **** UriMatcher constants ****
    // Matches all contacts
    private static final int CONTACT_DIR = 1;

    // Matches a single contact using numbers
    private static final int CONTACT_ITEM = 2;

    // Matches all statuses
    private static final int STATUS_DIR = 3;

    // Matches a single status using number
    private static final int STATUS_ITEM = 4;

    // Matches all Messages
    private static final int MESSAGE_DIR = 5;

    // Matches a single Message using msg_id
    private static final int MESSAGE_ITEM = 6;

    // Matches all threads
    private static final int THREAD_DIR = 7;

    // Matches a single thread using thread_id
    private static final int THREAD_ITEM = 8;

    // Matches all chat groups
    private static final int GROUP_DIR = 9;

    // Matches single group using group_id
    private static final int GROUP_ITEM = 10;

    //Match all group threads
    private static final int GROUP_THREADS = 11;


    //Matches recipients by path segment
    private static final int RECIPIENTS_DIR = 12;

    // Statically define a UriMatcher, used to parse content URIs.
    static {// Instantiates the UriMatcher object
        // NO_MATCH (-1) is returned for any URI not added below; "*" matches exactly one path
        // segment of any text, so "contacts/a/b" matches nothing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Add content URIs to the UriMatcher.
        uriMatcher.addURI(AUTHORITY, "contacts", CONTACT_DIR);
        uriMatcher.addURI(AUTHORITY, "contacts/*", CONTACT_ITEM);
        uriMatcher.addURI(AUTHORITY, "statuses", STATUS_DIR);
        uriMatcher.addURI(AUTHORITY, "statuses/*", STATUS_ITEM);
        uriMatcher.addURI(AUTHORITY, "messages", MESSAGE_DIR);
        uriMatcher.addURI(AUTHORITY, "messages/*", MESSAGE_ITEM);
        uriMatcher.addURI(AUTHORITY, "threads", THREAD_DIR);
        uriMatcher.addURI(AUTHORITY, "threads/*", THREAD_ITEM);
        uriMatcher.addURI(AUTHORITY, "groups", GROUP_DIR);
        uriMatcher.addURI(AUTHORITY, "groups/*", GROUP_ITEM);
        uriMatcher.addURI(AUTHORITY, "group_threads/", GROUP_THREADS);
        uriMatcher.addURI(AUTHORITY, "recipients/*", RECIPIENTS_DIR);
    }

    public CTMContentProvider() {
    }

    /**
     * Deletes in two passes: the first switch narrows an item URI's where clause to its key
     * column, and the second picks the table by URI type and runs the delete. For example,
     * contacts/5550100 with where "blocked=1" becomes number='5550100' AND (blocked=1). DIR URIs
     * apply the caller's where to the whole table, and a null where deletes every row. Group
     * threads, recipients and unmatched URIs touch no table and return 0, yet still send a change
     * notification.
     */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {

    	String table = "";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        int ret = 0;
       
		switch(uriType) {
			case CONTACT_ITEM:
				// Get the columns
                List<String> columns = uri.getPathSegments();
                String column1 = columns.get(1);
                // sqlEscapeString wraps the segment in single quotes and doubles any quote inside
                // it, so the key is compared as one string literal. The caller's clause is
                // parenthesised so that an OR inside it cannot widen the match beyond this key.
                String newWhere = "number=" + DatabaseUtils.sqlEscapeString(column1);

                if (!TextUtils.isEmpty(where)) {
                	newWhere += " AND (" + where + ")";
                }
                where = newWhere;
                break;
			case STATUS_ITEM:
				// Get the columns
                columns = uri.getPathSegments();
                column1 = columns.get(1);
                newWhere = "number=" + DatabaseUtils.sqlEscapeString(column1);

                if (!TextUtils.isEmpty(where)) {
                	newWhere += " AND (" + where + ")";
                }
                where = newWhere;
                break;
			case MESSAGE_ITEM:
				// Get the columns
                columns = uri.getPathSegments();
                column1 = columns.get(1);
                newWhere = "msg_id=" + DatabaseUtils.sqlEscapeString(column1);

                if (!TextUtils.isEmpty(where)) {
                	newWhere += " AND (" + where + ")";
                }
                where = newWhere;
                break;
			case THREAD_ITEM:
				//get the columns
				columns = uri.getPathSegments();
				column1 = columns.get(1);
				newWhere = "thread_id=" + DatabaseUtils.sqlEscapeString(column1);
				if (!TextUtils.isEmpty(where)) {
					newWhere += " AND (" + where + ")";
				}
				where = newWhere;
				break;
				
			case GROUP_ITEM:
				//get the columns
				columns = uri.getPathSegments();
				column1 = columns.get(1);
				newWhere = "group_id=" + DatabaseUtils.sqlEscapeString(column1);
				if (!TextUtils.isEmpty(where)) {
					newWhere += " AND (" + where + ")";
				}
				where = newWhere;
		}
		
        switch (uriType) {
            case CONTACT_DIR:
            case CONTACT_ITEM:
                table = "contact";
                ret = db.delete(table, where, selectionArgs);
                break;
            case STATUS_DIR:
            case STATUS_ITEM:
                table = "status";
                ret = db.delete(table, where, selectionArgs);
                break;
            case MESSAGE_DIR:
            case MESSAGE_ITEM:
                table = "messages";
                ret = db.delete(table, where, selectionArgs);
                break;
            case THREAD_DIR:
            case THREAD_ITEM:
            	table = "thread";
            	ret = db.delete(table, where, selectionArgs);
            	break;
            case GROUP_DIR:
            case GROUP_ITEM:
            	table = "chat_group";
            	ret = db.delete(table, where, selectionArgs);
            	break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The group threads cursor watches groupThreadsUri rather than the table URIs, so
        // deletions of threads, groups and messages notify it separately.
        if(uriType == THREAD_DIR || uriType == THREAD_ITEM || uriType == GROUP_DIR || uriType == GROUP_ITEM || uriType == MESSAGE_DIR || uriType == MESSAGE_ITEM) {
            getContext().getContentResolver().notifyChange(groupThreadsUri, null);
        }

        return ret;
    }

    /**
     * Returns the MIME type string for the matched code, or null for unmatched URIs. GROUP_THREADS
     * and RECIPIENTS_DIR report an item type, although the group threads query returns every group
     * thread row.
     */
    @Override
    public String getType(Uri uri) {

    	String contentType = null;
        switch (uriMatcher.match(uri)) {
            case CONTACT_DIR:
                contentType = "vnd.android.cursor.dir/contacts";
                break;
            case CONTACT_ITEM:
                contentType = "vnd.android.cursor.item/contacts";
                break;
            case STATUS_DIR:
                contentType = "vnd.android.cursor.dir/statuses";
                break;
            case STATUS_ITEM:
                contentType = "vnd.android.cursor.item/statuses";
                break;
            case MESSAGE_DIR:
                contentType = "vnd.android.cursor.dir/messages";
                break;
            case MESSAGE_ITEM:
                contentType = "vnd.android.cursor.item/messages";
                break;
            case THREAD_DIR:
            	contentType = "vnd.android.cursor.dir/threads";
            	break;
            case THREAD_ITEM:
            	contentType = "vnd.android.cursor.item/threads";
            	break;
            case GROUP_DIR:
            	contentType = "vnd.android.cursor.dir/groups";
            	break;
            case GROUP_ITEM:
            	contentType = "vnd.android.cursor.item/groups";
            	break;
            case GROUP_THREADS:
            	contentType = "vnd.android.cursor.item/group_threads";
            	break;
            case RECIPIENTS_DIR:
            	contentType = "vnd.android.cursor.item/recipients";
            	break;
        }

        return contentType;
    }

    /**
     * Every branch uses replace, so when a row with the same unique key already exists, that row
     * is deleted and the new one inserted instead of failing. The returned URI ends in the SQLite
     * row id from replace, which is -1 when the insert fails, giving for example messagesUri/-1.
     * Item URIs in this provider select by key column, not row id. The content values decide the
     * row, and the segment of an item URI is not read.
     */
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {

    	SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table;
        Uri ret;
        int uriType = uriMatcher.match(uri);
        long id = 0;
        switch (uriType) {
            case CONTACT_DIR:
            case CONTACT_ITEM:
                table = "contact";
                id = db.replace(table, null, contentValues);
                // Contacts, statuses and messages notify the URI passed in, while threads and
                // groups notify their table URI whichever URI was used.
                getContext().getContentResolver().notifyChange(uri, null);
                ret = Uri.parse(contactsUri + "/" + id);
                break;
            case STATUS_DIR:
            case STATUS_ITEM:
                table = "status";
                id = db.replace(table, null, contentValues);
                getContext().getContentResolver().notifyChange(uri, null);
                ret = Uri.parse(statusesUri + "/" + id);
                break;
            case MESSAGE_DIR:
            case MESSAGE_ITEM:
                table = "messages";
                id = db.replace(table, null, contentValues);
                getContext().getContentResolver().notifyChange(uri, null);
                getContext().getContentResolver().notifyChange(groupThreadsUri, null);
                ret = Uri.parse(messagesUri + "/" + id);
                break;
            case THREAD_DIR:
            case THREAD_ITEM:
            	table = "thread";
            	id = db.replace(table, null, contentValues);
            	Log.d(".model.CTMContentProvider", "created / replaced thread with id = " + id);
            	getContext().getContentResolver().notifyChange(threadsUri, null);
            	getContext().getContentResolver().notifyChange(groupThreadsUri, null);
            	ret = Uri.parse(threadsUri + "/" + id);
            	break;
            // Any other uri is stored as a chat group
            case GROUP_DIR:
            case GROUP_ITEM:
            // Also reached by GROUP_THREADS, RECIPIENTS_DIR and unmatched URIs, so ret is assigned
            // on every path.
            default:
            	table = "chat_group";
            	id = db.replace(table, null, contentValues);
            	Log.d(".model.CTMContentProvider", "created / replaced group with id = " + id);
            	getContext().getContentResolver().notifyChange(groupsUri, null);
            	getContext().getContentResolver().notifyChange(groupThreadsUri, null);
            	ret = Uri.parse(groupsUri + "/" + id);
            	break;
        }

        return ret;
    }

    /**
     * Runs before the other entry points, so dbHelper is set by the time they use it; returning
     * true tells the framework the provider started.
     */
    @Override
    public boolean onCreate() {
        dbHelper = ChatDbHelper.getInstance(getContext());    
        return true;
    }

    /**
     * Checks the URI against each type in turn and builds one cursor; projection is never used,
     * and each table returns its fixed column list. Only contact and message directory queries
     * pass the caller's selection. Item queries replace it with a bound key, and status, thread
     * and group directories ignore it. Only directory and group thread cursors get a notification
     * URI, so item cursors are not refreshed by change notifications. Unmatched URIs return null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        if(uriMatcher.match(uri) == CONTACT_DIR) {
            String table = "contact";

            // Sorted by name ignoring case; the caller's sortOrder is ignored here, as in every
            // branch except messages.
            c = dbHelper.database.query(table, ChatDbHelper.CONTACT_COLUMNS, selection, selectionArgs, null, null, "name COLLATE NOCASE ASC ");
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } else if(uriMatcher.match(uri) == CONTACT_ITEM) {
            // Get the columns
            List<String> columns = uri.getPathSegments();
            String column1 = columns.get(1);
            // The key is bound as a ? argument rather than escaped into the SQL text, and any
            // selection from the caller is discarded.
            selection = "number = ? ";
            selectionArgs = new String[1];
            selectionArgs[0] = column1;
            String table = "contact";
            c = dbHelper.database.query(table, ChatDbHelper.CONTACT_COLUMNS, selection, selectionArgs, null, null, "name COLLATE NOCASE ASC ");
        } else if(uriMatcher.match(uri) == STATUS_DIR) {
            String table = "status";
            selectionArgs = null;
            selection = null;
            c = dbHelper.database.query(table, ChatDbHelper.STATUS_COLUMNS, selection, selectionArgs, null, null, null);
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }  else if(uriMatcher.match(uri) == STATUS_ITEM) {
            // Get the columns
            List<String> columns = uri.getPathSegments();
            String column1 = columns.get(1);
            selection = "number = ? ";
            selectionArgs = new String[1];
            selectionArgs[0] = column1;
            String table = "status";
            c = dbHelper.database.query(table, ChatDbHelper.STATUS_COLUMNS, selection, selectionArgs, null, null,  null);
        } else if(uriMatcher.match(uri) == MESSAGE_DIR) {
        	
            String table = "messages";

            // A null or empty sortOrder falls back to oldest first, for example null gives
            // "timestamp ASC"; any other sortOrder is passed through unchanged.
            c = dbHelper.database.query(table, ChatDbHelper.MESSAGE_COLUMNS, selection, selectionArgs, null, null, sortOrder == null || sortOrder.length() == 0 ? "timestamp" + " ASC" : sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }  else if(uriMatcher.match(uri) == MESSAGE_ITEM) {
            // Get the columns
            List<String> columns = uri.getPathSegments();
            String column1 = columns.get(1);
            selection = "msg_id = ? ";
            selectionArgs = new String[1];
            selectionArgs[0] = column1;
            String table = "messages";
            c = dbHelper.database.query(table, ChatDbHelper.MESSAGE_COLUMNS, selection, selectionArgs, null, null,null);
        }
        else if(uriMatcher.match(uri) == THREAD_DIR) {
        	
        	String table = "thread";
        	// Newest thread first; the caller's selection and arguments are ignored.
        	c = dbHelper.database.query(table, ThreadColumns.COLUMNS, null, null, null, null, "timestamp DESC");
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } else if(uriMatcher.match(uri) == THREAD_ITEM) {
        	
        	String table = "thread";
        	String thread_id = uri.getPathSegments().get(1);
        	c = dbHelper.database.query(table, ThreadColumns.COLUMNS, "thread_id = ? ", new String[] {thread_id}, null, null, null);
        	
        }  else if(uriMatcher.match(uri) == GROUP_DIR) {
        	
        	String table = "chat_group";
        	c = dbHelper.database.query(table, ChatGroupColumns.COLUMNS, null, null, null, null, null);
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } else if(uriMatcher.match(uri) == GROUP_ITEM) {
        	
        	String table = "chat_group";
        	String group_id = uri.getPathSegments().get(1);
        	
        	c = dbHelper.database.query(table, ChatGroupColumns.COLUMNS, "group_id = ?", new String[] {group_id}, null, null, null);
        	
        	
        } else if(uriMatcher.match(uri) == GROUP_THREADS) {
        	
        	Log.d(".model.CTMContentProvider", "group threads");
        	Log.d(".db.CTMDBHelper", "getAllGroupThreads");
        	// Same table as thread queries, filtered to rows whose thread_type is "group" and
        	// ordered newest first.
        	c = dbHelper.database.query("thread", ThreadColumns.COLUMNS, "thread_type = ?", new String[] {"group"}, null, null, "timestamp DESC");
        	c.setNotificationUri(getContext().getContentResolver(), uri);
        	// Calling getCount here runs the query immediately so its row count can be logged.
        	Log.d(".model.CTMContentProvider", "group threads = " + c.getCount());
        } else if(uriMatcher.match(uri) == RECIPIENTS_DIR) {
        	// The segment after recipients is handed to getRecipientInfo, and no notification URI
        	// is set on the result here.
        	c = dbHelper.getRecipientInfo(uri.getPathSegments().get(1));
        }
        return c;
    }


    /**
     * Mirrors delete: the first switch narrows an item URI's where clause to its key column and
     * leaves DIR URIs with the caller's clause, where a null clause updates every row in the
     * table. CONFLICT_REPLACE means an update that would duplicate a unique key deletes the row
     * already holding it. Unmatched, group threads and recipient URIs update nothing, return 0 and
     * still notify.
     */
    @Override
    public int update(Uri uri, ContentValues contentValues, String where,
                      String[] selectionArgs) {

    	SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table;
        int ret = 0;
		int uriType = uriMatcher.match(uri);
		switch(uriType) {
			case CONTACT_DIR:
				break;
			case CONTACT_ITEM:
				// Get the columns
                List<String> columns = uri.getPathSegments();
                String column1 = columns.get(1);
                String newWhere = "number=" + DatabaseUtils.sqlEscapeString(column1);

                if (!TextUtils.isEmpty(where)) {
                	newWhere += " AND (" + where + ")";
                }
                where = newWhere;
                break;
			case STATUS_DIR:
				break;
			case STATUS_ITEM:
				// Get the columns
                columns = uri.getPathSegments();
                column1 = columns.get(1);
                newWhere = "number=" + DatabaseUtils.sqlEscapeString(column1);

                if (!TextUtils.isEmpty(where)) {
                	newWhere += " AND (" + where + ")";
                }
                where = newWhere;
                break;
			case MESSAGE_DIR:
				break;
			case MESSAGE_ITEM:
				// Get the columns
                columns = uri.getPathSegments();
                column1 = columns.get(1);
                newWhere = "msg_id=" + DatabaseUtils.sqlEscapeString(column1);

                if (!TextUtils.isEmpty(where)) {
                	newWhere += " AND (" + where + ")";
                }
                where = newWhere;
                break;
			case THREAD_DIR:
				
			break;
			
		case THREAD_ITEM:
			//get the columns
			columns = uri.getPathSegments();
			column1 = columns.get(1);
			newWhere = "thread_id=" + DatabaseUtils.sqlEscapeString(column1);
			if (!TextUtils.isEmpty(where)) {
				newWhere += " AND (" + where + ")";
			}
			where = newWhere;
			break;
			case GROUP_ITEM:
				columns = uri.getPathSegments();
				column1 = columns.get(1);
				newWhere = "group_id=" + DatabaseUtils.sqlEscapeString(column1);
				if (!TextUtils.isEmpty(where)) {
					newWhere += " AND (" + where + ")";
				}
				where = newWhere;
		}
		
		switch (uriType) {
			case CONTACT_DIR:
			case CONTACT_ITEM:
		        table = "contact";
		        ret = db.updateWithOnConflict(table,  contentValues, where, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
				break;
	        case STATUS_DIR:
	        case STATUS_ITEM:
	        	table = "status";
		        ret = db.updateWithOnConflict(table, contentValues, where, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
	        	break;
	        case MESSAGE_DIR:
	        case MESSAGE_ITEM:
	        	table = "messages";
	        	ret = db.updateWithOnConflict(table, contentValues, where, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
	        	break;
	        case THREAD_DIR:
	        case THREAD_ITEM:
	        	table = "thread";
	        	ret = db.updateWithOnConflict(table, contentValues, where, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
	        	// Thread updates notify group threads because that cursor reads the thread table;
	        	// group updates notify both group threads and threads.
	        	getContext().getContentResolver().notifyChange(groupThreadsUri, null);
	        	break;
	        case GROUP_DIR:
	        case GROUP_ITEM:
	        	table = "chat_group";
	        	ret = db.updateWithOnConflict(table, contentValues, where, selectionArgs, SQLiteDatabase.CONFLICT_REPLACE);
	        	getContext().getContentResolver().notifyChange(groupThreadsUri, null);
	        	getContext().getContentResolver().notifyChange(threadsUri, null);
		}
		
		// Sent for every URI type, even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
      
		return ret;
    }
    
    /**
     * super.applyBatch sends each operation back to this provider's insert, update or delete, and
     * all of them share one transaction. setTransactionSuccessful is reached only when every
     * operation succeeds, so any exception rolls the whole batch back. Change notifications are
     * sent by each operation as it runs, before this commit. The array allocated first is replaced
     * by the one super returns.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
    	ContentProviderResult[] results = new ContentProviderResult[operations.size()];
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	db.beginTransaction();
    	try {
    		results = super.applyBatch(operations);
    		db.setTransactionSuccessful();
    	} catch (OperationApplicationException e) {
    		throw e;
    		
    	} finally {
    		db.endTransaction();
    	}
    	
    	return results;
    }
    
    /**
     * Handles directory URIs for contacts, messages, threads and groups by replacing each non-null
     * row inside one transaction, then commits and notifies once instead of once per row. Any
     * other URI type ends the still-empty transaction and falls back to super.bulkInsert, which
     * calls insert for each value. The count returned is values.length, including skipped nulls
     * and failed replaces, so three values with one null return 3.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        ContentValues v;
        String table = "";
        db.beginTransaction();
        switch (uriType) {
            case CONTACT_DIR:
                table = "contact";
                int num = values.length;
                for(int i = 0; i < num; i++)
                {
                	v = values[i];
                	if(v != null)
                		db.replace(table, null, v);
                }
                break;
            case MESSAGE_DIR:
                table = "messages";
                num = values.length;
                for(int i = 0; i < values.length; i++)
                {
                	v = values[i];
                	if(v != null)
                		db.replace(table, null, v);
                }
                break;
            case THREAD_DIR:
            	table = "thread";
            	num = values.length;
            	for(int i = 0; i < values.length; i++)
            	{
            		v = values[i];
            		if(v != null)
            			db.replace(table, null, v);
            	}
            	break;
            case GROUP_DIR:
            	table = "chat_group";
            	num = values.length;
            	for(int i = 0; i < values.length; i++)
            	{
            		v = values[i];
            		if(v != null)
            			db.replace(table, null, v);
            	}
            	break;
            default:
            	// Ended before delegating and without marking success, so the fallback's inserts
            	// do not run inside this transaction.
            	db.endTransaction();
                return super.bulkInsert(uri, values);
        }
        
        db.setTransactionSuccessful();
        db.endTransaction();
        getContext().getContentResolver().notifyChange(uri, null);
        // Same group threads rule as delete; contact inserts do not trigger it.
        if(uriType == THREAD_DIR || uriType == GROUP_DIR || uriType == MESSAGE_DIR) {
        	getContext().getContentResolver().notifyChange(groupThreadsUri, null);
        }
        return values.length;
    }
}
