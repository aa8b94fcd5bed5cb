/*
 * Lets the user tick several contacts from a list of all contacts, which has a favorites list as
 * its header, or from a search list that replaces it while the search field has text. Ticked
 * numbers are kept in selectedContacts and copied into each of the three adapters so checkmarks
 * agree across lists. Each change is reported to a ContactPickerActionListener, and the whole set
 * is passed on when Add is pressed. Loader 0 supplies all contacts and loader 1 the favorites,
 * while search queries run directly on each text change. The selection and contactCount come from
 * saved state or from the arguments, and picks are capped so that together with contactCount they
 * reach at most 5.
 */
package com.pelvetra.gero.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.ContactCheckmarkAdapter;
import com.pelvetra.gero.constants.Constants;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.NoScrollListView;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashSet;

public class ContactPickerFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private static final String TAG = ".fragment.ContactPickerFragment";
	
	private ContactCheckmarkAdapter  mAdapter, mFavoritesAdapter, mSearchAdapter;
	
	private StickyListHeadersListView mLv;
	private ListView mSearchLv;
	private View mEmptyView;
	private Button mAddButton, mCancelButton;
	private EditText mSearchField;
	private View mSearchEmptyView;
	private NoScrollListView mFavoritesLv;
	
	private ContactPickerActionListener listener;

	/**
	 * Phone numbers ticked in this picker; null until restored or created in onActivityCreated.
	 */
	private HashSet<String> selectedContacts;
	/**
	 * Recipients chosen before the picker opened; they count toward the cap of 5.
	 */
	private int contactCount;
	
	/**
	 * Last "maximum reached" dialog, kept so a new one can replace it.
	 */
	AlertDialog alert;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_contact_picker, container, false);
		
		mSearchField = (EditText) layoutView.findViewById(R.id.et_search);
		mSearchLv = (ListView) layoutView.findViewById(R.id.lv_search);
		// The favorites list is inflated without a parent so it can later be added as a header row
		// of the main list.
		mFavoritesLv = (NoScrollListView)View.inflate(getActivity(), R.layout.favorites_listview,null).findViewById(R.id.lv_favorites);
		// Saved state wins over arguments; if there is neither, selectedContacts stays null until
		// onActivityCreated creates it.
		if (savedInstanceState != null) {
			selectedContacts = (HashSet<String>) savedInstanceState.getSerializable("selected_contacts");
			contactCount = savedInstanceState.getInt("key_contact_count");
		} else if (getArguments() != null) {
			selectedContacts = (HashSet<String>) getArguments().getSerializable("selected_contacts");
			contactCount = getArguments().getInt("key_contact_count");
		}
		
		mAddButton = (Button) layoutView.findViewById(R.id.add);
		mAddButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the fragment's own set, so later ticks keep changing the object the
				// listener received.
				listener.onContactsSelected(selectedContacts);
			}
		});

		mCancelButton = (Button) layoutView.findViewById(R.id.cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onCanceled();
			}
		});
		
		mEmptyView = layoutView.findViewById(R.id.contacts_empty);
		mSearchEmptyView = layoutView.findViewById(R.id.search_empty);
		
		return layoutView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
		tracker.send(MapBuilder
						.createAppView()
						.set("&cd", Constants.kGOOGLE_SCREEN_CONTACT_PICKER)
						.build()
				);
		
		// initialize views
		mLv = (StickyListHeadersListView) getListView();
		mLv.setAreHeadersSticky(true);
		mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		
		View header = View.inflate(getActivity(), R.layout.listview_header_layout_padding, null);
		((TextView) header.findViewById(R.id.header)).setText("SEARCH RESULTS");
		// The search header is not selectable, so taps on it do not reach clickListener.
		mSearchLv.addHeaderView(header, null, false);
		
		// initialize adapters
		mAdapter = new ContactCheckmarkAdapter(getActivity(), null, false);
		mSearchAdapter = new ContactCheckmarkAdapter(getActivity(), null, false);
		mFavoritesAdapter = new ContactCheckmarkAdapter(getActivity(), null, true);
		
		// set adapters
		mLv.addHeaderView(mFavoritesLv);
		mLv.setAdapter(mAdapter);
		mFavoritesLv.setAdapter(mFavoritesAdapter);
		mSearchLv.setAdapter(mSearchAdapter);
		
		// set listeners
		mLv.setOnItemClickListener(clickListener);
		mSearchLv.setOnItemClickListener(clickListener);
		mFavoritesLv.setOnItemClickListener(clickListener);
		// Ids 0 and 1 select the queries in onCreateLoader, and results arrive in onLoadFinished
		// through the activity's loader manager.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);
		getActivity().getSupportLoaderManager().initLoader(1, null, this);
		mSearchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke runs a search query at once and swaps in its cursor, closing the
				// previous one. Clearing the text returns to the main list, whose empty view then
				// follows the main adapter's row count.
				if (s.length() > 0) {
					// we're searching
					mLv.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.GONE);
					
					mSearchLv.setVisibility(View.VISIBLE);
					// search
					Cursor c = Contact.searchContacts(getActivity(), s.toString());
					Cursor old = mSearchAdapter.swapCursor(c);
					if (old != null) {
						old.close();
					}
					mSearchLv.setFastScrollEnabled(true);
					if (c.getCount() > 0) {
						mSearchEmptyView.setVisibility(View.GONE);
					} else {
						mSearchEmptyView.setVisibility(View.VISIBLE);
					}
				} else {
					mSearchLv.setVisibility(View.GONE);
					mSearchEmptyView.setVisibility(View.GONE);
					
					mLv.setVisibility(View.VISIBLE);
					if (mAdapter.getCount() > 0) {
						mEmptyView.setVisibility(View.GONE);
					} else {
						mEmptyView.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// A restored selection is pushed into all three adapters and reported to the listener
		// again, so its state matches after recreation.
		if (selectedContacts != null) {
			for (String contact : selectedContacts) {
					mAdapter.addSelected(contact);
					mFavoritesAdapter.addSelected(contact);
					mSearchAdapter.addSelected(contact);
					listener.onContactSelected(contact);
			}
			mAddButton.setText("Add ("+selectedContacts.size()+")");
		} else {
			selectedContacts = new HashSet<String>();
		}
		// Four actions are registered, but only the photo toggle is acted on in mBr.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.pelvetra.gero.broadcast.toogleContactPhoto");
		filter.addAction("com.pelvetra.gero.broadcast.beginImportContacts");
		filter.addAction("com.pelvetra.gero.broadcast.progressImportContacts");
		filter.addAction("com.pelvetra.gero.broadcast.endImportContacts");
		getActivity().registerReceiver(mBr, filter);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ContactPickerActionListener or this cast fails;
		// setListener can replace it afterwards.
		listener = (ContactPickerActionListener) activity;
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mBr);
		super.onDestroy();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		
		switch (id) {
		case 0 :
			Uri uri = CTMContentProvider.contactsUri;
			// Loader 0 returns all contacts by name, ignoring case, and treats a null name as an
			// empty string so unnamed contacts sort first.
			loader = new CursorLoader(getActivity(), uri, null, null, null, "(CASE WHEN name IS NULL THEN '' ELSE name END) COLLATE NOCASE ASC");
			break;
		case 1 :
			uri = CTMContentProvider.contactsUri;
			// Loader 1 returns only rows with is_favorite = 1, sorted by name ignoring case.
			loader = new CursorLoader(getActivity(), uri, null, "is_favorite = ?", new String[]{ Integer.toString(1) }, "name COLLATE NOCASE ASC");
			break;
		default :
			break;
		}
		
		// An unknown id yields null.
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
		// Only the all-contacts result controls the empty view. swapCursor leaves closing the old
		// cursor to the loader that owns it.
		if (loader.getId()==0) {
			mAdapter.swapCursor(c);
			mLv.setFastScrollEnabled(true);
			if (c.getCount() > 0) {
				mEmptyView.setVisibility(View.GONE);
			} else {
				mEmptyView.setVisibility(View.VISIBLE);
			}
		} else if (loader.getId()==1){
			mFavoritesAdapter.swapCursor(c);
		}
	}

	/**
	 * Detaches the cursors so the adapters hold none once the loader closes them.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId()==0) {
			mAdapter.swapCursor(null);
		} else if(loader.getId()==1){
			mFavoritesAdapter.swapCursor(null);
		}
		
	}
	
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The contact comes from a tag on the row view, and the row's checkbox state decides
			// whether this tap selects or deselects.
			Contact contact = (Contact) v.getTag(R.id.contact_key);
			CheckBox cb = (CheckBox) v.findViewById(R.id.chkbx_select);
			boolean isChecked = cb.isChecked();
			
			// at most 5 recipients in total, counting those already added
			if (!isChecked && selectedContacts.size() == (5-contactCount)) {
				createAlert();
			} else {
				// The visible checkbox is flipped directly, and all three adapters are updated so
				// rows rebound in any list show the same state.
				cb.setChecked(!isChecked);
				if (!isChecked) {
					selectedContacts.add(contact.getNumber());
					mAdapter.addSelected(contact.getNumber());
					mFavoritesAdapter.addSelected(contact.getNumber());
					mSearchAdapter.addSelected(contact.getNumber());
					listener.onContactSelected(contact.getNumber());
				} else {
					selectedContacts.remove(contact.getNumber());
					mAdapter.removeSelected(contact.getNumber());
					mFavoritesAdapter.removeSelected(contact.getNumber());
					mSearchAdapter.removeSelected(contact.getNumber());
					listener.onContactRemoved(contact.getNumber());
				}
				mAddButton.setText("Add ("+selectedContacts.size()+")");
			}
		}
	};
	
	public void setListener(ContactPickerActionListener contactActionListener) {
		listener = contactActionListener;
	}
	
	public interface ContactPickerActionListener {
		
		public void onContactSelected(String contactNumber);
		public void onContactRemoved(String contactNumber);
		public void onContactsSelected(HashSet<String> contactNumbers);
		public void onCanceled();
	}
	
	/**
	 * Both values are read back in onCreateView when the fragment is recreated.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("selected_contacts", selectedContacts);
		outState.putInt("key_contact_count", contactCount);
		super.onSaveInstanceState(outState);
	}
	
	private void createAlert() {
		// The earlier dialog is cancelled so taps past the cap never stack alerts.
		if (alert != null) {
			alert.cancel();
		}
		
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setMessage("Maximum number of recipients reached.");
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alert.dismiss();
			}
		});
		alert = adb.create();
		alert.show();
	}
	
	private BroadcastReceiver mBr = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// When the photo display setting changes, the rows of all three lists are redrawn.
			if ("com.pelvetra.gero.broadcast.toogleContactPhoto".equals(intent.getAction())) {
				mAdapter.notifyDataSetChanged();
				mFavoritesAdapter.notifyDataSetChanged();
				mSearchAdapter.notifyDataSetChanged();
			}
		}
	};
}
