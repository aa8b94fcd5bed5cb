/*
 * Shows a contacts list built from maps: rows with a "section" value become headers, rows with a
 * "hidden" value collapse, and the rest show screen name and buddy id. It also feeds fast-scroll
 * indexing. The constructor fills alphaIndexer with one key per starting character or header and
 * sorts the keys into sections. getPositionForSection maps a section back through both. getView
 * records header positions in sectionPosition, which isEnabled reads, so a header is disabled only
 * once it has been drawn.
 */
package com.pelvetra.gero;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactsListAdapter extends SimpleAdapter implements
		SectionIndexer {

	/**
	 * Represents an item on the contacts list
	 */
	static class ContactListItem {
		public TextView title;
		public TextView subtitle;
	}

	private LayoutInflater inflator;

	private List<Map<String, Object>> data;

	/**
	 * Section key to the lowest position in data that carries it.
	 */
	private HashMap<String, Integer> alphaIndexer;

	/**
	 * Sorted keys of alphaIndexer, in the order the fast-scroll sections are offered.
	 */
	private String[] sections;

	/**
	 * Header positions collected by getView; a header drawn again is appended again.
	 */
	private List<Integer> sectionPosition;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context
	 */
	public ContactsListAdapter(Context context, List<Map<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);

		this.data = data;

		sectionPosition = new ArrayList<Integer>();

		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		alphaIndexer = new HashMap<String, Integer>();
		int size = data.size();
		// Walking backwards lets earlier positions overwrite later ones. For example, "Amy" at 5
		// and "Al" at 2 leave "A" pointing at 2.
		for (int i = size - 1; i >= 0; i--) {
			Map<String, Object> item = data.get(i);

			String screenname = (String) item.get("screenname");

			if (screenname != null) {
				if (screenname.length() == 0) {
					continue;
				}
				try {
					// A first character that parses as a digit sends the row to "0-9". Any other
					// first character, upper-cased, becomes its own key, so "bob" is filed under
					// "B".
					Integer.parseInt(screenname.substring(0, 1));
					alphaIndexer.put("0-9", i);
				} catch (Exception e) {
					alphaIndexer.put(screenname.substring(0, 1).toUpperCase(),
							i);
				}
			} else {

				// A row without a screen name is indexed by its header text, so the section points
				// at the header row itself.
				String section = (String) item.get("section");
				alphaIndexer.put(section, i);

			}

		}

		Set<String> sectionLetters = alphaIndexer.keySet();

		Iterator<String> it = sectionLetters.iterator();

		ArrayList<String> sectionList = new ArrayList<String>();

		while (it.hasNext()) {
			String key = (String) it.next();
			sectionList.add(key);
		}

		// Plain string order, so "0-9" sorts ahead of the letters.
		Collections.sort(sectionList);

		sections = new String[sectionList.size()];

		sectionList.toArray(sections);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactListItem holder;

		View view = convertView;
		/* Find the item */
		Map<String, Object> item = data.get(position);

		String section = (String) item.get("section");

		String screenname = (String) item.get("screenname");

		String buddyid = (String) item.get("buddyid");

		String hidden = (String) item.get("hidden");

		// A hidden row still counts as a position; it is only drawn as GONE, reusing convertView
		// when one is given.
		if (hidden != null) {
			if (view == null) {
				view = new View(parent.getContext());
			}
			view.setVisibility(View.GONE);
		} else {
			/* Inflate a new view for the row */
			holder = new ContactListItem();
			if (section != null) {
				view = inflator.inflate(R.layout.contacts_header, null);

				holder.title = (TextView) view.findViewById(R.id.section);

				holder.title.setText(section);

				// This is what makes isEnabled reject the header at this position.
				sectionPosition.add(position);

			} else {
				// When the buddy id equals the screen name, the one-line layout shows the value
				// once.
				if (buddyid.equals(screenname)) {
					view = inflator.inflate(R.layout.contacts_solo, null);

					holder.subtitle = (TextView) view
							.findViewById(R.id.subtitle);

					holder.subtitle.setText(screenname);
				} else {
					view = inflator.inflate(R.layout.contacts_item, null);

					holder.title = (TextView) view.findViewById(R.id.title);

					holder.title.setText(screenname);

					holder.subtitle = (TextView) view
							.findViewById(R.id.subtitle);

					holder.subtitle.setText(buddyid);
				}
			}

			// The row's whole map becomes the view's tag, so code holding the view can get the
			// item back.
			view.setTag(item);
		}

		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		return !sectionPosition.contains(position);
	}

	@Override
	public int getPositionForSection(int section) {
		String letter = sections[section];
		// The keys in sections and alphaIndexer are the same set, so the lookup finds a value. An
		// index outside the sections array throws.
		return alphaIndexer.get(letter);
	}

	@Override
	public int getSectionForPosition(int position) {
		// Always 0, so every position reports the first section.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

}
