/*
 * Shows a themed dialog for editing a status of up to 200 characters, prefilled from the
 * current_status argument. The host activity is captured as the listener in onAttach. It receives
 * the text through onStatusSaved from the Save button, from the keyboard's Done action, or as an
 * empty string from the Delete button. The button and watcher helper classes read statusInput,
 * charCountView and listener directly from this fragment, so onCreateDialog must set those fields
 * before any click or edit can arrive.
 */
package com.pelvetra.gero.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvetra.gero.R;

public final class EditStatusFragment extends DialogFragment implements TextView.OnEditorActionListener {

	EditText statusInput;
	TextView charCountView;
	
    OnStatusSavedListener listener;
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
    	Dialog dialog = null;

		ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), R.style.dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
		LayoutInflater inflater = (LayoutInflater) wrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.fragment_edit_status, null);
    	
		// initialize views
		statusInput = (EditText) view.findViewById(R.id.et_status);
		charCountView = (TextView) view.findViewById(R.id.tv_char_count);
		
		// initialize values
		Bundle arguments = getArguments();
		// When arguments exist, they must hold current_status, because its length is read
		// directly: a 20-character status shows 180.
		if (arguments != null) {
			String oldStatus = arguments.getString("current_status");
			statusInput.setText(oldStatus);
			charCountView.setText(Integer.toString(200 - (oldStatus.length())));
		}
		
		// add the change listener for counting characters
		statusInput.addTextChangedListener(new CharCountWatcher(this));
		statusInput.setOnEditorActionListener(this);
		
		builder.setView(view)
		    	.setPositiveButton("Save", new SaveClickListener(this))
		    	.setNeutralButton("Delete", new DeleteClickListener(this))
		    	.setNegativeButton("Cancel", new CancelClickListener(this))
		    	.setTitle(wrapper.getString(R.string.title_set_status));
    	
    	dialog = builder.create();
    	dialog.setOnDismissListener(new DismissListener(this));
		
		return dialog;
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        // show the soft keyboard together with the dialog
        window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    
    @Override
    public final void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// The host activity must implement OnStatusSavedListener, or this cast throws
    	// ClassCastException.
    	listener = (OnStatusSavedListener) activity;
    }
    
	@Override
	public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		switch (actionId) {
		// handle the soft keyboard's DONE button being pressed
		case EditorInfo.IME_ACTION_DONE:
			// Done has no dialog button to close the dialog, so it dismisses here after saving;
			// returning true marks the action as handled.
			if (listener != null) {
	    		listener.onStatusSaved(this, statusInput.getText().toString());
			}
			this.dismiss();
			
	        return true;

		// do nothing in other cases
	    case EditorInfo.IME_NULL:
	    	return false;
    	default:
    		return false;
		}
	}
}
