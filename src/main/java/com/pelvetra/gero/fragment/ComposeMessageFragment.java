package com.pelvetra.gero.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybelio.widget.RowLayout;
import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.ContactPickerAdapter;
import com.pelvetra.gero.constants.Constants;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.util.BubbleAutoCompleteTextView;
import com.pelvetra.gero.util.MsisdnUtil;
import com.pelvetra.gero.util.PreferencesUtil;
import com.pelvetra.gero.util.SoftKeyboardUtil;
import com.pelvetra.gero.util.USSDUtil;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;

public class ComposeMessageFragment extends Fragment implements
		BubbleAutoCompleteTextView.BubbleEventListener {

	private static final String MESSAGE = "message";

	public static final String KEY_MESSAGE = "key_message";

	private static final String CONTACTS = "contacts";

	private static final String KEY_IS_INVITE = "key_invite";

	/*
	 * Member Variables
	 */
	private BubbleAutoCompleteTextView contactAutoComplete;

	private EditText mMessageEditText;

	private TextView mCharCount;

	private Button mSendBtn;

	private ImageButton mContactPickerBtn;

	private ArrayList<BubbleHolder> mContacts;

	private ArrayList<String> mNumbers;

	private ContactPickerAdapter contactPickerAdapter;

	private RowLayout phoneNum;

	private boolean isInvite = false;

	AlertDialog alert;

	private ComposeMessageFragmentListener listener;

	Tracker mTracker;

	int maxLength = 450;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_compose_message,
				container, false);
		
		// Sets the listener for the Send button
		mSendBtn = (Button) layoutView.findViewById(R.id.btn_send);
		mSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEventAnalytic(Constants.kGOOGLE_EVENTS_MESSAGE_SEND,
						Constants.kGOOGLE_BUTTON_SEND);
				// If the compose message screen is an invite screen, calls the
				// method to invite by sms
				if (isInvite) {
					if (listener != null) {
						// Invites pass the number list, not the message text.
						listener.onInviteBySms(mNumbers);
					}
				} else {
					String recipient = generateRecipientString();
					if (listener != null) {
						// The box is cleared after sending even when no listener is set.
						listener.onSendMessage(recipient,
								mMessageEditText.getText().toString());
					}
					// Clears the message box after it has been sent
					mMessageEditText.setText("");
				}

			}
		});

		// Sets the listener for Contact Picker button
		mContactPickerBtn = (ImageButton) layoutView
				.findViewById(R.id.btn_contact_picker);
		mContactPickerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onContactPickerPressed();
				}
			}
		});

		// Sets the text watcher for the Message Box
		mMessageEditText = (EditText) layoutView.findViewById(R.id.et_message);
		// This watcher reads mCharCount and mContacts, which are only assigned further down in
		// this method. It works because no message text is set until after both exist; the restore
		// at the end of this method runs later.
		mMessageEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Gets the length of the text
				String text = s.toString();
				int textLength = text.length();
				// Enables the Send button only when there is text and a recipient
				if (textLength > 0 && mContacts.size() > 0) {
					mSendBtn.setEnabled(true);
				} else {
					mSendBtn.setEnabled(false);
				}
				mCharCount.setText(Integer.toString(textLength) + "/"
						+ Integer.toString(maxLength));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Sets the Character Count indicator
		mCharCount = (TextView) layoutView.findViewById(R.id.tv_char_count);

		// Instatiates the RowLayout for the Contact String
		phoneNum = (RowLayout) layoutView.findViewById(R.id.row_layout);

		// Instatiates the AutoCompleteTextView for the Contact List
		contactAutoComplete = (BubbleAutoCompleteTextView) layoutView
				.findViewWithTag("autoCompleteTextView1");
		contactAutoComplete.clearFocus();
		contactAutoComplete.setListener(this);
		// -1 is MATCH_PARENT, so the drop-down spans its anchor.
		contactAutoComplete.setDropDownWidth(-1);

		// Sets the Action Option of the Contact List field
		contactAutoComplete.setImeActionLabel("Next",
				contactAutoComplete.getImeOptions());
		contactAutoComplete.setSingleLine(true);

		// Sets the listener for the Contact String
		phoneNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contactAutoComplete.requestFocus();
				SoftKeyboardUtil.showSoftKeyboardForced(getActivity(),
						contactAutoComplete);
			}
		});

		// Sets an ID as the Anchor for the list
		contactAutoComplete.setDropDownAnchor(R.id.rr);

		// Instatiates the Array List for the contacts and recipient number list
		mContacts = new ArrayList<BubbleHolder>();
		mNumbers = new ArrayList<String>();

		// Sets the listener for the Contact List field
		contactAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the field with text in it commits that text as a recipient.
				if (!hasFocus && contactAutoComplete.getText().length() > 0) {
					checkTextView();
				}
				if (hasFocus) {
					SoftKeyboardUtil.showSoftKeyboardForced(getActivity(), v);
				}

			}
		});

		// Sets the onClick listener for the list
		contactAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Contact contact = (Contact) v.getTag(R.id.contact_key);
				appendContact(contact);
			}
		});

		contactAutoComplete.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checks if the recipient limit is already reached
				if (mContacts.size() == 5 && s.length() > 0) {
					s.clear();
					createAlert();
				}
				// Gets the length of the text
				String text = s.toString();
				int textLength = text.length();

				if (text.endsWith(",") || text.endsWith(";")) {
					String delim = text.substring(text.length() - 1,
							text.length());
					// replace() strips every occurrence of the typed delimiter, not just the
					// trailing one. "0917,55," becomes "091755".
					String telNo = text.replace(delim, "");
					if (!TextUtils.isEmpty(telNo)) {
						Contact tempContact = new Contact();
						// The lookahead requires the whole field to be non-empty and free of ASCII
						// letters, and the rest requires at least one digit. "+63 917" passes;
						// "09a1" and "+" do not. Text that fails is dropped without a bubble.
						if (telNo.matches("(?=[^A-Za-z]+$).*[0-9].*")) {
							String formatted = MsisdnUtil
									.appendNumberWithPrefix(telNo,
											getActivity());
							tempContact.setNumber(formatted);
							appendContact(tempContact);
						}
					}
					// Clearing the field re-enters this watcher with empty text, which does
					// nothing except recompute the Send button; the length read above is stale.
					contactAutoComplete.setText("");
					return;
				}

				// Sets the Send Button Status
				if (!((textLength > 0 || mContacts.size() > 0) && mMessageEditText
						.getText().length() > 0)) {
					mSendBtn.setEnabled(false);
				} else {
					mSendBtn.setEnabled(true);
				}
			}
		});

		if (savedInstanceState != null) {
			// Checks if the application has a saved state containing the
			// Contacts
			if (savedInstanceState.containsKey(CONTACTS)) {
				if (mContacts != null) {
					mContacts.clear();
					mNumbers.clear();
				}
				// Contacts are restored before the message so that the message watcher, fired by
				// setText, already sees the recipients when it decides the Send button state.
				ArrayList<Contact> previousContacts = (ArrayList<Contact>) savedInstanceState
						.getSerializable(CONTACTS);
				if (previousContacts != null) {
					for (Contact contact : previousContacts) {
						appendContact(contact);
					}
				}
			}

			// Checks if the application has a saved message
			if (savedInstanceState.containsKey(MESSAGE)) {
				String message = savedInstanceState.getString(MESSAGE);
				mMessageEditText.setText(message);
			}
		}
		if (mMessageEditText.getText().toString().length() > 0
				&& !mContacts.isEmpty()) {
			mSendBtn.setEnabled(true);
		}

		return layoutView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Analytics
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
        tracker.send(MapBuilder.createAppView()
                .set("&cd", Constants.kGOOGLE_SCREEN_MESSAGE_COMPOSE)
                .build());
        
		// Instatiates the Adapter for the Contact Picker
		contactPickerAdapter = new ContactPickerAdapter(getActivity(), null);
		contactAutoComplete.setAdapter(contactPickerAdapter);
		contactPickerAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(CharSequence constraint) {
				// A null constraint yields a null cursor, which leaves the suggestion list empty.
				return constraint != null ? Contact.searchContacts(
						getActivity(), constraint.toString()) : null;
			}
		});
		Bundle b = getArguments();
		if (b != null) {
			// Checks if it has an argument that contains a message string
			String message = getArguments().getString(KEY_MESSAGE);
			if (message != null) {
				int textLength = message.length();
				mCharCount.setText(Integer.toString(textLength) + "/"
						+ Integer.toString(maxLength));
				mMessageEditText.setText(message);
			}
			// Invite mode replaces any KEY_MESSAGE text with the fixed share text and locks the
			// box.
			isInvite = getArguments().getBoolean(KEY_IS_INVITE, false);
			if (isInvite) {
				mMessageEditText.setText(getResources().getString(
						R.string.share_with_friends_SMS));
				mMessageEditText.setEnabled(false);
			}
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvetra.gero.broadcast.xmppConnected");
		intentFilter.addAction("com.pelvetra.gero.broadcast.xmppDisconnected");
		// Registered here and unregistered in onDestroyView. The two must stay paired, or
		// unregistering throws or the receiver leaks.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		mTracker = GoogleAnalytics.getInstance(getActivity())
				.getDefaultTracker();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the listener interface or this cast throws.
		listener = (ComposeMessageFragmentListener) activity;
	}

	/**
	 * Removes the Contact if it is already present in the ArrayList, otherwise
	 * appends it
	 * 
	 * @return true if the Contact was present and has been removed
	 */
	public boolean containsContact(Contact contact) {
		// This is a toggle: a number already present is removed, otherwise the contact is
		// appended. Returning right after remove() keeps the for-each from continuing over a
		// modified list.
		for (BubbleHolder bubbleHolder : mContacts) {
			if (contact.getNumber().equals(bubbleHolder.contact.getNumber())) {
				mContacts.remove(bubbleHolder);
				phoneNum.removeView(bubbleHolder.view);
				mNumbers.remove(bubbleHolder.contact.getNumber());
				return true;
			}
		}
		// Appends the Contact to the ArrayList
		appendContact(contact);
		return false;
	}

	/**
	 * Clears all the Contacts from the ArrayList
	 */
	private void clearContacts() {
		for (BubbleHolder bubbleHolder : mContacts) {
			phoneNum.removeView(bubbleHolder.view);
		}
		mContacts.clear();
		mNumbers.clear();
	}

	/**
	 * Appends a Contact to the ArrayList
	 */
	public void appendContact(Contact contact) {
		String contactName;
		if (contact.getName() != null && contact.getName().length() > 0) {
			contactName = contact.getName();
		} else {
			// If the Contact does not have a name...
			if (contact.getNumber().startsWith("08")) {
				// Uses the contact's number instead
				contactName = contact.getNumber();
			} else {
				// Uses the contact's number instead appended with '+'
				contactName = "+" + contact.getNumber();
			}
		}
		if (!contactName.equals("")) {
			LayoutInflater layoutInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = layoutInflater.inflate(R.layout.textview,
					phoneNum, false);
			final TextView tv = (TextView) view.findViewById(R.id.edtTxt1);
			final ImageView img = (ImageView) view
					.findViewById(R.id.iv_contact);

			String photoUri = contact.getPhoto();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisc(true)
					.showImageOnFail(R.drawable.ic_defaultcontact)
					.showImageForEmptyUri(R.drawable.ic_defaultcontact)
					.showStubImage(R.drawable.ic_defaultcontact).build();
			if (PreferencesUtil.getInstance(getActivity()).getBoolean(
					"key_show_contact_photo", true)) {
				img.setVisibility(View.VISIBLE);
			} else {
				img.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(photoUri, img, options);
			tv.setText(contactName);

			// Adds the Contact name and number to the respective ArrayLists
			mContacts.add(new BubbleHolder(view, contact));
			mNumbers.add(contact.getNumber());
			// The index is the list size after adding. With two bubbles already present, the third
			// goes to child index 3 of the row.
			phoneNum.addView(view, mContacts.size());
		}
		// Clears the Contact List field
		contactAutoComplete.setText("");
	}

	/**
	 * Removes a Contact from the ArrayList based on the index passed
	 */
	public void removeBubble(int index) {
		// Throws for an index outside the bubble list.
		BubbleHolder bubbleHolder = mContacts.remove(index);
		phoneNum.removeView(bubbleHolder.view);
		mNumbers.remove(bubbleHolder.contact.getNumber());
	}

	@Override
	public void onBubbleAutoCompleteDeleteEmpty() {
		if (!mContacts.isEmpty()) {
			BubbleHolder bubbleHolder = mContacts.remove(mContacts.size() - 1);
			phoneNum.removeView(bubbleHolder.view);
			// remove(Object) drops the first equal number, so with duplicate numbers the earlier
			// entry goes.
			mNumbers.remove(bubbleHolder.contact.getNumber());
		}
		if (mContacts.isEmpty()) {
			mSendBtn.setEnabled(false);
		}
	}

	@Override
	public void onBubbleAutoCompleteEnterPressed() {
		String text = contactAutoComplete.getText().toString();
		// Check if the String is empty or null
		if (text != null && !TextUtils.isEmpty(text)) {
			Contact tempContact = new Contact();
			if (text.matches("(?=[^A-Za-z]+$).*[0-9].*")) {
				String formatted = MsisdnUtil.appendNumberWithPrefix(text,
						getActivity());
				tempContact.setNumber(formatted);
				appendContact(tempContact);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Adds a contact to the view if the limit has not been reached. Else alerts
	 * the user that the recipient limit has been reached.
	 */
	public void addContact(Contact contact) {
		// appendContact does not check the limit itself; only this path and the typing watcher
		// enforce five recipients.
		if (mContacts.size() < 5) {
			appendContact(contact);
		} else {
			createAlert();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets the listener for the Fragment
	 */
	public void setListener(ComposeMessageFragmentListener listener) {
		this.listener = listener;
	}

	public interface ComposeMessageFragmentListener {
		public void onInviteBySms(ArrayList<String> mNumbers);

		public void onContactPickerPressed();

		public void onSendMessage(String recipient, String message);
	}

	/**
	 * Generates a comma-separated String with all the recipient numbers
	 */
	public String generateRecipientString() {
		// Any number still typed in the field is turned into a bubble first, so it is part of the
		// result. No bubbles gives "".
		checkTextView();
		String recipient = "";
		for (BubbleHolder contact : mContacts) {
			recipient += contact.contact.getNumber();
			recipient += ",";
		}
		// Removes the comma at the end of the recipient string
		if (!recipient.equals("")) {
			// Cuts the trailing comma: "0917,0918," becomes "0917,0918".
			recipient = recipient.substring(0, recipient.lastIndexOf(","));
		}
		return recipient;
	}

	/**
	 * Checks if the Contact List has text that can be converted to a pill
	 */
	private void checkTextView() {
		if (contactAutoComplete.getText().length() > 0) {
			Contact c = new Contact();
			if (contactAutoComplete.getText().toString()
					.matches("(?=[^A-Za-z]+$).*[0-9].*")) {
				String formatted = MsisdnUtil.appendNumberWithPrefix(
						contactAutoComplete.getText().toString(), getActivity());
				c.setNumber(formatted);
				appendContact(c);
			}
			contactAutoComplete.setText("");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Commits pending typed text first so it survives as a contact after restore.
		checkTextView();
		// Saves the Contacts into a new ArrayList
		ArrayList<Contact> selectedContacts = new ArrayList<Contact>();
		for (BubbleHolder bubbleHolder : mContacts) {
			selectedContacts.add(bubbleHolder.contact);
		}
		// Saves the state
		outState.putSerializable(CONTACTS, selectedContacts);
		outState.putString(MESSAGE, mMessageEditText.getText().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Sets the Maximum length of the Message allowed
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		// Before the view exists only the field changes; the counter shows the new limit on the
		// next text change. setFilters replaces all filters on the box with this one length
		// filter.
		if (mMessageEditText != null && mCharCount != null) {
			mMessageEditText.setFilters(FilterArray);
			mCharCount.setText(mMessageEditText.getText().length() + "/"
					+ Integer.toString(maxLength));
		}
	}

	/**
	 * BroadcastReceiver that adjusts the maximum message length when the XMPP
	 * connection state changes
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Connected allows 450 characters. Disconnected drops to 39 only when USSD messaging
			// is allowed; otherwise the previous limit stays.
			if ("com.pelvetra.gero.broadcast.xmppConnected".equals(action)) {
				setMaxLength(450);
			} else if ("com.pelvetra.gero.broadcast.xmppDisconnected".equals(action)) {
				if (USSDUtil.isUssdMessagingAllowed(context)) {
					maxLength = 39;
					setMaxLength(39);
				}
			}
		}
	};

	protected class BubbleHolder {
		View view;
		Contact contact;

		protected BubbleHolder(View view, Contact contact) {
			this.view = view;
			this.contact = contact;
		}
	}

	/**
	 * Alerts the user when Recipient limit is reached.
	 */
	private void createAlert() {
		// Cancels an earlier limit dialog so only one is ever shown.
		if (alert != null) {
			alert.cancel();
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setMessage("Maximum number of recipients reached.").setPositiveButton(
				"OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// alert refers to this dialog, because a newer one is only created after
						// this one is cancelled.
						alert.dismiss();

					}
				});
		alert = adb.create();
		alert.show();
	}

	/**
	 * Accepts an ArrayList of Contacts and goes through the list and converts
	 * them into chips.
	 */
	public void setContacts(ArrayList<Contact> contacts) {
		// Contacts go through addContact, so any past the fifth are skipped and each one raises
		// the limit alert again.
		clearContacts();
		for (Contact contact : contacts) {
			addContact(contact);
		}
	}

	/**
	 * Retrieves the set of numbers of the chips.
	 */
	public HashSet<String> getContacts() {
		// The set drops duplicate numbers and does not keep bubble order.
		HashSet<String> contacts = new HashSet<String>();
		for (BubbleHolder bubbleHolder : mContacts) {
			contacts.add(bubbleHolder.contact.getNumber());
		}

		return contacts;
	}

	/**
	 * Retrieve the number of contacts in the chips.
	 */
	public int getContactCount() {
		return mContacts.size();
	}

	private void sendEventAnalytic(String action, String label) {
		// mTracker is only set in onActivityCreated, so this must not run earlier.
		mTracker.send(MapBuilder.createEvent(Constants.kGOOGLE_CATEGORY_UX,
				action, label, null).build());
	}

}
