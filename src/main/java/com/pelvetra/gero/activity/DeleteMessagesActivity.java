/*
 * Lists the messages of one recipient's thread from a content provider cursor and lets the user
 * pick text messages by id and voice messages by id with file path, for deletion. A CursorLoader
 * queries messages whose recipient equals the key_recipient extra, and its cursor feeds
 * VoiceMessageAdapter, which a SimpleSectionAdapter wraps with date section headers. Adapter
 * callbacks add to or remove from selectedMessages and selectedVoiceMessages and rewrite the
 * delete button's count; both collections and the adapter's seek bar maps are saved across
 * recreation. Service broadcasts reach MessagesReceiver, registered in onCreate and unregistered
 * in onDestroy, while header and footer rows show loading or error state.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.PlaybackListener;
import com.pelvetra.gero.adapter.VoiceMessageAdapter;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.model.AudioPlayer;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.MsisdnUtils;
import com.mobsandgeeks.adapters.SimpleSectionAdapter;

import java.util.HashMap;
import java.util.HashSet;

public class DeleteMessagesActivity extends BaseActivity implements android.support.v4.app.LoaderManager.LoaderCallbacks, PlaybackListener {

	/**
	 * Loader id passed to initLoader; onCreateLoader ignores its id argument, so every loader it
	 * builds is this messages query.
	 */
	private static final int sLoaderID = 3;
	/**
	 * Registered in onCreate for nine actions and unregistered in onDestroy; the two calls must
	 * stay paired, since unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	private BroadcastReceiver receiver = new MessagesReceiver(this);
	AsyncTask<Void, Void, Void> task = new DeleteMessagesTask(this);

	ListView listView;
	VoiceMessageAdapter adapter;
	/**
	 * selectedMessages holds checked item ids; selectAll copies savedMessages and
	 * savedVoiceMessages into the selections only when both are non-null.
	 */
	HashSet selectedMessages, savedMessages;
	/**
	 * selectedVoiceMessages maps a voice message id to its file path, so one id counts once
	 * however often it is put.
	 */
	HashMap selectedVoiceMessages, savedVoiceMessages;
	private Button cancelButton;
	private Button deleteButton;
	String recipientId;
	MessageThread thread;
	Contact contact;
	ActionBar actionBar;
	
	//loading header
	private View loadingHeader = null;
	
	//error header
	private View errorHeader = null;
	private Button headerRetryButton = null;
	
	//error footer
	private View errorFooter = null;
	
	//loading footer
	private View loadingFooter = null;
	private Button footerRetryButton = null;
	
	/**
	 * Set true when loadOlderMessages queues a post; until it is reset, further calls queue
	 * nothing.
	 */
	boolean loadOlderPending = false;
	
	/**
	 * Starts true, so loadNewerMessages posts nothing until this flag is cleared elsewhere.
	 */
	boolean loadNewerPending = true;
	
	ProgressBar headerProgress = null;
	ProgressBar footerProgress = null;
	
	com.google.analytics.tracking.android.Tracker t;
	
	/**
	 * Row and progress bar are toggled together, and GONE frees the row's space in the list. Both
	 * views are inflated in onCreate, so calling this earlier throws NullPointerException.
	 */
	void setLoadingVisible(boolean visible) {
		if (visible) {
			loadingHeader.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(ProgressBar.VISIBLE);
		}
		else {
			loadingHeader.setVisibility(View.GONE);
			headerProgress.setVisibility(ProgressBar.GONE);
		}
	}
	
	/**
	 * A null subtitle leaves whatever subtitle the action bar already shows instead of clearing
	 * it.
	 */
	final void setTitleAndSubtitle(String title, String subtitle){
		actionBar.setTitle(title);
		if (subtitle != null){
			actionBar.setSubtitle(subtitle);
		}
	}
	
	void setErrorVisible(boolean visible) {
		if (visible) {
			errorHeader.setVisibility(View.VISIBLE);
			headerRetryButton.setVisibility(Button.VISIBLE);
		}
		else {
			errorHeader.setVisibility(View.GONE);
			headerRetryButton.setVisibility(Button.GONE);
		}
	}
	
	// Posts a single delayed load of older messages unless one is already pending
	void loadOlderMessages() {
		// Example: two calls within 100 ms; the first sets the flag and posts, the second sees
		// true and returns without posting.
		if (!loadOlderPending) {
			loadOlderPending = true;
			listView.postDelayed(new RefreshMessagesRunnable(this), 100L);
		}
	}
	
	final void trackEvent(String category, String label) {
		if (t != null) {
		    t.send(com.google.analytics.tracking.android.MapBuilder.createEvent(
		    		TrackingConstants.uxLabel, 
		    		category, 
		    		label, null)
		    	.build());
		}

	}
	
	void setFooterLoadingVisible(boolean visible) {
		if (visible) {
			loadingFooter.setVisibility(View.VISIBLE);
			footerProgress.setVisibility(ProgressBar.VISIBLE);
		}
		else {
			loadingFooter.setVisibility(View.GONE);
			footerProgress.setVisibility(ProgressBar.GONE);
		}
	}
	
	// Posts a single delayed load of newer messages unless one is already pending
	void loadNewerMessages() {
		if (!loadNewerPending) {
			loadNewerPending = true;
			// Uses the same 100 ms delay and one-post guard as loadOlderMessages, but with
			// LoadOlderMessagesRunnable and the loadNewerPending flag.
			listView.postDelayed(new LoadOlderMessagesRunnable(this), 100L);
		}
	}
	
	// The service steps behind the two delayed loads. Their loadOlder and refresh broadcasts come
	// back to MessagesReceiver.
	final void cancelSync() {
		ctmService.loadOlderMessages(recipientId);
	}
	
	final void refreshThread() {
		ctmService.refreshThread(recipientId, false);
	}
	
	void setFooterErrorVisible(boolean visible) {
		if (visible) {
			errorFooter.setVisibility(View.VISIBLE);
			footerRetryButton.setVisibility(Button.VISIBLE);
		}
		else {
			errorFooter.setVisibility(View.GONE);
			footerRetryButton.setVisibility(Button.GONE);
		}
	}
	
	/**
	 * A direct select-all needs both caches. If either is null, SelectAllMessagesTask is started
	 * and both selections are left cleared here.
	 */
	void selectAll(){
		selectedMessages.clear();
		selectedVoiceMessages.clear();
		
		if (savedMessages != null && savedVoiceMessages != null) {
			selectedMessages.addAll(savedMessages);
			selectedVoiceMessages.putAll(savedVoiceMessages);
			// Handing the filled collections to the adapter redraws the rows as checked; the
			// delete button's text and enabled state are not touched here.
			adapter.setSelectedIds(selectedMessages);
			adapter.setSelectedMap(selectedVoiceMessages);
		} else {
			new SelectAllMessagesTask(this).execute(true);
		}
	}
	
	private void updateDeleteButton() {
		// Enabled when the combined count is positive; for example 0 text ids and 1 voice entry
		// gives 1 and enables the button.
		if (selectedMessages.size() + selectedVoiceMessages.size() > 0){
			deleteButton.setEnabled(true);
		} else {
			deleteButton.setEnabled(false);
		}
	}

	@Override
	public final void onTrackSelected(String mid, String filepath) {
		// Putting an id already present only replaces its path and keeps the count. Example: 2
		// text ids and 1 voice entry make the label "Delete (3)".
		selectedVoiceMessages.put(mid, filepath);
		deleteButton.setText("Delete" + " (" + (selectedMessages.size() + selectedVoiceMessages.size()) + ")");
		adapter.setSelectedMap(selectedVoiceMessages);
		updateDeleteButton();
	}

	@Override
	public final void onItemChecked(String id) {
		selectedMessages.add(id);
		deleteButton.setText("Delete" + " (" + (selectedMessages.size() + selectedVoiceMessages.size()) + ")");
		adapter.setSelectedIds(selectedMessages);
		updateDeleteButton();
	}

	@Override
	public final void onTrackDownloadRequested(String mid, String url) {
		ctmService.downloadVoiceMessage(mid, url, recipientId);
	}

	@Override
	public final void onItemUnchecked(String id) {
		// Removing an id that is not in the set changes nothing, so the label shows the same
		// count.
		selectedMessages.remove(id);
		deleteButton.setText("Delete" + " (" + (selectedMessages.size() + selectedVoiceMessages.size()) + ")");
		adapter.setSelectedIds(selectedMessages);
		updateDeleteButton();
	}

	@Override
	public final void onTrackStopped(String mid) {
		selectedVoiceMessages.remove(mid);
		deleteButton.setText("Delete" + " (" + (selectedMessages.size() + selectedVoiceMessages.size()) + ")");
		adapter.setSelectedMap(selectedVoiceMessages);
		updateDeleteButton();
	}
	
	@Override
	protected final boolean usesCtmService() {
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The tracker may be null; this block and trackEvent both skip sending in that case.
		t = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(DeleteMessagesActivity.this).getDefaultTracker();
		if (t != null) {
			t.send(com.google.analytics.tracking.android.MapBuilder.createAppView()
			    .set("&cd", com.pelvetra.gero.constants.Constants.kGOOGLE_SCREEN_MESSAGE_THREAD_DELETE)
			    .build());
		}
		
		setContentView(R.layout.activity_delete_messages);
		
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras recipientId stays null and is still passed to the contact lookup and the
		// loader.
		if (bundle != null) {
			// recipientId comes from the key_recipient extra. It drives the contact lookup, the
			// loader's selection argument and voice downloads.
			recipientId = bundle.getString("key_recipient");
		}
		
		contact = Contact.getContact(this, recipientId);
		if (contact != null) {
			String address = contact.getNumber();
			// A number MsisdnUtils rejects gets a leading plus; for example "123" becomes "+123"
			// and is then used as title fallback and subtitle.
			if (!MsisdnUtils.isValidNumber(address)) {
				address = "+" + address;
			}
			String title  = "";
			// An empty contact name falls back to the address, so the title is never blank when a
			// contact exists.
			if (contact.getName().length() > 0) {
				title = contact.getName();
			} else {
				title = address;
			}
			// The returned photo is discarded here.
			contact.getPhoto();
			setTitleAndSubtitle(title, address);
		} else {
			// Without a stored contact, no title is set here; RecipientNamesTask is given the
			// recipient instead.
			new RecipientNamesTask(this, this, recipientId).execute();
		}
		
		listView = (ListView) findViewById(R.id.list);
		
		// Seek bar progress and duration maps written by onSaveInstanceState are restored into the
		// new adapter so voice rows keep their playback positions.
		if (savedInstanceState != null) {
			HashMap bar1 = (HashMap) savedInstanceState.getSerializable("seek_bar_values");
			HashMap bar2 = (HashMap) savedInstanceState.getSerializable("seek_bar_max_values");
			adapter = new VoiceMessageAdapter(this, this, bar1, bar2);
		} else {
			adapter = new VoiceMessageAdapter(this, this);
		}
		
		final SimpleSectionAdapter refresher = new SimpleSectionAdapter(this, adapter, R.layout.section_header, R.id.title, new MessageDateHeaderFormatter(this));
		// The wrapper follows each change of the adapter, as the app's own section adapter did
		// with its PaginatedDataObserver; its refresh notifies the adapter again, which is skipped.
		adapter.registerDataSetObserver(new android.database.DataSetObserver() {
			// Guards against re-entry: if the wrapper's refresh notifies this observer again while
			// refreshing is true, the nested call returns at once instead of recursing.
			boolean refreshing;
			@Override
			public void onChanged() {
				if (!refreshing) { refreshing = true; refresher.notifyDataSetChanged(); refreshing = false; }
			}
		});
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadingHeader = inflater.inflate(R.layout.item_loading, null);
		loadingFooter = inflater.inflate(R.layout.item_loading, null);
		errorHeader = inflater.inflate(R.layout.item_error, null);
		errorFooter = inflater.inflate(R.layout.item_error, null);
		headerRetryButton = (Button) errorHeader.findViewById(R.id.btn_retry);
		footerRetryButton = (Button) errorFooter.findViewById(R.id.btn_retry);
		headerProgress = (ProgressBar) loadingHeader.findViewById(R.id.loading_progress);
		footerProgress = (ProgressBar) loadingFooter.findViewById(R.id.loading_progress);
		
		headerRetryButton.setOnClickListener(new LoadOlderClickListener(this));		
		footerRetryButton.setOnClickListener(new RefreshClickListener(this));		
		
		// Headers and footers are added before setAdapter, which older Android versions require.
		// Loading sits above error at the top and error above loading at the bottom; all four
		// start hidden.
		listView.addHeaderView(loadingHeader);
		listView.addHeaderView(errorHeader);
		listView.addFooterView(errorFooter);
		listView.addFooterView(loadingFooter);
		setLoadingVisible(false);
		setErrorVisible(false);
		setFooterLoadingVisible(false);
		setFooterErrorVisible(false);
		
		listView.setAdapter(refresher);
		listView.setOnScrollListener(new MessageListScrollListener(this));
		cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new CloseMessagesClickListener(this));
		
		deleteButton = (Button) findViewById(R.id.delete);
		deleteButton.setOnClickListener(new DeleteMessagesClickListener(this));
		// Restores both selections under the same keys onSaveInstanceState writes, then marks the
		// matching rows in the adapter.
		if (savedInstanceState != null){
			selectedMessages = (HashSet) savedInstanceState.getSerializable("selected_messages");
			selectedVoiceMessages = (HashMap) savedInstanceState.getSerializable("selected_messages_voice");
			adapter.setSelectedIds(selectedMessages);
			adapter.setSelectedMap(selectedVoiceMessages);
		} else {
			selectedMessages = new HashSet();
			selectedVoiceMessages = new HashMap();
		}	
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvetra.gero.broadcast.toogleContactPhoto");
		filter.addAction("key_download_complete");
		filter.addAction("key_saving_failed");
		filter.addAction("com.pelvetra.gero.broadcast.loadOlderBegin");
		filter.addAction("com.pelvetra.gero.broadcast.loadOlderEnd");
		filter.addAction("com.pelvetra.gero.broadcast.loadOlderError");
		filter.addAction("com.pelvetra.gero.broadcast.refreshBegin");
		filter.addAction("com.pelvetra.gero.broadcast.refreshError");
		filter.addAction("com.pelvetra.gero.broadcast.refreshEnd");
		registerReceiver(receiver, filter);
		
		// initLoader reuses a live loader with this id, for example after rotation, and otherwise
		// calls onCreateLoader; either way results arrive in onLoadFinished.
		getSupportLoaderManager().initLoader(sLoaderID, null, this);
	}
	
	@Override
	public android.support.v4.content.Loader onCreateLoader(int arg0, Bundle arg1) {
		// recipientId is bound to the placeholder as a selection argument; a null projection
		// returns all columns and a null sort order leaves ordering to the provider.
		android.support.v4.content.CursorLoader loader = new android.support.v4.content.CursorLoader(this, CTMContentProvider.messagesUri, null, "recipient = ?", new String[] { recipientId }, null);
		return loader;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.delete_messages, menu);
		return true;
	}
	
	@Override
	public void onDestroy(){
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object result) {
		Cursor cursor = (Cursor) result;
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {
		// Dropping the cursor stops the adapter from reading one the loader is about to release.
		adapter.swapCursor(null);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Every item returns true, including any the switch does not match.
		switch (item.getItemId()){
		case android.R.id.home:
			finish();
			break;
		case R.id.action_select_all_messages:
			selectAll();
			break;
		case R.id.action_deselect_all_messages:
			// Unlike selectAll, this also refreshes the label to "Delete (0)" and disables the
			// button.
			selectedMessages.clear();
			selectedVoiceMessages.clear();
			adapter.setSelectedIds(selectedMessages);
			adapter.setSelectedMap(selectedVoiceMessages);
			deleteButton.setText("Delete" + " (" + (selectedMessages.size() + selectedVoiceMessages.size()) + ")");
			updateDeleteButton();
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		// Stops shared playback when the activity leaves the foreground, so audio does not keep
		// running behind another screen.
		AudioPlayer instance = AudioPlayer.getInstance(this);
		if ( instance != null && instance.playing )
			instance.stop();
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Keys must match those read back in onCreate.
		savedInstanceState.putSerializable("selected_messages", selectedMessages);
		savedInstanceState.putSerializable("selected_messages_voice", selectedVoiceMessages);
		savedInstanceState.putSerializable("seek_bar_values", adapter.getProgressMap());
		savedInstanceState.putSerializable("seek_bar_max_values", adapter.getDurationMap());
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public final void onStopRequested() {
		// Category and label are both the playback event constant.
		trackEvent(TrackingConstants.playbackVmEvent, TrackingConstants.playbackVmEvent);		
	}

}
