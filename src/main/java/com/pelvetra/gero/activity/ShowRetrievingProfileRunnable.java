/*
 * Posted after a successful link: empties the PIN fragment's entry and shows the
 * pd_lbl_retrieving_profile progress dialog while LoginActivity fetches the profile.
 */
package com.pelvetra.gero.activity;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.CTMDialog;

final class ShowRetrievingProfileRunnable implements Runnable {
	final LinkAccountResponseHandler owner;

	ShowRetrievingProfileRunnable(LinkAccountResponseHandler linkaccountresponsehandler) {
		owner = linkaccountresponsehandler;
	}

	public final void run() {
		owner.activity.verifyPinFragment.clearPin();
		CTMDialog.showProgressDialog(owner.activity,
				owner.activity.getString(R.string.pd_lbl_retrieving_profile));
	}
}
