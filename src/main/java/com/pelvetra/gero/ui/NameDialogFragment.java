package com.pelvetra.gero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetra.gero.R;

/**
 * Builds the "Set Name" dialog around a name field that only accepts the characters
 * NameLengthFilter allows, prefilled from the current_name argument. OK goes through
 * StatusSaveClickListener, and the keyboard's Done action calls onStatusEdited on the host
 * directly. Cancel closes the dialog without saving. The host is captured in onAttach as an
 * OnStatusEditedListener.
 */
public final class NameDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

	/**
	 * Set in onAttach from the host activity and read when a name is submitted.
	 */
	OnStatusEditedListener listener;
	EditText nameInput;
	
	public final Dialog onCreateDialog(Bundle savedInstanceState)
	{
		ContextThemeWrapper localContextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.dialog);
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(
				localContextThemeWrapper);
		View localView = ((LayoutInflater) localContextThemeWrapper
				.getSystemService("layout_inflater")).inflate(
				R.layout.fragment_edit_name, null);
		this.nameInput = ((EditText) localView
				.findViewById(R.id.display_name_txt));
		InputFilter[] arrayOfInputFilter = new InputFilter[1];
		// This is the only filter set, so the field's length is not capped here.
		arrayOfInputFilter[0] = new NameLengthFilter(this);
		this.nameInput.setFilters(arrayOfInputFilter);
		this.nameInput.setOnEditorActionListener(this);
		Bundle localBundle = getArguments();
		// With no arguments the field starts empty.
		if (localBundle != null)
			this.nameInput.setText(localBundle.getString("current_name"));
		localBuilder.setView(localView)
				.setPositiveButton(
						"OK",
						new StatusSaveClickListener(this))
				.setNegativeButton("Cancel",
						new NameCancelListener(this))
				.setTitle("Set Name");
		return localBuilder.create();
	}
	
	/**
	 * Needs an attached activity and a created nameInput, or it throws NullPointerException.
	 */
	final void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.nameInput.getWindowToken(), 0);
	}

	public final void onActivityCreated(Bundle paramBundle)
	{
		super.onActivityCreated(paramBundle);
		// The keyboard shows with the dialog.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public final void onAttach(Activity paramActivity)
	{
		super.onAttach(paramActivity);
		// The host activity must implement OnStatusEditedListener, or this cast throws
		// ClassCastException.
		this.listener = ((OnStatusEditedListener) paramActivity);
	}

	public final boolean onEditorAction(TextView paramTextView, int paramInt,KeyEvent paramKeyEvent)
	{
		// Action id 6 is EditorInfo.IME_ACTION_DONE. It submits the text and closes the dialog,
		// but does not call hideKeyboard.
		if (6 == paramInt)
		{
			if (this.listener != null)
			{
				String str = this.nameInput.getText().toString();
				this.listener.onStatusEdited(this, str);
			}
			dismiss();
			return true;
		}
		return false;
	}
}
