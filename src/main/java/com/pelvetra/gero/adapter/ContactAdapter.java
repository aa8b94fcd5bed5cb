/*
 * Binds contact cursor rows into checkmark rows and builds sections from the name column. Each row
 * reads the number, name, photo_uri, is_favorite and is_blocked columns and shows the name, the
 * formatted number, a photo and a checkbox. The sections feed both fast scroll and the sticky
 * headers. An AlphabetIndexer built from the first non-null cursor backs all three SectionIndexer
 * methods and getHeaderId, and swapCursor keeps it on the current cursor. Selection is a set of
 * raw numbers. Each change to it triggers a rebind, and bindView checks a row's box by looking up
 * its raw number.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.Preferences;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;

/**
 * Cursor adapter for contact rows, indexed by the first letter of the name for fast scroll and
 * sticky headers.
 * Each row has a checkbox, checked for the numbers given to setSelected until deselect.
 */
public class ContactAdapter extends CursorAdapter implements SectionIndexer, StickyListHeadersAdapter {
	
	private static final String TAG = ".adapter.ContactsFragmentCursorAdapter";
	
	private LayoutInflater inflater;
	/**
	 * When true, every row is given the one FAVORITES header.
	 */
	private boolean isFavorite = false;
	/**
	 * Null until a cursor is given, either to the second constructor or to swapCursor; the section
	 * methods and getHeaderId dereference it, so they need a cursor first.
	 */
	private AlphabetIndexer mAlphabetIndexer;

	/**
	 * Raw numbers whose rows are shown checked.
	 */
	private HashSet<String> selectedNumbers = new HashSet<String>();

	/**
	 * False hides the section headers.
	 */
	public boolean showSections = true;

	/**
	 * Starts without a cursor; swapCursor gives it one.
	 */
	public ContactAdapter(Context context, boolean isFavorite) {
		// Passes a null cursor and flag 0, so no auto-requery observer is registered.
		super(context, null, 0);
		this.isFavorite = isFavorite;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ContactAdapter(Context context, Cursor c, boolean isFavorite) {
		super(context, c);
		this.isFavorite = isFavorite;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (c != null) {
			// Sections are a blank one followed by A to Z, 27 in all. On a cursor sorted by name,
			// "Zoe" falls in section 26 and "1st" falls in section 0, which getHeaderView labels
			// "#".
			mAlphabetIndexer = new AlphabetIndexer(c, c.getColumnIndex("name"),
					" ABCDEFGHIJKLMNOPQRSTUVWXYZ");
			mAlphabetIndexer.setCursor(c);
		}
	}
	
	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		final TextView nameTv = (TextView)view.findViewById(R.id.tv_name);
        final TextView numberTv = (TextView)view.findViewById(R.id.tv_number);
        final ImageButton sendMessageBtn = (ImageButton) view.findViewById(R.id.btn_msg);
        
        if (cursor != null) {
        	
            final String rawNumber = cursor.getString(cursor.getColumnIndex("number"));
            final String number;
            // Numbers starting with "08" are shown as stored, and any other number gets a "+"
            // prefix, so "628123" shows as "+628123". rawNumber stays unprefixed for the listener,
            // the tag and the selection lookup.
            if (rawNumber.startsWith("08")) {
                number = rawNumber;
            } else {
                number = "+" + rawNumber;
            }
            
            final String name = cursor.getString(cursor.getColumnIndex("name"));
            final String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
            
            boolean isFavorite = cursor.getInt(cursor.getColumnIndex("is_favorite")) == 1
                    ? true : false;
            boolean isBlocked = cursor.getInt(cursor.getColumnIndex("is_blocked")) == 1
                    ? true : false;

            // A null or empty name shows the formatted number in the name field.
            if (name != null && name.length() > 0) {
                nameTv.setText(cursor.getString(cursor.getColumnIndex("name")));
            } else {
                nameTv.setText(number);
            }
            numberTv.setText(number);
            
            // The checkmark rows have no message button.
            if (sendMessageBtn != null)
            sendMessageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be unset, in which case a tap does nothing.
                    if (listener != null) {
                        listener.onContactSelected(rawNumber);
                    }
                }
            });
            
            ImageView photo = (ImageView) view.findViewById(R.id.iv_profile_picture);
            // The default contact drawable stands in while loading, on failure and for an empty
            // URI, and loaded images are cached in memory and on disc.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.showImageOnFail(R.drawable.ic_defaultcontact)
					.showImageForEmptyUri(R.drawable.ic_defaultcontact)
					.showStubImage(R.drawable.ic_defaultcontact)
					.build();
            ImageLoader.getInstance().displayImage(photoUri, photo, options);

            // The photo is shown unless the key_show_contact_photo preference is false; the
            // default is true.
            if (Preferences.getInstance(context).getBoolean("key_show_contact_photo", true)) {
            	photo.setVisibility(View.VISIBLE);
            } else {
            	photo.setVisibility(View.GONE);
            }

            // The click listeners read the raw number and the name from these tags.
            view.setTag(R.id.contact_raw, rawNumber);
            view.setTag(R.id.contact_name, name);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.chkbx_select);
            // The checked state is set on every bind because row views are recycled between
            // contacts.
            checkBox.setChecked(selectedNumbers.contains(rawNumber));
        }
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Every row uses the checkmark layout and is inflated with no parent.
		View newView = inflater.inflate(R.layout.item_contact_checkmark, null);
        return newView;
	}
	
	@Override
	public Cursor swapCursor(Cursor cursor) {
		// The indexer is built once, with the name column index of the first non-null cursor.
		// Later cursors only replace its cursor, so they must keep the same column layout.
		if (mAlphabetIndexer == null && cursor != null) {
			mAlphabetIndexer = new AlphabetIndexer(cursor, cursor.getColumnIndex("name"),
					" ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		}
		if (cursor != null) {
			mAlphabetIndexer.setCursor(cursor);
		}
		// The superclass returns the previous cursor without closing it, and the caller owns it.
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
		// With showSections false, no header view is returned at all.
		if (!showSections) {
			return null;
		}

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
			// Position -1 is labelled FAVORITES; any other row gets its section letter, and the
			// blank section shows as "#".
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
		
		// -1 is the header id for position -1, matching the FAVORITES label in getHeaderView.
		if (position == -1) {
			return -1;
		}
		
		// In favorites mode every row is treated as row 0, so all rows share one header id and one
		// header.
		if (isFavorite) {
			position = 0;
		}
		
		return mAlphabetIndexer.getSectionForPosition(position);
	}
	
	public ContactSelectionListener listener;
	
	public void setListener(ContactSelectionListener contactAdapterListener) {
		this.listener = contactAdapterListener;
	}

	/**
	 * Shows the number's row checked. The picker passes false for numbers it preselects; they
	 * show the same as the others.
	 */
	public void setSelected(String number, boolean userSelected) {
		// userSelected is not read. Adding a number already in the set changes nothing, but the
		// list still rebinds.
		selectedNumbers.add(number);
		notifyDataSetChanged();
	}

	public void deselect(String number) {
		// Removing a number that is not in the set is a no-op, but the list still rebinds.
		selectedNumbers.remove(number);
		notifyDataSetChanged();
	}
	
	public interface ContactAdapterListener {
		void onSendMessageButtonClicked(String number);
	}
	
}
