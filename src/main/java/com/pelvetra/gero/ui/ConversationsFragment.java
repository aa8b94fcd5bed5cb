/*
 * Shows message threads in two tabs, all conversations and groups. Each tab has a ListView fed by
 * an activity-level CursorLoader (ids 3 and 4) through a ConversationAdapter, sits in a
 * SwipeRefreshLayout, and has an error header. onCreateView finds the views, and onActivityCreated
 * wires up the adapters, listeners, loaders and broadcast receiver. onLoadFinished swaps cursors
 * and decides which spinners and empty views to show. ArchiveReceiver and the refresh listeners
 * share archiveLoading, doOnce and refreshAllowed with this class.
 */
package com.pelvetra.gero.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.ConversationAdapter;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.util.Preferences;
import com.pelvetra.gero.util.StringCache;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.HashMap;

public class ConversationsFragment extends android.support.v4.app.ListFragment
		implements android.support.v4.app.LoaderManager.LoaderCallbacks {

	/**
	 * Set in onActivityCreated from the ListFragment's own list, so it is null before that.
	 */
	ListView conversationList;
	/**
	 * Looked up from the layout in onCreateView.
	 */
	ListView groupList;
	View emptyView;

	View groupEmptyView;

	/**
	 * Each tab has its own adapter. Both start without a cursor and get one from onLoadFinished
	 * for loader 3 or 4.
	 */
	ConversationAdapter conversationAdapter;
	ConversationAdapter groupAdapter;

	/**
	 * Cast from the host in onAttach; a host that does not implement the interface throws
	 * ClassCastException there.
	 */
	ConversationActionListener listener;

	Button composeButton;
	Button startGroupButton;

	/**
	 * Registered in onAttach on the provider URI, including descendants, and unregistered in
	 * onDetach.
	 */
	private DataChangeObserver contentObserver;

	public AdView adView;

	/**
	 * Set by ShowAdsRunnable once it has requested an ad and cleared by HideAdsRunnable.
	 */
	public boolean adLoaded = false;

	/**
	 * The default analytics tracker from onActivityCreated; it may be null, so every sender checks
	 * first.
	 */
	com.google.analytics.tracking.android.Tracker tracker;

	SwipeRefreshLayout conversationRefresh;
	SwipeRefreshLayout groupRefresh;

	SegmentedGroup segmentedGroup;

	/**
	 * True while an archive download is believed to be running. It is reloaded from the
	 * "key_archive_loading" preference in onActivityCreated and on each load. ArchiveReceiver sets
	 * and clears it, and an error or a non-empty load clears it.
	 */
	boolean archiveLoading = false;
	/**
	 * Set by the first archive end or error; once set, begin and end broadcasts stop changing
	 * archiveLoading.
	 */
	boolean doOnce = false;
	
	/**
	 * The error row with the retry button. It is used as the header of the conversation list and
	 * created in onCreateView.
	 */
	private View headerView = null;

	// A second error row for the group list, since one view cannot have two parents.
	private View groupHeaderView = null;

	public boolean errorShown = false;

	private Button retryButton = null;

	/**
	 * Starts true so the first begin broadcast shows the spinners. End and error clear it, and a
	 * pull-to-refresh sets it again while requesting a new refresh.
	 */
	boolean refreshAllowed = true;

	/**
	 * Exists from construction. It is registered in onActivityCreated for four actions and
	 * unregistered in onDestroyView.
	 */
	private BroadcastReceiver archiveReceiver = new ArchiveReceiver(this);

	public ConversationsFragment(){
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The chained assignment keeps the tracker for trackEvent and the refresh listeners.
		com.google.analytics.tracking.android.Tracker homeTracker = tracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
		if(homeTracker!= null){
		    homeTracker.send(com.google.analytics.tracking.android.MapBuilder.createAppView().set("&cd", TrackingConstants.messageListEvent).build());
		}
		// The view already exists here because onCreateView runs before onActivityCreated.
		conversationList = getListView();
		conversationAdapter = new ConversationAdapter(getActivity(), null, false);
		groupAdapter = new ConversationAdapter(getActivity(), null, false);
		// Headers are added before setAdapter, because older ListView versions reject
		// addHeaderView once an adapter is set.
		conversationList.addHeaderView(headerView);
		groupList.addHeaderView(groupHeaderView);
		// setErrorVisible calls conversationAdapter.notifyDataSetChanged, so it has to come after
		// the adapters are created.
		setErrorVisible(false);
		conversationList.setAdapter(conversationAdapter);
		groupList.setAdapter(groupAdapter);

		AdapterView.OnItemClickListener listener1 = new ConversationItemClickListener(this);
		AdapterView.OnItemClickListener listener2 = new GroupItemClickListener(this);
		conversationList.setOnItemClickListener(listener1);
		groupList.setOnItemClickListener(listener2);

		conversationList.setOnCreateContextMenuListener(conversationMenuListener);
		groupList.setOnCreateContextMenuListener(groupMenuListener);



		// The loaders live on the activity's LoaderManager, so ids 3 and 4 are shared across the
		// activity. initLoader reuses an existing loader with the same id and delivers its last
		// result.
		getActivity().getSupportLoaderManager().initLoader(3, null, this);
		getActivity().getSupportLoaderManager().initLoader(4, null, this);

		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.pelvetra.gero.broadcast.toogleContactPhoto");
		mFilter.addAction("com.pelvetra.gero.broadcast.archiveBegin");
		mFilter.addAction("com.pelvetra.gero.broadcast.archiveEnd");
		mFilter.addAction("com.pelvetra.gero.broadcast.archiveError");
		// Paired with the unregister in onDestroyView.
		getActivity().registerReceiver(archiveReceiver, mFilter);

		View.OnClickListener cmposeListener = new ComposeClickListener(this);
		composeButton.setOnClickListener(cmposeListener);
		startGroupButton.setOnClickListener(new StartGroupClickListener(this));

		conversationRefresh.setColorScheme(R.color.bright_orange, android.R.color.white, R.color.medium_dark_gray, android.R.color.white);
		groupRefresh.setColorScheme(R.color.bright_orange, android.R.color.white, R.color.medium_dark_gray, android.R.color.white);

		SwipeRefreshLayout.OnRefreshListener refreshListener = new ConversationRefreshListener(this);
		conversationRefresh.setOnRefreshListener(refreshListener);
		SwipeRefreshLayout.OnRefreshListener refreshGroupListener = new GroupRefreshListener(this);
		groupRefresh.setOnRefreshListener(refreshGroupListener);

		retryButton.setOnClickListener(new ShowHideClickListener(this));
		// The group header's retry button is looked up here because only the conversation one is
		// kept in a field.
		groupHeaderView.findViewById(R.id.btn_retry).setOnClickListener(new ShowHideClickListener(this));

		// The "all" tab is checked before the change listener is attached, so this initial
		// selection does not reach GroupFilterListener. The group refresh layout starts hidden.
		segmentedGroup.check(R.id.button_all);
		// ListView.getCount includes header views, and both lists have an error header by now.
		if(conversationList.getCount() > 0){
			emptyView.setVisibility(View.GONE);
		}
		if(groupList.getCount() > 0){
			groupEmptyView.setVisibility(View.GONE);
		}
		groupRefresh.setVisibility(View.GONE);


		segmentedGroup.setOnCheckedChangeListener(new GroupFilterListener(this));

		final Preferences mPreference = Preferences.getInstance(getActivity());

		// Reading the stored flag keeps the spinners going in onLoadFinished when a download
		// started before this fragment was created.
		archiveLoading = mPreference.getBoolean("key_archive_loading", false);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);


	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must implement ConversationActionListener; every click, refresh and delete
		// action goes through it.
		listener = (ConversationActionListener) activity;

		contentObserver = new DataChangeObserver(this);
		// true also delivers changes to URIs below CONTENT_URI.
		getActivity().getContentResolver().registerContentObserver(CTMContentProvider.CONTENT_URI, true , contentObserver);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Every fragment in the activity receives context item callbacks. Returning false from a
		// hidden fragment lets the visible one handle the item.
		if (getUserVisibleHint()) {

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();

			// targetView's parent is the ListView the menu was opened on, so one method serves
			// both tabs.
			ListView lv = (ListView) info.targetView.getParent();
			Cursor cursor = (Cursor) lv.getItemAtPosition(info.position);

			if (cursor != null) {
				final String mThreadId = cursor.getString(cursor
						.getColumnIndex("thread_id"));
				// Only the exact thread_type "group" marks a group thread; any other value or null
				// gives false.
				final boolean isGroup = "group".equals(cursor
						.getString(cursor
								.getColumnIndex("thread_type"))) ? true
						: false;

				switch (item.getItemId()) {

				case R.id.action_delete_threads:
					listener.onDeleteThread(mThreadId, isGroup);
					break;

				}
			}
			// Once the fragment is visible, the selection is reported as handled even when the
			// item is not delete.
			return true;
		}
		return false;
	}

	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {

		android.support.v4.content.Loader mLoader = null;

		// Any id other than 3 or 4 returns a null loader.
		switch (id) {
		case 3:
			Uri threadsUri = CTMContentProvider.threadsUri;
			mLoader = new android.support.v4.content.CursorLoader(getActivity(), threadsUri, null, null, null, null);
			break;
		case 4:
			Uri groupThreadsUri = CTMContentProvider.groupThreadsUri;
			mLoader = new android.support.v4.content.CursorLoader(getActivity(), groupThreadsUri, null, null, null, null);
			break;
		}
		return mLoader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_conversation, container,
				false);
		emptyView = view.findViewById(R.id.empty);
		groupEmptyView = view.findViewById(R.id.group_empty);
		composeButton = (Button) view.findViewById(R.id.btn_compose_one);
		startGroupButton = (Button) view.findViewById(R.id.btn_start_group);
		groupList = (ListView) view.findViewById(R.id.lv_groups);
		// Inflated without a parent so that addHeaderView can attach it later; layout params from
		// the XML root are not applied.
		headerView = inflater.inflate(R.layout.item_error, null);
		groupHeaderView = inflater.inflate(R.layout.item_error, null);
		// Only the conversation header's retry button is kept in a field; setErrorVisible toggles
		// it.
		retryButton = (Button) headerView.findViewById(R.id.btn_retry);

		adView = (AdView) view.findViewById(R.id.adView);

		segmentedGroup = (SegmentedGroup) view.findViewById(R.id.conv_segment);

		conversationRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		groupRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container_group);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The receiver is created with the fragment, so this check passes whenever the view is
		// destroyed; registration happens once per onActivityCreated.
		if(archiveReceiver != null){
			getActivity().unregisterReceiver(archiveReceiver);
		}

	}

	@Override
	public void onDetach() {
		// Unregistered before super.onDetach, while getActivity still returns the host.
		getActivity().getContentResolver().unregisterContentObserver(contentObserver);
		super.onDetach();
	}

	// Sends a UX event; dropped while the tracker from onActivityCreated is null.
	final void trackEvent(String action, String label) {
		if (tracker != null) {
			tracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent(TrackingConstants.uxLabel, action, label, null).build());
		}
	}

	/**
	 * Toggles the error headers and the retry button. It then notifies conversationAdapter
	 * so the list lays out again, but groupAdapter is not notified.
	 */
	final void setErrorVisible(final boolean visible){
		if(visible){
			Log.d(".fragment.ConversationsFragment", "what");
			headerView.setVisibility(View.VISIBLE);
			groupHeaderView.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.VISIBLE);
		} else{
			headerView.setVisibility(View.GONE);
			groupHeaderView.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
		}
		conversationAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		// data is the cursor from loader 3 or 4 and may be null.
		Cursor mCursor = (Cursor) data;

		Log.d(".fragment.ConversationsFragment", "onLoadFinished ConversationsFragment");


		final Preferences mPreference = Preferences.getInstance(getActivity());

		// Re-read on every load so that the flag follows the stored download state.
		archiveLoading = mPreference.getBoolean("key_archive_loading", false);

		// Cached strings are dropped on every load of either tab.
		if(StringCache.arrayMap == null){
			StringCache.arrayMap = new HashMap<>();
		}else{
			StringCache.arrayMap.clear();
		}

		// swapCursor does not close the old cursor; the loader owns and closes it.
		if (loader.getId() == 3) {
			conversationAdapter.swapCursor(mCursor);
		}else if (loader.getId() == 4){
			groupAdapter.swapCursor(mCursor);
			int groupCount = mCursor != null ? mCursor.getCount() : 0;
			Log.d(".fragment.ConversationsFragment", "group count = " + groupCount);
		}
		
		// A non-empty result from either loader hides both empty views. For example, 5 group rows
		// hide the all-tab empty view even if loader 3 returned 0.
		if(mCursor != null && mCursor.getCount() > 0){
			emptyView.setVisibility(View.GONE);
			groupEmptyView.setVisibility(View.GONE);
		}
		
		// With no download running, both spinners stop and the result decides the empty views.
		if(!archiveLoading){
			Log.d(".fragment.ConversationsFragment", "set refreshing = false");
			conversationRefresh.setRefreshing(false);
			groupRefresh.setRefreshing(false);
			if(mCursor != null && mCursor.getCount() > 0) {
				Log.d(".fragment.ConversationsFragment", "hide empty view");
				if(segmentedGroup.getCheckedRadioButtonId() == R.id.button_all){
					emptyView.setVisibility(View.GONE);
				} else{
					groupEmptyView.setVisibility(View.GONE);
				}
			} else {
				Log.d(".fragment.ConversationsFragment", "show empty view");
				// isShown is true only while the error header is visible in a shown hierarchy, so
				// a visible error keeps both empty views hidden.
				if(!headerView.isShown()){
					// The empty view changes only when the empty result belongs to the selected
					// tab: loader 3 with "all", or loader 4 with "groups". Any other pairing
					// leaves it unchanged.
					if(loader.getId() == 3 && segmentedGroup.getCheckedRadioButtonId() == R.id.button_all){
						emptyView.setVisibility(View.VISIBLE);
						groupEmptyView.setVisibility(View.GONE);
					} else if(loader.getId() == 4 && segmentedGroup.getCheckedRadioButtonId() == R.id.button_groups){
						groupEmptyView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
				}
			}
		} else{
			Log.d(".fragment.ConversationsFragment", "archiveLoading = " + archiveLoading);
			// During a download the spinners stay on whatever the result.
			conversationRefresh.setRefreshing(true);
			groupRefresh.setRefreshing(true);

			// The stored timestamp is parsed only for the log. It defaults to "0", and a
			// non-numeric stored value throws NumberFormatException.
			final long mTimestamp = Long.parseLong(mPreference.getString("key_last_timestamp", "0"));
			Log.d(".fragment.ConversationsFragment", "timestamp = " + mTimestamp);
			// Any rows end the loading state in memory only; the stored preference is not changed.
			if(mCursor != null && mCursor.getCount() > 0){
				groupEmptyView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				archiveLoading = false;
			} else{
				if(archiveLoading){
					conversationRefresh.setRefreshing(true);
					groupRefresh.setRefreshing(true);
				} else{
					if(segmentedGroup.getCheckedRadioButtonId() == R.id.button_all){
						emptyView.setVisibility(View.VISIBLE);
					} else{
						groupEmptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {

		// Drops the adapter's reference before the loader closes its cursor.
		if (loader.getId() == 3) {
			conversationAdapter.swapCursor(null);
		}else if (loader.getId() == 4){
			groupAdapter.swapCursor(null);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(".fragment.ConversationsFragment", "onSaveInstanceState, archiveLoading = " + archiveLoading);


		// Booleans are boxed as Serializable under "archive_loading" and "do_once".
		outState.putSerializable("archive_loading", archiveLoading);
		outState.putSerializable("do_once", doOnce);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Both menu listeners are built during field initialization, so they exist before
	 * onActivityCreated attaches them.
	 */
	private final View.OnCreateContextMenuListener conversationMenuListener = new ConversationContextMenuListener(this);




	private final View.OnCreateContextMenuListener groupMenuListener = new GroupContextMenuListener(this);
}
