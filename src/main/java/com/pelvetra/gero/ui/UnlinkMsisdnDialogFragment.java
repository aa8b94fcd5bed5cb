/*
 * Confirmation dialog for unlinking a number. The msisdn comes from the fragment arguments, and
 * the host activity becomes the listener on attach. Unlink forwards both to that listener, while
 * Cancel or the IME Done action just dismiss the dialog.
 */
package com.pelvetra.gero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pelvetra.gero.R;

public final class UnlinkMsisdnDialogFragment extends DialogFragment implements
		TextView.OnEditorActionListener {

	String msisdn;
	UnlinkListener listener;

	@Override
	public final Dialog onCreateDialog(android.os.Bundle savedInstanceState) {
		
		ContextThemeWrapper ctw = new ContextThemeWrapper( getActivity(), R.style.dialog );
		
		// Get the layout inflater
		LayoutInflater inflater = (LayoutInflater) ctw
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View view = inflater.inflate(R.layout.fragment_unlink_msisdn,
				null);

		// Arguments must be set with an "msisdn" key before showing; null arguments throw
		// NullPointerException here.
		msisdn = getArguments().getString("msisdn");

		AlertDialog dialog = new AlertDialog.Builder(ctw)
				// Add action buttons
				.setPositiveButton("Unlink",
						new ConfirmUnlinkListener(this))
				.setNegativeButton("Cancel", new CancelUnlinkListener(this))
				.setView(view).create();

        return dialog;
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement UnlinkListener, or this cast throws ClassCastException.
		listener = (UnlinkListener) activity;
	}

	@Override
	public final boolean onEditorAction(TextView exampleView, int actionId,
			KeyEvent event) {

		boolean retVal = false;

		// Other actions return false, so the editor keeps its default handling.
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			dismiss();
			retVal = true;
		}

		return retVal;
	}
}
