/*
 * Shows one contact's number, photo and status, and sets the action bar title from the name or the
 * number. Contact and status are read from the fragment arguments in onCreateView, and refresh
 * later reads them again from a new bundle under the same two keys. refresh writes to views that
 * onCreateView looks up, so it must not run before the view exists. It also compares the contact's
 * favorite flag with the one kept in isFavorite and shows a toast when the flag has changed. Taps
 * on the send button and the photo go to a listener set from outside, and a screen view is
 * reported to Google Analytics.
 */
package com.pelvetra.gero.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.BaseActivity;
import com.pelvetra.gero.constants.Constants;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.Status;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ContactDetailsFragment extends Fragment {
	
	private static final String TAG = ".fragment.ContactDetailsFragment";
	
	private BaseActivity mActivity;
	
	private TextView mStatusTv, mNumberTv;
	private Button mSendBtn;
	
	private Contact mContact;
	private Status mStatus;
	private ContactDetailsActionListener contactDetailsActionListener;
	private ImageView mContactPhoto;
	
	/**
	 * Favorite flag as last seen by onCreateView or refresh; refresh compares the incoming
	 * contact's flag against it.
	 */
	boolean isFavorite;
	String number;
	
    /**
     * May be called from any thread because the work is posted to the UI thread; a bundle missing
     * either key leaves the matching views as they are.
     */
    public void refresh(final Bundle b) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mContact = (Contact) b.getSerializable("key_contact");
				mStatus  = (Status ) b.getSerializable("key_status");
				
				if (mContact != null) {
					// Numbers starting with "08" are shown as stored and any other gets a leading
					// "+", so "6281234" is shown as "+6281234".
					String number = mContact.getNumber().startsWith("08")?mContact.getNumber():"+"+mContact.getNumber();
					mNumberTv.setText(number);
					// Photos are cached in memory and on disc, and a failed load or an empty URI
					// shows the default profile picture.
					DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
							.cacheOnDisc(true).showImageOnFail(R.drawable.ic_default_profile_pic)
							.showImageForEmptyUri(R.drawable.ic_default_profile_pic).build();

					ImageLoader.getInstance().displayImage(mContact.getPhoto(), mContactPhoto, options);
				}
				if (mStatus != null) {
					mStatusTv.setText(mStatus.getStatus());
				}
				// Example: the remembered flag is false and the new contact is a favorite, so
				// "Added to Favorites" is shown and the flag becomes true; refreshing again with
				// the same contact shows nothing.
				if (mContact != null && isFavorite!=mContact.isFavorite()) {
					if (isFavorite==false) {
						Toast.makeText(getActivity(), "Added to Favorites", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "Removed from Favorites", Toast.LENGTH_SHORT).show();
					}
					isFavorite = mContact.isFavorite();
				}
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.fragment_contact_details, container, false);
		
		Bundle b = getArguments();
		// The arguments must hold a contact under "key_contact", because its number, photo and
		// favorite flag are read below without a null check.
		mContact = (Contact) b.getSerializable("key_contact");
		mStatus  = (Status ) b.getSerializable("key_status");
		// Seeding the flag here means the first refresh only shows a toast when the favorite state
		// really changed.
		isFavorite  = mContact.isFavorite();
		
		mActivity = (BaseActivity) getActivity();
		
		mStatusTv = (TextView) layoutView.findViewById(R.id.tv_status);
		mNumberTv = (TextView) layoutView.findViewById(R.id.tv_mobile_number);
		
		mSendBtn  = (Button) layoutView.findViewById(R.id.btn_send_message);
		mSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, the tap is ignored.
				if (contactDetailsActionListener != null) {
					contactDetailsActionListener.onSendMessage(mContact);
				}
			}
		});
		
		String number = mContact.getNumber().startsWith("08")?mContact.getNumber():"+"+mContact.getNumber();
		mNumberTv.setText(number);
		
		mContactPhoto = (ImageView) layoutView.findViewById(R.id.iv_profile_icon);
		mContactPhoto.setClickable(true);
		mContactPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contactDetailsActionListener.onContactPhotoClicked();
			}
		});
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).showImageOnFail(R.drawable.ic_default_profile_pic)
				.showImageForEmptyUri(R.drawable.ic_default_profile_pic)
				.showStubImage(R.drawable.ic_default_profile_pic).build();

		ImageLoader.getInstance().displayImage(mContact.getPhoto(), mContactPhoto, options);
		
		// The title is the name when it is non-empty; otherwise it is the number, formatted the
		// same way as the number field.
		String contactName = mContact.getName()!=null&&mContact.getName().length()>0?mContact.getName():mContact.getNumber().startsWith("08")?mContact.getNumber():"+"+mContact.getNumber();
		mActivity.getSupportActionBar().setTitle(contactName);
		
		if (mStatus != null) {
			mStatusTv.setText(mStatus.getStatus());
		}
		
		return layoutView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Tracker tracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
        tracker.send(MapBuilder
						.createAppView()
						.set("&cd", Constants.kGOOGLE_SCREEN_CONTACT_DETAILS)
						.build()
				);
    }
	
	public void setContactDetailsActionListener(ContactDetailsActionListener contactDetailsActionListener) {
		this.contactDetailsActionListener = contactDetailsActionListener;
	}
	
	/**
	 * Of these callbacks, this class only calls onSendMessage and onContactPhotoClicked.
	 */
	public interface ContactDetailsActionListener {
		void onSendMessage(Contact contact);
		void onDeleteContact(Contact contact);
		void onBlockContact(Contact contact);
		void onContactSelected(String contactNumber);
		void onContactPhotoClicked();
	}
}
