/*
 * Shows the signed-in user's profile, read from PreferencesUtil: display name, linked number,
 * status message, which social networks are linked, and the profile photo. Every tap is logged to
 * Google Analytics and then passed to the hosting activity through ProfileActionListener, which
 * does the actual editing and linking. The views are refreshed in onResume and whenever the
 * profileUpdated broadcast arrives; the receiver is registered in onAttach and unregistered in
 * onDetach. The photo is loaded only after the image view has been measured, because
 * loadProfilePhoto does nothing while the stored width and height are zero.
 */
package com.pelvetra.gero.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.Constants;
import com.pelvetra.gero.model.Song;
import com.pelvetra.gero.util.PreferencesUtil;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Holds no profile data of its own: each refresh reads the values from preferences again, so the
 * views show whatever was last written under the key_profile_* keys.
 */
public class ProfileFragment extends Fragment {

    private ProfileActionListener profileActionListener;
    private TextView displayNameLbl, statusMessageDisplayLbl, linkedNumberLbl;
    private EditText statusMessageEditTxt, displayNameEditTxt;
    private ImageView profilePicture;
    boolean bFirstLoad = true;
    private View displayNameViewLayout, displayNameEditLayout;
    private ImageButton facebookBtn, twitterBtn, googlePlusBtn, linkedInBtn, editProfilePhotoBtn;
    /**
     * Filled from preferences in onStart and left null when those keys are missing.
     */
    private String ctmId, authToken;
    private static final String TAG = ".fragment.ProfileFragment";
    boolean isEditingStatus = false;
    /**
     * Measured size of the profile image view, set once by the global layout listener; both stay 0
     * until then, and loadProfilePhoto checks this.
     */
    private int width, height;
    ImageLoader imageLoader;

    /**
     * Assigned in onStart and again in every displayProfileValues call; the linked-number click
     * handler and loadProfilePhoto read this field rather than fetching their own instance.
     */
    private PreferencesUtil mPrefs;
    
    //GA Tracker Object
    Tracker mTracker;

    // Interface that Activities hosting this fragment should implement for callbacks
    public interface ProfileActionListener {
        public void onPlayMusicClicked(Song song);

        public void onSongSearchButtonPressed(Song song);

        public void onProfilePhotoClicked();

        public void onProfilePhotoEdited();

        public void onBeginEditDisplayName(String displayName);

        public void onBeginEditMsisdn(String msisdn, boolean isVerified);

        public void onDisplayNameEdited(String newDisplayName);

        public void onBeginEditStatusMessage();

        public void registerProfileFragment(ProfileFragment link);

        /**
         * Called with one of "facebook", "twitter", "googleplus" or "linkedin" when that network
         * has no stored display name.
         */
        public void onNewSnLinkRequested(String type);

        /**
         * Called with the same type strings, plus the stored display name, when the network is
         * already linked.
         */
        public void onExistingSnLinkSelected(String type, String displayName);
    }

    public ProfileFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate layout
        View layoutView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Each setup method looks up its views in the inflated layout and attaches the click
        // handlers, which only run once the view is on screen.
        setUpProfilePhotoControls(layoutView);
        setUpDisplayNameControls(layoutView);
        setUpStatusMessageControls(layoutView);
        setUpLinkedNumberControls(layoutView);
        setUpLinkedSNControls(layoutView);

        // Assigned before the view is returned, so it is already set when the first layout pass
        // fires the listener that calls loadProfilePhoto.
        imageLoader = ImageLoader.getInstance();

        return layoutView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Parent activity must implement ProfileActionListener
        setListener((ProfileActionListener) activity);
        // The cast above throws ClassCastException if the host activity does not implement
        // ProfileActionListener; once the listener is stored, the host is handed a reference to
        // this fragment.
        profileActionListener.registerProfileFragment(this);

        // Register broadcast receiver
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvetra.gero.broadcast.profileUpdated");
        // The receiver lives from attach to detach, which covers more than the view's lifetime, so
        // displayProfileValues must cope with a missing view.
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Retrieve user credentials from preferences
        mPrefs = PreferencesUtil.getInstance(getActivity());
        // ctmId and authToken are read again on each start, so they stay current after a new login
        // without recreating the fragment.
        if (mPrefs != null) {
            ctmId = mPrefs.getString("key_ctm_userId", null);
            authToken = mPrefs.getString("key_ctm_token", null);
        }
    }

    /*
     * Initialize Google Analytics Tracker object
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // sendEventAnalytic uses this tracker with no null check, and every click handler calls
        // it, so it must be set before the user can tap anything.
        mTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Redraws everything from preferences on each resume, which picks up edits that other
        // screens made while this fragment was paused.
        displayProfileValues();
        loadProfilePhoto();
    }

    private void setUpProfilePhotoControls(View layoutView) {

        profilePicture = (ImageView) layoutView.findViewById(R.id.iv_profile_image);
        profilePicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //GA Event tracking
                sendEventAnalytic(Constants.kGOOGLE_EVENTS_PROFILE_PHOTO_VIEW, Constants.kGOOGLE_BUTTON_PROFILE_PHOTO_VIEW);

                if (profileActionListener != null) {
                    profileActionListener.onProfilePhotoClicked();
                }
            }
        });

        // Load the photo once the image view has been measured
        profilePicture.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener means only the first layout pass records the size
                        // and loads the photo; later photo changes come through onResume or the
                        // broadcast instead.
                        profilePicture.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        width = profilePicture.getWidth();
                        height = profilePicture.getHeight();
                        
                        // At this point width and height are non-zero for a laid-out view, so this
                        // is the call that actually starts the first image load.
                        loadProfilePhoto();
                    }

                });

        editProfilePhotoBtn = (ImageButton) layoutView.findViewById(R.id.edit_profile_photo_btn);
        editProfilePhotoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	//GA Event tracking
            	sendEventAnalytic(Constants.kGOOGLE_EVENTS_PROFILE_PHOTO_EDIT, Constants.kGOOGLE_BUTTON_PROFILE_PHOTO_EDIT);
            	
                if (profileActionListener != null) {
                    profileActionListener.onProfilePhotoEdited();
                }
            }
        });
    }

    private void setUpLinkedSNControls(View layoutView) {

        // The four network buttons share one rule: a stored display name under that network's key
        // means "linked". displayProfileValues uses the same keys to pick the linked icon, so the
        // icon and the click action always agree.
        facebookBtn = (ImageButton) layoutView.findViewById(R.id.fb_btn);
        twitterBtn = (ImageButton) layoutView.findViewById(R.id.twitter_btn);
        googlePlusBtn = (ImageButton) layoutView.findViewById(R.id.google_btn);
        linkedInBtn = (ImageButton) layoutView.findViewById(R.id.linkedin_btn);

        facebookBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (profileActionListener != null) {

                    // Preferences are read at click time, not cached, so a link or unlink
                    // completed elsewhere changes this button's next action straight away.
                    PreferencesUtil prefs = PreferencesUtil.getInstance(getActivity());
                    String displayName = prefs
                            .getString("key_profile_fb_display", null);

                    // A null name starts linking; any stored value, even an empty one, counts as
                    // linked and opens the unlink flow with that name.
                    if (displayName == null) {
                    	// Send event analytic 
                    	sendEventAnalytic(Constants.kGOOGLE_EVENTS_LINK_FACEBOOK, Constants.kGOOGLE_BUTTON_LINK_FACEBOOK);
                    	// Launch linking screen
                        profileActionListener.onNewSnLinkRequested("facebook");
                        
                    } else {
                    	// Send event analytic 
                    	sendEventAnalytic(Constants.kGOOGLE_EVENTS_UNLINK_FACEBOOK, Constants.kGOOGLE_BUTTON_UNLINK_FACEBOOK);
                    	// Launch unlink screen
                        profileActionListener.onExistingSnLinkSelected("facebook", displayName);
                    }
                }
            }
        });

        twitterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (profileActionListener != null) {

                    // Same link/unlink decision as the Facebook button, keyed on
                    // key_profile_twitter_display.
                    PreferencesUtil prefs = PreferencesUtil.getInstance(getActivity());
                    String displayName = prefs.getString(
                            "key_profile_twitter_display", null);

                    if (displayName == null) {
                    	// Send event analytic 
                    	sendEventAnalytic(Constants.kGOOGLE_EVENTS_LINK_TWITTER, Constants.kGOOGLE_BUTTON_LINK_TWITTER);
                    	// Launch linking screen
                        profileActionListener.onNewSnLinkRequested("twitter");
                        
                    } else {
                    	// Send event analytic 
                    	sendEventAnalytic(Constants.kGOOGLE_EVENTS_UNLINK_TWITTER, Constants.kGOOGLE_BUTTON_UNLINK_TWITTER);
                    	// Launch unlink screen
                        profileActionListener.onExistingSnLinkSelected("twitter",
                                displayName);
                    }
                }
            }
        });

        googlePlusBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (profileActionListener != null) {

                    // Same decision, keyed on key_profile_google_plus_display; note that the type
                    // string is "googleplus", not the key's spelling.
                    PreferencesUtil prefs = PreferencesUtil.getInstance(getActivity());
                    String displayName = prefs.getString(
                            "key_profile_google_plus_display", null);

                    if (displayName == null) {
                    	// Send event analytic 
                    	sendEventAnalytic(Constants.kGOOGLE_EVENTS_LINK_GOOGLE, Constants.kGOOGLE_BUTTON_LINK_GOOGLE);
                    	// Launch linking screen
                        profileActionListener.onNewSnLinkRequested("googleplus");
                        
                    } else {
                    	// Send event analytic 
                    	sendEventAnalytic(Constants.kGOOGLE_EVENTS_UNLINK_GOOGLE, Constants.kGOOGLE_BUTTON_UNLINK_GOOGLE);
                    	// Launch unlink screen
                        profileActionListener.onExistingSnLinkSelected("googleplus",
                                displayName);
                    }
                }
            }
        });

        linkedInBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (profileActionListener != null) {

                    // Same decision, keyed on key_profile_linkedin_display.
                    PreferencesUtil prefs = PreferencesUtil.getInstance(getActivity());
                    String displayName = prefs.getString(
                            "key_profile_linkedin_display", null);

                    if (displayName == null) {
                    	// Send event analytic 
                    	sendEventAnalytic(Constants.kGOOGLE_EVENTS_LINK_LINKEDIN, Constants.kGOOGLE_BUTTON_LINK_LINKEDIN);
                    	// Launch linking screen
                        profileActionListener.onNewSnLinkRequested("linkedin");
                        
                    } else {
                    	// Send event analytic 
                    	sendEventAnalytic(Constants.kGOOGLE_EVENTS_UNLINK_LINKEDIN, Constants.kGOOGLE_BUTTON_UNLINK_LINKEDIN);
                    	// Launch unlink screen
                        profileActionListener.onExistingSnLinkSelected("linkedin",
                                displayName);
                    }
                }
            }
        });
    }

    private void setUpDisplayNameControls(View layoutView) {

        // Display name view
        displayNameLbl = (TextView) layoutView.findViewById(R.id.tv_display_name);
        displayNameLbl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	//GA Event tracking
            	sendEventAnalytic(Constants.kGOOGLE_EVENTS_PROFILE_NAME_EDIT, Constants.kGOOGLE_BUTTON_PROFILE_NAME_EDIT);
            	
                // Delegates to the public beginEditDisplayName, so the host can start the same
                // edit flow without a tap.
                beginEditDisplayName();
            }
        });
    }

    private void setUpLinkedNumberControls(View layoutView) {

        // Linked number view
        linkedNumberLbl = (TextView) layoutView.findViewById(R.id.tv_linked_number);
        linkedNumberLbl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	//GA Event tracking
            	sendEventAnalytic(Constants.kGOOGLE_EVENTS_PROFILE_MOBILE_EDIT,
                		Constants.kGOOGLE_BUTTON_PROFILE_MOBILE_EDIT);
            	
                if (profileActionListener != null) {
                    // Uses the mPrefs field set in onStart; a missing verified flag counts as
                    // verified (true), and a missing number is passed as "".
                    boolean isVerified = mPrefs.getBoolean(
                            "key_profile_msisdn_verified", true);
                    String linkedNumber = mPrefs.getString("key_profile_msisdn", "");
                    profileActionListener.onBeginEditMsisdn(linkedNumber, isVerified);
                }
            }
        });
    }

    private void setUpStatusMessageControls(View layoutView) {

        // Status message view
        statusMessageDisplayLbl = (TextView) layoutView.findViewById(R.id.tv_status);
        statusMessageDisplayLbl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	//GA Event tracking
            	sendEventAnalytic(Constants.kGOOGLE_EVENTS_PROFILE_EDIT_STATUS,
                		Constants.kGOOGLE_BUTTON_PROFILE_EDIT_STATUS);
                // The host receives no text here; it is expected to read the current status from
                // preferences itself.
                beginEditStatusMessage();
            }
        });
    }

    public void beginEditDisplayName() {

        // Passes whatever the label shows, which is the stored display name once
        // displayProfileValues has run, or the layout's own text if no name is stored.
        String previousDisplayName = displayNameLbl.getText().toString();

        if (profileActionListener != null) {
            profileActionListener.onBeginEditDisplayName(previousDisplayName);
        }
    }

    /**
     * Hides the edit row and shows the label row again, then forwards the typed name.
     */
    public void endEditDisplayName() {

        displayNameEditLayout.setVisibility(View.GONE);
        displayNameViewLayout.setVisibility(View.VISIBLE);

        // The text must be read before setText("") below, or the listener and label would receive
        // an empty name.
        String displayName = displayNameEditTxt.getText().toString();

        displayNameEditTxt.clearFocus();
        displayNameEditTxt.setText("");

        if (profileActionListener != null) {
            profileActionListener.onDisplayNameEdited(displayName);
        }

        // Updates the label directly, so the new name shows without waiting for a profileUpdated
        // broadcast or the next resume.
        displayNameLbl.setText(displayName);
    }

    public void beginEditStatusMessage() {
        if (profileActionListener != null) {
            profileActionListener.onBeginEditStatusMessage();
        }
    }

    public boolean isEditingStatus() {
        return isEditingStatus;
    }

    public void setListener(ProfileActionListener profileActionListener) {
        this.profileActionListener = profileActionListener;
    }

    public void displayProfileValues() {

        // Fetched again here because the broadcast receiver can call this method on its own,
        // outside the onStart/onResume sequence.
        mPrefs = PreferencesUtil.getInstance(getActivity());

        String displayName = mPrefs.getString(
                "key_profile_display_name", null);
        
        View view = getView();
        // getView() is null before onCreateView and after the view is destroyed while the fragment
        // is still attached; the receiver can fire in both windows, so all view updates are
        // skipped then.
        if (view != null) {
            // A missing name leaves the label's current text alone instead of clearing it.
            if (displayName != null) {
                displayNameLbl.setText(displayName);
            }

            String linkedNumber = mPrefs.getString("key_profile_msisdn", null);
            // Black is set explicitly in the found branch because an earlier refresh may have left
            // the gray placeholder color.
            if (linkedNumber != null) {
                // Numbers not in local "08" form are shown with a leading "+"
                linkedNumberLbl
                        .setText(linkedNumber.startsWith("08") ? linkedNumber : "+" + linkedNumber);
                linkedNumberLbl.setTextColor(getResources().getColor(android.R.color.black));
            } else {
                linkedNumberLbl.setText(getString(R.string.no_number_linked));
                linkedNumberLbl.setTextColor(getResources().getColor(R.color.medium_gray));
            }

            String statusMessage = mPrefs.getString(
                    "key_profile_status", null);
            // An empty status string is treated like a missing one and shows the gray placeholder.
            if (statusMessage != null && statusMessage.length() > 0) {
                statusMessageDisplayLbl.setText(statusMessage);
                statusMessageDisplayLbl
                        .setTextColor(getResources().getColor(android.R.color.black));
            } else {
                statusMessageDisplayLbl.setText(getString(R.string.no_message_status));
                statusMessageDisplayLbl.setTextColor(getResources().getColor(R.color.medium_gray));
            }

            // Each linked/unlinked icon choice depends only on whether the display-name key
            // exists, mirroring the click handlers.
            PreferencesUtil prefs = PreferencesUtil.getInstance(getActivity());
            String fbDisplay = prefs.getString("key_profile_fb_display", null);
            if (fbDisplay != null) {
                facebookBtn.setImageResource(R.drawable.btn_fb_linked);
            } else {
                facebookBtn.setImageResource(R.drawable.btn_fb);
            }

            String twitterDisplay = prefs.getString("key_profile_twitter_display",
                    null);
            if (twitterDisplay != null) {
                twitterBtn.setImageResource(R.drawable.btn_twitter_linked);
            } else {
                twitterBtn.setImageResource(R.drawable.btn_twitter);
            }

            String googlePlusDisplay = prefs.getString(
                    "key_profile_google_plus_display", null);
            if (googlePlusDisplay != null) {
                googlePlusBtn.setImageResource(R.drawable.btn_googleplus_linked);
            } else {
                googlePlusBtn.setImageResource(R.drawable.btn_googleplus);
            }

            String linkedInDisplay = prefs.getString(
                    "key_profile_linkedin_display", null);
            if (linkedInDisplay != null) {
                linkedInBtn.setImageResource(R.drawable.btn_linkedin_linked);
            } else {
                linkedInBtn.setImageResource(R.drawable.btn_linkedin);
            }
            
            //Update profile picture
            loadProfilePhoto();
        }
    }

    public void loadProfilePhoto() {

        // A missing picture URI defaults to "", so thumb is never null and the startsWith checks
        // below cannot throw.
        final String thumb = mPrefs.getString(
                "key_profile_pic_cover_uri", "");

        // Calls made before the first layout pass, such as the ones from onResume, do nothing
        // here; the layout listener makes the first load once the size is known.
        if (height > 0 & width > 0) {
            // Set up default image options
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                    .cacheOnDisc(true)
                    .showImageOnFail(R.drawable.ic_default_profile_pic)
                    .showImageForEmptyUri(R.drawable.ic_default_profile_pic)
                    .showStubImage(R.drawable.ic_default_profile_pic)
                    .build();

            if (thumb.startsWith("http")) {
                imageLoader.displayImage(thumb, profilePicture, options);
            } else {
                imageLoader.displayImage("file://" + thumb, profilePicture, options);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registerReceiver call in onAttach; it runs after super.onDetach but still
        // uses getActivity() to reach the same activity.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Created when the fragment object is constructed, so it already exists when onAttach
     * registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Refresh profile
            displayProfileValues();
        }
    };
    
    //send events tracking using GA
    private void sendEventAnalytic(String action, String label){
    	//Send events and button action label to GA
        mTracker.send(MapBuilder.createEvent(Constants.kGOOGLE_CATEGORY_UX,
        									 action,
        									 label, null).build());
    }
}
