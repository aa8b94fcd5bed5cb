/*
 * Shows the contact list with the favorites list embedded as its first header row, switches to a
 * separate search-results list while the search field holds text, and shows an import progress
 * panel driven by broadcasts. Loaders 0 and 1 fill the main and favorites adapters from the
 * contacts provider, while each search keystroke queries synchronously into a third adapter. Row
 * taps, context-menu choices and the adapters' send-message callback are all forwarded to the
 * host's ContactActionListener, captured in onAttach, which therefore has to run before any list
 * is touched. The receiver registered in onActivityCreated is unregistered in onDestroy, and
 * analytics events use the tracker fetched at the end of onActivityCreated.
 */
package com.pelvetra.gero.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.ContactAdapter;
import com.pelvetra.gero.constants.Constants;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.NoScrollListView;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class ContactsFragment extends ListFragment
		implements LoaderManager.LoaderCallbacks<Cursor>, ContactAdapter.ContactAdapterListener {

	/**
	 * Callbacks the host activity implements; the addresses this fragment passes are read from the
	 * "number" column of the row's cursor, except onOpenThread, which receives whatever the
	 * adapter hands to onSendMessageButtonClicked.
	 */
	public interface ContactActionListener {
		public void onContactSelected(String address);
		
		public void onEditContactClicked(String address);
		
		public void onContactSelected();
		
		public void onDeleteContactClicked(String address);
		
		public void onAddToFavoritesClicked(String address);
		
		public void onRemoveFromFavoritesClicked(String address);
		
		public void onBlockContactClicked(String address);
		
		public void onUnblockContactClicked(String address);
		
		public void onOpenThread(String address);
		
	}// END OF INTERFACE ContactActionListener
	
	private final static String TAG = ".fragment.ContactsFragment";

	/**
	 * The search query
	 */
	private EditText mSearchField;

	/**
	 * The contacts, search results and favorites lists
	 */
	private StickyListHeadersListView mLv;
	private ListView mSearchLv;
	private NoScrollListView mFavoritesLv;

	/**
	 * For showing the progress of importing contacts.
	 */
	private RelativeLayout mImportContactsView;
	private TextView mContactPercentage, mContactCount;
	private ProgressBar mContactProgressBar;
	private ImageButton mContactCancelButton;

	/**
	 * The listener to this fragment
	 */
	private ContactActionListener listener;

	/**
	 * The adapter to be used with {@link #mLv}
	 */
	private ContactAdapter mAdapter;
	/**
	 * The search adapter to be used with {@link #mSearchLv}
	 */
	private ContactAdapter mSearchAdapter;
	/**
	 * The favorites adapter to be used with {@link #mFavoritesLv}
	 */
	private ContactAdapter mFavoritesAdapter;

	/**
	 * The empty view to show when there are no contacts.
	 */
	private View mEmptyView;
	/**
	 * The empty view to show when there are no search results.
	 */
	private View mSearchEmptyView;

	/**
	 * Assigned in onActivityCreated; sendEventAnalytic dereferences it, so events can only be sent
	 * after that point.
	 */
	Tracker mTracker;

	// inner broadcast class
	private BroadcastReceiver mBr = new BroadcastReceiver(){
		// Each action is tested separately and an intent carries one action, so at most one branch
		// runs; the strings must match the ones added to the filter in onActivityCreated or the
		// branch never fires.
		public void onReceive(Context context, Intent intent) {

			// refreshes contact list adapter
			if(("com.pelvetra.gero.broadcast.toogleContactPhoto").equals(intent.getAction())){
				mAdapter.notifyDataSetChanged();
				mFavoritesAdapter.notifyDataSetChanged();
				mSearchAdapter.notifyDataSetChanged();
			}

			if(("com.pelvetra.gero.broadcast.beginImportContacts").equals(intent.getAction())){
				mImportContactsView.setVisibility(View.VISIBLE);
				// The percentage label is left as it was until the first progress broadcast
				// arrives; the bar's maximum is fixed at 100 because progress is sent to it as a
				// percentage, not as a count.
				mContactCount.setText(intent.getIntExtra("key_contacts_import_current", 0) + "/" + intent.getIntExtra("key_contacts_import_total", 0));
				mContactProgressBar.setProgress(0);
				mContactProgressBar.setMax(100);
			}

			if(("com.pelvetra.gero.broadcast.progressImportContacts").equals(intent.getAction())){

				int progress = intent.getIntExtra("key_contacts_import_current", 0);
				int max = intent.getIntExtra("key_contacts_import_total", 0);
				// Integer percentage that truncates toward zero: 37 of 150 gives 3700/150 = 24; a
				// total of 0 yields 0 instead of dividing by zero.
				int prog = max > 0 ? ((progress * 100)/max) : 0;
				
				mContactCount.setText(progress + "/" + max);
				mContactPercentage.setText(prog + "%");
				mContactProgressBar.setProgress(prog);
			}

			if(("com.pelvetra.gero.broadcast.endImportContacts").equals(intent.getAction())){
				int total = intent.getIntExtra("key_contacts_import_total", 0);
				// Forces the counter, label and bar to the finished state before hiding the panel;
				// the next begin broadcast resets the bar to 0.
				mContactCount.setText( total + "/" + total);
				mContactPercentage.setText("100%");
				mContactProgressBar.setProgress(100);
				mImportContactsView.setVisibility(View.GONE);
			}
		}
	};

	public ContactsFragment() {
		super();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_contact, container, false);

		mSearchField = (EditText) view.findViewById(R.id.et_search);
		mSearchLv = (ListView) view.findViewById(R.id.lv_search);
		// The favorites list comes from its own layout and is not part of view; it is attached
		// later as a header of mLv, so a lookup in view would not find it.
		mFavoritesLv = (NoScrollListView) View.inflate(getActivity(),
				R.layout.favorites_listview, null).findViewById(R.id.lv_favorites);
		mImportContactsView = (RelativeLayout) view.findViewById(R.id.import_contacts);
		mContactCount = (TextView) view.findViewById(R.id.tv_contact_count);
		mContactPercentage = (TextView) view.findViewById(R.id.tv_percentage);
		mContactProgressBar = (ProgressBar) view.findViewById(R.id.progress_horizontal);
		mContactCancelButton = (ImageButton) view.findViewById(R.id.btn_cancel);
		// Cancel only hides the panel and sends nothing to the import, so a later begin or
		// progress broadcast updates the hidden panel, and a begin shows it again.
		mContactCancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mImportContactsView.setVisibility(View.GONE);
			}
		});
		mEmptyView = view.findViewById(R.id.contacts_empty);
		mSearchEmptyView = view.findViewById(R.id.search_empty);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getListView returns the list view from the layout inflated in onCreateView, so the cast
		// holds only if that layout's list is a StickyListHeadersListView.
		mLv = (StickyListHeadersListView) getListView();
		mLv.setAreHeadersSticky(true);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition accounts for the favorites header row, so position maps to the
				// right cursor row.
				Cursor c = (Cursor) mLv.getItemAtPosition(position);
				
				listener.onContactSelected(c.getString(c
						.getColumnIndex("number")));
			}
		});
		
		mLv.setOnCreateContextMenuListener(contextMenuListener);

		mSearchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor c = (Cursor) mSearchLv.getItemAtPosition(position);
				
				listener.onContactSelected(c.getString(c
						.getColumnIndex("number")));
			}
		});
		
		mSearchLv.setOnCreateContextMenuListener(contextMenuListener);

		mFavoritesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Cursor c = (Cursor) mFavoritesLv.getItemAtPosition(position);
				
				listener.onContactSelected(c.getString(c
						.getColumnIndex("number")));
			}
		});

		mFavoritesLv.setOnCreateContextMenuListener(contextMenuListener);

		mLv.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		
		// initialize padding view for {@link #mSearchLv}
		View paddingHeader = View.inflate(getActivity(),
				R.layout.listview_header_layout_padding, null);
		TextView tvHeader = (TextView) paddingHeader.findViewById(R.id.header);
		tvHeader.setText("SEARCH RESULTS");
		// Marked non-selectable so the padding header ignores taps; it is added before setAdapter,
		// which older ListView versions require.
		mSearchLv.addHeaderView(paddingHeader, null, false);

		// init adapter
		mAdapter = new ContactAdapter(getActivity(), null, false);
		mSearchAdapter = new ContactAdapter(getActivity(), null, false);
		// The favorites adapter is the only one built with true as its third argument.
		mFavoritesAdapter = new ContactAdapter(getActivity(), null, true);

		// set listeners to adapters
		mAdapter.setListener(this);
		// All three adapters call back into this fragment, so onSendMessageButtonClicked handles
		// rows from every list.
		mFavoritesAdapter.setListener(this);
		mSearchAdapter.setListener(this);

		// add favorites list view at the top of {@link #mLv}
		mLv.addHeaderView(mFavoritesLv);
		mLv.setAdapter(mAdapter);
		mFavoritesLv.setAdapter(mFavoritesAdapter);
		mSearchLv.setAdapter(mSearchAdapter);

		// start loaders: 0 for all contacts, 1 for favorites
		getActivity().getSupportLoaderManager().initLoader(0, null, this);
		getActivity().getSupportLoaderManager().initLoader(1, null, this);

		mSearchField.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text puts the fragment in search mode; clearing the field restores
				// the main list and its empty state.
				if(s.length() > 0){
					mLv.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.GONE);
					mSearchLv.setVisibility(View.VISIBLE);

					// Runs on the UI thread on every keystroke; search cursors have no loader to
					// own them, so the replaced cursor is closed here.
					Cursor cursor = Contact.searchContacts(getActivity(), s.toString());
					Cursor oldCursor = mSearchAdapter.swapCursor(cursor);
					if (oldCursor != null) oldCursor.close();

					mSearchLv.setFastScrollEnabled(true);

					// Shows the search empty view when the query matches no contacts, e.g. a
					// search for a name absent from the list.
					if(cursor.getCount() > 0){
						mSearchEmptyView.setVisibility(View.GONE);
					} else {
						mSearchEmptyView.setVisibility(View.VISIBLE);
					}
				} else {
					mSearchLv.setVisibility(View.GONE);
					mSearchEmptyView.setVisibility(View.GONE);
					mLv.setVisibility(View.VISIBLE);
					
					// Uses the count of whatever cursor the last loader delivery put into
					// mAdapter.
					if(mAdapter.getCount() > 0){
						mEmptyView.setVisibility(View.GONE);
					}else{
						mEmptyView.setVisibility(View.VISIBLE);
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		
		// Logs one analytics event each time the field gains focus, not one per query.
		mSearchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					sendEventAnalytic(Constants.kGOOGLE_EVENTS_CONTACT_SEARCH, Constants.kGOOGLE_BUTTON_SEARCH);
				}
			}
		});

		//bind broadcast receiver
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction("com.pelvetra.gero.broadcast.toogleContactPhoto");
		// import contacts
		intFilter.addAction("com.pelvetra.gero.broadcast.beginImportContacts");
		intFilter.addAction("com.pelvetra.gero.broadcast.progressImportContacts");
		intFilter.addAction("com.pelvetra.gero.broadcast.endImportContacts");

		
		// Registered on the activity and unregistered in onDestroy; the receiver touches views and
		// adapters created above.
		getActivity().registerReceiver(mBr, intFilter);

		mTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement ContactActionListener;
		// setListener can replace it afterwards.
		listener = (ContactsFragment.ContactActionListener)activity;
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mBr);
		super.onDestroy();
	}

	/**
	 * Both queries read the contacts URI sorted case-insensitively by name, with null names sorted
	 * as empty strings so they come first; id 1 keeps only rows whose is_favorite is 1, and any
	 * other id returns null.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		switch(id){
			case 0:
				loader = new CursorLoader(getActivity(), 
						CTMContentProvider.contactsUri, 
						null, 
						null,
						null, 
						"(CASE WHEN name IS NULL THEN '' ELSE name END) COLLATE NOCASE ASC");
				break;
			case 1:
				loader = new CursorLoader(getActivity(), 
						CTMContentProvider.contactsUri, 
						null, 
						"is_favorite = ?", 
						new String[] {Integer.toString(1)}, 
						"(CASE WHEN name IS NULL THEN '' ELSE name END) COLLATE NOCASE ASC");
				break;
		}
		return loader;
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if(loader.getId() == 0){
			// The loader owns these cursors, so swapCursor is used and the old cursor is not
			// closed here, unlike the search path.
			mAdapter.swapCursor(cursor);
			if(cursor.getCount() > 0){
				mEmptyView.setVisibility(View.GONE);
			}else{
				mEmptyView.setVisibility(View.VISIBLE);
			}

			// allows fast scrolling
			mLv.setFastScrollEnabled(true);
		}
		else if(loader.getId() == 1){
			mFavoritesAdapter.swapCursor(cursor);
		}
	}

	/**
	 * Drops the adapters' references to cursors the loader is about to close.
	 */
	public void onLoaderReset(Loader<Cursor> cursor) {
		if(cursor.getId() == 0){
			mAdapter.swapCursor(null);
		}
		else if(cursor.getId() == 1){
			mFavoritesAdapter.swapCursor(null);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Clears items contributed by the activity or other fragments before inflating this
		// fragment's own menu.
		menu.clear();
		inflater.inflate(R.menu.contact, menu);
	}

	public void setListener(ContactActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Invoked by the adapters, so the number originates there rather than from a row cursor read
	 * in this class.
	 */
	public void onSendMessageButtonClicked(String number) {
		listener.onOpenThread(number);
	}

	/**
	 * Shared by all three lists; v is the list that was long-pressed, so the position resolves
	 * against that list's adapter and headers. Header rows return no cursor and get no menu;
	 * otherwise titles reflect the row's current favorite and blocked flags.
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
						String name = c.getString(c.getColumnIndex("name"));
						boolean isFavorite = c.getInt(c.getColumnIndex("is_favorite")) == 1;
						boolean isBlocked = c.getInt(c.getColumnIndex("is_blocked")) == 1;
						
						getActivity().getMenuInflater().inflate(R.menu.menu_fragment_contacts, menu);
						
						MenuItem favoritesItem = menu.findItem(R.id.action_add_remove_favorites);
						if (isFavorite) {
							favoritesItem.setTitle(getString(R.string.remove_from_favorites));
						}else{
							favoritesItem.setTitle(getString(R.string.add_to_favorites));
						}
						
						MenuItem blockItem = menu.findItem(R.id.action_block_unblock);
						if(isBlocked){
							blockItem.setTitle(getString(R.string.unblock));
						}else{
							blockItem.setTitle(getString(R.string.block));
						}
						
						menu.setHeaderTitle(name);
					}
				}
			};
			
	/**
	 * Every fragment receives context item selections, so only the visible one handles them;
	 * returning false lets the next fragment try. Once visible it returns true even when no case
	 * matches.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		boolean retValue = false;
    			
		if(getUserVisibleHint()){
			
			AdapterView.AdapterContextMenuInfo info =
					(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			// The long-pressed row's parent is the list it belongs to, which lets one handler
			// serve all three lists.
			ListView listView = (ListView)info.targetView.getParent();
			
			final Cursor c = (Cursor)listView.getItemAtPosition(info.position);
			
			if(c != null){
				
				final String address = c.getString(c.getColumnIndex("number"));
				final boolean isFavorite = c.getInt(c.getColumnIndex("is_favorite")) == 1;
				final boolean isBlocked = c.getInt(c.getColumnIndex("is_blocked")) == 1;
				
				switch(item.getItemId()){
				
					case R.id.action_edit:
						listener.onEditContactClicked(address);
						break;
						
					case R.id.action_delete:
						listener.onDeleteContactClicked(address);
						break;
						
					case R.id.action_add_remove_favorites:
						// The same analytics event is sent for both adding and removing a
						// favorite.
						sendEventAnalytic(Constants.kGOOGLE_EVENTS_CONTACT_FAVORITE_SET, Constants.kGOOGLE_BUTTON_FAVORITE_SET);
						if(isFavorite){
							listener.onRemoveFromFavoritesClicked(address);
						}else{
							listener.onAddToFavoritesClicked(address);
						}
						break;
						
					case R.id.action_block_unblock:
						if(isBlocked){
							listener.onUnblockContactClicked(address);
						}else{
							listener.onBlockContactClicked(address);
						}
						break;
				}
			}
			
			retValue = true;
		}
		
		return retValue;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Every event is filed under the UX category with no value.
	 */
	private void sendEventAnalytic(String event, String label) {
		mTracker.send(MapBuilder.createEvent(
				Constants.kGOOGLE_CATEGORY_UX,
				event,
				label,
				null).build());
	}
	
}// END OF CLASS ContactsFragment
