package com.pelvetra.gero.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.MatrixCursor;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.db.ChatDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The contact lists put their rows under sticky headers: one per first letter, "#" for names that
 * do not start with a letter, and a single FAVORITES header over the favorites list.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactCursorAdapterTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Rows as the contacts URI returns them, sorted by name. */
	private static MatrixCursor contacts(String... names) {
		MatrixCursor cursor = new MatrixCursor(ChatDbHelper.CONTACT_COLUMNS);
		for (int i = 0; i < names.length; i++) {
			cursor.addRow(new Object[] { i + 1, names[i], "6391700000" + i, 0, 0, null });
		}
		return cursor;
	}

	private String header(ContactCursorAdapter adapter, int position) {
		TextView text = (TextView) adapter.getHeaderView(position, null, new FrameLayout(context))
				.findViewById(R.id.header);
		return text.getText().toString();
	}

	@Test
	public void rowsAreGroupedByFirstLetter() {
		ContactCursorAdapter adapter = new ContactCursorAdapter(context, false, false);
		adapter.swapCursor(contacts("911 Hotline", "Ann", "anna", "Bob"));

		assertEquals("#", header(adapter, 0));
		assertEquals("A", header(adapter, 1));
		assertEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
		assertEquals("B", header(adapter, 3));
	}

	@Test
	public void favoritesShareOneHeader() {
		ContactCursorAdapter adapter = new ContactCursorAdapter(context, true, false);
		adapter.swapCursor(contacts("Ann", "Bob"));

		assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
		assertEquals("FAVORITES", header(adapter, 1));
	}
}
