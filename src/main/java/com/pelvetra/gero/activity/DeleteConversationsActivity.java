/*
 * Lets the user choose conversation threads to delete. ConversationAdapter reports taps through
 * ThreadSelectionListener to selectThread and deselectThread, which update the selectedThreads
 * set, the adapter's highlighted ids and the "Delete (n)" button. The menu's select-all and
 * deselect-all do the same for the whole list, and deleteSelectedThreads passes the set to the CTM
 * service. Threads come from a single loader over threadsUri. A swipe refresh layout, a retry
 * button on an error view and a receiver for photo and archive broadcasts are wired to helper
 * classes that are given this activity.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.ConversationAdapter;
import com.pelvetra.gero.adapter.ThreadSelectionListener;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.model.CTMContentProvider;

import java.util.HashSet;

/**
 * Message list where users can choose to delete either single or 
 * multiple conversations.
 **/
public class DeleteConversationsActivity extends BaseActivity 
implements android.support.v4.app.LoaderManager.LoaderCallbacks, ThreadSelectionListener {

    /* Variables related to the message list */
    ListView threadsList;
    ConversationAdapter threadsAdapter;
    private Button cancelButton;
    private Button deleteButton;
    /**
     * Shared selection, saved under "selected_conversations" and restored in onCreate.
     */
    HashSet selectedThreads;
    /**
     * Null until filled elsewhere; selectAll branches on it.
     */
    HashSet allThreadIds;
    SwipeRefreshLayout refreshLayout;
    boolean loadingInProgress = false;
    boolean archiveInProgress = false;
    Button retryButton = null;
    boolean emptyStateShown = false;
    View errorView = null;
	private BroadcastReceiver archiveReceiver = new ConversationArchiveReceiver(this);
    AsyncTask<Void, Void, Void> loadTask = new DeleteConversationsTask(this);
    

    /**
     * Shows or hides the error view with its retry button.
     */
    final void loadThreads(boolean visible) {
        // errorView and retryButton are created in onCreate, so this must not run earlier; the
        // list is redrawn in either case.
        if (visible) {
            Log.d(".activity.DeleteConversationsActivity", "what");
            errorView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
            retryButton.setVisibility(View.GONE);
        }
        threadsAdapter.notifyDataSetChanged();
    }

    private void updateDeleteButton() {
        // The button is enabled only while the set is non-empty.
        if(selectedThreads.size() > 0)
            deleteButton.setEnabled(true);
        else
            deleteButton.setEnabled(false);
    }

    @Override
    final public void selectThread(String contactNumber) {
        // The set ignores duplicates, so selecting "555" twice still shows "Delete (1)".
        selectedThreads.add(contactNumber);
        deleteButton.setText("Delete (" + selectedThreads.size() + ")");
        threadsAdapter.setSelectedIds(selectedThreads);

        updateDeleteButton();
    }

    @Override
    final public void deselectThread(String contactNumber) {
        // Removing an id that is not selected leaves the set and count unchanged.
        selectedThreads.remove(contactNumber);
        deleteButton.setText("Delete (" + selectedThreads.size() + ")");
        threadsAdapter.setSelectedIds(selectedThreads);

        updateDeleteButton();
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.google.analytics.tracking.android.Tracker easyTracker =
            com.google.analytics.tracking.android.GoogleAnalytics.getInstance(this).getDefaultTracker();

	    if (easyTracker != null) {
		    easyTracker.send(com.google.analytics.tracking.android.MapBuilder.createAppView()
			    .set("&cd", TrackingConstants.messageListDeleteEvent)
			    .build());
	    }

        setContentView(R.layout.activity_delete_conversations);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle("Delete Conversations");

	    LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        threadsList = (ListView) this.findViewById(R.id.list);
	    // Inflated with no parent; the retry button is looked up inside this view.
	    errorView = inflater.inflate(R.layout.item_error, null);
	    retryButton = (Button)errorView.findViewById(R.id.btn_retry);

	    refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);

        // This activity is passed in both leading arguments, since it is both a Context and a
        // ThreadSelectionListener.
        threadsAdapter =
            new ConversationAdapter(this, this, true);
        threadsList.setAdapter(threadsAdapter);
        threadsList.setOnItemClickListener(new ConversationItemClickListener(this));
        
        cancelButton = (Button)findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new CloseConversationsClickListener(this));
        
        deleteButton = (Button)findViewById(R.id.delete);
        deleteButton.setOnClickListener(new DeleteConversationsClickListener(this));

	    // The restored set goes straight to the adapter so that the saved threads are highlighted
	    // again.
	    if(savedInstanceState != null) {
		    selectedThreads = (HashSet)
			    savedInstanceState.getSerializable("selected_conversations");
            threadsAdapter.setSelectedIds(selectedThreads);
	    } else {
		    selectedThreads = new HashSet();
	    }

	    // Four colours for the refresh indicator.
	    refreshLayout.setColorScheme(R.color.bright_orange,
		    android.R.color.white,
		    R.color.medium_dark_gray,
		    android.R.color.white);
	    refreshLayout.setOnRefreshListener(new ConversationsRefreshListener(this));
	    retryButton.setOnClickListener(new ConversationsRefreshClickListener(this));

	    // One receiver covers the photo toggle and the archive begin, end and error broadcasts; it
	    // is unregistered in onDestroy.
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.pelvetra.gero.broadcast.toogleContactPhoto");
	    filter.addAction("com.pelvetra.gero.broadcast.archiveBegin");
	    filter.addAction("com.pelvetra.gero.broadcast.archiveEnd");
	    filter.addAction("com.pelvetra.gero.broadcast.archiveError");

	    this.registerReceiver(archiveReceiver, filter);
        // onCreateLoader ignores the id, so 3 simply names this screen's only loader.
        getSupportLoaderManager().initLoader(3, null, this);
    }


    @Override
    protected final boolean usesCtmService() {
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete_conversation, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ones not handled here.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
            break;

            case R.id.action_select_all_threads:
                selectAll();
            break;

            case R.id.action_deselect_all_threads:
                selectedThreads.clear();
                threadsAdapter.setSelectedIds(selectedThreads);
                deleteButton.setText("Delete (" + selectedThreads.size() + ")");
                updateDeleteButton();
            break;
        }

        return true;
    }


    public final void deleteSelectedThreads() {
	    // Hands the live selection set to the inherited ctmService, which this screen requests by
	    // returning true from usesCtmService.
	    ctmService.deleteThreads(selectedThreads);
    }

    /**
     * Selects all threads for deletion, loading their ids first 
     * when they are not known yet.
     */
    final void selectAll() {
        // Clearing first makes the result exactly the known id set rather than a union with the
        // old selection.
        selectedThreads.clear();
	    if(allThreadIds != null) {
		    selectedThreads.addAll(allThreadIds);
            threadsAdapter.setSelectedIds(selectedThreads);
	    } else {
		    (new SelectAllConversationsTask(this))
		    	.execute(true);
	    }
        // Also reached from SelectAllConversationsTask once the ids are loaded.
        deleteButton.setText("Delete (" + selectedThreads.size() + ")");
        // Keeps the enabled state in step with whatever the set holds at this point.
        updateDeleteButton();
    }


    @Override
    public void onDestroy() {
	    this.unregisterReceiver(archiveReceiver);
        super.onDestroy();
    }

    /**
     * Retrieves all the conversations present.
     */
    @Override
    public android.support.v4.content.Loader onCreateLoader(int id, Bundle b) {
		android.support.v4.content.CursorLoader loader;

	    // No projection, selection or sort order is given, so the provider's defaults apply.
	    loader = new android.support.v4.content.CursorLoader(this, CTMContentProvider.threadsUri, null,
		    null, null, null);

		return loader;
	}

    /**
     * Passes the loaded threads to the ConversationAdapter.
     */
    @Override
    public void onLoadFinished(android.support.v4.content.Loader l, Object data) {
        Cursor cursor = (Cursor)data;
		threadsAdapter.swapCursor(cursor);

	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader l) {
		// Swapping in null drops the adapter's hold on the cursor the loader is releasing.
		threadsAdapter.swapCursor(null);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Pairs with the restore in onCreate, which reads the same key.
        outState.putSerializable("selected_conversations", selectedThreads);
        super.onSaveInstanceState(outState);
    }
}
