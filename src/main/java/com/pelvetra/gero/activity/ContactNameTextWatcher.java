package com.pelvetra.gero.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the save control in step with the name field. Only onTextChanged acts; the other two hooks
 * are left empty.
 */
final class ContactNameTextWatcher implements TextWatcher
{
	final AddEditContactActivity activity;

	ContactNameTextWatcher(AddEditContactActivity addeditcontactactivity)
	{
		activity = addeditcontactactivity;
	}

	@Override
	public final void afterTextChanged(Editable editable)
	{
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
	{
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
	{
		// Runs on every edit, including deletions and pastes.
		// Redraws the menu, so onPrepareOptionsMenu re-checks the save item.
		activity.supportInvalidateOptionsMenu();
	}
}
