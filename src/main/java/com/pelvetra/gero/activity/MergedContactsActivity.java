/*
 * Shows the signed-in user's contacts from the local user database as a searchable list, split
 * into letter sections. Which query runs depends on a show option that is saved in the activity's
 * preferences. Each keystroke in the search box reloads the list. Row taps, context-menu actions
 * and the options menu open other activities or send action intents to XMPPService. A broadcast
 * receiver refreshes the list when a thread updates and enables or disables the add-buddy menu
 * item when the connection goes online or offline.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetra.gero.ContactsListAdapter;
import com.pelvetra.gero.R;
import com.pelvetra.gero.UserDbAdapter;
import com.pelvetra.gero.XMPPService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MergedContactsActivity extends Activity {
	/**
	 * Show-option values. The dialog's chosen index is stored straight into selectedShowOption, so
	 * these values must match the order of show_options_array.
	 */
	private static final int SELECT_PELVETRA_BUDDIES = 0;
	private static final int SELECT_PH_CONTACTS = 1;
	private static final int SELECT_FAVORITES = 2;
	private static final int SELECT_ALL = 3;

	/**
	 * Item ids for the row context menu, handled in onContextItemSelected.
	 */
	private static final int VIEW_THREAD = 1;
	private static final int ADD_FAVORITES = 2;
	private static final int RENAME_BUDDY = 3;
	private static final int BLOCK_BUDDY = 4;
	private static final int DELETE_BUDDY = 5;
	private static final int REMOVE_FAVORITES = 6;

	private boolean online = false;

	private MenuItem addBuddyMenu;
	private MenuItem showOptionsMenu;

	private TextView emptyText;
	private UserDbAdapter mDbHelper;

	private String userid;

	private ListView contactsList;

	private EditText search;

	private int selectedShowOption;

	private SharedPreferences prefs;

	private final Handler mHandler = new Handler();

	/**
	 * Preferences key under which the chosen show option is kept between launches.
	 */
	private final String SELECTED_SHOW_OPTION = "selected show option";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merged_contacts);

		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("com.pelvetra.gero.UPDATE_THREAD");
		intentToReceiveFilter.addAction("com.pelvetra.gero.ONLINE");
		intentToReceiveFilter.addAction("com.pelvetra.gero.OFFLINE");
		// Broadcasts are delivered through mHandler, which is created along with the activity, so
		// onReceive runs on that thread and can touch views.
		registerReceiver(statusReceiver, intentToReceiveFilter, null, mHandler);

		mDbHelper = UserDbAdapter.getInstance(this);

		prefs = getPreferences(Context.MODE_PRIVATE);
		// With no saved choice, the screen starts by showing all contacts.
		selectedShowOption = prefs.getInt(SELECTED_SHOW_OPTION, SELECT_ALL);

		// The launching intent must carry a "userid" extra; every query and every launched
		// activity is scoped by it.
		userid = this.getIntent().getExtras().getString("userid");

		findViewById(R.id.logo).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The receiver is unregistered here before finishing, so onDestroy's second
				// unregister throws IllegalArgumentException, which it catches.
				unregisterReceiver(statusReceiver);
				finish();
			}
		});

		search = (EditText) findViewById(R.id.search);

		search.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-queries the database on every change, so the list always matches the full
				// current search text.
				retrieveRoster(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		contactsList = (ListView) findViewById(R.id.contacts_list);

		contactsList.setEmptyView(findViewById(R.id.empty));
		registerForContextMenu(contactsList);

		contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TextView subtitleView = (TextView) v.findViewById(R.id.subtitle);
				try {
					// The buddy id is read from the row's subtitle text. Rows without a subtitle
					// view throw here, and the tap is ignored.
					String buddyid = subtitleView.getText().toString();
					compose(buddyid);
				} catch (Exception e) {
				}
			}
		});

		emptyText = (TextView) findViewById(R.id.empty);

		// Sets the empty-list message to match the restored show option.
		selectEmptyContactsText();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// setText fires the TextWatcher, so each resume reloads the roster with an empty
		// constraint. This is also how the list is first filled.
		search.setText("");
	}

	@Override
	protected void onDestroy() {
		try {
			// The receiver may already have been unregistered by the logo or back key, so the
			// exception is expected and ignored.
			unregisterReceiver(statusReceiver);
		} catch (IllegalArgumentException e) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			search.requestFocus();
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(search, InputMethodManager.SHOW_IMPLICIT);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// Calling finish and then super.onKeyDown for back is harmless. A repeated
				// unregister throws and is swallowed.
				unregisterReceiver(statusReceiver);
				finish();
			} catch (Exception e) {

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contacts_list, menu);

		// Items are taken by position, so this relies on add-buddy being first and show-options
		// second in the menu resource. addBuddyMenu stays null until the menu is created.
		addBuddyMenu = menu.getItem(0).setEnabled(XMPPService.isOnline());
		showOptionsMenu = menu.getItem(1).setEnabled(true);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		boolean result = true;

		switch (item.getItemId()) {
		case R.id.add_buddy:
			addBuddy();
			break;
		case R.id.show_options:
			showOptions();
			break;
		default:
			result = super.onMenuItemSelected(featureId, item);
		}

		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		TextView titleView = (TextView) info.targetView.findViewById(R.id.title);
		TextView subtitleView = (TextView) info.targetView.findViewById(R.id.subtitle);
		@SuppressWarnings("unchecked")
		Map<String, Object> buddy = (Map<String, Object>) info.targetView.getTag();

		// A menu is built only for rows that have a subtitle view. The header uses the title when
		// it is non-empty, and otherwise the buddy id.
		if (subtitleView != null) {
			if (titleView != null && titleView.getText().toString().length() > 0) {
				menu.setHeaderTitle(titleView.getText().toString());
			} else {
				menu.setHeaderTitle(subtitleView.getText().toString());
			}

			menu.add(0, VIEW_THREAD, 0, R.string.view_thread);

			// Offers whichever of add and remove applies. If the favorites lookup fails, neither
			// item is added.
			try {
				if (mDbHelper.isFavorite(userid, subtitleView.getText().toString()))
					menu.add(1, REMOVE_FAVORITES, 0, R.string.remove_favorites);
				else
					menu.add(1, ADD_FAVORITES, 0, R.string.add_favorites);
			} catch (Exception e) {

			}

			// The row's tag map holds "isBuddy". Rename, block and delete are offered only while
			// XMPPService reports online and the row is a buddy.
			if (XMPPService.isOnline() && (Boolean) buddy.get("isBuddy")) {
				menu.add(2, RENAME_BUDDY, 0, R.string.rename_buddy);
				menu.add(3, BLOCK_BUDDY, 0, R.string.block_buddy);
				menu.add(4, DELETE_BUDDY, 0, R.string.delete_buddy);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		TextView titleView = (TextView) info.targetView.findViewById(R.id.title);
		TextView subtitleView = (TextView) info.targetView.findViewById(R.id.subtitle);

		// onCreateContextMenu only adds items for rows with a subtitle view, so subtitleView is
		// non-null here.
		String buddyid = subtitleView.getText().toString();

		switch (item.getItemId()) {
		case VIEW_THREAD:
			compose(buddyid);
			break;
		case RENAME_BUDDY:
			if (titleView != null)
				rename(buddyid, titleView.getText().toString());
			else
				rename(buddyid, null);
			break;
		case ADD_FAVORITES:
			// The subtitle text is passed as screenName, so both arguments carry the buddy id.
			addFavorites(buddyid, subtitleView.getText().toString());
			break;
		case REMOVE_FAVORITES:
			removeFavorites(buddyid);
			break;
		case BLOCK_BUDDY:
			// The confirmation toast names the buddy by screen name, falling back to the id when
			// the title is empty or missing.
			block(buddyid, titleView != null && titleView.getText().length() > 0 ? titleView.getText().toString() : buddyid);
			break;
		case DELETE_BUDDY:
			delete(buddyid);
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Runs the query for the current show option, filtered by constraint, and rebuilds the
	 * adapter. For a show option outside the four values, no cursor is made and the old list stays
	 * on screen.
	 */
	public void retrieveRoster(String constraint) {
		try {
			Cursor mCursor = null;
			if (selectedShowOption == SELECT_ALL) {
				Log.d("SHOW", "All");
				mCursor = mDbHelper.getBuddies(userid, constraint);
			} else if (selectedShowOption == SELECT_PELVETRA_BUDDIES) {
				Log.d("SHOW", "Pelvetra Buddies");
				mCursor = mDbHelper.getCTMBuddies(userid, constraint);
			} else if (selectedShowOption == SELECT_PH_CONTACTS) {
				Log.d("SHOW", "Phone Contacts");
				mCursor = mDbHelper.getPhilContacts(userid, constraint);
			} else if (selectedShowOption == SELECT_FAVORITES) {
				Log.d("SHOW", "My Favorites");
				mCursor = mDbHelper.getFavorites(userid, constraint);
			}

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			String buddyid, screenname;
			String section = "";
			Map<String, Object> item;
			boolean isBuddy;

			if (mCursor != null) {
				try {
				// Reads from the cursor's current position onward without calling moveToFirst.
				while (!mCursor.isAfterLast()) {

					buddyid = mCursor.getString(mCursor.getColumnIndex("buddy_id"));
					screenname = mCursor.getString(mCursor.getColumnIndex("screen_name"));

					if (mCursor.getInt(mCursor.getColumnIndex("buddy")) == 0)
						isBuddy = false;
					else
						isBuddy = true;

					// A null or empty screen name is shown as the buddy id, and that id also
					// decides the row's section.
					if (screenname == null || screenname.equals("")) {
						screenname = buddyid;
					}

					// A header is inserted whenever a row's first character differs from the
					// previous row's, ignoring case. Grouping therefore depends on the query's
					// sort order. Example: "9lives", "alex", "Amy", "bob" give headers "0-9", "A",
					// "B".
					String nameSection = screenname.substring(0, 1);

					// Digits are grouped under one "0-9" section header
					try {
						// Succeeds only for a single digit. Letters and symbols throw and take the
						// catch branch as their own section.
						Integer.parseInt(nameSection);

						if (!section.equalsIgnoreCase("0-9")) {
							item = new HashMap<String, Object>();
							item.put("section", "0-9");
							list.add(item);
							section = "0-9";
						}
					} catch (Exception e) {
						if (!nameSection.equalsIgnoreCase(section)) {
							item = new HashMap<String, Object>();
							item.put("section", nameSection.toUpperCase());
							list.add(item);
							// The stored section keeps the original case, but both comparisons
							// ignore case, so "a" and "A" share one header.
							section = nameSection;
						}
					}

					item = new HashMap<String, Object>();
					item.put("screenname", screenname);
					item.put("buddyid", buddyid);
					item.put("isBuddy", isBuddy);
					list.add(item);

					mCursor.moveToNext();
				}
				} finally {
				// The cursor is closed whether or not the loop completes.
				mCursor.close();
				}

				// A new adapter is set on each reload. Section entries have only a "section" key,
				// while contact entries carry "screenname", "buddyid" and "isBuddy".
				contactsList = (ListView) findViewById(R.id.contacts_list);
				contactsList.setFastScrollEnabled(true);
				contactsList.setAdapter(new ContactsListAdapter(this, list, R.layout.contacts_item, null, null));
			}
		} catch (Exception e) {
			// Any failure is logged, and the previous list is left in place.
			e.printStackTrace(System.out);
			Log.e("ERROR", e.getLocalizedMessage());
		}
	}

	public void addBuddy() {
		Intent intent = new Intent(this, AddBuddyActivity.class);
		intent.putExtra("userid", userid);
		startActivity(intent);
	}

	private void showOptions() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.show_options);
		// Opens with the current option already checked. showOptionsListener applies the new
		// choice.
		builder.setSingleChoiceItems(R.array.show_options_array, selectedShowOption, showOptionsListener);
		builder.create().show();
	}

	public void compose(String buddyid) {
		Intent intent = new Intent(this, MessageThreadActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("buddyid", buddyid);
		startActivityForResult(intent, 0);
	}

	public void rename(String buddyid, String screenname) {
		Intent intent = new Intent(this, RenameBuddyActivity.class);
		intent.putExtra("screenname", screenname);
		intent.putExtra("buddyid", buddyid);
		startActivity(intent);
	}

	public void block(String buddyid, String screenName) {
		// The action is the text of a string resource, so XMPPService must match the same resource
		// text.
		Intent i = new Intent(this.getBaseContext(), XMPPService.class);
		// The buddy is identified by id, and the toast appears as soon as the intent is sent.
		i.putExtra("action", this.getString(R.string.block_buddy));
		i.putExtra("buddyid", buddyid);
		startService(i);

		Toast toast = Toast.makeText(getBaseContext(), screenName + " " + this.getString(R.string.block_ok), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void delete(String buddyid) {
		Intent i = new Intent(this.getBaseContext(), XMPPService.class);
		i.putExtra("action", this.getString(R.string.delete_buddy));
		i.putExtra("buddyid", buddyid);
		startService(i);
	}

	public void addFavorites(String buddyid, String screenName) {
		Intent i = new Intent(this.getBaseContext(), XMPPService.class);
		i.putExtra("action", this.getString(R.string.add_favorites));
		i.putExtra("buddyid", buddyid);
		startService(i);
	}

	public void removeFavorites(String buddyid) {
		Intent i = new Intent(this.getBaseContext(), XMPPService.class);
		i.putExtra("action", this.getString(R.string.remove_favorites));
		i.putExtra("buddyid", buddyid);
		startService(i);
	}

	public void checkStatus() {
		Intent i = new Intent(this.getBaseContext(), XMPPService.class);
		i.putExtra("action", "1");
		startService(i);
	}

	private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.pelvetra.gero.UPDATE_THREAD")) {
				// Reloads with a null constraint, not the search box's current text.
				retrieveRoster(null);

				try {
					Intent i = new Intent(getBaseContext(), XMPPService.class);
					// After the refresh, sends XMPPService the literal action "0".
					i.putExtra("action", "0");
					startService(i);
				} catch (Exception e) {
				}
			} else if (intent.getAction().equals("com.pelvetra.gero.OFFLINE")) {
				try {
					// addBuddyMenu is null until the options menu has been created. That case is
					// caught so the online flag is still updated.
					addBuddyMenu.setEnabled(false);
				} catch (Exception e) {
				}

				online = false;
			} else if (intent.getAction().equals("com.pelvetra.gero.ONLINE")) {
				try {
					addBuddyMenu.setEnabled(true);
				} catch (Exception e) {
				}

				online = true;
			}
		}
	};

	private final DialogInterface.OnClickListener showOptionsListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// which is the index in show_options_array. It is saved and used directly as the show
			// option.
			selectedShowOption = which;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(SELECTED_SHOW_OPTION, selectedShowOption);
			// commit writes the preference synchronously, so the next onCreate restores this
			// choice.
			editor.commit();

			// The empty text is updated before the reload, so an empty result shows the message
			// for the new option.
			selectEmptyContactsText();
			retrieveRoster(null);

			dialog.dismiss();
		}
	};

	public void selectEmptyContactsText() {
		// Values outside the four options leave the previous message unchanged.
		switch (selectedShowOption) {
		case SELECT_PELVETRA_BUDDIES:
			emptyText.setText(R.string.empty_pelvetra_buddies);
			break;
		case SELECT_PH_CONTACTS:
			emptyText.setText(R.string.empty_phone_contacts);
			break;
		case SELECT_FAVORITES:
			emptyText.setText(R.string.empty_favorites);
			break;
		case SELECT_ALL:
			emptyText.setText(R.string.empty_contacts);
			break;
		}
	}
}
