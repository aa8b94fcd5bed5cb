/*
 * Shows contacts in a sticky-header list, with favorites as a non-scrolling header list and a
 * separate search list swapped in while a query is active. Two CursorLoaders, id 0 for all
 * contacts and id 1 for favorites, feed contactsAdapter and favoritesAdapter, while search queries
 * go straight through Contact.searchContacts. Taps and context-menu actions are forwarded to the
 * hosting activity, which must implement ContactActionListener. A content observer on the contacts
 * URI and a broadcast receiver for import and photo events are registered in onActivityCreated and
 * released in onDestroy. onCreateView must run first, since onActivityCreated uses the views it
 * looks up.
 */
package com.pelvetra.gero.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.ContactCursorAdapter;
import com.pelvetra.gero.adapter.ContactsFragmentListener;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.NoScrollListView;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class ContactsFragment extends ListFragment implements LoaderCallbacks, ContactsFragmentListener {
	/**
	 * Set in onAttach by casting the activity; every click and context action is forwarded here.
	 */
	ContactActionListener host;
	StickyListHeadersListView contactsList;
	ListView searchList;
	NoScrollListView favoritesList;
	Tracker tracker;
	private ImageButton cancelButton; 
	private EmptyStateObserver contactObserver;

	private Button addOneButton;
	View emptyContactsView;
	private View emptySearchView;
	/**
	 * Created in onActivityCreated and null before it; all three report back to this fragment
	 * through contactListener.
	 */
	ContactCursorAdapter contactsAdapter, searchAdapter, favoritesAdapter;
	boolean contactsLoaded = false;
	
	RelativeLayout importBanner;
	TextView contactCountText;
	TextView percentageText;

	ProgressBar importProgress;

	/**
	 * Built when the fragment is constructed but only registered in onActivityCreated, after the
	 * views and adapters it writes to exist.
	 */
	private BroadcastReceiver importReceiver = new ImportReceiver(this);

    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {
           super.onActivityCreated(savedInstanceState);
           // The layout's list must be a StickyListHeadersListView, or this cast throws.
           contactsList = ((StickyListHeadersListView)this.getListView());
           contactsList.setAreHeadersSticky(true);
           contactsList.setOnItemClickListener(new MainListClickListener(this));
           // One shared context-menu listener serves all three lists; onContextItemSelected finds
           // out which list was pressed from the row's parent.
           contactsList.setOnCreateContextMenuListener(contextMenuListener);
           searchList.setOnItemClickListener(new SearchClickListener(this));
           searchList.setOnCreateContextMenuListener(contextMenuListener);
           favoritesList.setOnItemClickListener(new FavoritesClickListener(this));
           favoritesList.setOnCreateContextMenuListener(contextMenuListener);
           contactsList.setOnScrollListener(new ContactsScrollListener(this));
        
           contactsAdapter = new ContactCursorAdapter(getActivity(), false, false);
           searchAdapter = new ContactCursorAdapter(getActivity(), false, false);
           favoritesAdapter = new ContactCursorAdapter(getActivity(), true, false);
           
           contactsAdapter.contactListener = this;
           favoritesAdapter.contactListener = this;
           searchAdapter.contactListener = this;
           
           // Added before setAdapter because on older Android versions ListView rejects header
           // views added after an adapter is set.
           contactsList.addHeaderView(favoritesList);
           contactsList.setAdapter(contactsAdapter);
           favoritesList.setAdapter(favoritesAdapter);
           searchList.setAdapter(searchAdapter);
           
           // The ids 0 and 1 must match the cases in onCreateLoader and the branches in
           // onLoadFinished and onLoaderReset; using the activity's loader manager scopes the
           // loaders to the activity.
           getActivity().getSupportLoaderManager().initLoader(0, null, this); //contacts
           getActivity().getSupportLoaderManager().initLoader(1, null, this); //faves

           addOneButton.setOnClickListener(new CallbackClickListener(this));

           // Drops an observer left from an earlier call, so that running onActivityCreated again
           // does not leave two observers registered.
           if (contactObserver != null)
           	getActivity().getContentResolver().unregisterContentObserver(contactObserver);
           contactObserver = new EmptyStateObserver(this);
           // Passing true for notifyForDescendants makes changes under any sub-URI of the contacts
           // URI notify the observer as well.
           getActivity().getContentResolver().registerContentObserver(CTMContentProvider.contactsUri, true, contactObserver);
           
           
           //register broadcast receiver
           IntentFilter importFilter = new IntentFilter();
           // These four actions are the ones ImportReceiver checks for in onReceive.
           importFilter.addAction("com.pelvetra.gero.broadcast.toogleContactPhoto");
           importFilter.addAction("com.pelvetra.gero.broadcast.beginLocalImportContacts");
           importFilter.addAction("com.pelvetra.gero.broadcast.progressImportContacts");
           importFilter.addAction("com.pelvetra.gero.broadcast.endImportContacts");
           getActivity().registerReceiver(importReceiver, importFilter);
           
           tracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
    }
    
    

    @Override  
    public void onAttach(Activity activity) {
           super.onAttach(activity);
           // Throws ClassCastException if the activity does not implement ContactActionListener.
           host = (ContactActionListener) activity;
           if(host != null)
           	host.onFragmentAttached(ContactsFragment.this);
    }
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		// The visibility check means only the fragment the user can see handles the item;
		// returning false lets other fragments receiving the same callback try it.
		if (getUserVisibleHint()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			// The pressed row's parent is whichever of the contacts, favorites or search lists it
			// belongs to, so one handler serves all three.
			ListView listView = (ListView)info.targetView.getParent();
			Cursor cursor = (Cursor) listView.getItemAtPosition(info.position);
			if(cursor != null ) {
				String contactNumber = cursor.getString(cursor.getColumnIndex("number"));
				boolean isFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1;
				boolean isBlocked = cursor.getInt(cursor.getColumnIndex("is_blocked")) == 1;
				switch (item.getItemId()) {
				case R.id.action_edit:
					host.onViewProfile(contactNumber);
					return true;
				case R.id.action_delete:
					host.onSendMessage(contactNumber);
					return true;
				case R.id.action_add_remove_favorites:

					// The same label is sent whether the contact is being added to or removed from
					// favorites.
					String label = TrackingConstants.contactFavoriteSetLabel;
					if(tracker != null) {
						tracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel,TrackingConstants.contactFavoriteSetEvent,label, null).build());
					}				
					
					if (isFavorite) {
						host.onRemoveFavorite(contactNumber);
					} else {
						host.onAddFavorite(contactNumber);
					}
					
					return true;
				case R.id.action_block_unblock:
					if (isBlocked) {
						host.onUnblockContact(contactNumber);
					} else {
						host.onBlockContact(contactNumber);
					}
					
					return true;
				}
			}
			// The event is consumed even when the cursor is null or the item id matches no case.
			return true;
		}
		
		return false;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
        // Both loaders sort case-insensitively by name, with a null name treated as an empty
        // string so it sorts first: for null, "bob" and "Alice" the order is null, Alice, bob.
        // Loader 1 also keeps only rows with is_favorite equal to 1, and any other id gets null.
        switch (id) {
            case 0:
                    return new CursorLoader(getActivity(),
                                    CTMContentProvider.contactsUri, /*projection*/null,
                                    /*selection*/null, 
                                    /*selectionArgs*/null,
                                    "(CASE WHEN name IS NULL THEN '' ELSE name END) COLLATE NOCASE ASC");
            case 1:
                    return new CursorLoader(getActivity(),
                                    CTMContentProvider.contactsUri, /*projection*/null, 
                                    "is_favorite = ?", 
                                    new String[] { Integer.toString(1) }, 
                                    "(CASE WHEN name IS NULL THEN '' ELSE name END) COLLATE NOCASE ASC");
        }
        return null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first means the contact menu replaces whatever items the activity or other
		// fragments had already added.
		menu.clear();
		inflater.inflate(R.menu.contact, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contactView = inflater.inflate(R.layout.fragment_contact, container,false);
		searchList = (ListView) contactView.findViewById(R.id.lv_search);
		// Inflated with no parent from its own layout, because onActivityCreated attaches it as
		// the contacts list's header rather than as part of the fragment layout.
		favoritesList = (NoScrollListView) View.inflate(getActivity(), R.layout.favorites_listview, null).findViewById(R.id.lv_favorites);
		importBanner = (RelativeLayout) contactView.findViewById(R.id.import_contacts);
		contactCountText = (TextView) contactView.findViewById(R.id.tv_contact_count);
		percentageText = (TextView) contactView.findViewById(R.id.tv_percentage);
		importProgress = (ProgressBar) contactView.findViewById(R.id.progress_horizontal);
		cancelButton = (ImageButton) contactView.findViewById(R.id.btn_cancel);
		addOneButton = (Button)contactView.findViewById(R.id.btn_add_one);
		cancelButton.setOnClickListener(new CloseImportBannerListener(this));
		emptyContactsView = contactView.findViewById(R.id.contacts_empty);
		emptySearchView = contactView.findViewById(R.id.search_empty);
		
		return contactView;
	}

	@Override
	public void onDestroy() {
		// Releases both registrations made in onActivityCreated; it needs getActivity, which is
		// still set during onDestroy.
		getActivity().getContentResolver().unregisterContentObserver(contactObserver);
		getActivity().unregisterReceiver(importReceiver);
		super.onDestroy();
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The loader owns this cursor, so swapCursor is used and the previous cursor is left for
		// the loader to close.
		Cursor cursor = (Cursor) data;
		if (loader.getId() == 0) {
			contactsAdapter.swapCursor(cursor);
			// This assumes loader 0 always delivers a non-null cursor.
			if (cursor.getCount() > 0) {
				emptyContactsView.setVisibility(View.GONE);
			} else {
				emptyContactsView.setVisibility(View.VISIBLE);
			}
			contactsList.setFastScrollEnabled(true);
		} else if (loader.getId() == 1) {
			favoritesAdapter.swapCursor(cursor);
		}
		// Runs for either loader, so a non-empty favorites result also hides the empty-contacts
		// view.
		if(cursor != null && cursor.getCount()>0)
			emptyContactsView.setVisibility(View.GONE);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (loader.getId() == 0) {
			// Drops the adapter's reference before the loader closes the cursor.
			contactsAdapter.swapCursor((Cursor) null);
		} else if (loader.getId() == 1) {
			favoritesAdapter.swapCursor((Cursor) null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The query must be non-null; an empty query restores the full list and its empty state.
	 */
	public final void filterContacts(String query) {
		if (query.length() > 0) {
			contactsList.setVisibility(View.GONE);
			emptyContactsView.setVisibility(View.GONE);
			searchList.setVisibility(View.VISIBLE);
			Cursor searchCursor = Contact.searchContacts(getActivity(), query.toString());
			// Search cursors do not come from a loader, so the fragment owns them and closes each
			// one it replaces.
			Cursor oldSearchCursor = searchAdapter.swapCursor(searchCursor);
			if (oldSearchCursor != null)
				oldSearchCursor.close();
			searchList.setFastScrollEnabled(true);
			
			if(searchCursor.getCount() > 0){
				emptySearchView.setVisibility(View.GONE);
			} else {
				emptySearchView.setVisibility(View.VISIBLE);
			}
			
		} else {
			searchList.setVisibility(View.GONE);
			emptySearchView.setVisibility(View.GONE);
			
			contactsList.setVisibility(View.VISIBLE);
			// The empty state is rebuilt from the adapter's current count, because the search
			// branch hid the view.
			if(contactsAdapter.getCount() > 0){
				emptyContactsView.setVisibility(View.GONE);
			} else {
				emptyContactsView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reached through the adapters' contactListener set in onActivityCreated; the number is passed
	 * on to the host.
	 */
	@Override
	public void onContactUpdated(String newContactNum) {
		host.onDeleteThread(newContactNum);
	}

	/**
	 * Initialised at construction, so it exists before onActivityCreated attaches it to the three
	 * lists.
	 */
	private final android.view.View.OnCreateContextMenuListener contextMenuListener = new ContactContextMenuListener(this);
}
