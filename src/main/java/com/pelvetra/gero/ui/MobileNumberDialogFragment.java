/*
 * Dialog for linking or editing the user's mobile number with a country-code spinner. Its
 * arguments choose the mode. Initial mode offers Verify and Skip, with the real Verify handler
 * attached on show by MobileDialogShowListener. Edit mode offers Verify, Unlink and Cancel. The
 * listeners read this fragment's package-private fields and report to the host activity through
 * MobileNumberListener.
 */
package com.pelvetra.gero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.CountrySpinnerAdapter;
import com.pelvetra.gero.util.CatchingSpinner;

public final class MobileNumberDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

	/**
	 * Read by the verify listeners to get the prefix placed before the typed number.
	 */
	CatchingSpinner countryCodeSpinner;
	MobileNumberListener listener;
	EditText mobileInput;
	private ProgressBar progressBar;
	private String[] prefixes;

	private CountrySpinnerAdapter prefixAdapter;
	/**
	 * isVerified, initial and currentMsisdn come from the arguments and are read by the show
	 * listener and the text watcher.
	 */
	boolean isVerified;
	boolean initial;
	String currentMsisdn;
	
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper localContextThemeWrapper = new ContextThemeWrapper(getActivity(),
				R.style.dialog);
		View localView = ((LayoutInflater) localContextThemeWrapper
				.getSystemService("layout_inflater")).inflate(
				R.layout.fragment_edit_msisdn, null);
		Bundle localBundle = getArguments();
		// Arguments are required, since getBoolean is called on them without a null check.
		this.isVerified = localBundle.getBoolean("is_verified", false);
		this.currentMsisdn = localBundle.getString("current_msisdn");
		this.initial = localBundle.getBoolean("initial", false);
		this.countryCodeSpinner = ((CatchingSpinner) localView
				.findViewById(R.id.spinner_country_code));
		// The prefix strings fill the spinner, and the default selection below looks up "63" among
		// them.
		this.prefixes = getResources().getStringArray(R.array.prefixes);
		this.prefixAdapter = new CountrySpinnerAdapter(getActivity(),
				this.prefixes, false);
		this.countryCodeSpinner.setAdapter(this.prefixAdapter);
		android.app.AlertDialog.Builder localBuilder1 = new AlertDialog.Builder(
				localContextThemeWrapper);
		if (this.initial) {
			localBuilder1.setTitle(localContextThemeWrapper
					.getString(R.string.title_link_mobile_number));
		} else {
			localBuilder1.setTitle(localContextThemeWrapper
					.getString(R.string.title_edit_mobile_number));
		}
		localBuilder1.setView(localView);
		// In initial mode the builder gets a listener that does nothing, so the button exists, and
		// MobileDialogShowListener later replaces its click handling.
		if (this.initial) {
			DialogInterface.OnClickListener local1 = new MobileVerifyNoopListener(
					this);
			localBuilder1.setPositiveButton("Verify", local1);
			android.content.DialogInterface.OnClickListener negativeButton = new MobileSkipListener(
					this);
			localBuilder1.setNegativeButton("Skip", negativeButton);
		} else {
			// In edit mode the default button handling applies, so Verify and Unlink close the
			// dialog after their listener runs.
			android.content.DialogInterface.OnClickListener localLink = new MobileVerifyListener(
					this);
			localBuilder1.setPositiveButton("Verify", localLink);
			MobileUnlinkListener localUnlink = new MobileUnlinkListener(
					this);
			localBuilder1.setNeutralButton("Unlink", localUnlink);
			android.content.DialogInterface.OnClickListener cancelButton = new MobileCancelListener(
					this);
			localBuilder1.setNegativeButton("Cancel", cancelButton);
		}
		this.mobileInput = ((EditText) localView
				.findViewById(R.id.txt_mobile_number));
		this.progressBar = (ProgressBar) localView.findViewById(R.id.progress_bar);
		// Show the stored number without "+" and its leading "63" country code
		String strippedMSISDN = this.currentMsisdn == null ? ""
				: this.currentMsisdn.replace("+", "");
		if (strippedMSISDN.startsWith("63"))
			strippedMSISDN = strippedMSISDN.substring(2);
		this.mobileInput.setText(strippedMSISDN);
		// The spinner always starts on "63", whatever prefix the stored number had.
		this.countryCodeSpinner.setSelection(this.prefixAdapter
				.getPosition("63"));
		AlertDialog localAlertDialog = localBuilder1.create();
		localAlertDialog
				.setOnShowListener(new MobileDialogShowListener(this));
		return localAlertDialog;
	}

	// Shows or hides the dialog's spinner while a request for this number is running.
	public final void setProgressVisible(boolean visible) {
		progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public final void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		// The keyboard opens with the dialog.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public final void onAttach(Activity paramActivity) {
		super.onAttach(paramActivity);
		// The host activity must implement MobileNumberListener, or this cast throws
		// ClassCastException.
		this.listener = ((MobileNumberListener) paramActivity);
	}

	public final boolean onEditorAction(TextView paramTextView, int paramInt,
			KeyEvent paramKeyEvent) {
		// The Done action (6, EditorInfo.IME_ACTION_DONE) only closes the dialog. Unlike the
		// buttons, it reports nothing to the listener.
		if (6 == paramInt) {
			dismiss();
			return true;
		}
		return false;
	}
}
