/*
 * Lets the user mark contacts for deletion across three lists: all contacts with favourites as a
 * header, and search results. One HashSet of selected numbers is the source of truth. Each change
 * is pushed into all three ContactCursorAdapters, the button label shows the count, and
 * updateDeleteButton enables the button only while the set is non-empty. Loaders 0 and 1 fill the
 * contacts and favourites adapters from CTMContentProvider, while search, item clicks, the delete
 * button and select-all loading are handled by helper classes that are given this activity. The
 * selection survives recreation through saved state.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.ContactCursorAdapter;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.util.ClearableEditText;
import com.pelvetra.gero.util.NoScrollListView;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import java.util.HashSet;

/**
 * Screen where users select one or more contacts to delete.
 */
public class DeleteContactsActivity extends BaseActivity 
implements android.support.v4.app.LoaderManager.LoaderCallbacks {

    ListView contactsList;
    ContactCursorAdapter contactsAdapter;
    /* Variables related to query operation */
    ListView searchResultsList;
    private ClearableEditText searchField;
    private NoScrollListView favoritesList;
    private Button cancelButton;
    Button deleteButton;
    ContactCursorAdapter favoritesAdapter;
    ContactCursorAdapter searchAdapter;
    /**
     * Shared selection, serialised under "selected_contacts"; onCreate builds it from saved state
     * or as an empty set.
     */
    HashSet selectedContacts;
    /**
     * Null until filled elsewhere; selectAll checks it to choose between copying the ids and
     * starting SelectAllContactsTask.
     */
    HashSet allContactIds;
    View contactsEmptyView;
    View searchEmptyView;

    /**
     * Created at construction, registered at the end of onCreate for the contact photo broadcast
     * and unregistered in onDestroy; those two calls must stay paired.
     */
    private BroadcastReceiver refreshReceiver = new ContactPhotoToggleReceiver(this);
	AsyncTask<Void, Void, Void> loadTask = new DeleteContactsTask(this);


    @Override
    protected final boolean usesCtmService() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The analytics screen view is sent only when a default tracker exists.
        com.google.analytics.tracking.android.Tracker easyTracker =
            com.google.analytics.tracking.android.GoogleAnalytics.getInstance(this).getDefaultTracker();

	    if (easyTracker != null) {
		    easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createAppView()
			    .set("&cd", TrackingConstants.contactDeleteEvent)
			    .build());
	    }

        setContentView(R.layout.activity_delete_contacts);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle("Delete Contacts");

        // The cast requires the layout to supply a StickyListHeadersListView at android.R.id.list.
        contactsList = (StickyListHeadersListView) this
            .findViewById(android.R.id.list);
        contactsAdapter =
            new ContactCursorAdapter(this, false, true);

        searchAdapter =
            new ContactCursorAdapter(this, false, true);

        searchField = (ClearableEditText) findViewById(R.id.et_search);
        searchResultsList = (ListView) findViewById(R.id.lv_search);
        View header = View.inflate(this, R.layout.listview_header_layout_padding, null);
        TextView headerTextView = (TextView)header.findViewById(R.id.header);
        headerTextView.setText("SEARCH RESULTS");
        // The header is added before setAdapter, which older ListView versions require.
        searchResultsList.addHeaderView(header);

        View favoritesView = View.inflate(this, R.layout.favorites_listview, null);
        favoritesList = (NoScrollListView)favoritesView.findViewById(R.id.lv_favorites);
        favoritesAdapter = new ContactCursorAdapter(this, true, true);
        favoritesList.setAdapter(favoritesAdapter);

        // Making the favourites list a header of the main list puts the favourites above all
        // contacts in one scroll.
        contactsList.addHeaderView(favoritesList);
        contactsList.setAdapter(contactsAdapter);
        searchResultsList.setAdapter(searchAdapter);

        // Ids 0 and 1 match the cases in onCreateLoader and the id checks in onLoadFinished and
        // onLoaderReset.
        getSupportLoaderManager().initLoader(0, null, this);
        getSupportLoaderManager().initLoader(1, null, this);

        searchField.addTextChangedListener(new ContactSearchWatcher(this));

        cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new CloseActivityClickListener(this));

        deleteButton = (Button)findViewById(R.id.delete);
        deleteButton.setOnClickListener(new DeleteButtonClickListener(this));

	    // Restoring pushes each saved number into every adapter, then sets the label and state;
	    // for example, three saved numbers give "Delete (3)" and an enabled button.
	    if(savedInstanceState != null) {
		    selectedContacts = (HashSet)
			    savedInstanceState.getSerializable("selected_contacts");

		    for(String contact : (HashSet<String>)selectedContacts) {
			    contactsAdapter.addSelectedNumber(contact);
			    favoritesAdapter.addSelectedNumber(contact);
			    searchAdapter.addSelectedNumber(contact);
		    }
		    deleteButton.setText("Delete (" + selectedContacts.size() + ")");
		    updateDeleteButton();
	    } else {
		    selectedContacts = new HashSet();
	    }

	    // One listener serves all three lists; it already exists here because field initialisers
	    // run at construction, before onCreate.
	    contactsList.setOnItemClickListener(itemClickListener); 
	    favoritesList.setOnItemClickListener(itemClickListener); 
	    searchResultsList.setOnItemClickListener(itemClickListener); 

	    contactsEmptyView = findViewById(R.id.contacts_empty);
	    searchEmptyView = findViewById(R.id.search_empty);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvetra.gero.broadcast.toogleContactPhoto");
	    this.registerReceiver(refreshReceiver, filter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete_contacts, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones not handled here.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
            break;

            case R.id.action_select_all_contacts:
                selectAll();
            break;

            case R.id.action_deselet_all_contacts:
                // Clears the shared set and hands it to each adapter, which leaves "Delete (0)"
                // and a disabled button.
                selectedContacts.clear();
                deleteButton.setText("Delete (" + selectedContacts.size() + ")");
                contactsAdapter.setSelectedContacts(selectedContacts);
                searchAdapter.setSelectedContacts(selectedContacts);
                favoritesAdapter.setSelectedContacts(selectedContacts);
                updateDeleteButton();
            break;
        }

        return true;
    }


    @Override
    public void onDestroy() {
        this.unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Loader 0 retrieves all contacts, loader 1 only the favorites.
     */
    @Override
    public android.support.v4.content.Loader onCreateLoader(int id, Bundle b) {
        android.support.v4.content.CursorLoader loader;
        switch(id) {
            case 0:
                // Null names sort as '' so nameless contacts come first and the rest follow
                // case-insensitively: null, "bob", "Alice" become nameless, Alice, bob.
                loader = new android.support.v4.content.CursorLoader(this, CTMContentProvider.contactsUri, null,
                    null, null, "(CASE WHEN name IS NULL THEN '' ELSE name END) COLLATE NOCASE ASC");
            break;

            case 1:
                loader = new android.support.v4.content.CursorLoader(this, CTMContentProvider.contactsUri, null,
                    "is_favorite = ?", new String[] { Integer.toString(1) },
                    "(CASE WHEN name IS NULL THEN '' ELSE name END) COLLATE NOCASE ASC");
            break;

            default:
                // An unknown id yields a null loader.
                loader = null;
        }

        return loader;
    }

    /**
     * Hands the loaded cursor to its adapter and shows the empty view 
     * when there are no contacts.
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader l, Object data) {
 	    Cursor cursor = (Cursor)data;

        if(l.getId() == 0) {
 	        contactsAdapter.swapCursor(cursor);
 	        // Fast scroll is switched on once the full contact list has data.
 	        contactsList.setFastScrollEnabled(true);

		    // Only the full contacts list drives the empty view; an empty favourites result
		    // changes nothing here.
		    if(cursor.getCount() > 0) {
			    contactsEmptyView.setVisibility(View.GONE);
		    } else {
			    contactsEmptyView.setVisibility(View.VISIBLE);
		    }
        } else if(l.getId() == 1) {
            favoritesAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader l) {
        if(l.getId() == 0) {
            // Swapping in null drops the adapter's hold on the cursor the loader is releasing.
            contactsAdapter.swapCursor((Cursor) null);
        } else if(l.getId() == 1) {
            favoritesAdapter.swapCursor((Cursor) null);
        }
    }
	

    /**
     * Selects all contacts for deletion, loading their ids first 
     * when they are not known yet.
     */
    final void selectAll() {
        // Clearing first makes the result exactly the known id set rather than a union with the
        // old selection.
        selectedContacts.clear();
        // When the ids are not known yet, SelectAllContactsTask is started with this activity, and
        // this branch updates neither the label nor the adapters.
        if(allContactIds != null) {
		    selectedContacts.addAll(allContactIds);
		    deleteButton.setText("Delete (" + selectedContacts.size() + ")");
		    contactsAdapter.setSelectedContacts(selectedContacts);
		    searchAdapter.setSelectedContacts(selectedContacts);
		    favoritesAdapter.setSelectedContacts(selectedContacts);

		    updateDeleteButton();
        } else {
		    (new SelectAllContactsTask(this))
		    	.execute(true);
        }
    }

    /**
     * Enables the delete button only while contacts are selected.
     */
    final void updateDeleteButton() {
        if(selectedContacts.size() > 0)
            deleteButton.setEnabled(true);
        else
            deleteButton.setEnabled(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore in onCreate, which reads the same key.
        outState.putSerializable("selected_contacts", selectedContacts);
        super.onSaveInstanceState(outState);
    }

    private AdapterView.OnItemClickListener itemClickListener =
        new ContactItemClickListener(this); 

}
