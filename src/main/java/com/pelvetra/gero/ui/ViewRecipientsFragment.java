/*
 * Lists the recipients of a one-to-one or group conversation from the content provider through a
 * cursor loader. onCreateView finds the group controls. onActivityCreated then reads the arguments
 * and sets up the header, adapter, click handlers, loader and content observer, and onLoadFinished
 * hands the rows to the adapter. For a group, a made-up row for the current user is put first, the
 * member count and name are shown, and the edit and leave buttons are wired; otherwise those
 * controls are hidden. Tapping a row other than the user's own asks the host activity to delete
 * that recipient.
 */
package com.pelvetra.gero.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.RecipientsAdapter;
import com.pelvetra.gero.adapter.RecipientsQueryListener;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.util.Preferences;

public final class ViewRecipientsFragment extends ListFragment implements LoaderCallbacks,
		RecipientsQueryListener {

	private static final String TAG = ".fragment.ViewRecipientsFragment";

	ViewRecipientsCallbacks host;

	public EditText groupNameField;
	Button leaveGroupButton;
	ImageButton editNameButton;
	
	ListView listView;
	public String recipient;
	public String groupId;
	/**
	 * Comma-split form of recipient; stays null when no recipient argument is given.
	 */
	public String[] recipients;
	private boolean isGroup;

	private RecipientsAdapter adapter;
	private RecipientsContentObserver contactObserver;

	private String myName;
	/**
	 * Compared by RecipientClickListener so the user's own row cannot be deleted.
	 */
	String myMsisdn;
	private String myPicUri;

	public String groupName;

	View groupView;

	/**
	 * Forwards search text to the host's onRecipientClick; nothing happens before onAttach sets
	 * host.
	 */
	@Override
	public final void onSearchTextChanged(String text) {
		if (host != null) {
			host.onRecipientClick(text);
		}
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = getListView();

		// Arguments are required; null arguments throw NullPointerException on the next line.
		Bundle b = this.getArguments();
		recipient = b.getString("key_recipient");
		isGroup = b.getBoolean("key_is_group");
		groupId = b.getString("key_group_id");
		groupName = b.getString(TrackingConstants.keyGroupName);
		
		if ( recipient != null ) {
			recipients = recipient.split(",");
		}

		Log.d(TAG, "recipientString = " + recipient);
		adapter = new RecipientsAdapter(getActivity());
		adapter.listener = this;
		
		// The header count adds one for the current user, so "a,b" gives GROUP MEMBERS (3); with
		// no recipient it shows 0.
		if ( isGroup ) {
			View v = View.inflate( getActivity(), R.layout.list_view_header_grp, null );
			((TextView) v.findViewById( R.id.header )).setText( "GROUP MEMBERS (" + (recipients == null ? "0" : (recipients.length + 1)) + ")" );
			listView.addHeaderView( v );
			
			// groupNameField and the other views were found in onCreateView, which runs before
			// this method.
			groupNameField.setText( groupName );
		} else {
			groupView.setVisibility( View.GONE );
		}
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new RecipientClickListener(this));
		// Uses loader id 5 with this fragment as callbacks; initLoader reuses an existing loader
		// with that id.
		getActivity().getSupportLoaderManager().initLoader(5, null, this);

		if ( isGroup ) {
			editNameButton.setOnClickListener( new MessageSendClickListener( this ) );
			leaveGroupButton.setOnClickListener( new LeaveGroupClickListener( this ) );
		} else {
			leaveGroupButton.setVisibility( View.GONE );
			editNameButton.setVisibility( View.GONE );
		}
		
		// Register an observer who will listen on changes in the content
		// provider
		if (contactObserver != null) {
			// Drops an observer left from an earlier call so that only one stays registered.
			getActivity().getContentResolver().unregisterContentObserver(contactObserver);
		}
		contactObserver = new RecipientsContentObserver(this);
		getActivity().getContentResolver().registerContentObserver(
				CTMContentProvider.contactsUri, true, contactObserver);

		
		// The user's own number falls back to the stored user id when no profile msisdn is saved.
		this.myMsisdn = Preferences.getInstance( getActivity() ).getString( "key_profile_msisdn", Preferences.getInstance( getActivity() ).getString( "key_ctm_userId", null ) );
		this.myName = Preferences.getInstance( getActivity() ).getString( "key_profile_display_name", null );
		this.myPicUri = Preferences.getInstance( getActivity() ).getString( "key_profile_pic_thumb_uri", null );
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		host = (ViewRecipientsCallbacks) activity;
	}

	@Override
	public final Loader onCreateLoader(int id, Bundle args) {

		String recipientsUriStr = CTMContentProvider.recipientsUri.toString();
		// The last path segment is groupId for a group and the raw comma-joined recipient string
		// otherwise, e.g. recipientsUri/a,b.
		Uri recipientsUri = Uri.parse(new StringBuilder(recipientsUriStr)
				.append("/").append( isGroup ? groupId : recipient ).toString());

		return new CursorLoader(getActivity(), recipientsUri,
				null, null, null, null);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_view_recipients, container,
				false);

		this.groupNameField =  (EditText) v.findViewById( R.id.et_group_name );
		this.groupView = v.findViewById( R.id.group_view );
		this.editNameButton = (ImageButton) v.findViewById( R.id.btn_edt_name );
		this.leaveGroupButton = (Button) v.findViewById( R.id.leave_group );
		
		return v;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		getActivity()
				.getContentResolver()
				.unregisterContentObserver(contactObserver);
	}

	@Override
	public final void onLoadFinished(Loader loader, Object c) {
		Cursor cursor = (Cursor) c;

		if ( isGroup ) {
			MatrixCursor mc = new MatrixCursor( ChatDbHelper.CONTACT_COLUMNS );
			// Values follow the order of CONTACT_COLUMNS; -9999 is the made-up row's id, and the
			// name gets a (You) prefix.
			mc.addRow( new String[] { "-9999", "(You) " + myName, this.myMsisdn, "0", "0", this.myPicUri } );
			
			if ( cursor != null ) {
				Log.d(TAG, "retrieved cursor from db count = " + cursor.getCount());
	            // MergeCursor yields the row from mc first, so the user always heads the group
	            // list.
	            Cursor[] cursors = { mc, cursor };
	            Cursor merge = new MergeCursor(cursors);
	            
	            adapter.swapCursor( merge );
			} else {
				adapter.swapCursor( mc );
			}
		} else {
			adapter.swapCursor(cursor);
		}
  
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// Releases the adapter's hold on the old cursor before the loader closes it.
		adapter.swapCursor(null);
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
