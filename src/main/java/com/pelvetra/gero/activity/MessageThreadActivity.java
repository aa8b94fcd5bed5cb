/*
 * Hosts one conversation, chosen by the key_recipient extra, with a MessageThreadFragment above
 * and a bottom panel that holds VoiceRecordingFragment while a voice note is recorded. The
 * fragment calls back through MessageThreadCallbacks and RecordingCallback, and most callbacks
 * pass the work to ctmService. Text that the service refuses falls back to a USSD send, which is
 * limited to 39 characters and only runs on matching networks. onCreate builds the fragment,
 * titles, content observers and the new-message receiver, while onResume and onPause register and
 * unregister the status receiver as a pair. Connection callbacks set the input limit and, once per
 * instance, create a pending group from the launching intent's extras.
 */
package com.pelvetra.gero.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Conversation;
import com.pelvetra.gero.model.MessageRecord;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.service.DeleteArchiveTask;
import com.pelvetra.gero.service.DeleteMessageTask;
import com.pelvetra.gero.ui.ComposeRetryClickListener;
import com.pelvetra.gero.ui.GroupNameDialogFragment;
import com.pelvetra.gero.ui.GroupNameListener;
import com.pelvetra.gero.ui.MessageThreadCallbacks;
import com.pelvetra.gero.ui.MessageThreadFragment;
import com.pelvetra.gero.ui.RecordingCallback;
import com.pelvetra.gero.ui.VoiceRecordingFragment;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.USSDUtil;
import com.pelvetra.gero.util.JsonUtil;
import com.pelvetra.gero.util.PhoneUtil;
import com.pelvetra.gero.util.Preferences;

import java.io.File;
import java.util.Date;

import org.json.JSONException;

/** This activity represents a thread of messages. */
public class MessageThreadActivity extends BaseActivity implements GroupNameListener, MessageThreadCallbacks, RecordingCallback {
	/** The fragment in this activity. */
	protected MessageThreadFragment	messageFragment;

	/**
	 * Conversation key, taken from the key_recipient extra. It is appended to the content-observer
	 * URIs, and a comma-separated value with more than one entry gets the multi-recipient menu in
	 * onPrepareOptionsMenu.
	 */
	String							recipient;
	boolean							isGroup;

	VoiceRecordingFragment			recordingFragment;

	Contact							contact;
	ActionBar						actionBar;
	/**
	 * Copy of bottomHeight, taken right after onCreate computes it.
	 */
	int								normalBottomHeight;

	private ContactChangeObserver	threadObserver;
	GroupChangeObserver			groupObserver;
	boolean							pendingBackPress	= false;
	/**
	 * Starting value only: onCreate replaces it with two fifths of the display height, with a
	 * floor of 150.
	 */
	int								bottomHeight		= 320;
	/**
	 * True between onResume and onPause.
	 */
	boolean							isResumed			= false;
	/**
	 * Read only in onResume, which marks the thread read once and then clears the flag.
	 */
	boolean							needsReload			= false;

	/**
	 * Set in onCreate for non-group threads whose thread type is "admin". When true, the contact
	 * menu items are hidden.
	 */
	private boolean					isAdmin;
	MessageThread					thread;
	View							bottomView;
	static String					logTag				= ".activity.MessageThreadActivity";

	private com.google.analytics.tracking.android.Tracker	analyticsTracker;

	/**
	 * USSD fallback. The input limit drops to 39 first, and longer text only raises an error alert
	 * and stays in the input; for example, a 40-character message is not sent. Otherwise the text
	 * goes out over USSD only when the network code is 3 or 5 and the country code is 515, but the
	 * input is cleared in every case that passes the length check.
	 */
	private void sendMessage(final String recipient, final String messageText, final String attachment) {
		messageFragment.setMaxLength(39);

		if (messageText.length() > 39) {
			CTMDialog.showAlertDialog(MessageThreadActivity.this, getString(R.string.err_ussd_char_limit));
		} else {
			final int netType = USSDUtil.getMnc(this);
			final int countryCode = USSDUtil.getMobileCountryCode(this);
			if ((netType == 3 || netType == 5)
					&& countryCode == 515) {
				lockCurrentOrientation();
				// The sender id is the profile MSISDN, or the CTM user id when the profile value
				// is empty.
				String senderId = Preferences.getInstance(MessageThreadActivity.this).getString("key_profile_msisdn", "");
				if (senderId.length() == 0) {
					senderId = Preferences.getInstance(MessageThreadActivity.this).getString("key_ctm_userId", "");
				}
				USSDUtil.sendUssd(MessageThreadActivity.this, senderId, recipient, messageText, netType);
			}
			messageFragment.clearInput();
		}
	}

	static void logDebug(final String message) {
		// Frame 3 of the current stack is, in Android's stack layout, the method that called
		// logDebug. Its method name and line number are put in front of the message.
		final StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
		Log.d(logTag, ste.getMethodName() + "(" + ste.getLineNumber() + "): " + message);
	}

	/**
	 * The title is always set, while a null subtitle leaves any earlier subtitle in place. Each
	 * call also adds another KeyboardLayoutListener to the root view, and the group path in
	 * onCreate can call this twice.
	 */
	final void setTitles(final String title, final String subtitle) {
		actionBar.setTitle(title);
		if (subtitle != null) {
			actionBar.setSubtitle(subtitle);
		}
		final View rootView = findViewById(android.R.id.content).getRootView();

		final ViewTreeObserver vto = rootView.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new KeyboardLayoutListener(this, rootView));

	}

	/**
	 * Re-enables playback, then passes the thread's own recipient field first and the recipient
	 * parameter second, together with the recording length.
	 */
	@Override
	public final void saveRecording(final String recipient, final long length) {
		messageFragment.setPlaybackEnabled(true);
		ctmService.sendVoiceMessage(this.recipient, recipient, length);
	}

	/**
	 * A record with a null or empty label is treated as a voice note whose text is a local file
	 * path, and it is sent only if that file exists. A labelled record is turned into a string
	 * with toString, parsed by JsonHelper.parseMedia and sent as JSON. A missing file and a
	 * JSONException both show the same file-not-found alert.
	 */
	@Override
	public final void sendMessage(final String recipient, final MessageRecord record, final String groupId) {
		if (record.label == null || record.label.length() <= 0) {
			if (new File(record.text).exists()) {
				ctmService.sendVoiceMessage(recipient, record.text, groupId, record.timestamp);
			} else {
				CTMDialog.showAlertDialog(this, getString(R.string.err_file_not_found));
			}
		} else {
			try {
				ctmService.sendJsonMessage(groupId, recipient, com.pelvetra.gero.util.JsonHelper.parseMedia(record.toString()));
			} catch (final JSONException e) {
				CTMDialog.showAlertDialog(this, getString(R.string.err_file_not_found));
			}
		}
	}

	/**
	 * When sendTextMessage returns false, the text takes the USSD fallback, which applies its own
	 * 39-character check. When it returns true, the input is cleared here.
	 */
	@Override
	public final void sendText(final String recipient, final String messageText) {
		logDebug("recipients = " + recipient + ", recipient = " + this.recipient);
		if (!ctmService.sendTextMessage(recipient, messageText, null, 0, 0, isGroup)) {
			sendMessage(recipient, messageText, null);
		} else {
			messageFragment.clearInput();
		}
	}

	@Override
	public final void sendAt(final String recipient, final String attachment, final long timestamp) {
		ctmService.sendVoiceMessage(recipient, attachment, timestamp);
	}

	@Override
	public final void sendAttachment(final String fileType, final String fileName, final String uuid) {
		new DeleteMessageTask(ctmService, fileName, fileType, uuid).run();
	}

	/**
	 * Same fallback as sendText, with the label and type passed on, but the input is not cleared
	 * after a successful send.
	 */
	@Override
	public final void sendMedia(final String recipient, final String forwarded, final String label, final int type,
			final long timestamp) {
		logDebug("resend this = " + forwarded);
		if (!ctmService.sendTextMessage(recipient, forwarded, label, type, timestamp, isGroup)) {
			sendMessage(recipient, forwarded, label);
		}
	}

	/**
	 * Opens ContactPickerActivity in forward mode. For a group the stored message is JSON, so only
	 * its message field is forwarded; one-to-one text is forwarded unchanged.
	 */
	@Override
	public final void deleteMessage(final String message) {
		final Intent intent = new Intent(MessageThreadActivity.this, ContactPickerActivity.class);
		intent.putExtra("key_forward_message", true);
		intent.putExtra("key_message", isGroup ? JsonUtil.parseMessage(message).message
				: message);
		startActivity(intent);
	}

	@Override
	public final void deleteMessageAt(final String fileType, final String uuid) {
		new DeleteArchiveTask(ctmService, fileType, uuid).run();
	}

	/**
	 * Playback is re-enabled whatever the argument is, and true also closes the activity.
	 */
	@Override
	public final void setPlaybackEnabled(final boolean enabled) {
		messageFragment.setPlaybackEnabled(true);
		if (enabled) {
			MessageThreadActivity.this.finish();
		}
	}

	@Override
	public final void onGroupNameSet(final String value, final String groupId) {
		ctmService.renameGroup(groupId, value);
	}

	/**
	 * Hands the value, the group id and this thread's recipient to downloadVoiceMessage.
	 */
	@Override
	public final void resendMessage(final String value, final String groupId) {
		ctmService.downloadVoiceMessage(value, groupId, recipient);
	}

	@Override
	protected final boolean usesCtmService() {
		return true;
	}

	/**
	 * Set in onCreate from key_create_group and cleared after the first onConnectionChanged, so
	 * the group is created at most once per instance.
	 */
	private boolean	pendingGroupCreation	= false;

	/**
	 * Opens ContactPickerActivity to forward a voice message. The groupId argument travels under
	 * key_message and value under key_message_id.
	 */
	@Override
	public final void retryMessage(final String value, final String groupId) {
		final Intent intent = new Intent(MessageThreadActivity.this, ContactPickerActivity.class);
		intent.putExtra("key_forward_voice", true);
		intent.putExtra("key_message", groupId);
		intent.putExtra("key_message_id", value);
		startActivity(intent);

	}

	/**
	 * The input limit follows the transport: 39 characters while the service is disconnected and
	 * USSD messaging is allowed, otherwise 450.
	 */
	@Override
	protected final void onConnectionChanged() {

		final MessageThreadFragment fragment = messageFragment;
		if (!ctmService.isConnected() && USSDUtil.isUssdMessagingAllowed(fragment.getActivity())) {
			fragment.setMaxLength(39);
		} else {
			fragment.setMaxLength(450);
		}
		// A pending group is first written locally as a thread, then queued as a create packet and
		// flushed. In this branch the thread is not marked read.
		if (pendingGroupCreation) {
			final String recipient = getIntent().getStringExtra("key_group_members");
			final String groupId = getIntent().getStringExtra("key_group_id");
			final String groupName = getIntent().getStringExtra(TrackingConstants.keyGroupName);

			final CTMService mService = ctmService;

			try {
				// The thread timestamp is the current milliseconds times 1000 plus 999, so 1,700
				// ms becomes 1,700,999. The queued packet below carries plain milliseconds.
				MessageThread.addGroupThread(mService, groupId, new Conversation("", "", ""),
						(new Date().getTime() * 1000) + 999, groupName,
						recipient);

				final PacketQueueManager manager = PacketQueueManager.getInstance(mService);

				final ContentValues data = new ContentValues();
				data.put("action", "create");
				data.put("group_id", groupId);
				data.put("name", groupName);
				data.put("participants", recipient);
				Log.d(".db.PacketQueueDBManager", "participants = " + recipient);
				data.put("timestamp", new Date().getTime());

				manager.queueGroupPacket(data);

				mService.flushGroupPackets();

			} catch (final Exception e) {
				e.printStackTrace();
			}

			pendingGroupCreation = false;
		} else {
			ctmService.markAsRead(recipient);
		}

	}

	/**
	 * Each connection-state hook posts its task through runOnUiThread. That method runs the task
	 * at once when already on the UI thread and queues it otherwise.
	 */
	@Override
	protected final void onConnected() {
		runOnUiThread(new LoadAdsTask(MessageThreadActivity.this));
	}

	@Override
	protected final void onConnecting() {
		runOnUiThread(new RefreshConversationsTask(MessageThreadActivity.this));
	}

	@Override
	protected final void onDisconnected() {
		this.runOnUiThread(new ReloadConversationsTask(MessageThreadActivity.this));
	}

	/**
	 * Playback stays disabled until one of the close paths (onBackPressed, showContactInfo,
	 * discardRecording) turns it back on.
	 */
	@Override
	public final void onRecordingStarted() {
		messageFragment.setPlaybackEnabled(false);
		lockCurrentOrientation();
	}

	/**
	 * Toggles the bottom panel. When the panel is showing, showContactInfo runs the close
	 * sequence. Otherwise the panel is shown with the recording fragment, which is created once
	 * and reused. Nothing happens if the layout has no fragment_bottom.
	 */
	@Override
	public final void sendMessages() {
		if (bottomView != null) {
			if (bottomView.isShown()) {
				showContactInfo();
			} else {
				bottomView.setVisibility(View.VISIBLE);
				if (recordingFragment == null) {
					recordingFragment = VoiceRecordingFragment.newInstance();
				}
				final android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				// The tag fragment_recording identifies the recording fragment in the fragment
				// manager.
				transaction.replace(R.id.fragment_bottom, recordingFragment, "fragment_recording");
				transaction.commit();

				// lock the text input and hide the keyboard while recording
				final MessageThreadFragment fragment = messageFragment;
				fragment.messageInput.setFocusable(false);
				fragment.messageInput.setFocusableInTouchMode(false);
				((InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(fragment.messageInput.getWindowToken(), 0);
				fragment.recordButton.setImageResource(R.drawable.btn_vm_close);
				// While the input is locked, a tap on it goes to ComposeRetryClickListener instead
				// of opening the keyboard.
				fragment.messageInput.setOnClickListener(new ComposeRetryClickListener(fragment));
				messageFragment.setAdVisible(false);
				// ADJUST_NOTHING stops the window from resizing for the soft keyboard while the
				// panel is up.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 7001 is the request code used when ViewRecipientsActivity is opened from the details
		// menu items. A key_leave_group result closes this thread.
		if (requestCode == 7001 && resultCode == RESULT_OK) {
			final boolean leaveGroup = data.getBooleanExtra("key_leave_group", false);

			if (leaveGroup) {
				this.finish();
			}

		}
	}

	@Override
	public void onBackPressed() {
		// With the recording panel open, back closes the panel instead of the activity. If
		// confirmDiscard(false) returns true, a prompt is showing and nothing else happens;
		// otherwise input and playback return and ResetInputTask runs after 500 ms. Without the
		// panel, the activity finishes directly.
		if (bottomView.isShown()) {
			if (recordingFragment.confirmDiscard(false)) {
				// if its still recording, don't do anything. prompt is shown
			} else {
				messageFragment.enableInput();
				messageFragment.setPlaybackEnabled(true);
				new Handler().postDelayed(new ResetInputTask(MessageThreadActivity.this), 500);
			}
		} else {
			super.finish();
		}
	}

	/**
	 * Setup order matters. The fragment and views come first, and recipient and isGroup are read
	 * before the thread lookup. Titles and observers depend on both, and the panel height and
	 * new-message receiver come last.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_split);

		// Setup Google Analytics
		final com.google.analytics.tracking.android.GoogleAnalytics analyticsManager = com.google.analytics.tracking.android.GoogleAnalytics
				.getInstance(this);
		final String analyticsTrackingId = getString(R.string.ga_trackingId);
		analyticsTracker = analyticsManager.getTracker(analyticsTrackingId, analyticsTrackingId);

		logDebug(getIntent().getStringExtra("key_recipient"));

		// Only records the request. The group is built in onConnectionChanged.
		if (getIntent().getBooleanExtra("key_create_group", false)) {
			pendingGroupCreation = true;
		}

		// On a fresh start the fragment is built with its arguments. After recreation the fragment
		// manager restores it and it is found again by the same tag, so the two tags must match.
		if (savedInstanceState == null) {
			logDebug("creating message thread fragment isGroup = " + getIntent().getExtras().getBoolean("key_is_group"));
			messageFragment = MessageThreadFragment.newInstance();

			final Bundle b = new Bundle();

			b.putSerializable("key_recipient", getIntent().getStringExtra("key_recipient"));
			// Falls back to false when the service is not bound yet.
			b.putBoolean("key_is_connected", ctmService != null ? ctmService.isConnected()
					: false);
			b.putString("key_message", getIntent().getStringExtra("key_message"));
			b.putBoolean("show_keyboard", getIntent().getBooleanExtra("show_keyboard", false));
			b.putBoolean("key_is_group", getIntent().getExtras().getBoolean("key_is_group"));

			messageFragment.setArguments(b);
			final android.support.v4.app.FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_container, messageFragment, "fragment_msg_thread");
			ft.commit();

		} else {
			messageFragment = (MessageThreadFragment) getSupportFragmentManager().findFragmentByTag("fragment_msg_thread");
		}

		bottomView = findViewById(R.id.fragment_bottom);
		actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);

		final Bundle extras = getIntent().getExtras();

		if (extras != null) {
			recipient = extras.getString("key_recipient");
			isGroup = extras.getBoolean("key_is_group");
		}

		logDebug("isGroup = " + isGroup);
		logDebug("recipient = " + recipient);
		thread = MessageThread.getThread(this, recipient);

		// This preferences file maps thread ids to notification ids, where 0 means no notification
		// is stored. For any other id, opening the thread cancels that notification.
		final SharedPreferences prefs = getSharedPreferences("key_notification_hashmap", 0);
		final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if ((thread != null) && (thread.threadId != null)) {
			final int notificationId = prefs.getInt(thread.threadId, 0);

			if (notificationId != 0) {
				mNotificationManager.cancel(notificationId);
			}
		}

		logDebug("thread = " + thread);

		// The default group name is shown first. It is then replaced by the decoded payload or,
		// when that is empty, loaded by MessageThreadGroupNameTask.
		if ((thread != null) && thread.threadType.equalsIgnoreCase("group")) {

			setTitles(getString(R.string.default_group_name), null);
			final String groupName = thread.getDecodedPayload();

			if ((groupName != null) && (groupName.length() > 0)) {
				setTitles(groupName, null);
			} else {
				new MessageThreadGroupNameTask(MessageThreadActivity.this, this, recipient).execute();
			}

		} else {
			contact = Contact.getContact(MessageThreadActivity.this, recipient);

			if (contact != null) {
				String friendlyRecipient = "";
				// Non-local numbers get a leading plus, so 12345 becomes +12345. An empty contact
				// name makes that formatted number the title as well as the subtitle.
				if (!PhoneUtil.isLocalNumber(contact.number)) {
					friendlyRecipient = "+" + contact.number;
				} else {
					friendlyRecipient = contact.number;
				}
				final String name = (contact.name.length() > 0 ? contact.name
						: friendlyRecipient);

				setTitles(name, friendlyRecipient);
			} else {
				// Recipients with no contact get their title from ResolveRecipientTitleTask.
				new ResolveRecipientTitleTask(MessageThreadActivity.this, this, recipient).execute();
			}

		}
		// Groups observe the thread URI and one-to-one chats observe the contact URI. Both URIs
		// end with the recipient and also cover descendant URIs, and onDestroy unregisters
		// whichever observer was created.
		if (isGroup) {
			groupObserver = new GroupChangeObserver(this);

			getContentResolver().registerContentObserver(Uri.parse(CTMContentProvider.threadsUri + "/" + recipient),
					true, groupObserver);
		} else {
			isAdmin = "admin".equals(MessageThread.getThreadType(MessageThreadActivity.this, recipient));
			final Uri uri = Uri.parse(CTMContentProvider.contactsUri + "/" + recipient);
			threadObserver = new ContactChangeObserver(this);
			getContentResolver().registerContentObserver(uri, true, threadObserver);

		}

		final Display display = getWindowManager().getDefaultDisplay();
		// Panel height is two fifths of the display height, divided first in integer arithmetic,
		// with a floor of 150. A height of 1280 gives 256 × 2 = 512, while 320 gives 128, which is
		// raised to 150.
		if ((display.getHeight() / 5) * 2 > 150) {
			bottomHeight = (display.getHeight() / 5) * 2;
		} else {
			bottomHeight = 150;
		}

		normalBottomHeight = bottomHeight;

		final LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
		lparams.height = bottomHeight;
		bottomView.setLayoutParams(lparams);

		final IntentFilter newMessageFilter = new IntentFilter();
		newMessageFilter.addAction("com.pelvetra.gero.broadcast.newBroadcastReceived");
		newMessageFilter.addAction("com.pelvetra.gero.broadcast.sendMessage");
		// Priority 1000 places this receiver early among ordered-broadcast receivers for these two
		// actions.
		newMessageFilter.setPriority(1000);
		// Stays registered for the activity's whole life and is unregistered in onDestroy.
		// statusReceiver is the one tied to resume and pause.
		registerReceiver(newMessageReceiver, newMessageFilter);

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(R.menu.message_thread, menu);

		return true;
	}

	@Override
	protected void onDestroy() {
		logDebug("on destroy");
		// Any dialog from CTMDialog is dismissed before teardown.
		CTMDialog.dismissDialog();
		super.onDestroy();
		if (threadObserver != null) {
			getContentResolver().unregisterContentObserver(threadObserver);
		}
		if (groupObserver != null) {
			getContentResolver().unregisterContentObserver(groupObserver);
		}
		// Must match the registration in onCreate, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(newMessageReceiver);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (messageFragment != null) {
			if (MessageThreadFragment.isEnabled()) {
				return super.onKeyDown(keyCode, event);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle presses on action bar items

		switch (item.getItemId()) {

			case R.id.action_add_contact:
				final Intent addContactIntent = new Intent(MessageThreadActivity.this, AddEditContactActivity.class);
				addContactIntent.putExtra("key_recipient", recipient);
				startActivity(addContactIntent);
				break;
			case R.id.action_start_group:
				final Intent startGroupIntent = new Intent(MessageThreadActivity.this, ContactPickerActivity.class);
				startGroupIntent.putExtra("key_is_group", true);
				startGroupIntent.putExtra("key_contact", recipient);
				startActivity(startGroupIntent);
				break;
			case R.id.action_delete_threads:
				CTMDialog.showCancelableDialog(
						MessageThreadActivity.this,
						getString(R.string.prompt_delete_one_thread),
						new DeleteConversationClickListener(MessageThreadActivity.this));
				break;
			case R.id.action_recipient_details:
			case R.id.action_group_details:

				final Intent viewRecipientsIntent = new Intent(MessageThreadActivity.this, ViewRecipientsActivity.class);
				// The thread is read again here so that the details use the current participants
				// and name. For a group, the participant list, id and decoded name are passed;
				// otherwise only the recipient is passed.
				thread = MessageThread.getThread(MessageThreadActivity.this, recipient);
				if ((thread != null) && thread.threadType.equalsIgnoreCase("group")) {
					viewRecipientsIntent.putExtra("key_is_group", isGroup);
					viewRecipientsIntent.putExtra("key_recipient", thread.getParticipantList());
					viewRecipientsIntent.putExtra("key_group_id", thread.threadId);
					viewRecipientsIntent.putExtra(TrackingConstants.keyGroupName, thread.getDecodedPayload());
				} else {
					viewRecipientsIntent.putExtra("key_recipient", recipient);
				}
				// Started for a result so that onActivityResult can finish this screen after the
				// user leaves a group.
				startActivityForResult(viewRecipientsIntent, 7001);

				break;
			case R.id.action_contact_details:
				// A known contact opens the details screen; otherwise the add-contact screen opens
				// with the number.
				if (contact != null) {
					final Intent intent = new Intent(MessageThreadActivity.this, ContactDetailsActivity.class);
					intent.putExtra("key_contact_number", recipient);
					startActivity(intent);
				} else {
					final Intent newIntent = new Intent(MessageThreadActivity.this, AddEditContactActivity.class);
					newIntent.putExtra("key_recipient", recipient);
					startActivity(newIntent);
				}
				break;
			case R.id.action_edit_group_name:
				// The dialog receives the current decoded name and the thread id as group_id.
				// Nothing opens if no thread was found.
				if (thread != null) {
					final String groupId = thread.threadId;
					final String groupName = thread.getDecodedPayload();

					final android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
					final GroupNameDialogFragment dialog = new GroupNameDialogFragment();
					final Bundle edit = new Bundle();
					edit.putString("current_group_name", groupName);
					edit.putString("group_id", groupId);
					dialog.setArguments(edit);
					dialog.show(fm, "fragment_edit_name");
				}
				break;
			case R.id.action_leave_group:
				CTMDialog.showDialogWithButtons(
						this,
						getString(R.string.prompt_leave_group),
						new DeleteGroupClickListener(MessageThreadActivity.this),
						getString(R.string.dialog_lbl_button_leave));
				break;
			case R.id.action_delete_messages:
				final Intent deleteIntent = new Intent(MessageThreadActivity.this, DeleteMessagesActivity.class);
				deleteIntent.putExtra("key_recipient", recipient);
				deleteIntent.putExtra("key_is_group", isGroup);
				startActivity(deleteIntent);
				break;
			case R.id.action_share_thread:
				final String category = TrackingConstants.exportThreadEvent;
				final String action = TrackingConstants.exportThreadEvent;

				// The event is sent only when a tracker was created in onCreate. Category and
				// action use the same constant.
				if (analyticsTracker != null) {
					analyticsTracker.send(com.google.analytics.tracking.android.MapBuilder.createEvent(TrackingConstants.uxLabel, category,
							action, null).build());
				}

				new ExportConversationTask(this).execute();
				break;
			case android.R.id.home:
				// Up asks to discard an ongoing recording through confirmDiscard(true). When no
				// prompt is shown, the keyboard is hidden and the activity finishes.
				if ((recordingFragment != null) && (recordingFragment.confirmDiscard(true))) {
					// prompt is shown. dont do anything else
				} else {
					hideKeyboard();
					MessageThreadActivity.this.finish();
				}

				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		// Pairs with the registration in onResume.
		unregisterReceiver(statusReceiver);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		logDebug("onprepareactionsmenu = " + isGroup);
		// There are three menu layouts: groups, comma-separated lists with more than one recipient
		// ("a,b" splits into 2), and single recipients. A single recipient shows contact details
		// or add-contact depending on whether a contact was found, and an admin thread hides both.
		if (isGroup) {
			logDebug("is group!");
			menu.findItem(R.id.action_contact_details).setVisible(false);
			menu.findItem(R.id.action_add_contact).setVisible(false);
			menu.findItem(R.id.action_recipient_details).setVisible(false);
			menu.findItem(R.id.action_group_details).setVisible(true);
			menu.findItem(R.id.action_start_group).setVisible(false);
			menu.findItem(R.id.action_edit_group_name).setVisible(true);
			menu.findItem(R.id.action_leave_group).setVisible(true);
			menu.findItem(R.id.action_delete_threads).setVisible(false);

		} else {
			final String[] recipients = recipient.split(",");

			if (recipients.length > 1) {
				menu.findItem(R.id.action_contact_details).setVisible(false);
				menu.findItem(R.id.action_add_contact).setVisible(false);
				menu.findItem(R.id.action_group_details).setVisible(false);
				menu.findItem(R.id.action_recipient_details).setVisible(true);
				menu.findItem(R.id.action_start_group).setVisible(true);
				menu.findItem(R.id.action_edit_group_name).setVisible(false);
				menu.findItem(R.id.action_leave_group).setVisible(false);
				menu.findItem(R.id.action_delete_threads).setVisible(true);
			} else {
				menu.findItem(R.id.action_recipient_details).setVisible(false);
				menu.findItem(R.id.action_group_details).setVisible(false);
				menu.findItem(R.id.action_start_group).setVisible(true);
				menu.findItem(R.id.action_edit_group_name).setVisible(false);
				menu.findItem(R.id.action_leave_group).setVisible(false);
				menu.findItem(R.id.action_delete_threads).setVisible(true);

				if (contact == null) {
					menu.findItem(R.id.action_contact_details).setVisible(false);
					menu.findItem(R.id.action_add_contact).setVisible(true);
				} else {
					menu.findItem(R.id.action_contact_details).setVisible(true);
					menu.findItem(R.id.action_add_contact).setVisible(false);
				}

				if (isAdmin) {
					menu.findItem(R.id.action_contact_details).setVisible(false);
					menu.findItem(R.id.action_add_contact).setVisible(false);
				}

			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {

		super.onResume();
		isResumed = true;

		// needsReload is only acted on here, while the activity is in front. If the service is not
		// bound yet, the flag is still cleared without marking anything read.
		if (needsReload) {
			if (ctmService != null) {
				ctmService.markAsRead(recipient);
			}
			needsReload = false;
		}

		final IntentFilter statusFilter = new IntentFilter();
		statusFilter.addAction("com.pelvetra.gero.broadcast.autoBlock");
		statusFilter.addAction("com.pelvetra.gero.broadcast.tempBlock");
		statusFilter.addAction("com.pelvetra.gero.broadcast.invalidRecipient");
		statusFilter.addAction("com.pelvetra.gero.broadcast.insufficientCredits");
		statusFilter.addAction("key_saving_failed");
		statusFilter.addAction("com.pelvetra.gero.broadcast.groupCreated");
		statusFilter.addAction("com.pelvetra.gero.broadcast.groupNotCreated");
		statusFilter.addAction("com.pelvetra.gero.broadcast.groupNotAdded");
		statusFilter.addAction("com.pelvetra.gero.broadcast.groupError");
		// Status broadcasts are received only while the activity is resumed, since onPause
		// unregisters this receiver.
		registerReceiver(statusReceiver, statusFilter);
		Log.d("halloween", "unhappy halloween :(");

		USSDUtil.sendPending();

	}

	@Override
	public final void showContactInfo() {

		// Same close sequence as onBackPressed, but finished by ResetInputAndShowConversationsTask after 500
		// ms.
		if (recordingFragment.confirmDiscard(false)) {
			// if its still recording, don't do anything. prompt is shown
		} else {
			messageFragment.enableInput();
			messageFragment.setPlaybackEnabled(true);
			new Handler().postDelayed(new ResetInputAndShowConversationsTask(MessageThreadActivity.this), 500);
		}
	}

	/**
	 * Unlike showContactInfo, this asks no discard prompt. Input and playback return at once and
	 * ResetInputAndShowConversationsRetryTask runs after 500 ms.
	 */
	@Override
	public final void discardRecording() {
		messageFragment.enableInput();
		messageFragment.setPlaybackEnabled(true);

		new Handler().postDelayed(new ResetInputAndShowConversationsRetryTask(MessageThreadActivity.this), 500);
	}

	/**
	 * Both receivers are created along with the instance, so they exist before onCreate and
	 * onResume register them.
	 */
	private BroadcastReceiver statusReceiver = new MessageThreadReceiver(this);
	private BroadcastReceiver newMessageReceiver = new NewMessageReceiver(this);

	/**
	 * Both loaders need ctmService to be bound and key the request by the recipient.
	 */
	@Override
	public final void loadLatest() {
		ctmService.refreshThread(recipient, false);
	}

	@Override
	public final void loadOlder() {
		logDebug("refresh");
		ctmService.loadOlderMessages(recipient);
	}

}
