/*
 * Shows one contact, identified by "key_contact_number", in a ContactDetailsFragment. If no stored
 * contact matches, it opens AddEditContactActivity with that number and finishes. Otherwise it
 * registers a ContactObserver on the contacts URI, which onDestroy unregisters. refreshContact
 * reloads the contact and its status and passes them to the fragment. Menu actions delete with
 * confirmation, toggle favorite, edit for request 7000 (the returned number feeds refreshContact),
 * and toggle blocking by queuing packets and calling ctmService.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.Status;
import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.ui.ContactDetailsFragment;
import com.pelvetra.gero.ui.ContactLoadRunnable;
import com.pelvetra.gero.ui.ProfileCallbacks;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.PhoneUtil;

public class ContactDetailsActivity extends BaseActivity implements
		ProfileCallbacks {
	private ContactDetailsFragment detailsFragment;
	Contact contact;
	Status contactStatus;
	private ContactObserver contactObserver;
	/**
	 * Fallback lookup key whenever contact is null; updated from the edit result.
	 */
	String contactNumber;

	@Override
	public final void onAccountSelected(Contact contact) {
		// Opens the message thread addressed to the chosen contact's number.
		Intent intent = new Intent(this, MessageThreadActivity.class);
		intent.putExtra("key_recipient", contact.number);
		startActivity(intent);
	}

	@Override
	protected final boolean usesCtmService() {
		return true;
	}

	public final void refreshContact() {
		// Looks up by the current contact's number, or by contactNumber when there is none. If the
		// lookup returns null, status is fetched for contactNumber and the screen is left as it
		// was.
		String number = (contact == null) ? contactNumber : contact.number;
		contact = Contact.getContact(this, number);
		number = (contact == null) ? contactNumber : contact.number;
		contactStatus = Status.getStatus(this, number);
		if (contact != null) {
			supportInvalidateOptionsMenu();
			ActionBar actionbar = getSupportActionBar();
			actionbar.setHomeButtonEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowHomeEnabled(false);
			// Title is the name when it is non-empty. Otherwise a local number is shown as is and
			// any other number gets a leading "+", so "447700" becomes "+447700".
			String title = (contact.name != null && contact.name.length() > 0) ? contact.name : (PhoneUtil.isLocalNumber(contact.number)) ? contact.number : "+" + contact.number;
			actionbar.setTitle(title);
			Bundle arguments = new Bundle();
			arguments.putSerializable("key_contact", contact);
			arguments.putSerializable("key_status", contactStatus);
			ContactDetailsFragment fragment = detailsFragment;
			// Posted only while the fragment is attached to an activity; the fragment receives the
			// same argument keys as at creation.
			if (fragment.getActivity() != null) {
				fragment.getActivity().runOnUiThread(new ContactLoadRunnable(fragment, arguments));
			}
		}
	}

	@Override
	public final void onRefresh() {
		Intent intent = new Intent(this, EditPhotoActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		// Passes the current contact's photo under "profile_photo" and fades between screens.
		intent.putExtra("profile_photo", contact.photo);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 7000 is the request code used by the edit action; the returned extra holds the saved
		// number.
		if (requestCode == 7000) {
			if (resultCode == Activity.RESULT_OK) {
				contactNumber = data.getStringExtra("key_contact");
				refreshContact();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contact_details);

		contact = Contact.getContact(this,
				getIntent().getStringExtra("key_contact_number"));

		// Finishing here leaves contactObserver null, which is why onDestroy checks it.
		if (contact == null) {
			Intent intent = new Intent(this, AddEditContactActivity.class);
			intent.putExtra("key_recipient",
					getIntent().getStringExtra("key_contact_number"));
			startActivity(intent);
			finish();
		} else {
			contactStatus = Status.getStatus(this,
					getIntent().getStringExtra("key_contact_number"));
			contactNumber = getIntent().getStringExtra("key_contact_number");
			// Replaces the first layout with one that provides fragment_container for the
			// transaction below.
			setContentView(R.layout.activity_fragment);

			ActionBar actionbar = getSupportActionBar();
			actionbar.setHomeButtonEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowHomeEnabled(false);

			android.support.v4.app.FragmentTransaction tx;
			detailsFragment = new ContactDetailsFragment();
			tx = this.getSupportFragmentManager().beginTransaction();

			Bundle arguments = new Bundle();
			arguments.putSerializable("key_contact", contact);
			arguments.putSerializable("key_status", contactStatus);

			detailsFragment.setArguments(arguments);
			// Set directly on the fragment so it calls back into this activity through
			// ProfileCallbacks.
			detailsFragment.presenter = this;
			tx.replace(R.id.fragment_container, detailsFragment, "fragment");
			tx.commit();

			contactObserver = new ContactObserver(this);
			// true also delivers changes for URIs below contactsUri.
			getContentResolver().registerContentObserver(
					CTMContentProvider.contactsUri, true, contactObserver);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contact_details, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (contactObserver != null) {
			getContentResolver().unregisterContentObserver(contactObserver);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.action_delete_contact:
			// Captured so the delete listener acts on the contact shown when the dialog opened.
			final Contact currentContact = contact;
			CTMDialog
					.showCancelableDialog(
							this,
							getString(R.string.prompt_sure_delete_one_contact),
							new ContactDeleteListener(this, currentContact));
			break;
		case R.id.action_set_as_favorite:
			// Toggles the stored flag first, then the in-memory one, so queueContactUpsert gets the
			// new value.
			Contact.setFavorite(this, (contact.favorite) ? false
					: true, contact.number);
			contact.favorite = (contact.favorite) ? false : true;
			ctmService.queueContactUpsert(contact);
			break;
		case R.id.action_edit_contact:

			Intent intent = new Intent(this, AddEditContactActivity.class);
			intent.putExtra("key_contact", contact);
			startActivityForResult(intent, 7000);
			break;
		case R.id.action_block_contact:
			Contact blockedContact = contact;
			// setBlocked stores the flipped value, but blockedContact.blocked still holds the old
			// value in memory. The branch therefore tests the previous state: a contact that was
			// blocked is queued and synced with false, and one that was not is queued and synced
			// with true.
			Contact.setBlocked(this, (blockedContact.blocked) ? false
					: true, blockedContact.number);
			if (blockedContact.blocked) {
				PacketQueueManager.getInstance(ctmService.getApplicationContext())
						.queueBlockPacket(blockedContact.name,
								blockedContact.number, false);
				ctmService.syncBlockedNumbers(false);
			} else {
				PacketQueueManager.getInstance(ctmService.getApplicationContext())
						.queueBlockPacket(blockedContact.name,
								blockedContact.number, true);
				ctmService.syncBlockedNumbers(true);
			}
			break;
		case android.R.id.home:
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
		// When contact is null, the items keep their defaults. Otherwise the star icon and the
		// block title show the contact's current flags.
		if (contact != null) {
			MenuItem itemStar = (MenuItem) menu
					.findItem(R.id.action_set_as_favorite);

			if (contact.favorite) {
				itemStar.setIcon(R.drawable.ic_addto_favorites);
			} else {
				itemStar.setIcon(R.drawable.ic_addto_favorites_emtpy);
			}

			MenuItem itemBlock = (MenuItem) menu
					.findItem(R.id.action_block_contact);

			if (contact.blocked) {
				itemBlock.setTitle("Unblock");
			} else {
				itemBlock.setTitle("Block");
			}
		}
		return true;
	}
}
