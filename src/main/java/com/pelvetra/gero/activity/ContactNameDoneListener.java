/*
 * Saves the contact when the keyboard reports the Done action and the number field holds text; any
 * other action, or Done with an empty number field, saves nothing.
 */
package com.pelvetra.gero.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ContactNameDoneListener implements TextView.OnEditorActionListener
{
	final AddEditContactActivity activity;
	
	ContactNameDoneListener(AddEditContactActivity parent)
	{
		activity = parent;
	}
	
	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
        if (actionId == EditorInfo.IME_ACTION_DONE) 
        {
        	// A number field of length 0 skips the save, so the screen stays open for the user to
        	// fill it in.
        	if(activity.numberField.getText().length() > 0)
        	{
            	activity.saveContact();
            }
        }
        
        // Returning false leaves the action unconsumed, so the framework's default Done handling
        // still runs after any save.
        return false;
    }

}
