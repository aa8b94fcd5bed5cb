package com.pelvetra.gero.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.util.PhoneUtil;
import com.pelvetra.gero.util.Preferences;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The contact table as the screens and the service use it through Contact: phone-book import,
 * search, favourite, block, edit and delete, over CTMContentProvider on a real database.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	/** The phone book (Android's contacts provider): rows of number and display name. */
	public static final class PhoneBook extends ContentProvider {
		public static String[][] rows = new String[0][];

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {
					ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME });
			for (String[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(CTMContentProvider.class, CTMContentProvider.AUTHORITY);
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
	}

	@After
	public void tearDown() throws Exception {
		ChatDbHelper.getInstance(context).close();
		Field instance = PacketQueueManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private static List<String> numbers(Cursor cursor) {
		List<String> numbers = new ArrayList<String>();
		while (cursor.moveToNext()) {
			numbers.add(cursor.getString(cursor.getColumnIndex("number")));
		}
		cursor.close();
		return numbers;
	}

	@Test
	public void phoneBookImportStoresNormalisedNumbersAndQueuesOneAddEach() {
		Preferences.getInstance(context).putString("key_profile_country_code", "63");
		PhoneBook.rows = new String[][] {
				{ "0917 123 4567", "Ann Lee" },
				{ "2814+63 918-765-4321", "Bob" },
				{ "0812345678", "Local" },
				{ "12345", "Too short" } };

		Contact.initialize(context);

		assertEquals(Arrays.asList("639171234567", "639187654321", "0812345678"),
				numbers(Contact.getAllContacts(context)));
		Cursor packets = PacketQueueManager.getInstance(context).queryAddDeletePackets();
		assertEquals(Arrays.asList("639171234567", "639187654321", "0812345678"), numbers(packets));
		packets = PacketQueueManager.getInstance(context).queryAddDeletePackets();
		packets.moveToFirst();
		assertEquals("Ann Lee", packets.getString(packets.getColumnIndex("name")));
		assertEquals(1, packets.getInt(packets.getColumnIndex("type")));
		assertEquals(0, packets.getInt(packets.getColumnIndex("is_favorite")));
		packets.close();

		assertEquals(3, Preferences.getInstance(context).getInt("key_contacts_import_total", 0));
		List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent begin = sent.get(sent.size() - 1);
		assertEquals("com.pelvetra.gero.broadcast.beginImportContacts", begin.getAction());
		assertEquals(3, begin.getIntExtra("key_contacts_import_total", 0));
	}

	@Test
	public void searchMatchesWordStartsAndTheInviteSearchKeepsToPhilippineNumbers() {
		Contact.insert(context, new Contact("Ann Lee", "639171234567"));
		Contact.insert(context, new Contact("Mary Ann", "639180000000"));
		Contact.insert(context, new Contact("Joann", "639190000000"));
		Contact.insert(context, new Contact("Lee Bo", "15550100"));

		assertEquals(Arrays.asList("639171234567", "639180000000"), numbers(Contact.searchContacts(context, "ann")));
		assertEquals(Arrays.asList("639171234567"), numbers(Contact.searchContacts(context, "lee +63917")));
		assertEquals(Arrays.asList("639171234567", "15550100"), numbers(Contact.searchContacts(context, "lee")));
		assertEquals(Arrays.asList("639171234567"), numbers(Contact.queryByNumber(context, "lee")));
		assertEquals(Arrays.asList("639171234567", "639190000000", "639180000000"),
				numbers(Contact.queryByNumber(context, "")));
	}

	@Test
	public void favouriteBlockAndEditChangeTheRowKeyedByItsNumber() {
		Contact.insert(context, new Contact("Ann", "639171234567"));

		Contact.setFavorite(context, true, "639171234567");
		Contact.setBlocked(context, true, "639171234567");
		Contact ann = Contact.getContact(context, "639171234567");
		assertTrue(ann.favorite);
		assertTrue(ann.blocked);

		Contact.setBlocked(context, false, "639171234567");
		ann = Contact.getContact(context, "639171234567");
		assertFalse(ann.blocked);
		assertTrue(ann.favorite);

		ann.name = "Ann Lee";
		ann.number = "639187654321";
		Contact.updateContact(context, "639171234567", ann);
		assertFalse(Contact.contactExists(context, "639171234567"));
		assertNull(Contact.getContact(context, "639171234567"));
		Contact moved = Contact.getContact(context, "639187654321");
		assertEquals("Ann Lee", moved.name);
		assertTrue(moved.favorite);
	}

	@Test
	public void deleteRemovesTheChosenNumbersThenAll() {
		Contact.insert(context, new Contact("A", "639170000001"));
		Contact.insert(context, new Contact("B", "639170000002"));
		Contact.insert(context, new Contact("C", "639170000003"));
		Contact.insert(context, new Contact("D", "639170000004"));

		Contact.deleteContacts(context, new HashSet<String>(Arrays.asList("639170000001", "639170000003")));
		Contact.deleteContact(context, "639170000004");
		assertEquals(Arrays.asList("639170000002"), numbers(Contact.getAllContacts(context)));

		Contact.deleteAll(context);
		assertTrue(numbers(Contact.getAllContacts(context)).isEmpty());
	}

	@Test
	public void displayNameIsTheStoredNameElseTheNumberWithAPlusUnlessItStartsWith08() {
		Contact.insert(context, new Contact("Ann Lee", "639171234567"));
		Contact.insert(context, new Contact("", "639180000000"));

		assertEquals("Ann Lee", Contact.getDisplayName(context, "639171234567"));
		assertEquals("Ann Lee, +639180000000, 0812345678, +001234567890",
				Contact.getDisplayName(context, "639171234567,639180000000,0812345678,001234567890"));
	}

	@Test
	public void theLeadingZeroTakesTheStoredCountryCodeUnlessLocalAndTypedCodesAreStripped() {
		Preferences.getInstance(context).putString("key_profile_country_code", "1");
		assertEquals("19171234567", PhoneUtil.normalizeForCountry("09171234567", context));
		assertEquals("001234567890", PhoneUtil.normalizeForCountry("001234567890", context));
		assertEquals("1012345678901", PhoneUtil.normalizeForCountry("0012345678901", context));

		for (String typed : new String[] { "09171234567", "639171234567", "+639171234567" }) {
			assertTrue(PhoneUtil.isSameCountry("+63", typed));
			assertEquals("9171234567", PhoneUtil.stripCountryCode(typed));
		}
		assertFalse(PhoneUtil.isSameCountry("+1", "09171234567"));
	}
}
