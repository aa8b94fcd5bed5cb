package com.pelvetra.gero.adapter;

import android.content.Context;
import android.database.Cursor;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.PhoneUtil;
import com.pelvetra.gero.util.Preferences;
import com.pelvetra.views.RoundedSmartImageView;

/**
 * Rows of the recipients URI: contact rows, in the contact table's columns, for the members of a
 * thread. Numbers without a contact come with an empty name.
 */
public final class RecipientsAdapter extends android.support.v4.widget.CursorAdapter {

	private LayoutInflater inflater;

	public RecipientsQueryListener listener;

	public RecipientsAdapter(final Context context) {
		super(context, null, 0);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.item_recipient, null);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView txtName = (TextView) view.findViewById(R.id.tv_name);
		TextView txtNumber = (TextView) view.findViewById(R.id.tv_number);
		RoundedSmartImageView smartImage = (RoundedSmartImageView) view.findViewById(R.id.iv_profile_picture);

		String rawNumber = cursor.getString(cursor.getColumnIndex("number"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
		String number;

		// Shown as in the contact list: local numbers as stored, others with a leading + and
		// spaces in place of the formatter's hyphens.
		if (PhoneUtil.isLocalNumber(rawNumber)) {
			number = rawNumber;
		} else {
			number = "+" + PhoneNumberUtils.formatNumber(rawNumber).replace("-", " ");
		}

		if ((name != null) && (name.length() > 0)) {
			txtName.setText(name);
		} else {
			txtName.setText(number);
		}
		txtNumber.setText(number);

		smartImage.setImage(new com.loopj.android.image.WebImage(photoUri), Integer.valueOf(R.drawable.ic_defaultcontact),
				Integer.valueOf(R.drawable.ic_defaultcontact));
		if (Preferences.getInstance(context).getBoolean("key_show_contact_photo", true)) {
			smartImage.setVisibility(View.VISIBLE);
		} else {
			smartImage.setVisibility(View.GONE);
		}

		// The row click reads the raw number from this tag.
		view.setTag(R.id.contact_key, rawNumber);
	}
}
