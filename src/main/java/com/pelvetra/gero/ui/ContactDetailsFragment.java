/*
 * Shows one contact's details. onCreateView reads a serialized Contact and an optional Status from
 * the fragment arguments. It fills in the number, the profile photo and the status row, and sets
 * the action bar title. onActivityCreated then sends an app-view hit for this screen. Clicks on
 * the message button and the photo go to listener objects that hold this fragment.
 */
package com.pelvetra.gero.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.activity.BaseActivity;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.Status;
import com.pelvetra.gero.util.PhoneUtil;
import com.loopj.android.image.SmartImageView;

public final class ContactDetailsFragment extends Fragment {
	/**
	 * These three are filled only when the arguments hold a contact.
	 */
	Contact contact;
	Status status;
	boolean blocked;

	public ProfileCallbacks presenter;

	private BaseActivity activity;
	SmartImageView profileIcon;
	TextView statusText;
	LinearLayout statusLayout;
	TextView mobileNumberText;
	private Button messageButton;

	public ContactDetailsFragment() {
		super();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the default tracker is null, no screen hit is sent.
		com.google.analytics.tracking.android.Tracker homeTracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
		if(homeTracker!= null){
		    homeTracker.send(com.google.analytics.tracking.android.MapBuilder.createAppView().set("&cd", TrackingConstants.contactDetailsEvent).build());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

	    final View view = inflater.inflate(R.layout.fragment_contact_details, container, false);

		// getArguments returns null when no bundle was set, so the fragment has to be created with
		// arguments. When "key_contact" is absent, the inflated layout is returned unfilled.
		Bundle bundle = this.getArguments();
		contact = (Contact) bundle.getSerializable("key_contact");
		if(contact != null){
			status = (Status) bundle.getSerializable("key_status"); //can return null. this is expected.
			blocked = contact.blocked;

			// The cast requires the host activity to be a BaseActivity, which supplies the support
			// action bar used below.
			activity = (BaseActivity) getActivity();
			statusText = (TextView) view.findViewById(R.id.tv_status);
			mobileNumberText = (TextView) view.findViewById(R.id.tv_mobile_number);
			messageButton = (Button) view.findViewById(R.id.btn_send_message);

			View.OnClickListener listener = new ItemActionClickListener(this);
			messageButton.setOnClickListener(listener);

			// Numbers that PhoneUtil reports as local are shown as stored; others get a leading
			// "+". For example, a stored 15551234567 that is not local shows as +15551234567.
			final String strMessage = (PhoneUtil.isLocalNumber(contact.number)) ? contact.number : "+" + contact.number;
			mobileNumberText.setText(strMessage);

			profileIcon = (SmartImageView) view.findViewById(R.id.iv_profile_icon);
			profileIcon.setClickable(true);
			profileIcon.setOnClickListener(new CallbacksClickListener(this));

			// The default profile picture is used both while the photo loads and when it fails.
			profileIcon.setImage(new com.loopj.android.image.WebImage(contact.photo), R.drawable.ic_default_profile_pic, R.drawable.ic_default_profile_pic);

			// title falls back to the formatted number when the contact has no name
			final String strName = (contact.name == null || contact.name.length() <= 0) ? (PhoneUtil.isLocalNumber(contact.number)) ? contact.number : "+" + contact.number : contact.name;
	        activity.getSupportActionBar().setTitle(strName);

			statusLayout = (LinearLayout) view.findViewById(R.id.ll_status);

			// Without a status, the whole status row is removed from the layout instead of showing
			// an empty text.
			if(status != null){
				statusText.setText(status.status);
				statusLayout.setVisibility(View.VISIBLE);
			}
			else{
				statusLayout.setVisibility(View.GONE);
			}
		}
		return view;
	}
}
