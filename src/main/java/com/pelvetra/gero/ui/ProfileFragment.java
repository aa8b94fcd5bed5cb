package com.pelvetra.gero.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.util.FileBitmapLoader;
import com.pelvetra.gero.util.PhoneUtil;
import com.pelvetra.gero.util.Preferences;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.image.SmartImageView;

/**
 * Shows the logged-in user's profile from stored preferences and passes every tap to the hosting
 * activity, which must implement ProfileActions.
 */
public class ProfileFragment extends Fragment {
	/** Refresh the UI whenever we get a ProfileUpdated broadcast. */
	private BroadcastReceiver profileReceiver = new ProfileUpdateReceiver(this);

	/** The activity hosting this fragment. */
	ProfileActions host;
	/** A tracker for GoogleAnalytics. */
	Tracker analyticsTracker;

	/** This user's profile image. */
	SmartImageView profileImage;
	/** The measured width of the profile image. */
	int imageWidth;
	/** The measured height of the profile image. */
	int imageHeight;
	/** The button through which the user will add a profile image. */
	private ImageButton editPhotoButton;
	/** The user's chosen or assigned display name. */
	TextView nameView;
	/** The user's current status message. */
	private TextView statusView;
	/** The button through which the user can access their status. */
	private ImageButton statusButton;
	/** The view containing the CTM network ID. */
	private View ctmIdContainer;
	/** The header above the linked number. */
	private View msisdnHeader;
	/** The header above the CTM network ID. */
	private View ctmIdHeader;
	/** The label containing the user's CTM ID. */
	private TextView ctmIdView;
	/** The view containing the linked number. */
	private TextView linkedNumberView;

	/** Button through which user can link or unlink a Facebook account. */
	private ImageButton facebookButton;
	/** Button through which user can link or unlink a Twitter account. */
	private ImageButton twitterButton;
	/** Button through which user can link or unlink a Google Plus account. */
	private ImageButton googlePlusButton;
	/** Button through which user can link or unlink a LinkedIn account. */
	private ImageButton linkedInButton;

	/** The persisted preferences for this application. */
	Preferences prefs;
	/** The ID of the currently logged in CTM user. */
	private String ctmUserId;
	/** The token attached to the current login. */
	private String ctmToken;

	boolean firstLoad = true;
	boolean editing = false;

	/** Show the latest profile. */
	public final void refreshProfile() {
		// Preferences are fetched here as well as in onStart, because a broadcast can trigger a
		// refresh any time after onAttach.
		prefs = Preferences.getInstance(getActivity());

		String displayName = prefs.getString("key_profile_display_name", null);
		// Views exist only between onCreateView and onDestroyView. The receiver outlives that
		// window, so nothing is touched without a view.
		if(this.getView() != null) {
			// A missing name leaves whatever text the view already shows.
			if(displayName != null) {
				nameView.setText(displayName);
			}

			// Hide the CTM ID when a number is linked, show it otherwise.
			String ctmId = prefs.getString("key_ctm_userId", null);
			String linkedNumber = prefs.getString("key_profile_msisdn", null);

			// With no CTM ID stored, the ID container and header keep whatever visibility they
			// last had.
			if(ctmId != null) {
				if(linkedNumber != null) {
					// MSISDN present, hide CTM header and ID
					ctmIdContainer.setVisibility(View.GONE);
					ctmIdHeader.setVisibility(View.GONE);
					
				} else {
					// MSISDN absent, show CTM header and ID
					ctmIdContainer.setVisibility(View.VISIBLE);
					ctmIdHeader.setVisibility(View.VISIBLE);

					// An 11-character ID is grouped 4-3-4, so "12345678901" becomes "1234 567
					// 8901". IDs of any other length are shown as stored.
					if(ctmId.length() == 11) {
						// Reformat CTM ID with spaces.
						ctmId = ctmId.substring(0, 4) + " " + ctmId.substring(4, 7) + " " + ctmId.substring(7, 11);
					}

					ctmIdView.setText(ctmId);
				}
			}

			// Display linked number at all times; change text to fetched number if present.
			if(linkedNumber != null) {
				// Numbers PhoneUtil does not treat as local get a leading "+", so "15551234567"
				// shows as "+15551234567".
				linkedNumberView.setText(PhoneUtil.isLocalNumber(linkedNumber) ? linkedNumber : "+" + linkedNumber);
				linkedNumberView.setTextColor(getResources().getColor(android.R.color.black));
			} else {
				linkedNumberView.setText(getString(R.string.no_number_linked));
				linkedNumberView.setTextColor(getResources().getColor(R.color.medium_gray));
			}

			String status = prefs.getString("key_profile_status", null);
			// An empty status counts as no status and shows the grey placeholder.
			if(status != null && status.length() > 0) {
				statusView.setText(status);
				statusView.setTextColor(getResources().getColor(android.R.color.black));
			} else {
				statusView.setText(getString(R.string.no_message_status));
				statusView.setTextColor(getResources().getColor(R.color.medium_gray));
			}

			// Display the accounts the user has linked to
			Preferences linkedAccounts = Preferences.getInstance(getActivity());

			// An account counts as linked when its display name is stored. The click listeners use
			// the same keys, so the icon always matches what a tap will do.
			if(linkedAccounts.getString("key_profile_fb_display", null) != null) {
				this.facebookButton.setImageResource(R.drawable.btn_fb_linked);
			} else {
				this.facebookButton.setImageResource(R.drawable.btn_fb);
			}
			
			if(linkedAccounts.getString("key_profile_twitter_display", null) != null) {
				this.twitterButton.setImageResource(R.drawable.btn_twitter_linked);
			} else {
				this.twitterButton.setImageResource(R.drawable.btn_twitter);
			}

			if(linkedAccounts.getString("key_profile_google_plus_display", null) != null) {
				this.googlePlusButton.setImageResource(R.drawable.btn_googleplus_linked);
			} else {
				this.googlePlusButton.setImageResource(R.drawable.btn_googleplus);
			}

			if(linkedAccounts.getString("key_profile_linkedin_display", null) != null) {
				this.linkedInButton.setImageResource(R.drawable.btn_linkedin_linked);
			} else {
				this.linkedInButton.setImageResource(R.drawable.btn_linkedin);
			}

			// This does nothing until the image has been measured.
			loadProfileImage();
		}
	}

	/**
	 * Load the picture stored as a profile picture, but only once both image dimensions are known.
	 */
	public final void loadProfileImage() {
		String picCover = prefs.getString("key_profile_pic_cover_uri", "");
		// Both sizes stay 0 until ProfileImageLayoutListener records them after the first layout,
		// and that listener calls back here.
		if(imageWidth > 0 & imageHeight > 0) {
			// Values starting with "http", which includes "https", are fetched remotely. Anything
			// else goes to the file loader. Both fall back to the default picture.
			if(picCover.startsWith("http")) {
				profileImage.setImage(new com.loopj.android.image.WebImage(picCover), R.drawable.ic_default_profile_pic);
			} else {
				profileImage.setImage(new FileBitmapLoader(picCover), R.drawable.ic_default_profile_pic);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Until this runs the tracker is null, and every click listener checks for that.
		this.analyticsTracker = GoogleAnalytics.getInstance(this.getActivity()).getDefaultTracker();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Hook up this fragment to the activity adding it.
		this.host = (ProfileActions)activity;
		this.host.onFragmentAttached(this);

		// Listen for ProfileUpdated broadcasts so we can refresh the UI.
		IntentFilter updatedProfileFilter = new IntentFilter();
		updatedProfileFilter.addAction("com.pelvetra.gero.broadcast.profileUpdated");
		// The receiver is tied to attachment, not to the view, which is why refreshProfile checks
		// for a view.
		getActivity().registerReceiver(this.profileReceiver, updatedProfileFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_profile, container, false);

		// Set up click listener on the display picture.
		profileImage = (SmartImageView)view.findViewById(R.id.iv_profile_image);
		profileImage.setOnClickListener(new ProfileImageClickListener(this));
		// Sizes are only known after layout. This listener records them and triggers the first
		// image load.
		profileImage.getViewTreeObserver().addOnGlobalLayoutListener(new ProfileImageLayoutListener(this));

		// Allow the user to edit their profile picture by tapping the edit button.
		editPhotoButton = (ImageButton)view.findViewById(R.id.edit_profile_photo_btn);
		editPhotoButton.setOnClickListener(new EditPhotoClickListener(this));

		// User display name.
		nameView = (TextView)view.findViewById(R.id.tv_display_name);
		nameView.setOnClickListener(new DisplayNameClickListener(this));

		// User status message.
		statusView = (TextView)view.findViewById(R.id.tv_status);

		statusButton = (ImageButton)view.findViewById(R.id.btn_status);
		statusButton.setOnClickListener(new StatusClickListener(this));

		ctmIdContainer = view.findViewById(R.id.ctm_id_container);
		ctmIdHeader = view.findViewById(R.id.tv_header_ctm_id);
		ctmIdView = (TextView)view.findViewById(R.id.tv_ctm_id);

		linkedNumberView = (TextView)view.findViewById(R.id.tv_linked_number);
		msisdnHeader = view.findViewById(R.id.tv_header_msisdn);

		linkedNumberView.setOnClickListener(new LinkedNumberClickListener(this));

		this.facebookButton = (ImageButton)view.findViewById(R.id.fb_btn);
		this.twitterButton = (ImageButton)view.findViewById(R.id.twitter_btn);
		this.googlePlusButton = (ImageButton)view.findViewById(R.id.google_btn);
		this.linkedInButton = (ImageButton)view.findViewById(R.id.linkedin_btn);

		this.facebookButton.setOnClickListener(new FacebookLinkClickListener(this));
		this.twitterButton.setOnClickListener(new TwitterLinkClickListener(this));
		this.googlePlusButton.setOnClickListener(new GooglePlusLinkClickListener(this));
		this.linkedInButton.setOnClickListener(new LinkedInLinkClickListener(this));

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the registration in onAttach. Unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		getActivity().unregisterReceiver(this.profileReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		refreshProfile();
		loadProfileImage();
	}

	@Override
	public void onStart() {
		super.onStart();

		// The login is re-read on every start, so a change made while the fragment was stopped is
		// picked up.
		this.prefs = Preferences.getInstance(getActivity());
		if(this.prefs != null) {
			ctmUserId = prefs.getString("key_ctm_userId", null);
			ctmToken = prefs.getString("key_ctm_token", null);
		}
	}
}
