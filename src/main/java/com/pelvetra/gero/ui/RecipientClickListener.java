/*
 * List item handler that reads the msisdn tagged on the tapped row and asks the host to delete
 * that recipient.
 */
package com.pelvetra.gero.ui;

import android.view.View;
import android.widget.AdapterView;

import com.pelvetra.gero.R;

final class RecipientClickListener implements AdapterView.OnItemClickListener {
	
	final ViewRecipientsFragment fragment;
	
	RecipientClickListener( ViewRecipientsFragment vrf ) {
		this.fragment = vrf;
	}

	@Override
	public final void onItemClick( AdapterView parent, View view, int position, long id ) {
		String msisdn = (String) view.getTag(R.id.contact_key);
        // Rows without a tag and the user's own row are ignored.
        if ( msisdn != null && !msisdn.equals( fragment.myMsisdn ) ) {
            if ( fragment.host != null ) {
                fragment.host.onRecipientDelete( msisdn );
            }
        }
	}
	
}
