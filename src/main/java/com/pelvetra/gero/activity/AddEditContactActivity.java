/*
 * Form for creating or editing a contact. onCreate reads an optional serialized Contact under
 * "key_contact" and an optional number under "key_recipient", splits a number into a
 * country-prefix spinner choice and the rest, and limits the name to 30 characters. Saving
 * rebuilds the full number from the spinner, validates name and number, and writes the contact
 * locally through Contact. It then queues packets on PacketQueueManager, asks ctmService to sync,
 * and returns the saved number under "key_contact". The last spinner row means manual entry of a
 * local number. Saving uses ctmService, which BaseActivity binds because usesCtmService returns
 * true.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.CountrySpinnerAdapter;
import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.PhoneUtil;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.pelvetra.gero.constants.TrackingConstants;

import java.util.regex.Pattern;

public class AddEditContactActivity extends BaseActivity {
	
	private EditText nameField;
	EditText numberField;
	private Spinner countrySpinner;
	/**
	 * Loaded from R.array.prefixes2 in the same order as the spinner rows, so an index here is
	 * also a spinner position.
	 */
	private String[] prefixes;
	
	private Contact contact;

	/**
	 * For a non-local number, takes the first prefix whose digits (leading "+" removed) start the
	 * number, selects that row and puts the remainder in the field. For example, with a "+44" row
	 * and number "44123456789", that row is selected and the field gets "123456789". If no prefix
	 * matches, neither field nor spinner is touched. Because the first match wins, a shorter
	 * prefix listed earlier takes precedence over a longer one.
	 */
	private void applyNumberWithPrefix(String number) {
		if (!PhoneUtil.isLocalNumber(number)) {
			for (int i=0; i<prefixes.length; i++) {
				String prefix = prefixes[i].replaceFirst(Pattern.quote("+"), "");
				if (number.startsWith(prefix)) {
					countrySpinner.setSelection(i);
					number = number.replaceFirst(prefix, "");
					numberField.setText(number);
					break;
				}
			}
		} else {
			// Local numbers select the last, manual-entry row and keep the number unchanged.
			countrySpinner.setSelection(prefixes.length - 1);
			numberField.setText(number);
		}
	}
	
	final void saveContact() {
		
		// The field holds only the part after the country code unless the manual row is selected.
		String number = numberField.getText().toString();
		// The last spinner row marks manual entry, where the typed number is used as is with no
		// prefix added.
		boolean isManualEntry = (countrySpinner.getSelectedItemPosition() == prefixes.length - 1);
		
		if (!isManualEntry) {
			// The selected row's text with "+" removed gives the digits to prepend. When
			// PhoneUtil.isSameCountry reports that the typed number already belongs to that
			// country, stripCountryCode is applied first so the code is not added twice.
			String prefix = countrySpinner.getSelectedItem().toString().replaceFirst(Pattern.quote("+"), "");
			if (PhoneUtil.isSameCountry(prefix, number)) {
				String oldNumber = number;
				number = PhoneUtil.stripCountryCode(oldNumber);
			}
			number = prefix + number;
		}
		
		String name = nameField.getText().toString();
		
		// The whole name must consist of characters from this class: ASCII letters, digits,
		// hyphen, dot, whitespace and the other listed characters. Because of "*", an empty name
		// also matches.
		Pattern pattern = Pattern.compile("[\ufffd \ufffd A-Z a-z\\d\\-.\\s]*$");
		boolean isNameValid = pattern.matcher(name).matches();
		// Counts only for country-prefixed numbers: the normalized number must be longer than 7
		// characters. Manual entries are checked with isLocalNumber instead.
		boolean isNumberValid = (PhoneUtil.normalizeNumber(number).length() > 7);
		
		// && binds tighter than ||, so this reads as (valid number, valid name, country selected)
		// or (manual entry, local number, valid name).
		if (isNumberValid && isNameValid && !isManualEntry || 
				(isManualEntry && 
				PhoneUtil.isLocalNumber(number) && 
				isNameValid)) {
			
			// When editing, the old values are copied before the fields are overwritten, because
			// updateContact locates the stored row by the old number.
			if (contact != null) {
				Contact oldContact = new Contact(contact.name, 
						contact.number,
						contact.blocked,
						contact.favorite,
						contact.photo);
				contact.name = name;
				contact.number = number;
				Contact.updateContact(this, oldContact.number, contact);
				PacketQueueManager queue = PacketQueueManager.getInstance(ctmService.getApplicationContext());
				// With the number unchanged, a single packet with type true and the current name
				// and favorite flag is enough.
				if (oldContact.number.equals(contact.number)) {
					ContentValues values = new ContentValues();
					values.put("number", contact.number);
					values.put("name", contact.name);
					values.put("is_favorite", Boolean.valueOf(contact.favorite));
					values.put("type", Boolean.valueOf(true));
					queue.addDeletePacket(values);
				} else {
					// number changed: queue the old number with type false, then the new entry
					ContentValues oldValues = new ContentValues();
					oldValues.put("number", oldContact.number);
					oldValues.put("type", Boolean.valueOf(false));
					queue.addDeletePacket(oldValues);
					ContentValues values = new ContentValues();
					values.put("number", contact.number);
					values.put("name", contact.name);
					values.put("is_favorite", Boolean.valueOf(contact.favorite));
					values.put("type", Boolean.valueOf(true));
					queue.addDeletePacket(values);
				}
				// Sync runs after all packets for this edit are queued.
				ctmService.syncContacts();
			} else {
				// New contacts always start as non-favorites.
				Contact newContact = new Contact(name, number);
				newContact.favorite = false;
				Contact.insert(this, newContact);
				PacketQueueManager queue = PacketQueueManager.getInstance(ctmService.getApplicationContext());
				ContentValues values = new ContentValues();
				values.put("number", newContact.number);
				values.put("name", newContact.name);
				values.put("is_favorite", Boolean.valueOf(newContact.favorite));
				values.put("type", Boolean.valueOf(true));
				queue.addDeletePacket(values);
				ctmService.syncContacts();
			}
			
			// Hides the keyboard before finishing so it does not stay over the previous screen.
			InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);

			// set result of activity
			Intent returnIntent = new Intent();
			// Returns the full number, including any prefix; ContactDetailsActivity reads this
			// extra when its request 7000 returns.
			returnIntent.putExtra("key_contact", number);
			setResult(Activity.RESULT_OK, returnIntent);
			
			finish();
		} else if (!isNameValid) {
			CTMDialog.showAlertDialog(this, getString(R.string.err_invalid_name));
		} else {
			CTMDialog.showAlertDialog(this, getString(R.string.err_invalid_number));
		}
	}
	
	@Override
	protected final boolean usesCtmService() {
		// True so BaseActivity starts and binds CTMService, which saveContact depends on.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_add_edit_contact);
		Tracker tracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
	      if( tracker != null ) {
	        tracker.send(MapBuilder.createAppView()
	          .set( "&cd", TrackingConstants.contactAddEvent )
	          .build()
	        );
		}
		ActionBar actionbar = getSupportActionBar();
		actionbar.setHomeButtonEnabled(true);
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setTitle("Add Contact");
		nameField = (EditText) findViewById(R.id.et_name);
		numberField = (EditText) findViewById(R.id.et_number);
		numberField.setOnEditorActionListener(new ContactNameDoneListener(this));
		numberField.addTextChangedListener(new ContactNameTextWatcher(this));
		prefixes = getResources().getStringArray(R.array.prefixes2);
		countrySpinner = (Spinner) findViewById(R.id.spinner_country_code);
		countrySpinner.setAdapter(new CountrySpinnerAdapter(this, prefixes, true));
		countrySpinner.setOnTouchListener(new AddEditTouchListener(this));
		
		// Present only when editing; the title then switches to "Edit Contact".
		contact = (Contact) getIntent().getSerializableExtra("key_contact");
		
		String recipientNumber = getIntent().getStringExtra("key_recipient");
		
		if (contact != null) {
			// populate fields
			nameField.setText(contact.name);
			applyNumberWithPrefix(contact.number);
			actionbar.setTitle("Edit Contact");
		}
		// Applied after the contact's number, so when both extras are present the recipient number
		// decides the spinner row and field text.
		if (recipientNumber != null) {
			applyNumberWithPrefix(recipientNumber);
		}
		
		NameInputFilter inputFilter = new NameInputFilter(this);
		// Names are capped at 30 characters, and NameInputFilter is applied as a second filter.
		InputFilter[] filters = {
				new InputFilter.LengthFilter(30), 
				inputFilter};
		nameField.setFilters(filters);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_edit_contact, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
		case R.id.action_save_contact:
			saveContact();
			break;
		case android.R.id.home:
			// Finishes without setting a result, so the caller gets the default cancelled result.
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem itemSave = (MenuItem) menu.findItem(R.id.action_save_contact);
		// Save is enabled only while the number field has text. This check runs each time the menu
		// is prepared.
		if (numberField.getText().length() > 0) {
			itemSave.setEnabled(true);
		} else {
			itemSave.setEnabled(false);
		}
		return true;
	}
	
}
