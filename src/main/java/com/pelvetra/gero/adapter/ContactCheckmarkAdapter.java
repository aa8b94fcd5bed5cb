/*
 * Shows contact cursor rows as checkable entries with alphabet sections and sticky headers, and
 * tracks which raw numbers are checked. The checked set can be replaced, filled from the whole
 * cursor, cleared, or changed one number at a time, and every change triggers a rebind. bindView
 * reads each row's box from that set and tags the row with a Contact built from the row's name,
 * raw number and photo URI, so a click handler can read the contact back. Sections come from an
 * AlphabetIndexer on the name column, built from the first non-null cursor and kept current by
 * swapCursor.
 */
package com.pelvetra.gero.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.PreferencesUtil;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

import java.util.HashSet;

public class ContactCheckmarkAdapter extends CursorAdapter implements SectionIndexer, StickyListHeadersAdapter {
	
	private static final String TAG = ".adapter.ContactsFragmentCursorAdapter";
	
	private LayoutInflater inflater;
	private boolean isFavorite = false;
	private AlphabetIndexer mAlphabetIndexer;
	
	/**
	 * Holds raw numbers as stored in the cursor, without the "+" the rows display.
	 */
	private HashSet<String> selectedContacts;
	
	private boolean allSelected;
	private boolean noneSelected;
	private boolean showAlert = false;
	
	public ContactCheckmarkAdapter(Context context, Cursor c, boolean isFavorite) {
		super(context, c);
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (c != null) {
			// Sections are a blank one followed by A to Z, and the header labels the blank section
			// "#". The indexer stays null until a non-null cursor arrives, and the section methods
			// need it.
			mAlphabetIndexer = new AlphabetIndexer(c, c.getColumnIndex("name"),
					" ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			mAlphabetIndexer.setCursor(c);
		}
		
    	selectedContacts = new HashSet<String>();

		this.isFavorite = isFavorite;
	}
	
	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final TextView nameTv = (TextView)view.findViewById(R.id.tv_name);
        final TextView numberTv = (TextView)view.findViewById(R.id.tv_number);
        final CheckBox selectedChkBx = (CheckBox) view.findViewById(R.id.chkbx_select);

        if (cursor != null) {

            final String rawNumber = cursor.getString(cursor.getColumnIndex("number"));
            final String number;
            // "08" numbers are shown as stored, and others get "+", so "628123" shows as
            // "+628123".
            if (rawNumber.startsWith("08")) {
                number = rawNumber;
            } else {
                number = "+" + rawNumber;
            }
            
            final String name = cursor.getString(cursor.getColumnIndex("name"));

            nameTv.setText(name);
            numberTv.setText(number);
            
            // Both states are set explicitly because row views are recycled between contacts.
            if (selectedContacts != null && selectedContacts.contains(rawNumber)) {
            	selectedChkBx.setChecked(true);
            } else {
            	selectedChkBx.setChecked(false);
            }            
            
            ImageView photo = (ImageView) view.findViewById(R.id.iv_profile_picture);
            String photoUrl = cursor.getString(cursor.getColumnIndex("photo_uri"));

            // The photo URI is only carried on the Contact tag; the view's visibility follows the
            // key_show_contact_photo preference, which defaults to true.
            if (PreferencesUtil.getInstance(context).getBoolean("key_show_contact_photo", true)) {
            	photo.setVisibility(View.VISIBLE);
            } else {
            	photo.setVisibility(View.GONE);
            }

            Contact item = new Contact(name, rawNumber);
            item.setPhoto(photoUrl);
            
            // The Contact holds the raw number, not the formatted one.
            view.setTag(R.id.contact_key, item);
        }
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View newView = inflater.inflate(R.layout.item_contact_checkmark, null);
        return newView;
	}
	
	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Built once with the first cursor's name column index; later cursors must keep the same
		// columns.
		if (mAlphabetIndexer == null && cursor != null) {
			mAlphabetIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("name"),
					" ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		if (cursor != null) {
			mAlphabetIndexer.setCursor(cursor);
		}
		return super.swapCursor(cursor);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		return mAlphabetIndexer.getPositionForSection(sectionIndex);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mAlphabetIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return mAlphabetIndexer.getSections();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		final HeaderViewHolder viewHolder;

		// Unlike ContactAdapter, this adapter has no switch to hide headers.
		if (convertView == null) {
			viewHolder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.listview_header_layout_padding, parent, false);
			viewHolder.text = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}
		
		if (this.isFavorite) {
			String headerText = "FAVORITES";
			viewHolder.text.setText(headerText);
		} else {
			if (position == -1) {
				viewHolder.text.setText("FAVORITES");
            } else {
                String headerText = (String) mAlphabetIndexer.getSections()[mAlphabetIndexer
                		.getSectionForPosition(position)];
                viewHolder.text.setText(TextUtils.isEmpty(headerText.trim()) ? "#" : headerText);
            }			
		}
		
		return convertView;
	}
	
	class HeaderViewHolder {
		TextView text;
	}

	@Override
	public long getHeaderId(int position) {
		
		// -1 is its own header id, and getHeaderView labels that position FAVORITES.
		if (position == -1) {
			return -1;
		}
		
		// Favorites mode maps every row to row 0, giving all rows one shared header.
		if (isFavorite) {
			position = 0;
		}
		
		return mAlphabetIndexer.getSectionForPosition(position);
	}
	
	/**
	 * Replaces the current selection rather than merging with it, and copies the numbers, so later
	 * changes to the given set do not show here.
	 */
	public void setSelected(HashSet<String> numbers) {
		selectedContacts.clear();
		selectedContacts.addAll(numbers);
		notifyDataSetChanged();
	}
	
	/**
	 * setAllSelected fills the number set from the cursor, setNoneSelected empties it; both keep
	 * the two flags opposite.
	 */
	public void setAllSelected() {
		allSelected = true;
		noneSelected = false;

		if (selectedContacts != null) {
			selectedContacts.clear();
			Cursor c = getCursor();
			// Walks the whole cursor from the first row; an empty or null cursor leaves the set
			// empty. For example, a cursor of 3 rows gives 3 numbers, or fewer if any repeat.
			if (c != null && c.moveToFirst()) {
				do {
					selectedContacts.add(c.getString(c.getColumnIndex("number")));
				} while (c.moveToNext());
			}
		}
		
		notifyDataSetChanged();
	}
	
	public void setNoneSelected() {
		noneSelected = true;
		allSelected = false;

		if (selectedContacts != null) {
			selectedContacts.clear();
		}

		notifyDataSetChanged();
	}
	
	public void addSelected(String number) {
		// Recreates the set if it is null, so adding and removing never fail on a missing set.
		if (selectedContacts == null) {
			selectedContacts = new HashSet<String>();
		}
		selectedContacts.add(number);
		notifyDataSetChanged();
	}
	
	public void removeSelected(String number) {
		if (selectedContacts == null) {
			selectedContacts = new HashSet<String>();
		}		
		selectedContacts.remove(number);
		notifyDataSetChanged();
	}	
	
}
