/*
 * Shows message threads from the threads URI through loader 3 and forwards the "recipient" value
 * of a tapped or long-pressed row to the host's ConversationFragmentListener. The list is redrawn
 * along two paths: a photo-toggle broadcast, and a content observer on the contacts URI that
 * clears the adapter's cache before redrawing on the UI thread. The observer lives from onAttach
 * to onDetach, the receiver from onActivityCreated to onDestroy, and a screen view goes to
 * analytics on each onActivityCreated.
 */
package com.pelvetra.gero.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.ConversationAdapter;
import com.pelvetra.gero.constants.Constants;
import com.pelvetra.gero.model.CTMContentProvider;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class ConversationsFragment extends ListFragment implements
LoaderManager.LoaderCallbacks<Cursor>{

	private final static String TAG = ".fragment.ConversationsFragment";

	public interface ConversationFragmentListener {
		public void threadSelected(String recipient);
		public void deleteThread(String address);
	}
	
	private BroadcastReceiver mBr = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			if(("com.pelvetra.gero.broadcast.toogleContactPhoto").equals(intent.getAction())){
				mConvoAdapter.notifyDataSetChanged();
			}
		}
	};

	ListView mLv;
	ConversationAdapter mConvoAdapter;
	View mEmptyView;
	ConversationFragmentListener listener;
	private ContactsContentObserver mContentObserver;

	public ConversationsFragment() {
		super();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convoView = inflater.inflate(R.layout.fragment_conversation, container, false);
		// Handed to the ListView as its empty view, so the list toggles it on its own, unlike the
		// manual toggling in ContactsFragment.
		mEmptyView = convoView.findViewById(android.R.id.empty);

		return convoView;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Tracker t = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
		t.send(MapBuilder
				.createAppView()
				.set("&cd", Constants.kGOOGLE_SCREEN_MESSAGE_LIST)
				.build());

		mLv = (ListView) getListView();
		mLv.setEmptyView(mEmptyView);
		mConvoAdapter = new ConversationAdapter(getActivity(), null);

		mLv.setAdapter(mConvoAdapter);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor c = (Cursor) mLv.getItemAtPosition(position);

				listener.threadSelected(c.getString(c
						.getColumnIndex("recipient"))
						);
			}
		});

		mLv.setOnCreateContextMenuListener(contextMenuListener);
		
		// Id 3 keeps this loader apart from ContactsFragment's 0 and 1 on the shared activity
		// LoaderManager; onCreateLoader ignores the id.
		getActivity().getSupportLoaderManager().initLoader(3, null, this);

		//bind broadcast
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction("com.pelvetra.gero.broadcast.toogleContactPhoto");		
		getActivity().registerReceiver(mBr, intFilter);
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement the listener.
		listener = (ConversationsFragment.ConversationFragmentListener) activity;
		mContentObserver = new ContactsContentObserver();
		// Passing true also reports changes to URIs beneath the contacts URI.
		getActivity().getContentResolver().registerContentObserver(
				CTMContentProvider.contactsUri, true, mContentObserver);
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No projection, selection or sort order, so rows arrive in the provider's default order.
		return new CursorLoader(getActivity(), 
				CTMContentProvider.threadsUri, null, null, null, null);
	}

	@Override
	public void onDetach() {
		getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		// unregister broadcast
		getActivity().unregisterReceiver(mBr);
		
		super.onDestroy();
	}

	public void onLoadFinished(Loader<Cursor> loader,
			Cursor cursor) {
		mConvoAdapter.swapCursor(cursor);
	}

	public void onLoaderReset(Loader<Cursor> loader) {
		mConvoAdapter.swapCursor(null);	
	}

	public void setListener(ConversationFragmentListener listener) {
		this.listener = listener;
	}
	

	/**
	 * Header rows give no cursor and get no menu; the title is a fixed string.
	 */
	private final View.OnCreateContextMenuListener contextMenuListener = 
			new View.OnCreateContextMenuListener(){
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					
					AdapterView.AdapterContextMenuInfo info = 
							(AdapterView.AdapterContextMenuInfo)menuInfo;
					
					ListView listView = (ListView)v;
					final Cursor c = (Cursor)listView.getItemAtPosition(info.position);
					
					if(c != null){

						getActivity().getMenuInflater().inflate(R.menu.menu_fragment_conversation, menu);
				
						menu.setHeaderTitle("Thread");
					}
				}
			};
			
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retValue = false;
    			
		// Same visibility guard as ContactsFragment, so only the visible fragment acts on the
		// shared context menu selection.
		if(getUserVisibleHint()){
			
			AdapterView.AdapterContextMenuInfo info =
					(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			ListView listView = (ListView)info.targetView.getParent();
			
			final Cursor c = (Cursor)listView.getItemAtPosition(info.position);
			
			if(c != null){
				
				final String address = c.getString(c.getColumnIndex("recipient"));
				
				switch(item.getItemId()){
				
					case R.id.action_delete_threads:
						listener.deleteThread(address);
						break;
						
				}
			}
			
			retValue = true;
		}
		
		return retValue;
	}

	/**
	 * super(null) gives no Handler, so onChange runs on the notifying thread; the adapter work is
	 * therefore posted to the UI thread, and skipped when the fragment is detached.
	 */
	public class ContactsContentObserver extends ContentObserver {

		public ContactsContentObserver() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (getActivity() != null){

				getActivity().runOnUiThread(new Runnable() {

					public void run() {
						if (mConvoAdapter != null) {
							// The cache is cleared first so the rows rebuilt by
							// notifyDataSetChanged do not draw from it as it stood before the
							// contacts change.
							mConvoAdapter.resetCache();
							mConvoAdapter.notifyDataSetChanged();
						}	
					}
				});
			}	
		}
	}
}
