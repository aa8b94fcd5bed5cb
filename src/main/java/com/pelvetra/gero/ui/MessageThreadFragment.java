/*
 * Shows one conversation as a list of messages for the recipient given in the arguments, with an
 * input area, send and record buttons and an ad. onCreateView inflates the views and the loading
 * and error rows. onActivityCreated wires them to the list, the adapters, the loader and a
 * broadcast receiver, and onDestroyView unregisters that receiver, so this order of calls is
 * required. Rows come from a CursorLoader on the messages URI filtered by recipient and go to
 * MessageAdapter, whose changes refresh the timestamp-sectioned adapter that the list displays.
 * Sends and resends are passed to the host activity through MessageThreadCallbacks, and UI events
 * go to the analytics tracker when one exists.
 */
package com.pelvetra.gero.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.adapter.MessageActionListener;
import com.pelvetra.gero.adapter.MessageAdapter;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.model.AudioPlayer;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.MessageRecord;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.JsonUtil;
import com.pelvetra.gero.util.PhoneUtil;
import com.pelvetra.gero.util.ThreadListView;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.AdView;
import com.mobsandgeeks.adapters.SimpleSectionAdapter;

import java.util.HashMap;

public final class MessageThreadFragment extends ListFragment implements LoaderCallbacks, MessageActionListener {

	/**
	 * Host activity, set in onAttach; sends and resends are skipped while this is null.
	 */
	MessageThreadCallbacks callbacks;
	public EditText messageInput;
	public ImageButton recordButton;
	ImageButton sendButton;
    public AdView adView;
    public String recipient;
    private int savedHalfHeight;
    AudioPlayer audioPlayer;
    
	/**
	 * Always returns false and reads no state.
	 */
	public static boolean isEnabled() { return false; }
	
	MessageAdapter adapter;
	SimpleSectionAdapter listAdapter;
	ThreadListView threadList;
	TextView charCountView;
	CountDownTimer timer;
	Tracker tracker;

    /**
     * Starts false and is cleared by hideAd; setAdVisible shows the ad only while this is true.
     */
    public boolean adVisible = false;
    /**
     * Default message length limit, replaced by setMaxLength.
     */
    int maxLength = 450;
    
    public boolean isAdmin = false;
    boolean isSingleRecipient;
    boolean isSelfSend;
    int halfScreenHeight;
	int counter = 0;
    public MessageThreadFragment() {
    }
    
	View typingArea = null;
    
    private View loadingHeader = null;
    private View errorHeader = null;
    private Button retryButton = null;
    private View errorFooter = null;
    private View loadingFooter = null;
    private Button retryFooterButton = null;
    
    boolean flag = false;
    /**
     * True until the first cursor arrives, so onLoadFinished jumps to the newest message only
     * once.
     */
    boolean initialLoad = true;
    /**
     * Guards startLoadOlder against posting a second load while one is still pending.
     */
    boolean loadingOlder = false;
    /**
     * Starts true, so startRefresh posts nothing until this is set back to false.
     */
    boolean refreshing = true;
    
    ProgressBar headerProgress = null;
    ProgressBar footerProgress = null;

	public static MessageThreadFragment newInstance() {
		return new MessageThreadFragment();
	}
	
	/**
	 * Sent under the UX category with the given action and label and no value; events fired before
	 * onActivityCreated fetches the tracker are dropped.
	 */
	final void trackEvent(String eventName, String eventLabel) {
		if (tracker != null) {
			tracker.send(MapBuilder.createEvent(TrackingConstants.uxLabel, eventName, eventLabel, null).build());
		}
	}
	
    /**
     * The row and its progress bar switch together between VISIBLE and GONE; both exist only once
     * onCreateView has run.
     */
    void setLoadingVisible(boolean visible) {
    	if (visible) {
    		loadingHeader.setVisibility(View.VISIBLE);    		
    		headerProgress.setVisibility(View.VISIBLE);
    	} 
    	else {
    		loadingHeader.setVisibility(View.GONE);    		
    		headerProgress.setVisibility(View.GONE);
    	} 
    }
    
    /**
     * Showing the row resets the retry text from the string resource each time; hiding it
     * collapses it to GONE.
     */
    void setErrorHeaderVisible(boolean visible) {
    	if (visible) {
    		errorHeader.setVisibility(View.VISIBLE);
    		retryButton.setVisibility(View.VISIBLE);
    		retryButton.setText(getActivity().getString(R.string.msg_retrieval_error_down));
    	}
    	else {
    		errorHeader.setVisibility(View.GONE);
    		retryButton.setVisibility(View.GONE);
    	}
    }
    
    // posts a refresh unless one is already running
    void startRefresh() {
    	if (!refreshing) {
    		refreshing = true;
    		// The runnable runs on the list's UI thread about 100 ms later.
    		threadList.postDelayed(new RefreshOnLoadRunnable(this), 100L);
    	}
    }
    
    // posts a load of older messages unless one is already running
    void startLoadOlder() {
    	if (!loadingOlder) {
    		loadingOlder = true;
    		threadList.postDelayed(new StartLoadOlderRunnable(this), 100L);
    	}
    }
    
	final void setFooterLoadingVisible(boolean visible) {
    	if (visible) {
    		loadingFooter.setVisibility(View.VISIBLE);
    		footerProgress.setVisibility(View.VISIBLE);
    	} 
    	else {
    		loadingFooter.setVisibility(View.GONE);
    		footerProgress.setVisibility(View.GONE);
    	}
    }
	
	/**
	 * The new limit is stored even when the views are absent, but the filter and the counter
	 * change only once messageInput and charCountView both exist.
	 */
	public final void setMaxLength(int length) {
	    maxLength = length;
	    InputFilter[] FilterArray = new InputFilter[1];
	    FilterArray[0] = new InputFilter.LengthFilter(length);
	    if (messageInput != null) {
		    if(charCountView != null) {
		    	// The filter, which replaces any earlier ones, is set for every length except 39,
		    	// and for 39 only while the field is empty. For example, setMaxLength(39) with
		    	// "hello" typed keeps the old filter, yet the counter still reads 5/39.
		    	if(length != 39 || (length == 39 && messageInput.getText().length()==0))
		    		messageInput.setFilters(FilterArray);
			    // The counter shows typed/limit, e.g. 12 characters against 450 reads 12/450.
			    charCountView.setText(messageInput.getText().toString().length()+ "/" +Integer.toString(length));
		    }
	    }
	}
	
	final void setErrorFooterVisible(boolean visible) {
    	if (visible) {
    		errorFooter.setVisibility(View.VISIBLE);
    		retryFooterButton.setVisibility(View.VISIBLE);
    		retryFooterButton.setText(getActivity().getString(R.string.msg_retrieval_error_up));
    	}
    	else {
    		errorFooter.setVisibility(View.GONE);
    		retryFooterButton.setVisibility(View.GONE);
    	}
    }
	
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
		// report the screen view
		Tracker screenTracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
		if (screenTracker != null) {
			screenTracker.send(MapBuilder.createAppView().set("&cd", TrackingConstants.messageThreadEvent).build());
		}
		
        // Arguments are required here: a missing bundle or key_recipient fails, because recipient
        // is split below.
        Bundle arguments = getArguments();
        isGroup = arguments.getBoolean("key_is_group");
        Log.d(".fragment.MessageThreadFragment", "is group ba??? " + isGroup);
        recipient = arguments.getString("key_recipient");
        String message = arguments.getString("key_message");
        // A thread counts as single-recipient when it is not a group and its recipient has no
        // second comma-separated entry. "a" gives 1 part and "a,b" gives 2, while "a," still gives
        // 1 because split drops trailing empty strings.
        isSingleRecipient = (recipient.split(",").length <= 1 && !isGroup) ? true : false;
        // Admin threads hide the typing area at the end of this method.
        isAdmin = "admin".equals(MessageThread.getThreadType(getActivity(),recipient));
        // Self-sent threads block resends in sendMessageOfType.
        isSelfSend = (PhoneUtil.isCurrentUser(getActivity(), recipient) ? true : false);
        
        // initialize the list view
        threadList = (ThreadListView) getListView();
        // After recreation, the adapter is rebuilt with the playback position and duration maps
        // that onSaveInstanceState stored under the same keys.
        if(savedInstanceState != null) {
        	adapter = new MessageAdapter(getActivity(), (HashMap<String, Integer>) savedInstanceState.getSerializable("seek_bar_values"), (HashMap<String, Integer>) savedInstanceState.getSerializable("seek_bar_max_values"), false);
        }
        else {
        	adapter = new MessageAdapter(getActivity(), false); 
        }
        // Avatars are shown only in group threads, and the adapter reports message actions back to
        // this fragment.
        adapter.setAvatarEnabled(isGroup);
        adapter.actionListener = this;
        // Section headers come from the section_header layout, with their title view filled by
        // TimestampFormatter.
        listAdapter = new SimpleSectionAdapter(getActivity(), adapter, R.layout.section_header, R.id.title, new TimestampFormatter(this));
        // The section list follows each change of the messages (a new cursor, a rebind), as the
        // app's own section adapter did with its PaginatedDataObserver; its refresh notifies the
        // messages' observers again, which is skipped.
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
        	boolean refreshing;
        	@Override
        	public void onChanged() {
        		if (!refreshing) { refreshing = true; listAdapter.notifyDataSetChanged(); refreshing = false; }
        	}
        });
        // Headers and footers are added before setAdapter, which ListView requires on older
        // platform versions; they are hidden right after.
        threadList.addHeaderView(loadingHeader);
        threadList.addHeaderView(errorHeader);
        threadList.addFooterView(errorFooter);
        threadList.addFooterView(loadingFooter);

        setLoadingVisible(false);
        setErrorHeaderVisible(false);

        setFooterLoadingVisible(false);
        setErrorFooterVisible(false);

        // The list displays the sectioned adapter, and ThreadListView is also given the plain
        // message adapter.
        threadList.setAdapter(listAdapter);
        threadList.setMessageAdapter(adapter);
        threadList.setOnCreateContextMenuListener(contextMenuListener);
        threadList.setOnScrollListener(new MessageScrollListener(this));

        // add the change listener for counting characters
        messageInput.addTextChangedListener(new MessageInputWatcher(this));
        // The watcher is added before the draft is set below, so it also sees the prefilled text.
        messageInput.setOnFocusChangeListener(new FocusScrollListener(this));
        messageInput.setText(message);
        
        sendButton.setOnClickListener(new SendClickListener(this));

		// initialize the loader
		getActivity().getSupportLoaderManager().initLoader(4, null, this);
    
        // register receiver
        IntentFilter filter = new IntentFilter();
        // Connection state, download, voicemail acknowledgement and failure, receipt,
        // sent-via-SMS, load-older and refresh actions all go to one receiver. onDestroyView must
        // unregister it.
        filter.addAction("com.pelvetra.gero.broadcast.xmppConnected");
        filter.addAction("com.pelvetra.gero.broadcast.xmppDisconnected");
        filter.addAction("com.pelvetra.gero.broadcast.xmppConnecting");
        filter.addAction("key_download_complete");
        filter.addAction("com.pelvetra.gero.broadcast.vmAcknowledged");
        filter.addAction("com.pelvetra.gero.broadcast.vmSendingFailed");
        filter.addAction("com.pelvetra.gero.broadcast.receiptReceived");
        filter.addAction("com.pelvetra.gero.broadcast.sentViaSms");
        filter.addAction("com.pelvetra.gero.broadcast.loadOlderBegin");
        filter.addAction("com.pelvetra.gero.broadcast.loadOlderEnd");
        filter.addAction("com.pelvetra.gero.broadcast.loadOlderError");
        filter.addAction("com.pelvetra.gero.broadcast.refreshBegin");
        filter.addAction("com.pelvetra.gero.broadcast.refreshError");
        filter.addAction("com.pelvetra.gero.broadcast.refreshEnd");
        getActivity().registerReceiver(receiver, filter);
    	
		// trackEvent sends only after this assignment has produced a tracker.
		tracker = GoogleAnalytics.getInstance(getActivity()).getDefaultTracker();
        
        // Single-recipient threads keep the record button, wired to send-to-self; other threads
        // show the send button and counter and hide recording.
        if(isSingleRecipient){
        	recordButton.setOnClickListener(new SendToSelfClickListener(this));
        }
        else{
        	sendButton.setVisibility(View.VISIBLE);
        	charCountView.setVisibility(View.VISIBLE);
        	recordButton.setVisibility(View.GONE);
        }

        // Build the ad request
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adView.loadAd(adRequest);

		// The keyboard focus is requested only when show_keyboard is set.
		if (arguments.getBoolean("show_keyboard")) {
			messageInput.requestFocus();
		}
        
		// The header's retry button runs the load-older listener, and the footer's runs the
		// refresh listener.
		retryButton.setOnClickListener(new LoadOlderClickListener(this));
		
        retryFooterButton.setOnClickListener(new RefreshClickListener(this));
        
		if(isAdmin) {
			typingArea.setVisibility(View.GONE);
		}
    }
    
    @Override
    public final void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// The host activity must implement MessageThreadCallbacks, or this cast throws
    	// ClassCastException.
    	callbacks = (MessageThreadCallbacks) activity;
		// Half the display height in pixels at attach time, e.g. 1920 gives 960; a later rotation
		// does not update it here.
		halfScreenHeight = activity.getWindowManager().getDefaultDisplay().getHeight() / 2;
		savedHalfHeight = halfScreenHeight;
    }
    
    @Override
    public final void onConfigurationChanged(Configuration config) {
    	super.onConfigurationChanged(config);
    	// After a configuration change the list is scrolled to the bottom 100 ms later.
    	threadList.postDelayed(new ScrollToBottomRunnable(this), 100);
    }
    
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The row cursor is read through the list's own getItemAtPosition, so info.position is
		// used as the list reports it.
		ListView list = (ListView) info.targetView.getParent();
		Cursor cursor = null;
		if (list != null) {
			cursor = (Cursor) list.getItemAtPosition(info.position);
		}
		
		// With no row cursor nothing happens, but the method still returns true to mark the item
		// handled.
		if (cursor != null) {
			// gather information
			int index = cursor.getColumnIndex("body");
			String body = cursor.getString(index);

			index = cursor.getColumnIndex("status");
			int status = cursor.getInt(index);

			index = cursor.getColumnIndex("msg_id");
			String messageId = cursor.getString(index);

			index = cursor.getColumnIndex("body");
			String messageBody = cursor.getString(index);

			index = cursor.getColumnIndex("is_group");
			// is_group is stored as an integer, and any value above 0 means a group.
			boolean isGroup = (cursor.getInt(index) > 0) ? true : false;

			index = cursor.getColumnIndex("recipient");
			String recipient = cursor.getString(index);

			index = cursor.getColumnIndex("timestamp");
			long timestamp = cursor.getLong(index);
			
			index = cursor.getColumnIndex("message_type");
			int type = cursor.getInt(index);

			// handle the view event
			switch (item.getItemId()) {
			case R.id.action_copy_text:
				trackEvent(TrackingConstants.copySmsEvent, TrackingConstants.copySmsEvent);
				@SuppressWarnings("deprecation")
				ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
				Log.d(".fragment.MessageThreadFragment", "copy text, isGroup = " + isGroup);
				// Group bodies are JSON, so only their message text is copied.
				clipboard.setText(isGroup ? JsonUtil.parseMessage(messageBody).message : messageBody);
				break;
				
			case R.id.action_forward:
				// Type 0 rows and all other rows go to different host callbacks; nothing happens
				// without callbacks.
				if (callbacks != null) {
					if (type == 0) {
						trackEvent(TrackingConstants.forwardSmsEvent, TrackingConstants.forwardSmsEvent);
						callbacks.deleteMessage(body);
					}
					else {
						trackEvent(TrackingConstants.forwardVmEvent, TrackingConstants.forwardVmEvent);
						callbacks.retryMessage(messageId, body);
					}
				}
				break;
				
			case R.id.action_resend:
				// Resends target this.recipient, the thread's field, not the row's column. Type 0
				// rows with a status other than 3 or 6 go out as text, and rows with 3 or 6
				// through sendMedia with their id, status and timestamp; group bodies are
				// unwrapped from JSON first. Types other than 0 and 1 send nothing.
				trackEvent(TrackingConstants.retrySendingContextMenuEvent, TrackingConstants.retrySendingContextMenuEvent);
				if (callbacks != null) {
					if (type == 0) {
						if (status != 3 && status != 6) {
							if(isGroup) {
								callbacks.sendText(this.recipient, JsonUtil.parseMessage(body).message);
							}
							else {
								callbacks.sendText(this.recipient, body);
							}
						}
						else {
							if(isGroup) {
								Log.d(".fragment.MessageThreadFragment", "resending!!");
								callbacks.sendMedia(this.recipient, JsonUtil.parseMessage(body).message, messageId, status, timestamp);
							}
							else {
								callbacks.sendMedia(this.recipient, body, messageId, status, timestamp);
							}
						}
					}
					else if (type == 1) {
						// Type 1 rows keep media info as JSON in the body; statuses other than 3
						// and 6 send its file path and duration through sendAt.
						if (status != 3 && status != 6) {
							MessageRecord messageRecord = JsonUtil.parseMediaInfo(body);
							callbacks.sendAt(this.recipient, messageRecord.text, messageRecord.timestamp);
						}
						else {
							callbacks.sendMessage(this.recipient, JsonUtil.parseMediaInfo(body), messageId);
						}
					}
				}
				break;
				
			case R.id.action_delete:
				trackEvent(TrackingConstants.deleteMsgContextMenuEvent, TrackingConstants.deleteMsgContextMenuEvent);
				// Deletion waits for the user to confirm; the listener carries the row's type, id,
				// recipient and body.
				ConfirmDialogClickListener btnListener =
						new ConfirmDialogClickListener(MessageThreadFragment.this, type, messageId, recipient, body);
				CTMDialog.showCancelableDialog(getActivity(),
						getActivity().getString(R.string.prompt_delete_one_message),btnListener);
				break;
		}
		}
		
		return true;
	}

	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		// Every loader id gets the same query: all columns of messagesUri rows whose recipient
		// equals this thread's, in the provider's default order.
		Uri uri = CTMContentProvider.messagesUri;
		return new android.support.v4.content.CursorLoader(getActivity(), uri, null, "recipient = ?", new String[] { recipient }, null);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Views are only looked up here; the wiring waits for onActivityCreated, which needs all
		// of them.
		View view = inflater.inflate(R.layout.fragment_message_thread, container, false);
        messageInput = (EditText) view.findViewById(R.id.et_message);
        charCountView = (TextView) view.findViewById(R.id.tv_char_count);
        sendButton = (ImageButton) view.findViewById(R.id.btn_send);
	    adView = (AdView) view.findViewById(R.id.adView);
	    recordButton = (ImageButton) view.findViewById(R.id.btn_open_recording_layout);
        
        // The loading and error rows are inflated twice each, once as header and once as footer,
        // because a view can have only one parent.
        loadingHeader = inflater.inflate(R.layout.item_loading, null);
        loadingFooter = inflater.inflate(R.layout.item_loading, null);
	    errorHeader = inflater.inflate(R.layout.item_error, null);
	    errorFooter = inflater.inflate(R.layout.item_error, null);
	    retryButton = (Button) errorHeader.findViewById(R.id.btn_retry);
	    retryFooterButton = (Button) errorFooter.findViewById(R.id.btn_retry);
	    headerProgress = (ProgressBar) loadingHeader.findViewById(R.id.loading_progress);
	    footerProgress = (ProgressBar) loadingFooter.findViewById(R.id.loading_progress);

		typingArea = view.findViewById(R.id.typing_area);
	    
		return view;
	}
	
	@Override
	public final void onDestroyView() {
	    // Removes the receiver registered in onActivityCreated, pairing registration with each
	    // view lifetime.
	    super.onDestroyView();
        
        // unregister receiver
	    getActivity().unregisterReceiver(receiver);
	}
	
	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		adapter.swapCursor(cursor);
		
		// Only the first delivered cursor scrolls to the newest message; later cursors are just
		// swapped in.
		if (initialLoad) {
			scrollToLatest();
			initialLoad = false;
		}
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// Drops the adapter's cursor when the loader resets, so it stops reading from a cursor the
		// loader is releasing.
		adapter.swapCursor(null);
    }
	
	@Override
	public final void onPause() {
		// The shared AudioPlayer is stopped if it is playing, and the typing timer is cancelled;
		// onResume creates a new timer.
		AudioPlayer audioPlayer = AudioPlayer.getInstance(getActivity());
		if (audioPlayer != null && audioPlayer.playing) {
			audioPlayer.stop();
		}
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		
		// Each resume shows dates, fades the views and starts a fresh TypingCooldownTimer, which
		// onPause cancels.
		adapter.dateVisible = true;
		adapter.fadeViews();
		
		timer = new TypingCooldownTimer(this);
		timer.start();
	}
    
    @Override
	public final void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read when the adapter is rebuilt in onActivityCreated.
		outState.putSerializable("seek_bar_values", adapter.playbackPositions);
		outState.putSerializable("seek_bar_max_values", adapter.playbackDurations);
    	super.onSaveInstanceState(outState);
    }
    
	/**
	 * Empty: opening, viewing, reading and delivery events need no work here.
	 */
	@Override
	public final void onMessageOpened(String recipient, String id) {
	}
    
    @Override
	public final void onMessageViewed(String id) {
	}
    
    @Override
	public final void onResendRequested(String recipient, String id) {
		// Resend requests from a row go straight to the host, and are skipped while callbacks is
		// null.
		if (callbacks != null) {
			callbacks.resendMessage(recipient, id);
		}
	}
    
    @Override
	public final void onMessageRead(String id) {
	}
    
    public final void clearInput() {
    	messageInput.setText("");
    }
    
    @Override
	public final void onMessageDelivered(String id) {
	}
    
	/**
	 * Restores focusability, the voice-message icon and removes any click listener on the input.
	 */
	public final void enableInput() {
		messageInput.setFocusable(true);
		messageInput.setFocusableInTouchMode(true);
        recordButton.setImageResource(R.drawable.btn_vm_voice_message);
		messageInput.setOnClickListener(null);
	}
	
	public final void scrollToLatest() {
    	Activity activity = getActivity();
    	// Skipped when detached; the selection runs on the UI thread, so callers need not be on
    	// it.
    	if (activity != null) {
    		activity.runOnUiThread(new SelectLastItemRunnable(this));
    	}
	}
	
    public final void hideAd() {
    	// The ad is destroyed and adVisible cleared, so setAdVisible(true) keeps it hidden until
    	// adVisible is set again.
    	adView.destroy();
        adView.setVisibility(View.GONE);
        adVisible = false;
    }

    public final void setAdVisible(boolean visible) {
	    // Shown only when both the request and adVisible are true; setAdVisible(true) with
	    // adVisible false hides it.
	    if (visible && adVisible) {
	       adView.setVisibility(View.VISIBLE);
	    } else {
	       adView.setVisibility(View.GONE);
	    }
    }

    public final void setPlaybackEnabled(boolean enabled) {
    	MessageAdapter adapter = this.adapter;
    	adapter.playbackEnabled = enabled;
    	// When disabling, a playing clip is paused and the list redrawn; a null inner player
    	// counts as not playing.
    	if (!enabled && adapter.player != null) {
    		AudioPlayer player = adapter.player;
    		if (player.player != null ? player.player.isPlaying() : false) {
	    		adapter.player.pause();
    			adapter.notifyDataSetChanged();
    		}
    	}
    }
    
    @Override
	public final void startVoicePlayback() {
    	trackEvent(TrackingConstants.playbackVmEvent, TrackingConstants.playbackVmEvent);
    	
    	// Keeps the shared player instance that onPause also stops.
    	audioPlayer = AudioPlayer.getInstance(getActivity());
	}
    
    @Override
	public final void sendMessageOfType(String source, String messageBody, String id, int smsStatus, long timestamp2, int messageType) {
    	trackEvent(TrackingConstants.retrySendingButtonEvent, TrackingConstants.retrySendingButtonEvent);
    	
    	// Self-sent threads only show an error dialog. Otherwise type 0 resends through sendMedia,
    	// with group bodies unwrapped from JSON, and type 1 through sendMessage with the parsed
    	// media info; other types do nothing.
    	if (isSelfSend) {
			CTMDialog.showAlertDialog(getActivity(), getString(R.string.err_send_to_self));
    	}
    	else {
    		if (callbacks != null) {
    			if (messageType == 0) {
    				if(isGroup) {
    					Log.d(".fragment.MessageThreadFragment", "resending!!");
    					callbacks.sendMedia(source, JsonUtil.parseMessage(messageBody).message, id, smsStatus, timestamp2);
    				}
    				else {
    					callbacks.sendMedia(source, messageBody, id, smsStatus, timestamp2);
    				}
    			}
    			else if (messageType == 1) {
    				callbacks.sendMessage(source, JsonUtil.parseMediaInfo(messageBody), id);
    			}
    		}
    	}
	}
    
    /**
     * Filled from key_is_group in onActivityCreated; Java allows a field to be declared after the
     * methods that use it.
     */
    boolean isGroup = false;
    
    /**
     * Created once with the fragment, so the same instance is registered and later unregistered.
     */
    private BroadcastReceiver receiver = new MessageThreadReceiver(this);
    
    private final View.OnCreateContextMenuListener contextMenuListener = new MessageContextMenuListener(this);
}
