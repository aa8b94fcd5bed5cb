package com.pelvetra.gero.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.AddEditContactActivity;
import com.pelvetra.gero.activity.ContactDetailsActivity;
import com.pelvetra.gero.activity.ContactPickerActivity;
import com.pelvetra.gero.activity.DeleteContactsActivity;
import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.MessageThreadActivity;
import com.pelvetra.gero.activity.ViewRecipientsActivity;
import com.pelvetra.gero.ui.ContactsFragment;
import com.pelvetra.gero.util.CTMSearchView;
import com.pelvetra.gero.util.NoScrollListView;
import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.ContactTest.PhoneBook;
import com.pelvetra.gero.start.AppHost;
import com.pelvetra.gero.start.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import replacement.server.ReplacementServer;

/** The contacts tab as a user works it: the list, import and sync, add, edit, favourite, block, delete, details. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest extends AppRun {


	@Test
	public void contactsTabImportsAddsEditsFavouritesBlocksDeletesAndShowsDetails() throws Exception {
		server.signInByNumber("639170000402");
		host = signedIn(server, "639170000401", new String[][] { { "0917 000 0402", "Ann Lee" }, { "09181234567", "Bob Cruz" } });
		MainActivity main = onlineMain();
		// import from the phone book, and the list synced with the server
		importPhoneBook(host, main, 2);
		assertTrue(host.runUntil(10000, () -> server.rosterOf("639170000401").size() == 2));
		assertTrue(AppHost.texts(tab(main).getListView()).contains("Ann Lee"));
		// search
		CTMSearchView search = (CTMSearchView) MenuItemCompat.getActionView(host.optionsMenu(main).findItem(R.id.action_search));
		search.setQuery("bob", false);
		host.step();
		assertEquals("Bob Cruz | +639 181 234567", AppHost.texts(tab(main).getView().findViewById(R.id.lv_search)));
		search.setQuery("", false);
		host.step();
		// add
		shadowOf(main).clickMenuItem(R.id.action_add_contact);
		AddEditContactActivity add = host.runUntilScreen(5000, AddEditContactActivity.class);
		((EditText) add.findViewById(R.id.et_name)).setText("Cara Diaz");
		// the user picks the country and types the rest of the number
		((Spinner) add.findViewById(R.id.spinner_country_code)).setSelection(
				Arrays.asList(add.getResources().getStringArray(R.array.prefixes2)).indexOf("63"));
		((EditText) add.findViewById(R.id.et_number)).setText("9170000403");
		host.step();
		shadowOf(add).clickMenuItem(R.id.action_save_contact);
		assertTrue(host.runUntil(10000, () -> "Cara Diaz".equals(server.rosterOf("639170000401").get("639170000403"))));
		// edit
		contextItem(host, main, tab(main).getListView(), "Ann Lee", R.id.action_edit);
		AddEditContactActivity edit = host.runUntilScreen(5000, AddEditContactActivity.class);
		((EditText) edit.findViewById(R.id.et_name)).setText("Ann Reyes");
		host.step();
		shadowOf(edit).clickMenuItem(R.id.action_save_contact);
		assertTrue(host.runUntil(10000, () -> "Ann Reyes".equals(server.rosterOf("639170000401").get("639170000402"))));
		// favourite, and the favourites list
		contextItem(host, main, tab(main).getListView(), "Ann Reyes", R.id.action_add_remove_favorites);
		assertTrue(host.runUntil(10000, () -> "*Ann Reyes".equals(server.rosterOf("639170000401").get("639170000402")) && settled(main)));
		assertTrue(Contact.getContact(main, "639170000402").favorite);
		ListView favourites = find(tab(main).getListView(), NoScrollListView.class);
		assertTrue(host.runUntil(5000, () -> favourites.getAdapter().getCount() == 1));
		contextItem(host, main, tab(main).getListView(), "Ann Reyes", R.id.action_add_remove_favorites);
		assertTrue(host.runUntil(10000, () -> "Ann Reyes".equals(server.rosterOf("639170000401").get("639170000402"))));
		// block and unblock
		contextItem(host, main, tab(main).getListView(), "Bob Cruz", R.id.action_block_unblock);
		assertTrue(host.runUntil(10000, () -> server.blockedBy("639170000401").contains("639181234567") && settled(main)));
		assertTrue(Contact.getContact(main, "639181234567").blocked);
		// the menu offers unblock once the list shows the row blocked
		assertTrue(host.runUntil(5000, () -> blockedInList(tab(main).getListView(), "Bob Cruz")));
		contextItem(host, main, tab(main).getListView(), "Bob Cruz", R.id.action_block_unblock);
		assertTrue(host.runUntil(10000, () -> server.blockedBy("639170000401").isEmpty()));
		// details from a row
		ListView list = tab(main).getListView();
		View row = row(list, "Cara Diaz");
		list.performItemClick(row, list.getPositionForView(row), 0);
		ContactDetailsActivity details = host.runUntilScreen(5000, ContactDetailsActivity.class);
		assertTrue(AppHost.texts(details.getWindow().getDecorView()).contains("Cara Diaz"));
		// favourite from its menu, and off again: the server and the stored flag keep each new value
		for (String shown : new String[] { "*Cara Diaz", "Cara Diaz" }) {
			shadowOf(details).clickMenuItem(R.id.action_set_as_favorite);
			assertTrue(host.runUntil(10000, () -> shown.equals(server.rosterOf("639170000401").get("639170000403")) && settled(main)));
			assertEquals(shown.startsWith("*"), Contact.getContact(main, "639170000403").favorite);
		}
		details.finish();
		host.step();
		// delete
		shadowOf(main).clickMenuItem(R.id.action_delete_contact);
		DeleteContactsActivity delete = host.runUntilScreen(5000, DeleteContactsActivity.class);
		ListView deleteList = (ListView) delete.findViewById(android.R.id.list);
		View bob = row(deleteList, "Bob Cruz");
		deleteList.performItemClick(bob, deleteList.getPositionForView(bob), 0);
		host.step();
		delete.findViewById(R.id.delete).performClick();
		host.step();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(10000, () -> !server.rosterOf("639170000401").containsKey("639181234567")));
		assertEquals(2, contactCount());
	}

	@Test
	public void anUnknownNumbersDetailsOpenTheAddScreenWhichRejectsAnInvalidNumber() throws Exception {
		server.signInByNumber("639170000422");
		host = signedIn(server, "639170000421", new String[][] { { "09170000422", "Ann Lee" } });
		MainActivity main = onlineMain();
		importPhoneBook(host, main, 1);
		// a thread with Ann and a typed number that is no contact, then its recipients
		shadowOf(main).clickMenuItem(R.id.action_compose_message);
		ContactPickerActivity picker = host.runUntilScreen(5000, ContactPickerActivity.class);
		ComposeTest.pick(host, picker, "Ann");
		((EditText) picker.findViewById(R.id.et_search)).setText("09181234567");
		host.step();
		picker.findViewById(R.id.add).performClick();
		MessageThreadActivity thread = host.runUntilScreen(5000, MessageThreadActivity.class);
		shadowOf(thread).clickMenuItem(R.id.action_recipient_details);
		ViewRecipientsActivity recipients = host.runUntilScreen(5000, ViewRecipientsActivity.class);
		ListView list = (ListView) recipients.findViewById(android.R.id.list);
		assertTrue(host.runUntil(5000, () -> row(list, "+639 181 234567") != null));
		// the unknown number's details are the add screen with its number
		View unknown = row(list, "+639 181 234567");
		list.performItemClick(unknown, list.getPositionForView(unknown), 0);
		AddEditContactActivity add = host.runUntilScreen(5000, AddEditContactActivity.class);
		assertTrue(AppHost.texts(add.getWindow().getDecorView()).contains("[Name] | 63 | 9181234567"));
		// a number too short is refused
		((EditText) add.findViewById(R.id.et_name)).setText("Cara Diaz");
		((EditText) add.findViewById(R.id.et_number)).setText("91812");
		host.step();
		shadowOf(add).clickMenuItem(R.id.action_save_contact);
		host.step();
		assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(add.getString(R.string.err_invalid_number)));
		assertEquals(add, host.current());
		assertEquals(1, contactCount());
	}

	/** The app has had the server's answer to each change that it sent (its packet queues are empty). */
	static boolean settled(Context context) {
		PacketQueueManager queue = PacketQueueManager.getInstance(context);
		try (Cursor adds = queue.queryAddDeletePackets(); Cursor blocks = queue.queryBlockedPackets();
				Cursor unblocks = queue.queryUnblockedPackets()) {
			return adds.getCount() + blocks.getCount() + unblocks.getCount() == 0;
		}
	}

	/** The contacts tab's fragment. */
	static ContactsFragment tab(MainActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof ContactsFragment) {
				return (ContactsFragment) fragment;
			}
		}
		return null;
	}

	/** The view of a type in a view tree. */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The row of a list that shows the given text. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// a header (the favourites list) is not a row
			if (list.getPositionForView(list.getChildAt(i)) >= list.getHeaderViewsCount()
					&& AppHost.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	static boolean blockedInList(ListView list, String name) {
		View row = row(list, name);
		Cursor contact = row == null ? null : (Cursor) list.getItemAtPosition(list.getPositionForView(row));
		return contact != null && contact.getInt(contact.getColumnIndex("is_blocked")) == 1;
	}

	/** A long press on a contact's row in the tab's list and the choice of an item of its context menu. */
	static void contextItem(AppHost host, MainActivity main, ListView list, String name, int itemId) throws Exception {
		assertTrue(host.runUntil(5000, () -> row(list, name) != null));
		View row = row(list, name);
		int position = list.getPositionForView(row);
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, list.getItemIdAtPosition(position));
		main.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		host.step();
	}

	/** A signed-in start: the account on the server, its session stored, the phone book filled, the launcher opened. */
	static AppHost signedIn(ReplacementServer server, String msisdn, String[][] phoneBook) {
		storeSession(msisdn);
		PhoneBook.rows = phoneBook;
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		AppHost host = new AppHost(System.out);
		host.launch();
		return host;
	}

	/** The contacts tab, then its menu's import, answered yes; returns when the phone book is in the app's list. */
	static void importPhoneBook(AppHost host, MainActivity main, int count) throws Exception {
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		host.step();
		shadowOf(main).clickMenuItem(R.id.action_import_contacts);
		host.step();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(host.runUntil(10000, () -> contactCount() == count));
	}

	static int contactCount() {
		try (Cursor cursor = Contact.getAllContacts(RuntimeEnvironment.getApplication())) {
			return cursor.getCount();
		}
	}
}
