/*
 * Binds contact rows from a cursor that has name, number, photo_uri, is_favorite and is_blocked
 * columns into a sticky-header list with alphabetical sections. swapCursor builds and retargets an
 * AlphabetIndexer on the name column, and the header and SectionIndexer methods all read it. A
 * non-null cursor must therefore be swapped in before headers or sections are requested. Selection
 * is kept as a set of raw numbers plus a select-all flag, and each change to the set rebinds the
 * list so the checkboxes follow it. Favorites-only mode shows a single FAVORITES header.
 */
package com.pelvetra.gero.adapter;

import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.PhoneUtil;
import com.pelvetra.gero.util.Preferences;
import com.pelvetra.views.RoundedSmartImageView;

import java.util.HashSet;

public final class ContactCursorAdapter extends android.support.v4.widget.CursorAdapter implements SectionIndexer,
		com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter {
	/**
	 * Chooses the checkmark row layout in newView. Rows whose layout has no chkbx_select view skip
	 * checkbox binding.
	 */
	boolean showCheckboxes = false;

	private LayoutInflater inflater;
	private AlphabetIndexer indexer;
	private boolean favoritesOnly = false;

	/**
	 * Raw numbers, as read from the number column, of the checked contacts. It is null until the
	 * first add, remove or set call.
	 */
	private HashSet selectedIds;

	public ContactsFragmentListener contactListener;

	/**
	 * When true, bindView checks every row's box regardless of selectedIds.
	 */
	private boolean selectAll;

	public ContactCursorAdapter(final Context context,
			final boolean favoritesOnly, final boolean showCheckboxes) {
		super(context, null, 0);
		this.favoritesOnly = favoritesOnly;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.showCheckboxes = showCheckboxes;
	}

	/**
	 * In favorites-only mode every position maps to position 0's section, so all rows share one
	 * header id; for example, position 7 is read as 0. A position of -1 returns -1 without
	 * touching the indexer.
	 */
	@Override
	public long getHeaderId(int position) {

		long headerId = -1;

		if (position != -1) {
			position = favoritesOnly ? 0 : position;
			headerId = indexer.getSectionForPosition(position);
		}

		return headerId;
	}

	@Override
	public View getHeaderView(final int position, final View headerView,
			final ViewGroup parent) {

		HeaderHolder headerHolder;
		View view = null;

		if (headerView == null) {

			headerHolder = new HeaderHolder(this);
			view = inflater.inflate(R.layout.listview_header_layout_padding,
					parent, false);
			headerHolder.headerText = (TextView) view
					.findViewById(R.id.header);

			view.setTag(headerHolder);
		} else {

			view = headerView;
			headerHolder = (HeaderHolder) view.getTag();
		}

		String toSet = null;

		// Both favorites-only mode and position -1 get the FAVORITES label. Only the other
		// positions consult the indexer.
		if (favoritesOnly) {
			headerHolder.headerText.setText("FAVORITES");
		} else if (position == -1) {
			headerHolder.headerText.setText("FAVORITES");
		} else {

			final Object sections[] = indexer.getSections();
			toSet = (String) sections[indexer.getSectionForPosition(position)];

			// Section 0 of the indexer alphabet is a single space. It trims to empty and is shown
			// as '#'.
			if (TextUtils.isEmpty(toSet.trim())) {
				toSet = "#";
			}

			headerHolder.headerText.setText(toSet);
		}
		return view;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		return inflater
				.inflate(
						(showCheckboxes) ? R.layout.item_contact_checkmark
								: R.layout.item_contact, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView txtName = (TextView) view.findViewById(R.id.tv_name);
		TextView txtNumber = (TextView) view.findViewById(R.id.tv_number);

		ImageButton btnMsg = (ImageButton) view.findViewById(R.id.btn_msg);

		if (cursor != null) {
			String rawNumber = cursor.getString(cursor
					.getColumnIndex("number"));
			String number = "";

			// Local numbers are shown as stored. Others get a '+' prefix and platform formatting
			// with dashes turned into spaces; for example, a formatted '12-345-678' becomes '+12
			// 345 678'.
			if (PhoneUtil.isLocalNumber(rawNumber)) {
				number = rawNumber;
			} else {
				number = "+"
						+ PhoneNumberUtils.formatNumber(rawNumber).replace(
								"-", " ");
			}

			String name = cursor.getString(cursor.getColumnIndex("name"));
			String photoUri = cursor.getString(cursor
					.getColumnIndex("photo_uri"));

			cursor.getInt(cursor.getColumnIndex("is_favorite"));

			cursor.getInt(cursor.getColumnIndex("is_blocked"));

			// A row with no name uses the formatted number as its title, so both text views then
			// show the same value.
			if ((name != null) && (name.length() > 0)) {
				txtName
						.setText(
								cursor.getString(cursor.getColumnIndex("name")));
			} else {
				txtName.setText(number);
			}

			txtNumber.setText(number);
			
			if(btnMsg != null){
				// A new listener carrying the raw, unformatted number is attached on each bind. It
				// replaces the listener from the contact the row showed before.
				btnMsg.setOnClickListener(new MessageClickListener(this, rawNumber));
			}

			com.pelvetra.views.RoundedSmartImageView smartImage = (com.pelvetra.views.RoundedSmartImageView) view.findViewById(R.id.iv_profile_picture);

			smartImage.setImage(new com.loopj.android.image.WebImage(photoUri), Integer.valueOf(R.drawable.ic_defaultcontact),
					Integer.valueOf(R.drawable.ic_defaultcontact));

			// The show-photo preference defaults to true. When it is off, GONE removes the image
			// from the row layout rather than only hiding it.
			if(Preferences.getInstance(context).getBoolean("key_show_contact_photo", true)){
				smartImage.setVisibility(View.VISIBLE);
			} else {
				smartImage.setVisibility(View.GONE);
			}

			// The raw number and name are stored as tags so code holding only the row view can
			// recover its contact.
			view.setTag(R.id.contact_raw, rawNumber);
			view.setTag(R.id.contact_name, name);

			CheckBox checkbox = (CheckBox) view.findViewById(R.id.chkbx_select);

			if (checkbox != null) {

				// && binds tighter than ||, so this reads as (set present and contains the raw
				// number) or selectAll. selectAll checks the box even when selectedIds is null.
				// Both branches set the state because a recycled row keeps its previous check.
				if ((this.selectedIds != null) && // has selected ids
						(this.selectedIds.contains(rawNumber)) || // contains
																	// this
																	// number
						(selectAll)) { // or all selected
					checkbox.setChecked(true);
				} else {
					checkbox.setChecked(false);
				}
			}
		}

	}

	/**
	 * Creates the set lazily. Adding a number already present leaves the set unchanged but still
	 * rebinds the list.
	 */
	public void addSelectedNumber(final String id) {

		if (this.selectedIds == null) {
			this.selectedIds = new HashSet();
		}

		this.selectedIds.add(id);
		notifyDataSetChanged();
	}

	/**
	 * Removing from an absent set first creates an empty one, so later binds see a non-null set.
	 * Removing an unknown number only triggers a rebind.
	 */
	public void removeSelectedNumber(final String id) {

		if (this.selectedIds == null) {
			this.selectedIds = new HashSet();
		}

		this.selectedIds.remove(id);
		notifyDataSetChanged();
	}

	/**
	 * Stores the caller's set object itself, so the caller's later changes show on the next
	 * rebind. Passing null clears the individual selections.
	 */
	public void setSelectedContacts(final HashSet ids) {
		this.selectedIds = ids;
		notifyDataSetChanged();
	}

	/**
	 * The indexer is created from the first non-null cursor and then pointed at each later one. A
	 * null cursor leaves it on the previous cursor. It is updated before super.swapCursor, which
	 * notifies the list and triggers header lookups.
	 */
	@Override
	public Cursor swapCursor(final Cursor cursor) {

		if (this.indexer == null && cursor != null) {
			this.indexer = new AlphabetIndexer(cursor, cursor
					.getColumnIndex("name"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}

		if (cursor != null) {
			this.indexer.setCursor(cursor);
		}

		return super.swapCursor(cursor);
	}

	// Indexer SectionIndexer overrides
	@Override
	public int getPositionForSection(final int section) {
		// These three methods delegate to the indexer and need a prior swapCursor with a non-null
		// cursor.
		return this.indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(final int position) {
		return this.indexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return this.indexer.getSections();
	}

}
