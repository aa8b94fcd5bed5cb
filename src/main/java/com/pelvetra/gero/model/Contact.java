/*
 * Holds one chat contact (name, number, blocked and favorite flags, photo URI) and, through static
 * helpers, reads and writes the app's contacts table via the content provider at
 * CTMContentProvider.contactsUri. The number acts as the key: single-row updates and deletes
 * append it to that URI as a path segment, while batch deletes and searches select on the number
 * column. initialize imports the phone's address book, hands queue packets to PacketQueueManager
 * before bulk-inserting the rows, and then announces the import by broadcast. Cursors returned by
 * the query helpers stay open and belong to the caller; helpers that return plain values close
 * their own cursors.
 */
package com.pelvetra.gero.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.util.PhoneUtil;
import com.pelvetra.gero.util.Preferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class Contact implements Serializable {

	public String name;
	/**
	 * Acts as the row key: every static update or delete in this class locates its row by this
	 * value.
	 */
	public String number;
	public boolean blocked;
	public boolean favorite;
	/**
	 * Holds the value of the photo_uri column, not image data.
	 */
	public String photo;

	public Contact() { }
	
	public Contact(String name, String number) {
		this.name = name;
		this.number = number;
	}
	
	public Contact(String name, String number, boolean isBlocked, boolean isFavorite, String photo) {
		this.name = name;
		this.number = number;
		this.blocked = isBlocked;
		this.favorite = isFavorite;
		this.photo = photo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
	
	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean isBlocked) {
		this.blocked = isBlocked;
	}
	
	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.favorite = isFavorite;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	@Override
	public String toString() {
		
		// Multi-line debug block framed by dashed lines; null fields print as the text "null".
		String out = "-------------\n Name: " + this.name + " \nNumber: " + this.number + "\nIs Favorite: " 
					 + this.favorite + " \nIs Blocked: " + this.blocked + "\nPhoto: " 
				     + this.photo + "\n-------------\n";
		return out;
	}
	
	
	
	/**
	 * Copies the five fields into the provider's column names (is_blocked, is_favorite and
	 * photo_uri differ from the field names) and inserts one row; no check for an existing row
	 * with the same number is made here.
	 */
	public static void insert(Context context, Contact newContact) {
		ContentValues values = new ContentValues();
		values.put("name", newContact.getName());
		values.put("number", newContact.getNumber());
		values.put("is_blocked", newContact.isBlocked());
		values.put("is_favorite", newContact.isFavorite());
		values.put("photo_uri", newContact.getPhoto());
		addContact(context, values);
	}
	
	/**
	 * Makes one provider insert per contact, in list order; bulkInsertContacts does the same work
	 * in a single call.
	 */
	public static void addContacts(Context context, List<Contact> contacts) {
		for(Contact newContact : contacts) {
			insert(context, newContact);
		}
		
	}
	
	
	/**
	 * All deletes run as one applyBatch call. A RemoteException or OperationApplicationException
	 * is rethrown to the caller as a RuntimeException.
	 */
	public static void deleteContacts(Context context, HashSet<String> phoneNumbers) {
		
		// One delete operation per distinct number, since the HashSet holds no duplicates; an
		// empty set submits an empty batch.
		ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
		
	    for(String contactNumber : phoneNumbers){
	    	cpo.add(ContentProviderOperation.newDelete(CTMContentProvider.contactsUri)
	    					.withSelection("number = ? ", new String[] { contactNumber })
	    					.build());
	    }
	     
		try {
			// The batch goes to the provider registered under this authority string, so each
			// operation's URI must belong to that provider.
			context.getContentResolver().applyBatch("com.pelvetra.gero", cpo);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (OperationApplicationException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Issues one provider delete per contact, instead of the single batch used by
	 * deleteContacts(Context, HashSet).
	 */
	public static void deleteContacts(Context context, List<Contact> contacts) {
		for(Contact newContact : contacts) {
			deleteContact(context, newContact.getNumber());
		}
	}
	
	/**
	 * Changes only is_favorite on the row with the given number; setBlocked, setMuted and
	 * setProfilePhotoUri follow the same one-column pattern through updateContact.
	 */
	public static void setFavorite(Context context, boolean isFavorite, String number) {
		ContentValues values = new ContentValues();
		values.put("is_favorite", isFavorite);
		updateContact(context, number, values);
	}
	
	public static void initialize(Context context) {
		Cursor contactCursor = context.getContentResolver().
				query(Phone.CONTENT_URI, 
					new String[] {Phone.NUMBER, Contacts.DISPLAY_NAME},
					null, null, null);
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop runs zero times and
		// the import total is 0.
		contactCursor.moveToFirst();
		
		// Both arrays are sized to every device row, but only slots 0 to index-1 get filled; for
		// example 10 phone rows of which 3 have 7 or fewer characters after normalizing leave
		// slots 7 to 9 null.
		ContentValues[] batchContactValues = new ContentValues[contactCursor.getCount()];
		ContentValues[] batchContactQueueValues = new ContentValues[contactCursor.getCount()];
		
		int index = 0 ;
		
		while(!contactCursor.isAfterLast()) {
			String number = contactCursor.getString(contactCursor.getColumnIndex(Phone.NUMBER));
			String name = contactCursor.getString(contactCursor.getColumnIndex(Contacts.DISPLAY_NAME));
			// The number is normalized before the length test, so the 7-character cutoff applies
			// to the normalized form.
			number = PhoneUtil.normalizeForCountry(number, context);
			if (number.length() > 7) {
				ContentValues contact = new ContentValues();
				contact.put("name", name);
				contact.put("number", number);
	
				batchContactValues[index] = contact;
				
				// The queue row mirrors the contact with is_favorite false and type true, and goes
				// to PacketQueueManager rather than the contacts table.
				ContentValues contactQueue = new ContentValues();
				contactQueue.put("number", number);
				contactQueue.put("name", name);
				contactQueue.put("is_favorite", false);
				contactQueue.put("type", true);
	
				batchContactQueueValues[index] = contactQueue;
				
				index++;
			}
			contactCursor.moveToNext();
		}
		contactCursor.close();
		
		// Stores the count of kept numbers, the same value broadcast below as the import total.
		Preferences.getInstance(context).putInt("key_contacts_import_total", index);
		
		// The queue packets are handed over before the contacts rows are bulk-inserted into the
		// provider.
		PacketQueueManager.getInstance(context).addDeletePackets(batchContactQueueValues);
		context.getContentResolver().bulkInsert(CTMContentProvider.contactsUri, batchContactValues);
		
		// Announces the start of the import with the total and a current count of 0 under the
		// beginImportContacts action.
		Intent intent = new Intent();
		intent.putExtra("key_contacts_import_total", index);
		intent.putExtra("key_contacts_import_current", 0);
		intent.setAction("com.pelvetra.gero.broadcast.beginImportContacts");
		context.sendBroadcast(intent);
		
	}
	
	public static void setBlocked(Context context, boolean isBlocked, String number) {
		ContentValues values = new ContentValues();
		values.put("is_blocked", isBlocked);
		updateContact(context, number, values);
	}
	
	public static void setMuted(Context context, boolean isMuted, String number) {
		ContentValues values = new ContentValues();
		values.put("is_muted", isMuted);
		updateContact(context, number, values);
	}
	
	/**
	 * True when at least one row for the number has is_muted equal to 1; the muted flag is not
	 * part of Contact and is read only here.
	 */
	public static boolean isMuted(Context context, String number) {
		Cursor cursor = context.getContentResolver().query(CTMContentProvider.contactsUri, null,
				"number = ? AND is_muted = 1", new String[] { number }, null);
		boolean muted = cursor.getCount() > 0;
		cursor.close();
		return muted;
	}
	
	public static void setProfilePhotoUri(Context context, String profilePhotoUri, String number) {
		ContentValues values = new ContentValues();
		values.put("photo_uri", profilePhotoUri);
		updateContact(context, number, values);
	}
	
	/**
	 * Overwrites all five columns, number included, on the row found by oldNumber, so this is how
	 * a contact's number changes; later lookups must use the new number.
	 */
	public static void updateContact(Context context, String oldNumber, Contact newValues) {
    	ContentValues cv = new ContentValues();
    	cv.put("name", newValues.getName());
    	cv.put("number", newValues.getNumber());
    	cv.put("is_blocked", newValues.isBlocked());
    	cv.put("is_favorite", newValues.isFavorite());
    	cv.put("photo_uri", newValues.getPhoto());
    	updateContact(context, oldNumber, cv);
    }
	
	/**
	 * Appends the number to contactsUri as a path segment with no selection, so the provider's URI
	 * handling picks the row; the caller must close the cursor.
	 */
	public static Cursor getContactCursor(Context context, String number) {
		Uri entityUri = Uri.withAppendedPath(CTMContentProvider.contactsUri, number);
		Cursor cursor = context.getContentResolver().query(entityUri, ChatDbHelper.CONTACT_COLUMNS, null, null, null);
		return cursor;
	}

	/**
	 * Reads only the first matching row, turning the integer flag columns into booleans (1 is
	 * true, anything else false); returns null when no row matches.
	 */
	public static Contact getContact(Context context, String number) {
		Cursor cursor = getContactCursor(context, number);
		Contact contact = null;
		
		if (cursor.moveToFirst()) {
			contact = new Contact();
			contact.setName(cursor.getString(cursor.getColumnIndex("name")));
			contact.setNumber(cursor.getString(cursor.getColumnIndex("number")));
			contact.setPhoto(cursor.getString(cursor.getColumnIndex("photo_uri")));
			contact.setBlocked((cursor.getInt(cursor.getColumnIndex("is_blocked")) == 1) ? true : false);
			contact.setFavorite((cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1) ? true : false);
		}
		cursor.close();
		
		return contact;
	}
	
	public static Cursor getAllContacts(Context context) {
		Uri entityUri = Uri.withAppendedPath(CTMContentProvider.contactsUri, "");
		Cursor cursor = context.getContentResolver().query(entityUri, ChatDbHelper.CONTACT_COLUMNS, null, null, null);
		return cursor;
	}
	
	public static Cursor searchContacts(Context context, String filter) {
		return searchContacts(context, filter, null);
	}
	
	/**
	 * The invite picker's search: the same match, kept to the numbers starting "63" that the
	 * invite lists show.
	 */
	public static Cursor queryByNumber(Context context, String filter) {
		return searchContacts(context, filter, "63");
	}
	
	/**
	 * Builds a prefix match over name and number: each word must match the start of the name, the
	 * start of a later word in the name (the "% " pattern), or the start of the number with "+"
	 * removed.
	 */
	private static Cursor searchContacts(Context context, String filter, String numberPrefix) {
		String where = null;
		String[] whereArgs = null;
		String[] fields;
		String[] whereFieldNames;
		
		if(filter != null && filter.length() > 0) {
			fields = filter.split(" ");
			int granularity = fields.length;
			
			whereFieldNames = new String[granularity];
			
			if (granularity > 1) {
				// Every word must match the start of a name word or of the number
				whereArgs = new String[granularity * 3];
				// For "ann lee" the args are ann%, % ann%, ann%, lee%, % lee%, lee% and the two
				// clauses are joined with AND; splitting on single spaces means a doubled space
				// yields an empty word whose patterns reduce to "%".
				for (int counter = 0; counter < granularity; counter++) {
					whereFieldNames[counter] = "(name LIKE ? OR name LIKE ? OR number LIKE ?)";
					whereArgs[counter * 3] = fields[counter] + "%";
					whereArgs[counter * 3 + 1] = "% " + fields[counter] + "%";
					whereArgs[counter * 3 + 2] = fields[counter].replace("+", "") + "%";
				}
				
				where = TextUtils.join(" AND ", whereFieldNames);
			} else {
				where = "name LIKE ? OR name LIKE ? OR number LIKE ?";
				// For "+12" the args are +12%, % +12%, 12%, so the number test ignores a leading
				// plus.
				whereArgs = new String[] { filter + "%", "% " + filter + "%", filter.replace("+", "") + "%" };
			}
		}
		
		// The existing clause is wrapped in parentheses so the added AND covers all of its ORs;
		// with no filter the query becomes number LIKE ? with the prefix as its only argument, for
		// example 63%.
		if (numberPrefix != null) {
			where = (where == null) ? "number LIKE ?" : "(" + where + ") AND number LIKE ?";
			String[] args = (whereArgs == null) ? new String[1] : Arrays.copyOf(whereArgs, whereArgs.length + 1);
			args[args.length - 1] = numberPrefix + "%";
			whereArgs = args;
		}
		
		Uri entityUri = Uri.withAppendedPath(CTMContentProvider.contactsUri, "");
		// The sort treats a null name as empty text, so unnamed contacts come first, and compares
		// names without regard to case.
		Cursor cursor = context.getContentResolver().query(entityUri, 
				ChatDbHelper.CONTACT_COLUMNS, where, whereArgs, "(CASE WHEN name IS NULL THEN '' ELSE name END) COLLATE NOCASE ASC");
		return cursor;
	}
	
	public static Cursor getAllFavoriteContacts(Context context) {
		Uri entityUri = Uri.withAppendedPath(CTMContentProvider.contactsUri, "");
		String where = "is_favorite = ?";
		Cursor cursor = context.getContentResolver().query(entityUri, ChatDbHelper.CONTACT_COLUMNS, 
				where, new String[] {Integer.toString(1)}, "(CASE WHEN name IS NULL THEN '' ELSE name END) COLLATE NOCASE ASC");
		return cursor;
	}
	
	private static void addContact(Context context, ContentValues contact) {
		context.getContentResolver().insert(CTMContentProvider.contactsUri, contact);
	}
	
	/**
	 * One provider bulkInsert; null entries are skipped. No packet is queued.
	 */
	public static void bulkInsertContacts(Context context, ContentValues[] contacts) {
		context.getContentResolver().bulkInsert(CTMContentProvider.contactsUri, contacts);
	}
	
	/**
	 * Deletes by URI path alone with no selection, so matching rests on the provider's handling of
	 * the number segment.
	 */
	public static void deleteContact(Context context, String number) {
		Uri uri = Uri.parse(CTMContentProvider.contactsUri + "/" + number);
		context.getContentResolver().delete(uri, null, null);
	}
	
	private static void updateContact(Context context, String number, ContentValues cv) {
		Uri uri = Uri.parse(CTMContentProvider.contactsUri + "/" + number);
		context.getContentResolver().update(uri, cv, null, null);
	}
	
	/**
	 * Runs caller-built operations as one batch under the app authority; provider failures are
	 * rethrown unchecked, as in deleteContacts(Context, HashSet).
	 */
	public static void updateBatch(Context context, ArrayList<ContentProviderOperation> ops){
		try {
			context.getContentResolver().applyBatch("com.pelvetra.gero", ops);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		} catch (OperationApplicationException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Passes the contacts URI with an empty trailing segment and no selection, so the provider
	 * decides which rows are removed.
	 */
	public static void deleteAll(Context context) {
		Uri uri = Uri.parse(CTMContentProvider.contactsUri + "/");
		context.getContentResolver().delete(uri, null, null);
	}
	
	/**
	 * Turns a comma-separated list of numbers into one display string, one query per number. A
	 * number with no stored name is shown as is if it starts with "08" and with a "+" in front
	 * otherwise; for example "111,222" with only 111 named Ann gives "Ann, +222". Parts are not
	 * trimmed, so a space after a comma stays in the number.
	 */
	public static String getDisplayName(Context context, String numbers) {
		String returnString = "";
		String[] NumberArray = numbers.split(",");
		int length = NumberArray.length;
		for(int x = 0; x < NumberArray.length; x++) {
			Uri entityUri = Uri.withAppendedPath(CTMContentProvider.contactsUri, NumberArray[x]);
			Cursor cursor = context.getContentResolver().query(entityUri, new String[] { "name" }, 
					"number = ?", 
					new String[] { NumberArray[x] }, null);
			String name = null;
			if (cursor.moveToFirst()) {
				name = cursor.getString(cursor.getColumnIndex("name"));
			}
			if(name != null && name.length() > 0) {
				returnString += name;
			} else {
				String number = (NumberArray[x].startsWith("08")) ? NumberArray[x] : "+" + NumberArray[x];
				returnString += number;
			}
			if(x < length - 1) {
				returnString += ", ";
			}
			cursor.close();
		}
		return returnString;
	}
	
	/**
	 * Only a single number (no comma) is looked up; lists of several numbers return an empty
	 * string, and a matching row whose photo_uri is null returns null.
	 */
	public static String getPhotoUri(Context context, String numbers) {
		String[] NumberArray = numbers.split(",");
		String photoUri = "";
		if(NumberArray.length < 2) {
			Uri entityUri = Uri.withAppendedPath(CTMContentProvider.contactsUri, numbers);
			Cursor cursor = context.getContentResolver().query(entityUri, new String[] { "photo_uri" }, 
					"number = ?", 
					new String[] { numbers }, null);
			
			if (cursor.moveToFirst()) {
				photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
			}
			cursor.close();
		}
		return photoUri;
	}
	
	/**
	 * Opens the same cursor as getContact but only checks its row count.
	 */
	public static boolean contactExists(Context context, String number) {
		Cursor c = getContactCursor(context, number);
		if(c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}
	
}
