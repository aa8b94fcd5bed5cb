/*
 * Shows a sectioned, fast-scrolling list of one user's buddies and lets the user act on each row.
 * The rows come from UserDbAdapter as favorites, phone-book entries or other buddies, chosen by
 * the "type" extra. retrieveRoster rebuilds the list in onCreate, in onResume and on each
 * UPDATE_THREAD broadcast. The receiver also tracks ONLINE and OFFLINE into the online flag and
 * the add-buddy menu item, and that flag gates the rename, block and delete entries. Row actions
 * either open another activity or send an "action" extra with the buddy id to XMPPService.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

/**
 * Activity that lists the user's contacts, phone book entries or favorites,
 * depending on the "type" extra.
 */
public class ContactsListActivity extends Activity{
	
	private ListView l;
	
	private String userid;
	private UserDbAdapter mDbHelper;
	
	private String type;
	private MenuItem addBuddyMenu;
	private static final int VIEW_THREAD = 1;
	private static final int ADD_FAVORITES = 2;
	private static final int RENAME_BUDDY = 3;
	private static final int BLOCK_BUDDY = 4;
	private static final int DELETE_BUDDY = 5;
	private static final int REMOVE_FAVORITES = 6;
	
	
	/**
	 * Set in onPause and cleared in onResume; while it is true, UPDATE_THREAD still refreshes the
	 * list but does not start the service with action "0".
	 */
	private boolean pause = false;
	@Override
	public void onPause() {
		pause = true;
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// Rebuilds the list from the database each time the activity comes back to the foreground,
		// not only at creation.
		retrieveRoster(null);
		pause = false;
		checkStatus();
		super.onResume();
	}
	
	private final Handler mHandler = new Handler();
	
	/**
	 * Changed only by ONLINE and OFFLINE broadcasts; until one arrives, the context menu offers no
	 * rename, block or delete.
	 */
	private boolean online = false;
    @Override
    protected void onDestroy() {
        try {
            // The back key or a RESULT_OK from compose may already have unregistered the receiver,
            // and unregistering it twice throws IllegalArgumentException, so the error is
            // swallowed.
            unregisterReceiver(rb);
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.contacts_list);
        
        IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction("com.pelvetra.gero.UPDATE_THREAD");
		intentToReceiveFilter.addAction("com.pelvetra.gero.ONLINE");
		intentToReceiveFilter.addAction("com.pelvetra.gero.OFFLINE");
		// The receiver is dispatched on mHandler, created on the main thread, so onReceive can
		// touch views and fields directly. It is unregistered on the back key, when a thread
		// opened by compose returns RESULT_OK, or at destroy.
		registerReceiver(rb, intentToReceiveFilter, null, mHandler);

        mDbHelper = UserDbAdapter.getInstance(getApplicationContext());
        
        Bundle extras = getIntent().getExtras();
        // Both extras are required: with no extras getExtras returns null and this line throws,
        // and a null type makes retrieveRoster fail silently.
        userid = extras.getString("userid");
        type = extras.getString("type");
        
        l = (ListView) findViewById(R.id.contacts_list);
        
        l.setEmptyView(findViewById(R.id.empty));
        
        registerForContextMenu(l);
        
		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// The row's subtitle text is taken as the buddy id, as in the context-menu
				// handlers; a row without that view throws, and the catch ignores the tap.
				TextView t = (TextView) v.findViewById(R.id.subtitle);
				try {
					String buddyid = t.getText().toString();
					compose(buddyid);
				} catch (Exception e) {}
			}
		    
		});
        
        retrieveRoster(null);
        checkStatus();
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    android.view.MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.contacts_list, menu);
	    
	    // The first menu item starts disabled until an ONLINE broadcast enables it; the receiver's
	    // try blocks cover broadcasts that arrive before this field is set.
	    addBuddyMenu = menu.getItem(0).setEnabled(false);
	    
	    checkStatus();
	    return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch(item.getItemId()) {
		case R.id.add_buddy:
		    	
			addBuddy();
		    
		    return true;
		default:
			return super.onMenuItemSelected(featureId, item);
		}		
	}

	public void addBuddy() {
		Intent i = new Intent(this, AddBuddyActivity.class);
		i.putExtra("userid", userid);
		startActivity(i);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		TextView t = (TextView) info.targetView.findViewById(R.id.title);
		TextView s = (TextView) info.targetView.findViewById(R.id.subtitle);
		System.out.println("ADSFADSFADSASD");
		// Only rows with a subtitle view get entries, so other rows show an empty menu; the header
		// prefers the title text and falls back to the subtitle.
		if (s != null) {
			if (t != null) {
				menu.setHeaderTitle(t.getText().toString());
			} else {
				menu.setHeaderTitle(s.getText().toString());
			}
		
			menu.add(0, VIEW_THREAD, 0, R.string.view_thread);
			
			try {
				
			    // If the database lookup throws, neither favorites entry is added.
			    if (mDbHelper.isFavorite(userid, s.getText().toString())) {
			    	menu.add(1, REMOVE_FAVORITES, 0, R.string.remove_favorites);
			    } else {
			    	menu.add(1, ADD_FAVORITES, 0, R.string.add_favorites);
			    }
			    
			} catch (Exception e) { }
			
			// Rename, block and delete are offered only while online and only for the contacts
			// list type.
			if (online && type.equals(getString(R.string.contacts))) {
				menu.add(2, RENAME_BUDDY, 0, R.string.rename_buddy);
				menu.add(3, BLOCK_BUDDY, 0, R.string.block_buddy);
				menu.add(4, DELETE_BUDDY, 0, R.string.delete_buddy);
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		TextView t = (TextView) info.targetView.findViewById(R.id.title);
		TextView s = (TextView) info.targetView.findViewById(R.id.subtitle);
		
		// Every entry handled below comes from a row that has a subtitle, so s is non-null here.
		String buddyid = s.getText().toString();
		
		switch(item.getItemId()) {
		case VIEW_THREAD:
				compose(buddyid);
			break;
		case ADD_FAVORITES:
			addFavorites(buddyid, s.getText().toString());
			break;
		case REMOVE_FAVORITES:
			removeFavorites(buddyid);
			break;
		case RENAME_BUDDY:
			if (t != null) {
				rename(buddyid, t.getText().toString());
			} else {
				rename(buddyid, null);
			}
			break;
		case BLOCK_BUDDY:
			// The toast names the buddy by title when there is one, otherwise by id.
			block(buddyid, t != null ? t.getText().toString() : buddyid);
			break;
		case DELETE_BUDDY:
			delete(buddyid);
			break;
		}
		
		return super.onContextItemSelected(item);
	}
	
	/**
	 * The constraint is passed through to the database query; every call in this class passes
	 * null.
	 */
	public void retrieveRoster(String constraint) {
		Cursor mCursor = null;
		try {
			if (type.equals(getString(R.string.favorites))) {
				mCursor = mDbHelper.getFavorites(userid, constraint);
			} else if (type.equals(getString(R.string.phonebook))) {
				mCursor = mDbHelper.getPhoneContacts(userid, constraint) ;
			} else {
				mCursor = mDbHelper.getCTMBuddies(userid, constraint);
			}
			
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			String section = "";
			// The loop reads from the cursor's current position without calling moveToFirst, so it
			// needs a cursor already on its first row.
			while (mCursor.isAfterLast() == false) {
				String buddyid = mCursor.getString(mCursor.getColumnIndex("buddy_id"));
				String screenname = mCursor.getString(mCursor.getColumnIndex("screen_name"));
				// If both the screen name and the id are null or empty, substring throws, the
				// catch below discards the partial list, and the old adapter stays.
				if (screenname == null || screenname.equals("")) screenname = buddyid;
				String nameSection = screenname.substring(0, 1);
				
				// Add a section header when the first character changes; all digits share "0-9"
				try {
					// Example: names 3com, 7up, Ann, alex and Bob give the headers "0-9", "A" and
					// "B", because 7 stays in "0-9" and alex matches "A" ignoring case; headers
					// only group rows when the cursor is ordered by name.
					Integer.parseInt(nameSection);
					if (!section.equalsIgnoreCase("0-9")) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("section", "0-9");
						list.add(item);
						section = "0-9";
					}
				} catch(Exception e) {
					if (!nameSection.equalsIgnoreCase(section)) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("section", nameSection.toUpperCase());
						list.add(item);
						section = nameSection;
					}
				}

				Map<String, Object> item = new HashMap<String, Object>();
				item.put("screenname", screenname);
				item.put("buddyid", buddyid);
				list.add(item);
				mCursor.moveToNext();
			}
			
			// The cursor is closed here on success; the catch closes it if reading failed earlier.
			mCursor.close();
			
			l = (ListView) findViewById(R.id.contacts_list);
			
			l.setFastScrollEnabled(true);
			
			// Each list entry is either a header map holding "section" or a row map holding
			// "screenname" and "buddyid"; a fresh adapter replaces the old one on every call.
			l.setAdapter(new ContactsListAdapter(this, list, R.layout.contacts_item, null, null));
		} catch (Exception e) {
			if (mCursor != null && !mCursor.isClosed()) mCursor.close();
		}
	}
    
    private final BroadcastReceiver rb = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.pelvetra.gero.UPDATE_THREAD")) {
				retrieveRoster(null);
				try {
					// The list refresh above runs even while paused; only the service request
					// waits for visibility.
					if (!pause) {
						Intent i = new Intent(getBaseContext(), XMPPService.class);
						i.putExtra("action", "0");
						startService(i);
					}
				} catch(Exception e) {}
			} else if (intent.getAction().equals("com.pelvetra.gero.OFFLINE")) {
				try {
					addBuddyMenu.setEnabled(false);
				} catch (Exception e) {
					
				}
				
				online = false;
			} else if (intent.getAction().equals("com.pelvetra.gero.ONLINE")){
				try {
					addBuddyMenu.setEnabled(true);
				} catch (Exception e) {
					
				}
				
				online = true;
			}
		}
    	
    };
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
            	// The receiver is unregistered before finishing, and the super call below still
            	// runs.
            	unregisterReceiver(rb);
                finish();
            } catch (Exception e) {
            	
            }
        }
		return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Request code 0 comes only from compose, so a RESULT_OK from the message thread closes
    	// this list as well.
    	if (requestCode==0  && resultCode == RESULT_OK){
    		try {
    			unregisterReceiver(rb);
    		} catch (Exception e) {}
    		
    		finish();
    	}
    }
    
    public void compose(String buddyid) {
    	Intent i = new Intent(this, MessageThreadActivity.class);
		i.putExtra("userid", userid);
		i.putExtra("buddyid", buddyid);
		startActivityForResult(i, 0);
    }
    
    public void rename(String buddyid, String screenname) {
    	Intent i = new Intent(this, RenameBuddyActivity.class);
    	i.putExtra("screenname", screenname);
    	i.putExtra("buddyid", buddyid);
    	startActivity(i);
    }

	public void block(String buddyid, String screenName) {
		// The toast is shown as soon as the request is sent, without waiting for any reply from
		// the service.
		Intent i = new Intent(getBaseContext(), XMPPService.class);
		i.putExtra("action", getString(R.string.block_buddy));
		i.putExtra("buddyid", buddyid);
		startService(i);
		
		Toast t = Toast.makeText(getBaseContext(), screenName + " " + getString(R.string.block_ok), Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}
	
	public void delete(String buddyid) {
		Intent i = new Intent(getBaseContext(), XMPPService.class);
		i.putExtra("action", getString(R.string.delete_buddy));
		i.putExtra("buddyid", buddyid);
		startService(i);
	}
	
	public void addFavorites(String buddyid, String screenName) {
		Intent i = new Intent(getBaseContext(), XMPPService.class);
		i.putExtra("action", getString(R.string.add_favorites));
		i.putExtra("buddyid", buddyid);
		startService(i);
	}
	
	public void removeFavorites(String buddyid) {
		Intent i = new Intent(getBaseContext(), XMPPService.class);
		i.putExtra("action", getString(R.string.remove_favorites));
		i.putExtra("buddyid", buddyid);
		startService(i);
	}
	
	/**
	 * Called from onCreate, onResume and onCreateOptionsMenu; it sends action "1" to XMPPService.
	 */
	public void checkStatus() {
		Intent i = new Intent(getBaseContext(), XMPPService.class);
		i.putExtra("action", "1");
		startService(i);
	}
}
