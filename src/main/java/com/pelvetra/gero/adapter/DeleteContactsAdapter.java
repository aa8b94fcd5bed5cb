/*
 * Shows contacts from a cursor as checkable rows under sticky letter headers, with section
 * indexing delegated to an AlphabetIndexer built on the "name" column. The selection state lives
 * here: a set of raw numbers plus an all-selected flag, both read by bindView on each rebind, and
 * each setter calls notifyDataSetChanged so visible checkboxes refresh. swapCursor keeps the
 * indexer on the current cursor. The indexer exists only after a non-null cursor arrives, so the
 * section and header methods need one first.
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

public class DeleteContactsAdapter extends CursorAdapter implements SectionIndexer, StickyListHeadersAdapter {
	private static final String TAG = ".adapter.ContactsFragmentCursorAdapter";

	private boolean isFavorite = false;
	private LayoutInflater inflater;
	private AlphabetIndexer mAlphabetIndexer;
	private HashSet<String> selectedContacts;
	private boolean allSelected;
	private boolean noneSelected;
	
	public DeleteContactsAdapter(Context context ,Cursor cursor, boolean isFavorite) {
		super(context, cursor);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (cursor != null) {
			// The alphabet starts with a space, so names that sort before "A" fall into a blank
			// first section, which getHeaderView shows as "#". AlphabetIndexer searches the cursor
			// by name, so the rows should be sorted by name.
			mAlphabetIndexer = new AlphabetIndexer(cursor,cursor.getColumnIndex("name"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			mAlphabetIndexer.setCursor(cursor);
		}
		this.isFavorite = isFavorite;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView name = (TextView)view.findViewById(R.id.tv_name);
		TextView number = (TextView)view.findViewById(R.id.tv_number);
		CheckBox selectedChkBx = (CheckBox)view.findViewById(R.id.chkbx_select);
	
		if (cursor != null) {
			String raw = cursor.getString(cursor.getColumnIndex("number"));
			String formatNumber = "";
			// Numbers beginning "08" are shown as stored. Any other number gets a plus sign, so
			// "6281234" is shown as "+6281234".
			if (raw.startsWith("08")) {
				formatNumber = raw;
			} else {
				formatNumber = "+" + raw;
			}
			String nameString = cursor.getString(cursor.getColumnIndex("name"));
			name.setText(nameString);
			number.setText(formatNumber);
			
			// allSelected outranks the set, so every row stays checked until setNoneSelected
			// clears the flag. The set holds raw numbers, not the "+" form shown in the row.
			if ((selectedContacts !=null && selectedContacts.contains(raw)) || allSelected) {
				selectedChkBx.setChecked(true);
			} else {
				selectedChkBx.setChecked(false);
			}
			
			ImageView photoView = (ImageView)view.findViewById(R.id.iv_profile_picture);
			String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
			
			PreferencesUtil preferencesUtil = PreferencesUtil.getInstance(context);
			boolean showContactPhoto = 
					preferencesUtil.getBoolean("key_show_contact_photo", true);
			if (showContactPhoto) {
				photoView.setVisibility(View.VISIBLE);
			} else {
				photoView.setVisibility(View.GONE);
			}
			
			// The tag carries the raw number, not the formatted text, together with the photo URI.
			Contact contact = new Contact(nameString,raw);
			contact.setPhoto(photoUri);
			view.setTag(R.id.contact_key, contact);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.item_contact_checkmark, null);
	}
	
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// When the constructor got a null cursor, the indexer is built here on the first non-null
		// one. A null newCursor leaves the indexer on the previous cursor.
		if (mAlphabetIndexer == null && newCursor != null) {
			mAlphabetIndexer = new AlphabetIndexer(newCursor,newCursor.getColumnIndex("name"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		if (newCursor != null) {
			mAlphabetIndexer.setCursor(newCursor);
		}
        return super.swapCursor(newCursor);
	}

	@Override
	public int getPositionForSection(int section) {
		return mAlphabetIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return mAlphabetIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return mAlphabetIndexer.getSections();
	}

	class HeaderViewHolder {
		TextView text;
	}
	
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.listview_header_layout_padding, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// A favorites list shows one "FAVORITES" header for every row. getHeaderId matches this by
		// mapping every position to the section of position 0.
		if (isFavorite) {
			holder.text.setText("FAVORITES");
		} else {
			// Position -1 is the header item at the top of the sticky header list
			if (position == -1) {
				holder.text.setText("FAVORITES");
			} else {
				Object[] sections = mAlphabetIndexer.getSections();
				String headerChar = 
						(String) sections[mAlphabetIndexer.getSectionForPosition(position)];
				// The blank first section trims to empty and is shown as "#".
				holder.text.setText(TextUtils.isEmpty(headerChar.trim()) ? "#" : headerChar);
			}
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		
		if (position == -1) {
			return -1;
		} 
		
		// In a favorites list every position shares one header id, so only a single sticky header
		// appears.
		int pos = isFavorite ? 0 : position;
		return mAlphabetIndexer.getSectionForPosition(pos);
	}
	
	public void setSelected(HashSet<String> selected) {
		selectedContacts = selected;
		notifyDataSetChanged();
	}
	
	/**
	 * Individual picks are dropped because the flag alone now checks every row.
	 */
	public void setAllSelected() {
		allSelected = true;
		noneSelected = false;
		if (selectedContacts != null) selectedContacts.clear();
		notifyDataSetChanged();
	}
	
	public void setNoneSelected() {
		noneSelected = true;
		allSelected = false;
		if (selectedContacts != null) selectedContacts.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Creates the set on first use. Callers should pass the raw cursor number so that bindView's
	 * lookup matches.
	 */
	public void addSelected(String number) {
		if (selectedContacts == null) selectedContacts=new HashSet<String>();
		selectedContacts.add(number);
		notifyDataSetChanged();
	}
	
	public void removeSelected(String number) {
		if (selectedContacts == null) selectedContacts=new HashSet<String>();
		selectedContacts.remove(number);
		notifyDataSetChanged();
	}
}
