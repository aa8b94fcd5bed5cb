/*
 * Builds the "Set Group Name" dialog around a 30-character name field, prefilled from the
 * current_group_name and group_id arguments. Save and the keyboard's Done action both hand the
 * text and group id to the hosting activity through GroupNameListener. Cancel only closes the
 * dialog. The host is captured in onAttach, before the dialog is built.
 */
package com.pelvetra.gero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetra.gero.R;

public final class GroupNameDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {

	/**
	 * Set in onCreateDialog and read by the save and cancel listeners, so it is null until then.
	 */
	EditText nameInput;
	GroupNameListener listener;
	/**
	 * Stays null when no arguments are given, and is passed back unchanged with the new name.
	 */
	String groupId;
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper localContextThemeWrapper = new ContextThemeWrapper(getActivity(),R.style.dialog);
		AlertDialog.Builder localBuilder1 = new AlertDialog.Builder(localContextThemeWrapper);
		View localView = ((LayoutInflater) localContextThemeWrapper.getSystemService("layout_inflater")).inflate(R.layout.fragment_edit_name, null);
		nameInput = ((EditText) localView.findViewById(R.id.display_name_txt));
		InputFilter[] arrayOfInputFilter = new InputFilter[1];
		// Typing past 30 characters is cut off by the filter.
		arrayOfInputFilter[0] = new InputFilter.LengthFilter(30);
		nameInput.setFilters(arrayOfInputFilter);
		nameInput.setOnEditorActionListener(this);
		Bundle localBundle = getArguments();
		if (localBundle != null) {
			nameInput.setText(localBundle.getString("current_group_name"));
			groupId = localBundle.getString("group_id");
		}
		// The Save listener does not call dismiss; the dialog closes through the button's normal
		// dismissal.
		android.app.AlertDialog.Builder localBuilder2 = localBuilder1.setView(localView)
				.setPositiveButton("Save", new GroupNameSaveListener(this));
		DialogInterface.OnClickListener local1 = new GroupNameCancelListener(this);
		AlertDialog localAlertDialog = localBuilder2.setNegativeButton("Cancel", local1)
				.setTitle("Set Group Name").create();
		return localAlertDialog;
	}

	@Override
	public final void onActivityCreated(Bundle paramBundle)
	{
		super.onActivityCreated(paramBundle);
		// The keyboard opens with the dialog.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	public final void onAttach(Activity paramActivity)
	{
		super.onAttach(paramActivity);
		// The host activity must implement GroupNameListener, or this cast throws
		// ClassCastException during attach.
		listener = ((GroupNameListener) paramActivity);
	}
	
	public final boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
	{
		// Action id 6 is EditorInfo.IME_ACTION_DONE. It saves and closes in one step, like the
		// Save button, but leaves the keyboard as it is.
		if (6 == paramInt)
		{
			if (listener != null)
				listener.onGroupNameSet(nameInput
						.getText().toString(), groupId);
			dismiss();
			return true;
		}
		return false;
	}
}
