/*
 * Hosts the main screen's three tabs (conversations, contacts, profile) and serves as the single
 * listener for their fragments, dialogs and search view, turning their callbacks into activity
 * launches, local database changes, service calls and profile API requests. Profile photos flow
 * from takePhoto or the gallery into startCrop, come back as CROP_PHOTO_REQUEST, and are then
 * uploaded or saved as a pending upload; the photoFile field carries the target file across these
 * steps. Social linking starts in onLinkAccount and finishes in onActivityResult under the
 * matching request code. Most network calls read the user id and token from Preferences. Long
 * operations lock the orientation and show a progress dialog, and callbacks such as onResult,
 * onPause and onTourFinished release the lock.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.pelvetra.gero.R;
import com.pelvetra.gero.api.AccountApi;
import com.pelvetra.gero.api.ApiClient;
import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.api.SocialLinkApi;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.MessageStore;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.model.Status;
import com.pelvetra.gero.oauth.OAuthManager;
import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.ui.ContactActionListener;
import com.pelvetra.gero.ui.ContactActionListener2;
import com.pelvetra.gero.ui.ContactsFragment;
import com.pelvetra.gero.ui.ConversationActionListener;
import com.pelvetra.gero.ui.ConversationsFragment;
import com.pelvetra.gero.ui.EditStatusFragment;
import com.pelvetra.gero.ui.MobileNumberDialogFragment;
import com.pelvetra.gero.ui.MobileNumberListener;
import com.pelvetra.gero.ui.NameDialogFragment;
import com.pelvetra.gero.ui.OnStatusEditedListener;
import com.pelvetra.gero.ui.OnStatusSavedListener;
import com.pelvetra.gero.ui.PinVerificationCallbacks;
import com.pelvetra.gero.ui.PinVerificationFragment;
import com.pelvetra.gero.ui.ProfileActions;
import com.pelvetra.gero.ui.ProfileFragment;
import com.pelvetra.gero.ui.UnlinkListener;
import com.pelvetra.gero.ui.UnlinkMsisdnDialogFragment;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.CTMSearchView;
import com.pelvetra.gero.util.Callback;
import com.pelvetra.gero.util.Dismissable;
import com.pelvetra.gero.util.OnSearchViewCollapsedListener;
import com.pelvetra.gero.util.OnSearchViewExpandedListener;
import com.pelvetra.gero.util.PhoneUtil;
import com.pelvetra.gero.util.Preferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import ph.com.calmebex.updater.UpdaterService;

@SuppressWarnings("deprecation")
public class MainActivity extends
        BaseActivity
		implements
			android.support.v7.widget.SearchView.OnQueryTextListener,
			ContactActionListener,
			ContactActionListener2,
			ConversationActionListener,
			MobileNumberListener,
			OnStatusEditedListener,
			OnStatusSavedListener,
			PinVerificationCallbacks,
			ProfileActions,
			UnlinkListener,
			Callback,
			OnSearchViewCollapsedListener,
			OnSearchViewExpandedListener,
            Dismissable {

    //TAG & REQUEST CODES
	private static final String TAG = ".activity.MainActivity";
    /**
     * onActivityResult tells results apart by these codes, so each must stay unique.
     * GOOGLEPLUS_REQUEST is also handed to the Play Services error dialog so that its resolution
     * comes back here.
     */
    private static final int TOUR_REQUEST = 12345;
    private static final int TAKE_PHOTO_REQUEST = 20000;
    private static final int PICK_PHOTO_REQUEST = 40000;
    private static final int CROP_PHOTO_REQUEST = 30000;
    private static final int EDIT_PHOTO_REQUEST = 10000;
    private static final int TWITTER_REQUEST = 6000;
    private static final int LINKEDIN_REQUEST = 7000;
    private static final int FACEBOOK_REQUEST = 8000;
    private static final int GOOGLEPLUS_REQUEST = 9000;

    /**
     * Fragment references are null until each fragment reports itself through onFragmentAttached,
     * so every use below checks for null first.
     */
    private MainPagerAdapter mainPagerAdapter;
    ProfileFragment profileFragment;
    ContactsFragment contactsFragment;
    ConversationsFragment messagesFragment;
    ViewPager mViewPager;
    /**
     * Taken from the messages tab's custom view in onCreate; setUnreadCount dereferences it, so it
     * has to be assigned before the first count is set.
     */
    private TextView badge;

    /**
     * Cleared in onResume when the updater lets the activity continue, and set in onPause.
     */
    boolean isRestart;

    /**
     * Registered in onCreate for the terminate, logged-out and no-internet actions, and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new MainBroadcastReceiver(this);
	private ProfileChangeObserver profileObserver;
	com.loopj.android.http.AsyncHttpResponseHandler responseHandler = new ProfilePicUploadHandler(this);

    /**
     * Also creates the DCIM directory if it is missing, so calling it has a side effect. It
     * returns false when that creation fails, otherwise whether the directory is writable.
     * takePhoto, the photo result branch and createImageFile each call it again rather than
     * reusing an earlier answer.
     */
    static boolean isExternalStorageWritable() {
        String s = Environment.getExternalStorageDirectory().toString()
                + "/DCIM";
        File file = new File(s);
        if (!file.isDirectory()) {
            if (!file.mkdirs()) {
                return false;
            }
        }
        return file.canWrite();
    }
	
	/**
	 * Stays null until onCreate assigns it; trackEvent skips sending while it is null.
	 */
	private com.google.analytics.tracking.android.Tracker tracker;
    /**
     * Assigned only when the contacts tab's menu is built; onExpanded and onCollapsed read the
     * add-contact item from it.
     */
    private Menu menu;
    /**
     * Holds three labels when the device reports a back or front camera, otherwise two.
     */
    CharSequence[] photoOptions;
    /**
     * Shared target file: set by takePhoto or the gallery branch, used as the crop output, then
     * read back for the upload or the pending-upload path.
     */
    File photoFile;
    // when set, the PIN verification dialog is shown once the activity has resumed
    boolean showPinDialog;
    /**
     * Saved so that onPostResume can pass these values to showPinVerificationDialog.
     */
    String pinVerificationUri;
    String pinMsisdn;
	
	@Override
	protected final boolean usesCtmService() {
		return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// One-shot flag: the prompt appears with isInitialChecking true, and the flag is reset to
		// false right after, so the prompt shows once for each time the flag is set.
		boolean toImport = Preferences.getInstance(this).getBoolean("key_display_import_dialog", false);
		
		if (toImport) {
			showImportContactsPrompt(true);
		}
		
		Preferences.getInstance(this).putBoolean("key_display_import_dialog", false);
		
	}
	
	/**
	 * Sends an event under the fixed category with no numeric value, and does nothing before
	 * onCreate has created the tracker.
	 */
	void trackEvent(String action, String label) {
		if (tracker != null) {
			tracker.send(
					com.google.analytics.tracking.android.MapBuilder.createEvent(TrackingConstants.EVENT_CATEGORY, action, label, null)
					.build());
		}
	}
	
	/**
	 * AutoSyncChoiceListener handles the user's choice. The flag tells it whether this is the
	 * startup prompt from onStart (true) or the menu action (false).
	 */
	private void showImportContactsPrompt(boolean isInitialChecking) {
		CTMDialog.showCancelableDialog(this, getString(R.string.prompt_import_contacts), new AutoSyncChoiceListener(
                this, isInitialChecking));
	}

	/**
	 * The dialog fragment reads the msisdn and pin_verification_uri arguments; its tag is
	 * fragment_verify_pin.
	 */
	void showPinVerificationDialog(String uri, String msisdn) {
		android.support.v4.app.FragmentManager manager = this.getSupportFragmentManager();

		PinVerificationFragment pinVerificationFragment = new PinVerificationFragment();

		Bundle arguments = new Bundle();
		arguments.putString("msisdn", msisdn);
		arguments.putString("pin_verification_uri", uri);

		pinVerificationFragment.setArguments(arguments);
		pinVerificationFragment.show(manager, "fragment_verify_pin");
	}

	/**
	 * Uses the display width for both aspect and output size, so the crop is always square. For
	 * example, a 720-pixel-wide screen gives a 720 by 720 result. The output goes to photoFile, so
	 * that field must be set before calling. Any exception while building or starting the intent
	 * is caught and ignored, and then no crop opens.
	 */
	private void startCrop(Uri uri) {
		Display display = getWindowManager().getDefaultDisplay();
		final int width = display.getWidth();
		try {
			Intent intent = new Intent(this, CropImage.class);
			intent.setType("image/*");
			intent.setData(uri);
			intent.putExtra("aspectX", width);
			intent.putExtra("aspectY", width);
			intent.putExtra("outputX", width);
			intent.putExtra("outputY", width);
			intent.putExtra("setWallpaper", false);
			intent.putExtra("output", Uri.fromFile(this.photoFile));
			startActivityForResult(intent, CROP_PHOTO_REQUEST);
		} catch (Exception e) {
		}
	}

	/**
	 * Account deletion is only requested when the service is bound and logged in. Both outcomes post to
	 * the UI thread, so this can run off it.
	 */
	void quitApp() {
		if (ctmService != null && ctmService.isLoggedIn()) {
			// Empty strings are the fallback when no credentials are stored.
			String userId = Preferences.getInstance(this).getString("key_ctm_userId", "");

			String token = Preferences.getInstance(this).getString("key_ctm_token", "");

			// The terminating indicator is posted before the delete request starts;
			// SyncResponseHandler takes over the outcome.
			runOnUiThread(new ShowTerminatingRunnable(this));

			SyncResponseHandler handler = new SyncResponseHandler(this);

			com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
			params.put("ctm_id", userId);

			// A DELETE to /me/ with ctm_id in the body.
			ApiClient.deleteWithBody(AppConfig.primaryServerUrl + "/me/", token, params, handler);
		}
		else {
			runOnUiThread(new OfflineToastRunnable(this));
		}
	}

	/**
	 * Same as linkSocialAccount but also sends an access secret. Both use CtmLoginHandler for the
	 * server response.
	 */
	void linkSocialAccountWithSecret(String network, String accessToken, String accessSecret) {
		SocialLinkApi.linkSocialNetworkWithSecret(Preferences.getInstance(this).getString("key_ctm_userId", ""),
				network, accessToken, Preferences.getInstance(this).getString("key_ctm_token", ""), accessSecret,
				new CtmLoginHandler(this));
	}

	void linkSocialAccount(String network, String accessToken) {
		SocialLinkApi.linkSocialNetworkWithToken(Preferences.getInstance(this).getString("key_ctm_userId", ""),
				network, accessToken, Preferences.getInstance(this).getString("key_ctm_token", ""),
				new CtmLoginHandler(this));
	}

	/**
	 * Wipes contacts, messages, statuses, the five pending packet queues and message threads, then
	 * resets the UI to a fresh-install state on the UI thread, so it can be called from a
	 * background handler.
	 */
	void clearLocalData() {
		Contact.deleteAll(getApplicationContext());
		MessageStore.deleteAllMessages(getApplicationContext());
		Status.purge(getApplicationContext());

		SQLiteDatabase database = PacketQueueManager.getInstance(getApplicationContext()).dbHelper
				.getWritableDatabase();
		// The five queue deletions commit together once setTransactionSuccessful marks the
		// transaction.
		database.beginTransaction();
		database.delete("block_unblock_packet_queue", null, null);
		database.delete("mute_unmute_packet_queue", null, null);
		database.delete("add_delete_packet_queue", null, null);
		database.delete("archive_packet_queue", null, null);
		database.delete("group_packet_queue", null, null);
		database.setTransactionSuccessful();
		database.endTransaction();

		MessageThread.deleteAll(getApplicationContext());

		runOnUiThread(new FreshInstallRunnable(this));
	}

	/**
	 * Clears every key behind Preferences, including the stored user id and token. commit writes
	 * synchronously, so the keys are gone before prepareLogOut goes on to clearLocalData.
	 */
	void clearPreferences() {
		SharedPreferences.Editor editor = Preferences.getInstance(this).prefs.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Preferences are cleared first, so the fresh-install flag that clearLocalData's runnable sets
	 * survives.
	 */
	void prepareLogOut() {
		clearPreferences();
		clearLocalData();
	}

	/**
	 * The file is created before the camera starts. The output extra is only set when storage is
	 * writable; otherwise the camera returns just a bitmap in the data extra, which the
	 * TAKE_PHOTO_REQUEST branch handles. If createImageFile throws, no camera is launched.
	 */
	void takePhoto() {
		try {
			this.photoFile = createImageFile();

			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			if (isExternalStorageWritable()) {
				intent.putExtra("output", Uri.fromFile(this.photoFile));
			}
			intent.putExtra("android.intent.extra.videoQuality", 1);

			startActivityForResult(intent, TAKE_PHOTO_REQUEST);
		} catch (IOException e) {
		}
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate " + this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Tabs are added in the order messages, contacts, profile, which fixes indices 0, 1 and 2.
		// onCreateOptionsMenu switches on those indices.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		ActionBar actionBar= getSupportActionBar();
		// tab navigation
		actionBar.setNavigationMode(2);
		mainPagerAdapter = new MainPagerAdapter(this, this);

		ActionBar.Tab messagesTab = actionBar.newTab();
        View view = View.inflate(this, R.layout.tab_messages, null);
        badge = (TextView) view.findViewById(R.id.tv_badge);
		messagesTab.setCustomView(view);
        mainPagerAdapter.addTab(messagesTab, ConversationsFragment.class);

		ActionBar.Tab contactsTab = actionBar.newTab();
		contactsTab.setIcon(R.drawable.img_tab_contact);
        mainPagerAdapter.addTab(contactsTab, ContactsFragment.class);

		ActionBar.Tab profileTab = actionBar.newTab();
		profileTab.setIcon(R.drawable.img_tab_profile);
		mainPagerAdapter.addTab(profileTab, ProfileFragment.class);
		
		// Seeds the badge with the stored total of unread messages.
		int unreadCount = MessageThread.getTotalUnreadCount(getApplicationContext());
		setUnreadCount(unreadCount);
		
		profileObserver = new ProfileChangeObserver(this);
		// Registered for the threads URI and its descendants. It is unregistered in onDestroy.
		getContentResolver().registerContentObserver(CTMContentProvider.threadsUri, true, profileObserver);
		
		// Styles the same action bar used above: logo shown, title hidden, home button off.
		ActionBar actionbar = getSupportActionBar();
        actionbar.setLogo(R.drawable.img_actionbar_logo);
		actionbar.setDisplayShowTitleEnabled(false);
		actionbar.setHomeButtonEnabled(false);
        actionbar.setHomeAsUpIndicator(R.drawable.btn_action_up_1);
		
		// MainBroadcastReceiver handles these three actions while the activity is alive.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.pelvetra.gero.broadcast.terminateAccount");
		intentFilter.addAction("com.pelvetra.gero.broadcast.loggedOut");
		intentFilter.addAction("com.pelvetra.gero.broadcast.noInternet");
		registerReceiver(broadcastReceiver, intentFilter);
		
        // The same string resource is passed for both tracker arguments.
        tracker = com.google.analytics.tracking.android.GoogleAnalytics.getInstance(this).getTracker(
				getString(R.string.ga_trackingId),
				getString(R.string.ga_trackingId));
		
		final Preferences pref = Preferences.getInstance(this);
		
		Log.d(TAG, "flags = " + getIntent().getFlags());
		
		// The tour runs only for a logged-in user (a stored user id) on the first launch. The
		// fresh-install flag defaults to true and is cleared before the tour starts, so it runs
		// once. The TOUR_REQUEST branch handles its result.
		if(pref.getString("key_ctm_userId", null) != null){
			if (pref.getBoolean("key_is_fresh_install", true)) {
				pref.putBoolean("key_is_fresh_install", false);
				CTMDialog.dismissProgressDialog();
				Intent intent = new Intent(this, TourActivity.class);
				startActivityForResult(intent, TOUR_REQUEST);
			}
		}
        // A launch intent carrying this extra asks the service side to retry failed messages.
        boolean retryFailedMessages = getIntent().getBooleanExtra(TrackingConstants.EXTRA_RETRY_FAILED, false);
        if (retryFailedMessages) {
            Log.d(TAG, "sending broadcast");
            Intent sendBroadcast = new Intent("com.pelvetra.gero.broadcast.retryFailed");
            sendBroadcast(sendBroadcast);
        }
	}

    /**
     * setIntent makes later getIntent calls see the new intent. Unlike onCreate, this broadcasts
     * retryFailed without checking the extra.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "on new intent");
        setIntent(intent);
        Log.d(TAG, "sending broadcast");
        Intent sendBroadcast = new Intent("com.pelvetra.gero.broadcast.retryFailed");
        sendBroadcast(sendBroadcast);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Statuses -1 and 2 hand control to PelvetraUpdaterActivity along with the status and
		// close this activity. Any other status lets the screen continue. The status is fetched
		// again just for the log line.
		int updaterStatus = UpdaterService.getMainUpdateStatus(this);
        Log.i(TAG, "UpdaterService.getMainUpdateStatus(this) : " + UpdaterService.getMainUpdateStatus(this));
		if (updaterStatus != -1 && updaterStatus != 2) {
            //check sync pending
            if (Preferences.getInstance(this).getBoolean("key_sync_pending", false)) {
                Intent sendBroadcast = new Intent("com.pelvetra.gero.broadcast.checkForSyncPending");
                sendBroadcast(sendBroadcast);
                Log.i(TAG, "sending broadcast for sync pending");
            }
			Log.d(TAG, "onResume");

			isRestart = false;
		} else {
			Intent toPelvetraUpdaterActivity = new Intent(this, PelvetraUpdaterActivity.class);
			toPelvetraUpdaterActivity.putExtra("extraUpdaterStatus", updaterStatus);
		    startActivity(toPelvetraUpdaterActivity);
		    finish();
		    finish();
		}
	}

	@Override
	protected void onDestroy() {
        // Undoes both registrations made in onCreate.
        super.onDestroy();
		if(broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		getContentResolver().unregisterContentObserver(profileObserver);
	}

	@Override
	public void onPause() {
		super.onPause();
		isRestart = true;
		// Releases any orientation lock taken by lockCurrentOrientation, so a lock never outlives
		// the visible activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public final boolean onQueryTextChange(String query) {
		if (contactsFragment != null) {
			contactsFragment.filterContacts(query);
		}
		
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Zero hides the badge. Any other value shows it as plain text, so 3 becomes "3".
	 */
	public final void setUnreadCount(int count) {
		if (count == 0) {
			badge.setVisibility(View.GONE);
		}
		else {
			badge.setVisibility(View.VISIBLE);
			badge.setText(Integer.toString(count));
		}
	}

	// onCreateOptionsMenu picks the menu by the current tab, so it is rebuilt on every change.
	final void onTabChanged() {
		supportInvalidateOptionsMenu();
	}

	// The progress dialog is dismissed by the caller; this releases the orientation as well.
	final void onTourFinished() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public final void dismiss() {
		CTMDialog.dismissDialog();
	}

	@Override
	public final void onResult() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater menuInflater = getMenuInflater();
		// Index 0 is conversations and 1 is contacts; anything else, meaning the profile tab, gets
		// the main menu.
		int tabIndex = mViewPager.getCurrentItem();
		
		switch (tabIndex) {
			case 0 :
				menuInflater.inflate(R.menu.conversation, menu);
				
			break;
			
			case 1 :
				menuInflater.inflate(R.menu.contact, menu);
				
                // Only this case stores the menu and wires the search listeners, so the search
                // callbacks work only after the contacts menu has been built.
                this.menu = menu;
				
				CTMSearchView searchView = (CTMSearchView) android.support.v4.view.MenuItemCompat
						.getActionView(menu.findItem(R.id.action_search));
				
				searchView.setOnQueryTextListener(this);
				
				searchView.setOnSearchViewCollapsedEventListener(this);
				
				searchView.setOnSearchViewExpandedEventListener(this);
				
			break;
			
			default :
				menuInflater.inflate(R.menu.main, menu);
				
			break;
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every listed item counts as handled; unknown ids go to the superclass.
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.action_import_contacts :
				trackEvent(TrackingConstants.ACTION_IMPORT_CONTACTS, TrackingConstants.LABEL_IMPORT_CONTACTS);
				showImportContactsPrompt(false);
			break;

			case R.id.action_add_contact :
				startActivity(new Intent(this, AddEditContactActivity.class));
			break;

			case R.id.action_delete_contact :
				startActivity(new Intent(this, DeleteContactsActivity.class));
			break;

			case R.id.action_credits :
				startActivity(new Intent(this, CreditsActivity.class));
			break;

			case R.id.action_share : {
				trackEvent(TrackingConstants.ACTION_TELL_A_FRIEND, TrackingConstants.LABEL_TELL_A_FRIEND);

				// The theme wrapper styles the chooser. ShareOptionsClickListener gets the index
				// of the chosen label out of Share, E-mail and SMS.
				ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.dialog);

				AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);

				ShareOptionsClickListener listener = new ShareOptionsClickListener(this);

				builder.setItems(new String[] {"Share", "E-mail", "SMS"}, listener);
				builder.setTitle(getResources().getString(R.string.tell_a_friend));
				builder.create().show();
			break;
			}

			case R.id.action_settings :
				startActivity(new Intent(this, SettingsActivity.class));
			break;

			case R.id.action_compose_message :
				trackEvent(TrackingConstants.ACTION_COMPOSE_MESSAGE, TrackingConstants.LABEL_COMPOSE_MESSAGE);
				startActivity(new Intent(this, ContactPickerActivity.class));
			break;

			case R.id.action_start_group :
				onStartGroup();
			break;

			case R.id.action_delete_threads :
				startActivity(new Intent(this, DeleteConversationsActivity.class));
			break;

			default :
				handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		OAuthManager oAuthManager = OAuthManager.getInstance();
		
		// Branches are tried in order. Social request codes only match their early branches with
		// RESULT_OK, so a cancelled social result falls through to the last branch.
		if (requestCode == TOUR_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			
			CTMDialog.dismissProgressDialog();
            onTourFinished();
		}
        else if (requestCode == EDIT_PHOTO_REQUEST) {

            if (resultCode == Activity.RESULT_OK) {

				if (profileFragment != null) {
					profileFragment.refreshProfile();
					profileFragment.loadProfileImage();
				}
            }
        }
		else if (requestCode == FACEBOOK_REQUEST
				&& resultCode == Activity.RESULT_OK) {
            // Facebook results are forwarded to OAuthManager together with this activity.
            OAuthManager.getInstance().onActivityResult2(this, requestCode, resultCode, data);
        }
		else if (requestCode == LINKEDIN_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			
			// LinkedIn and Twitter return a callback URI, which is processed on a newly started
			// thread, off the UI thread.
			Uri uri = data.getData();
			
			Thread linkedInThread = new LinkedInOauthThread(MainActivity.this, uri, oAuthManager);
			linkedInThread.start();
		}
		else if (requestCode == TWITTER_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			
			Uri uri = data.getData();
			
			Thread twitterThread = new TwitterOauthThread(MainActivity.this, uri, oAuthManager);
			twitterThread.start();
		}
		else if (requestCode == GOOGLEPLUS_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			
			// Reached after the Play Services resolution launched from onLinkAccount succeeds: the
			// connection is retried with the lock and progress dialog, as in a normal link.
			lockCurrentOrientation();
			
			CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_connecting_to_googleplus));
			
			OAuthManager.getInstance().reconnectGooglePlus();
		}
		else if (requestCode == TAKE_PHOTO_REQUEST) {
			if(resultCode == Activity.RESULT_OK) {
                // Storage writability is checked again here. When storage is not writable, the
                // camera had no output file, so the thumbnail bitmap from the data extra goes to
                // the crop screen inline, with photoFile still as the output.
                if (!isExternalStorageWritable()) {
                    Bitmap bt = (Bitmap) data.getExtras().get("data");
                    Display display = getWindowManager().getDefaultDisplay();
                    final int width = display.getWidth();
                    try {
                        Intent intent = new Intent(this, CropImage.class);
                        intent.setType("image/*");
                        intent.putExtra("data", bt);
                        intent.putExtra("aspectX", width);
                        intent.putExtra("aspectY", width);
                        intent.putExtra("outputX", width);
                        intent.putExtra("outputY", width);
                        intent.putExtra("setWallpaper", false);
                        intent.putExtra("output", Uri.fromFile(this.photoFile));
                        startActivityForResult(intent,CROP_PHOTO_REQUEST);
                    } catch (Exception e) {
                    }
                }
                else {
                        // Writable storage means the full image is already in photoFile, so the
                        // crop starts from that file.
                        try {
                            Uri uri = Uri.fromFile(this.photoFile);
                            startCrop(uri);
                        } catch (NullPointerException e) {}

                }

			}
		}
		else if (requestCode == CROP_PHOTO_REQUEST) {
            if(resultCode == Activity.RESULT_OK) {

                if (data != null) {
                    // An inline-data result carries the cropped bitmap in its extras. It is
                    // written over photoFile as a JPEG at quality 75, so the code below always
                    // reads the image from photoFile.
                    if(data.getAction().equals("inline-data")){
                        FileOutputStream outStream;
                        try {
                            outStream = new FileOutputStream(this.photoFile.getAbsolutePath());
                            Bitmap bmp = (Bitmap) data.getExtras().getParcelable("data");
                            bmp.compress(Bitmap.CompressFormat.JPEG, 75, outStream);
                            outStream.close();
                        } catch (FileNotFoundException e) {

                        } catch (IOException e) {

                        }
                    }
                }


                // If photoFile is null, the method returns without uploading.
                File file = null;
                try {
                    file = new File(this.photoFile.getAbsolutePath());
                } catch (NullPointerException e) {
                    return;
                }
                // The limit is 15 * 1024 * 1024 = 15,728,640 bytes. A larger file is neither
                // uploaded nor saved as pending.
                if(file.length() <= 15 * 1024 * 1024) {
                    if (isNetworkConnected()) {
                        lockCurrentOrientation();
                        CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_saving_profile));

                        HashMap<String, Object> dataMap = new HashMap<String, Object>();
                        // The upload sends the file itself under the photo key;
                        // LoggingLoginHandler handles the response.
                        dataMap.put("photo", file);


                        try {
                            String ctmId = Preferences.getInstance(this).getString(
                                    "key_ctm_userId", "");

                            String ctmToken = Preferences.getInstance(this).getString(
                                    "key_ctm_token", "");
                            trackEvent(TrackingConstants.UPLOAD_PROFILE_PHOTO, TrackingConstants.UPLOAD_PROFILE_PHOTO);
                            ProfileApi.updateProfile(ctmId, dataMap, ctmToken, new LoggingLoginHandler(this));


                        } catch (FileNotFoundException e) {
                        }
                    } else {
                        //----- NETWORK IS NOT AVAILABLE
                        Preferences.getInstance(this).putString("key_pending_image_upload",
                                photoFile.getAbsolutePath());
                        // Offline, the path is saved both as the pending upload and as the
                        // displayed cover, and profileUpdated lets listeners show the local image
                        // right away.
                        Preferences.getInstance(this).putString("key_profile_pic_cover_uri", photoFile.getAbsolutePath());

                        Intent sendBroadcast = new Intent();
                        sendBroadcast.setAction("com.pelvetra.gero.broadcast.profileUpdated");
                        this.sendBroadcast(sendBroadcast);

                        this.setResult(Activity.RESULT_OK);
                    }

                }
			}
		}
		else if (requestCode == PICK_PHOTO_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {

            try {
                // A fresh file becomes the crop destination. If creation throws, photoFile keeps
                // its previous value.
                this.photoFile = this.createImageFile();
            } catch (IOException e) {
            }

            Uri uri = data.getData();
			
			ContentResolver contentResolver = this.getContentResolver();
			
			String type = contentResolver.getType(uri);
			
			MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
			
			// The MIME type is mapped to an extension, and only jpg, jpeg, bmp, gif and png go on.
			// For example, image/png maps to png and is accepted, while a null type gives a null
			// extension and the pick is ignored without any message.
			String extension = mimeTypeMap.getExtensionFromMimeType(type);
			
			if (extension != null &&
			        (extension.equalsIgnoreCase("jpg") ||
					extension.equalsIgnoreCase("jpeg") ||
					extension.equalsIgnoreCase("bmp") ||
					extension.equalsIgnoreCase("gif") ||
					extension.equalsIgnoreCase("png"))) {
                Log.d(TAG, "uploading photo " + uri);

                // The picked content URI is resolved to a file path through the MediaStore DATA
                // column. A missing row or null path shows the image-picker error instead of
                // cropping.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                // Get the cursor
                Cursor cursor = getContentResolver().query(uri,
                        filePathColumn, null, null, null);

                // Move to first row
                String imageFilePath = null;
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    imageFilePath = cursor.getString(columnIndex);

                }
                cursor.close();


                if (imageFilePath != null) {
                    Uri mPhotoUri = Uri.fromFile(new File(imageFilePath));
                    startCrop(mPhotoUri);
                } else {
                    CTMDialog.showAlertDialog(this, getString(R.string.err_img_picker));
                }
            }

			}
		}
		else if (resultCode == Activity.RESULT_CANCELED &&
		        (requestCode == LINKEDIN_REQUEST || 
		         requestCode == TWITTER_REQUEST  ||
		         requestCode == FACEBOOK_REQUEST ||
		         requestCode == GOOGLEPLUS_REQUEST)) {
		    
			// Closing any of the four sign-in screens runs WebClosedRunnable on the UI thread.
			runOnUiThread(new WebClosedRunnable(this));
		}
	}
    /**
     * The name is a timestamp to the second plus .jpg, so two calls within the same second return
     * the same file. An existing file is reused as is, because createNewFile only runs when the
     * file is missing. Writable storage puts it under Pictures/ctm; otherwise it goes in the app's
     * files directory.
     */
    final File createImageFile() throws IOException {
        //create a file to write bitmap data
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp+".jpg";
        File sdDir;
        if (isExternalStorageWritable()) {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
             sdDir = new File(file,"ctm");
        }
        else{
             sdDir = this.getFilesDir();
        }
        if(!sdDir.exists()){
            sdDir.mkdir();
        }
        File image = new File(sdDir, imageFileName);
        if (!image.exists())
        {
            image.getParentFile().mkdirs();
            image.createNewFile();
        }
        return image;
    }

	@Override
	public final void onFragmentAttached(ProfileFragment fragment) {
		// Fragments report themselves here; the stored references are used for profile refreshes
		// and contact filtering.
		this.profileFragment = fragment;
	}

	@Override
	public final void onFragmentAttached(ContactsFragment fragment) {
		contactsFragment = fragment;
	}

	@Override
	public final void onActionClicked() {
		startActivity(new Intent(this, AddEditContactActivity.class));
	}

	@Override
	public final void onComposeMessage() {
		startActivity(new Intent(this, ContactPickerActivity.class));
	}

	@Override
	public final void onStartGroup() {
		Intent intent = new Intent(this, ContactPickerActivity.class);
		// Same picker as compose, with key_is_group set to true. The start-group menu item also
		// calls this.
		intent.putExtra("key_is_group", true);

		startActivity(intent);
	}

	@Override
	public final void onRefreshConversations() {
		// Uses the bound service directly; onRefreshContacts routes here too.
		ctmService.connect();
	}

	@Override
	public final void onExpanded() {
		// While search is expanded, the logo and title are blanked and the add-contact item is
		// hidden. onCollapsed restores the item and the up indicator.
		ActionBar actionBar = getSupportActionBar();

		// make it transparent
		actionBar.setIcon(android.R.color.transparent);
        actionBar.setTitle("  ");
        actionBar.setHomeAsUpIndicator(R.drawable.btn_action_up);
        this.menu.findItem(R.id.action_add_contact).setVisible(false);

	}

	@Override
	public final void onCollapsed() {
		ActionBar actionBar = getSupportActionBar();

		actionBar.setHomeAsUpIndicator(R.drawable.btn_action_up_1);
        this.menu.findItem(R.id.action_add_contact).setVisible(true);
		if (contactsFragment != null) {
			// Clearing the filter with an empty query shows the full contact list again.
			contactsFragment.filterContacts("");
		}
	}

	public final void onViewContact(String contactNumber) {
		// The contact is identified by number under key_contact_number.
		Intent intent = new Intent(this, ContactDetailsActivity.class);
		intent.putExtra("key_contact_number",
				contactNumber);
		startActivity(intent);
	}

	public final void onDeleteContact(String contactNumber) {
		// ConfirmClickListener carries the number and acts only if the user confirms.
		CTMDialog.showCancelableDialog(this, getString(R.string.prompt_sure_delete_one_contact),
				new ConfirmClickListener(this, contactNumber));
	}

	public final void onEditContact(String contactId) {
		// The contact is loaded by id and passed whole to the edit screen.
		Contact contact = Contact.getContact(this, contactId);
		
		Intent editContactIntent = new Intent(this, AddEditContactActivity.class);
		editContactIntent.putExtra("key_contact",
				contact);
		
		startActivity(editContactIntent);
	}

	@Override
	public final void onMobileSkip() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public final void onPinCancel() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	public final void onProfileImageClick() {
        // The stored cover path, or an empty string if none is stored, goes to the editor. The
        // EDIT_PHOTO_REQUEST branch refreshes the profile when the editor returns RESULT_OK.
        String cropName = Preferences.getInstance(this).getString("key_profile_pic_cover_uri", "");
        Intent intent = new Intent(this, EditPhotoActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.putExtra("profile_photo", cropName);
        intent.addCategory("android.intent.category.LAUNCHER");
        startActivityForResult(intent,EDIT_PHOTO_REQUEST);
        overridePendingTransition(R.anim.fadein ,R.anim.fadeout);
	}

	@Override
	public final void onStatusEdit() {
        // The current status prefills the edit dialog; onStatusSaved receives the result.
        String status = Preferences.getInstance(this).getString("key_profile_status", "");

		android.support.v4.app.FragmentManager manager = this.getSupportFragmentManager();

		EditStatusFragment editStatusFragment = new EditStatusFragment();

		Bundle bundle = new Bundle();
		bundle.putString("current_status", status);

		editStatusFragment.setArguments(bundle);
		editStatusFragment.show(manager, "fragment_edit_status");
	}

	@Override
	public final void onNameEdit(String name) {
		android.support.v4.app.FragmentManager manager = this.getSupportFragmentManager();
		
		NameDialogFragment nameDialogFragment = new NameDialogFragment();
		
		Bundle arguments = new Bundle();
		// The dialog's result comes back through onStatusEdited.
		arguments.putString("current_name", name);

		nameDialogFragment.setArguments(arguments);
		nameDialogFragment.show(manager, "fragment_edit_name");
	}

	@Override
	public final void onEditPhotoClick() {
		String userId = Preferences.getInstance(this).getString("key_ctm_userId", "");

		String token = Preferences.getInstance(this).getString("key_ctm_token", "");
		
		PackageManager packageManager = this.getPackageManager();
		
		// Camera appears as an option only when the device reports a back or front camera. The
		// listener gets the user id and token for its actions.
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
				packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
			
			photoOptions = new CharSequence[] {"Camera", "Gallery", "Remove"};
		}
		else {
			photoOptions = new CharSequence[] {"Gallery", "Remove"};
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getString(R.string.title_set_profile_photo));

		builder.setItems(photoOptions,
				new ProfilePhotoOptionClickListener(this, userId, token));

		builder.show();
	}

	@Override
	public final void onLinkAccount(String network) {
		// The connectivity check comes first, so no lock or progress dialog is left behind when
		// offline. A network string that matches none of the branches does nothing.
		if (!isNetworkConnected()) {
			CTMDialog.showAlertDialog(this, getString(R.string.err_no_internet));
			
			return;
		}
		
		OAuthManager oAuthManager = OAuthManager.getInstance();
		
		if (network.equals("facebook")) {
			lockCurrentOrientation();
			
			CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_connecting_to_fb));
			
			oAuthManager.loginWithFacebook(new StringCallbackHandler(this, network), this);
		}
		else if (network.equals("twitter")) {
			lockCurrentOrientation();
			
			CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_connecting_to_twitter));
			
			oAuthManager.loginWithTwitter(
					new PairCallbackHandler(this, network), this);
		}
		else if (network.equals("googleplus")) {
			// Zero means Play Services is available. Any other code shows the Play Services error
			// dialog under GOOGLEPLUS_REQUEST, and a successful resolution continues in
			// onActivityResult.
			final int resultCode = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
			
			if (resultCode != 0) {
				com.google.android.gms.common.GooglePlayServicesUtil.getErrorDialog(resultCode,
						this, GOOGLEPLUS_REQUEST).show();
			}
			else {
				lockCurrentOrientation();
				
				CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_connecting_to_googleplus));
				
				oAuthManager.connectGooglePlus(new ProgressCallbackHandler(this, network),
						this);
			}
		}
		else if (network.equals("linkedin")) {
			lockCurrentOrientation();
			CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_connecting_to_linkedin));
			
			oAuthManager.loginWithLinkedIn(
					new PairResultHandler(this, network), this);
		}
	}

	@Override
	public final void onNumberClick(String msisdn,
			boolean isVerificationNeeded) {
		MobileNumberDialogFragment mobileNumberDialogFragment = new MobileNumberDialogFragment();
		
		Bundle arguments = new Bundle();
		arguments.putString("current_msisdn", msisdn);
		// isVerificationNeeded is stored under the is_verified key.
		arguments.putBoolean("is_verified", isVerificationNeeded);
		
		android.support.v4.app.FragmentManager manager = this.getSupportFragmentManager();
		
		mobileNumberDialogFragment.setArguments(arguments);
		mobileNumberDialogFragment.show(manager, "fragment_edit_msisdn");
	}
	
	@Override
	public final void onDeleteThread(String messageThreadId, boolean isGroup) {
        // The prompt text depends on whether the thread is a group; ServiceActionClickListener
        // holds the thread id.
        CTMDialog.showCancelableDialog(this, (isGroup ? getString(R.string.prompt_delete_group) : getString(R.string.prompt_delete_one_thread)), new ServiceActionClickListener(this, messageThreadId) );
	}
	
	@Override
	protected final void onCtmServiceConnected() {
		super.onCtmServiceConnected();
		
		// Offline hides ads. Online with a login reconnects and shows ads. Online without a login
		// changes nothing.
		if (!isNetworkConnected()) {
			runOnUiThread(new HideAdsRunnable(MainActivity.this));
		}
		else if (ctmService.isLoggedIn()) {
			
			ctmService.reconnect();
			
			runOnUiThread(new ShowAdsRunnable(MainActivity.this));
		}
	}

	@Override
	public final void onThreadSelected(String recipient, String type) {
		Intent intent = new Intent(this, MessageThreadActivity.class);
		intent.putExtra("key_recipient", recipient);
		
		// The type is compared without regard to case, so "Group" also marks the thread as a
		// group.
		if (type.equalsIgnoreCase("group")) {
			intent.putExtra("key_is_group", true);
		}
		
		startActivity(intent);
	}
	
	public final void onMessageItemPressed(String messageId) {
		Intent intent = new Intent(this, MessageThreadActivity.class);
		intent.putExtra("key_recipient", messageId);
		
		startActivity(intent);
    }
	
	@Override
	public final void onCallNumber(String number) {
		// These ContactActionListener2 methods route to other actions: call opens details, view
		// profile opens the editor, send message opens the delete confirmation, and delete thread
		// opens the thread.
		onViewContact(number);
	}

	@Override
	public final void onViewProfile(String number) {
		onEditContact(number);
	}

	@Override
	public final void onSendMessage(String number) {
		onDeleteContact(number);
	}

	@Override
	public final void onDeleteThread(String number) {
		onMessageItemPressed(number);
	}

	@Override
	public final void onAddFavorite(String number) {
		onContactFavoriteChanged(number, true);
	}

	@Override
	public final void onRemoveFavorite(String number) {
		onContactFavoriteChanged(number, false);
	}

	@Override
	public final void onContactFavoriteChanged(String number, boolean favorite) {
		// The local table is updated first, then the service is told; the block and unblock
		// handlers below follow the same order.
		Contact.setFavorite(this, favorite, number);
		this.ctmService.setContactFavorite(number, favorite);
	}

	@Override
	public final void onBlockContact(String number) {
		Contact.setBlocked(this, true, number);
		this.ctmService.blockNumber(number);
	}

	@Override
	public final void onUnblockContact(String number) {
		Contact.setBlocked(this, false, number);
		this.ctmService.unblockNumber(number);
	}

	@Override
	public final void onContactNameChanged(String network, String accessToken) {
		// The network and token are forwarded unchanged to linkSocialAccount.
		linkSocialAccount(network, accessToken);
	}

	@Override
	public final void onAddContact() {
		onActionClicked();
	}

	@Override
	public final void onRemoveContact() {
		startActivity(new Intent(this, DeleteContactsActivity.class));
	}

	@Override
	public final void onRefreshContacts() {
		onRefreshConversations();
	}

	public final void onUnreadItemPressed(String messageId) {
		// Read state is changed in the local message store and in the service alike.
		MessageStore.markAsRead(this, messageId, null);
		
		this.ctmService.markAsRead(messageId);
	}

	public final void onReadItemPressed(String messageId) {
		
		// The message is marked unread locally, and the service is called with false.
		MessageStore.markAsUnread(this, messageId);
		
		this.ctmService.showUnreadNotifications(false);
	}

	public final void onMuteItemPressed(String messageId) {
		// The mute is stored locally, queued as a packet through PacketQueueManager, and pushed to
		// the service; unmute mirrors this with false.
		Contact.setMuted(this, true, messageId);
		
		CTMService service = this.ctmService;
		PacketQueueManager.getInstance(service.getApplicationContext()).queueMute(null, messageId, true);
		service.updateMute(true);
	}
	
	public final void onUnmuteItemPressed(String messageId) {
		Contact.setMuted(this, false, messageId);
		
		CTMService service = this.ctmService;
		PacketQueueManager.getInstance(service.getApplicationContext()).queueMute(null, messageId, false);
		service.updateMute(false);
	}
	
	@Override
	public final void onUnlinkAccount(String authType) {
		
		// Unlinking is refused while only one account is linked. An unknown authType leaves an
		// empty string in place of [ACCOUNT].
		if (!hasMultipleLinkedAccounts()) {
			CTMDialog.showAlertDialog(this, getString(R.string.error_unlink_account));
			
			return;
		}
		
		String account = "";
		
		if ("facebook".equals(authType)) {
			account = getString(R.string.facebook);
		}
		else if ("twitter".equals(authType)) {
			account = getString(R.string.twitter);
		}
		else if ("googleplus".equals(authType)) {
			account = getString(R.string.google_);
		}
		else if ("linkedin".equals(authType)) {
			account = getString(R.string.linkedin);
		}
		
		CTMDialog.showCancelableDialog(this, getString(R.string.prompt_unlink_social_network_account).replace("[ACCOUNT]", account),
				new UnlinkAccountClickListener(this, authType));
	}
	
	@Override
	public final void onStatusSaved(android.support.v4.app.DialogFragment dialog, String status) {
		dialog.dismiss();

		Preferences prefs = Preferences.getInstance(this);
		// The status is stored before the profile refresh so the fragment shows the new text.
		// Offline, it is also kept under key_pending_status instead of being uploaded.
		prefs.putString("key_profile_status", status);

		if (this.profileFragment != null) {
			this.profileFragment.refreshProfile();
			this.profileFragment.loadProfileImage();
		}

		if (isNetworkConnected()) {
			HashMap<String, Object> dataMap = new HashMap<String, Object>();
			dataMap.put("status", status);
			
			String userId = Preferences.getInstance(this).getString("key_ctm_userId", "");

			String token = Preferences.getInstance(this).getString("key_ctm_token", "");

			try {
				ProfileApi.updateProfile(userId, dataMap, token, new CtmRefreshHandler(this));
			} catch (FileNotFoundException e) {
			}
		}
		else {
			prefs.putString("key_pending_status", status);
		}
	}
	
	@Override
	public final void onStatusEdited(android.support.v4.app.DialogFragment dialog, String name) {
		
		dialog.dismiss();

		// The entered value is sent under the name field. Unlike onStatusSaved, there is no
		// connectivity check before the request.
		HashMap<String, Object> dataMap = new HashMap<String, Object>();

		dataMap.put("name", name);

		String userId = Preferences.getInstance(this).getString("key_ctm_userId", "");

		String token = Preferences.getInstance(this).getString("key_ctm_token", "");

		try {
			CTMDialog.showProgressDialog(this,getString(R.string.pd_lbl_saving_profile));

			lockCurrentOrientation();

			ProfileApi.updateProfile(userId, dataMap, token, new CtmRefreshHandler(this));
		} catch (FileNotFoundException e) {
		}
	}
	
	@Override
	public final void onMobileVerify(android.support.v4.app.DialogFragment dialog,
			String msisdn) {
		trackEvent(TrackingConstants.ACTION_GET_VERIFICATION_CODE, TrackingConstants.LABEL_GET_VERIFICATION_CODE);
		
		dialog.dismiss();

		// The unlink dialog opens only when another account stays linked; otherwise the same error
		// as onUnlinkAccount is shown.
		if (hasMultipleLinkedAccounts()) {
			android.support.v4.app.FragmentManager fragmentManager = this.getSupportFragmentManager();

			UnlinkMsisdnDialogFragment fragment = new UnlinkMsisdnDialogFragment();

			Bundle arguments = new Bundle();
			arguments.putString("msisdn", msisdn);

			fragment.setArguments(arguments);
			fragment.show(fragmentManager, "fragment_unlink_msisdn");
		}
		else {
			CTMDialog.showAlertDialog(this, getString(R.string.error_unlink_account));
		}
	}
	
	@Override
	public final void onPinResend(
			android.support.v4.app.DialogFragment dialog, String number) {
		trackEvent(TrackingConstants.ACTION_REQUEST_ACTIVATION_CODE, TrackingConstants.LABEL_REQUEST_ACTIVATION_CODE);
		
		CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_requesting_activation_code));

		lockCurrentOrientation();

		String ctmUserId = Preferences.getInstance(this).getString("key_ctm_userId", "");

		String ctmToken = Preferences.getInstance(this).getString("key_ctm_token", "");
		
		// The plus sign is stripped before sending, so "+15550100" goes out as "15550100".
		// PinVerificationHandler keeps the original number.
		SocialLinkApi.linkMsisdn(ctmUserId, number.replace("+", ""), ctmToken, new PinVerificationHandler(this, number));
		
		dialog.dismiss();
	}
	
	@Override
	public final void onPinVerify(
			android.support.v4.app.DialogFragment dialog, String code, String number,
			String uri) {
		dialog.dismiss();
		
		// The token defaults to null here, where the other calls default to an empty string.
		String ctmToken = Preferences.getInstance(this).getString("key_ctm_token", null);
		
		CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_verifying_activation_code));
		
		lockCurrentOrientation();
		
		AccountApi.verifyPin(uri, number.replace("+", ""), code, ctmToken, new VerifyMsisdnHandler(MainActivity.this, number, uri));
	}

	@Override
	public final void onMobileChanged(android.support.v4.app.DialogFragment dialog,
			String msisdn) {
		CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_requesting_activation_code));

		lockCurrentOrientation();
		
		String userId = Preferences.getInstance(this).getString("key_ctm_userId", "");

		String token = Preferences.getInstance(this).getString("key_ctm_token", "");
		
		// Same request as onPinResend, without the tracking event.
		SocialLinkApi.linkMsisdn(userId, msisdn.replace("+", ""), token, new PinVerificationHandler(this, msisdn));
		
		dialog.dismiss();
	}

	@Override
	public final void onUnlinkConfirmed(android.support.v4.app.DialogFragment dialog,
			String msisdn) {
		dialog.dismiss();

		String userId = Preferences.getInstance(this)
				.getString("key_ctm_userId", "");

		String token = Preferences.getInstance(this).getString("key_ctm_token", "");
		
		CTMDialog.showProgressDialog(this, getString(R.string.pd_lbl_unlinking));

		lockCurrentOrientation();
		
		ProfileUpdateHandler handler = new ProfileUpdateHandler(this);
		
		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("ctm_id", userId);
		// A DELETE to /msisdn_link with the user id and the normalized number in the body.
		params.put("msisdn", PhoneUtil.normalizeNumber(msisdn));
		
		ApiClient.deleteWithBody(AppConfig.primaryServerUrl + "/msisdn_link", token, params, handler);
	}

	// an account may only be unlinked while at least two accounts are linked
	private boolean hasMultipleLinkedAccounts() {
		Preferences prefs = Preferences.getInstance(this);
		String number = prefs.getString("key_profile_msisdn", null);
		String facebookUrl = prefs.getString("key_profile_fb_display_url", null);
        String twitterUrl = prefs.getString("key_profile_twitter_display_url", null);
        String googlePlusUrl = prefs.getString("key_profile_google_plus_display_url", null);
        String linkedinUrl = prefs.getString("key_profile_linkedin_display_url", null);
        // Counts non-empty linked identities. For example, a stored number plus a Facebook URL
        // gives 2 and returns true, while the number alone gives 1 and returns false; empty
        // strings count as not linked.
        int sum = 0;
        sum += (number != null && number.length() > 0) ? 1 : 0;
        sum += (facebookUrl != null && facebookUrl.length() > 0) ? 1 : 0;
        sum += (twitterUrl != null && twitterUrl.length() > 0) ? 1 : 0;
        sum += (googlePlusUrl != null && googlePlusUrl.length() > 0) ? 1 : 0;
        sum += (linkedinUrl != null && linkedinUrl.length() > 0) ? 1 : 0;
		
		if (sum > 1) {
			return true;
		}
		
		return false;
	}

	
	@Override
	public void onPostResume() {
		// The dialog waits until after resume because fragment transactions are only allowed once
		// the activity's state has been restored.
		super.onPostResume();

		if (showPinDialog) {
			showPinVerificationDialog(pinVerificationUri, pinMsisdn);
		}
	}
}
