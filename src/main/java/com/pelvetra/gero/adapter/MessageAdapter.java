/*
 * Renders a conversation cursor as list rows of sent and received text, voice clips and
 * group-membership notices, picking one of seven layouts per row through getItemViewType, with
 * checkbox variants when the adapter is selectable. Voice rows share one AudioPlayer:
 * togglePlayback starts or stops a clip, and updatePlaybackProgress polls the player through a
 * Handler to move the seek bar and the "0:SS" countdown. Playback positions and durations are
 * cached per message id, so a rebound row resumes its display. Sent rows derive their status
 * label, bubble and resend button from the status column plus three id lists and countdown timers.
 * Avatars and contact names are loaded on a one-thread executor, and viewHolders lets fadeViews
 * animate date and status labels across bound rows when dateVisible flips.
 */
package com.pelvetra.gero.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.model.AudioPlayer;
import com.pelvetra.gero.model.Conversation;
import com.pelvetra.gero.model.GroupAction;
import com.pelvetra.gero.model.MessageRecord;
import com.pelvetra.gero.util.CTMDateUtils;
import com.pelvetra.gero.util.JsonUtil;
import com.pelvetra.gero.util.Preferences;
import com.pelvetra.gero.util.StringCache;
import com.pelvetra.views.RoundedSmartImageView;
import com.loopj.android.image.WebImage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageAdapter extends CursorAdapter {
    /**
     * Replaced with a new Handler each time playback starts; the progress loop posts its next
     * update on it.
     */
    Handler handler;
    public LayoutInflater inflater;
    private boolean allSelected;
    Context context;
    public boolean dateVisible;
    /**
     * Message ids whose checkbox bindView shows as checked; replaced wholesale by setSelectedIds.
     */
    private HashSet selectedIds;
    /**
     * Only the keys matter here: any message id present as a key is shown as checked.
     */
    private HashMap selectedStates;
    /**
     * Maps a message id to the holder currently bound to it; bindView drops a holder's old key
     * before adding the new one, so each recycled holder appears once.
     */
    HashMap viewHolders;
    public boolean playbackEnabled;
    public AudioPlayer player;
    /**
     * Last known playback position in milliseconds per message id, written by the progress loop
     * and read when a row is rebound.
     */
    public HashMap playbackPositions;
    /**
     * Player duration in milliseconds per message id, used to restore a seek bar's max on rebind.
     */
    public HashMap playbackDurations;
    /**
     * Id of the clip togglePlayback last started; compared on the next tap to decide between
     * stop-only and switch.
     */
    public String playingMsgId;
    /**
     * Message ids that show the transient "Sent" label when their status is 2; bindView only reads
     * this list and removes from it.
     */
    public ArrayList pendingSentIds;
    public ArrayList sentViaSmsIds;
    /**
     * Message ids for which a status of 2 or 4 is rendered as "Sent via SMS" ahead of the status
     * switch.
     */
    public ArrayList smsFallbackIds;
    private boolean selectable;
    private boolean avatarEnabled;
    String userId;
    public MessageActionListener actionListener;
    /**
     * Runs avatar, group-avatar and contact-name lookups off the UI thread.
     */
    private ExecutorService executor;
    public String activeRecipient;
    public String selectedNumber;
    /**
     * Holds the SentStatusTimer started per message id, so a later SMS-fallback bind can cancel it
     * and the same timer is never started twice.
     */
    public HashMap countdownTimers;

    public MessageAdapter(Context context,
                          HashMap playbackPositions,
                          HashMap playbackDurations,
                          boolean selectable) {
        // No cursor yet and flags 0, so the base adapter neither requeries automatically nor
        // registers a content observer; a cursor must be supplied later.
        super(context, null, 0);
        this.dateVisible = true;
        this.viewHolders = new HashMap();
        this.playbackEnabled = true;
        this.selectable = false;
        this.avatarEnabled = false;
        this.activeRecipient = null;
        this.selectedNumber = null;
        this.countdownTimers = new HashMap();
        this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.context = context;
        this.player = AudioPlayer.getInstance(context);
        // The caller's maps are stored by reference, so positions and durations written during
        // playback are visible to the caller.
        this.playbackPositions = playbackPositions;
        this.playbackDurations = playbackDurations;
        this.playingMsgId = null;
        this.pendingSentIds = new ArrayList();
        this.sentViaSmsIds = new ArrayList();
        this.smsFallbackIds = new ArrayList();
        // A pool of one thread runs the submitted lookup tasks one at a time.
        this.executor = Executors.newScheduledThreadPool(1);
        this.selectable = selectable;
    }

    public MessageAdapter(Context context, boolean selectable) {
        super(context, null, 0);
        this.dateVisible = true;
        this.viewHolders = new HashMap();
        this.playbackEnabled = true;
        this.selectable = false;
        this.avatarEnabled = false;
        this.activeRecipient = null;
        this.selectedNumber = null;
        this.countdownTimers = new HashMap();
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.context = context;
        this.player = AudioPlayer.getInstance(context);
        this.playbackPositions = new HashMap();
        this.playbackDurations = new HashMap();
        this.playingMsgId = null;
        this.pendingSentIds = new ArrayList();
        this.sentViaSmsIds = new ArrayList();
        this.smsFallbackIds = new ArrayList();
        // Only this constructor reads the user id; with the four-argument constructor it stays
        // null, so group-action rows never take the "You ..." wording.
        this.userId = Preferences.getInstance(context).getString("key_ctm_userId", (String) null);
        this.executor = Executors.newScheduledThreadPool(1);
        this.selectable = selectable;
    }

    /**
     * Queues an AvatarLoadTask with the row position, lookup key and holder it was requested for,
     * keeping the lookup off the UI thread.
     */
    private void loadContactAvatar(Context context, int i, String s, MessageViewHolder msgViewHolder) {
        executor.submit(new AvatarLoadTask(this, context, i, s, msgViewHolder));
    }

    /**
     * Same as loadContactAvatar but for a group-action row, passing every member id as varargs.
     */
    private void loadGroupAvatars(Context context, int i, String s, MessageViewHolder msgViewHolder, String... as) {
        executor.submit(new GroupAvatarLoadTask(this, context, i, as, s, msgViewHolder));
    }

    /**
     * Drives one tick of the playback display for a seek bar whose tag is a message id, then
     * reposts itself while the clip plays.
     */
    private void updatePlaybackProgress(SeekBar seekbar, ImageButton button, String s, String message_type, TextView textview) {
        int i = 0;
        // The tag check ends the loop for rows that were recycled to show another message, since
        // their seek bar now carries a different id.
        if(player.title.equals(seekbar.getTag())) {
            if(player.playing) {
                seekbar.setProgress(player.player.getCurrentPosition());
                // Remaining whole seconds: with a 30000 ms clip at 12500 ms, (30000 - 12500) /
                // 1000.0 = 17.5, floored to 17, shown as "0:17"; a negative result is clamped to
                // 0.
                int j = (int)Math.floor((player.getDuration() - player.player.getCurrentPosition()) / 1000.0D);
                int k;
                if(j < 0)
                    k = i;
                else
                    k = j;
                // "%02d" only pads; a value of 60 or more prints in full, so 75 seconds shows
                // "0:75".
                textview.setText((new StringBuilder()).append("0:").append(String.format("%02d", Integer.valueOf(k))).toString());
                playbackPositions.put(s, Integer.valueOf(seekbar.getProgress()));
                PlaybackProgressUpdater playbackprogressupdater = new PlaybackProgressUpdater(this, seekbar, button, s, message_type, textview);
                // Posting 1 ms ahead keeps polling while the player reports playing; once it
                // stops, nothing is reposted and the loop ends.
                handler.postDelayed(playbackprogressupdater, 1L);
            } else if(player.completed) {
                playbackPositions.put(s, Integer.valueOf(0));
                button.setImageResource(R.drawable.btn_vm_play);
				// The duration tag is the Long that bindView stores from the record's timestamp
				// field, read here as a length in seconds.
				long i_thisRecord = ((Long)((SeekBar)seekbar).getTag(R.id.duration)).longValue();
				if(i_thisRecord < 0){
				    i_thisRecord = 0L;
				} else if(i_thisRecord > 30){
				    i_thisRecord = 30L;
				}
                int k = (int) i_thisRecord;
                textview.setText((new StringBuilder()).append("0:").append(String.format("%02d", Integer.valueOf(k))).toString());
                seekbar.setProgress(0);
            }
        }
    }

    /**
     * Static package-level entry to the private updatePlaybackProgress for code that holds only an
     * adapter reference.
     */
    static void refreshPlaybackProgress(MessageAdapter adapter, SeekBar seekbar, ImageButton button, String s, String playingId, TextView textview) {
        adapter.updatePlaybackProgress(seekbar, button, s, playingId, textview);
    }

    // Stops the current playback; starts the tapped message unless it was the one playing.
    static void togglePlayback(MessageAdapter adapter, String msgId, String source, ImageButton button, SeekBar seekbar, TextView textview) {
        Log.d(".adapter.MessageAdapter", "playbackEnabled = " + adapter.playbackEnabled);
        if (adapter.playbackEnabled) {
            if (adapter.player.playing) {
                String previousId = adapter.playingMsgId;
                // Play buttons are tagged with their message id in bindView, so the previously
                // playing row's button is found by the old id; it may be null if that row is no
                // longer shown.
                ImageButton previousButton = (ImageButton) button.getRootView().findViewWithTag(previousId);
                adapter.player.stop();
                if (previousButton != null) {
                    previousButton.setImageResource(R.drawable.btn_vm_play);
                }
                // Rebinds every row so rows other than the tapped one drop back to their idle
                // display.
                adapter.notifyDataSetChanged();
                // A new clip starts when the tapped message differs from the one that was
                // playing. Tapping the playing button just stops it.
                if (previousId == null || !previousId.equals(msgId)) {
                    adapter.playingMsgId = msgId;
                    adapter.player.setSource(msgId, source);
                    // Starts from the seek bar's current progress, so a position scrubbed before
                    // tapping becomes the start point.
                    adapter.player.playFrom(seekbar.getProgress());
                    seekbar.setMax(adapter.player.getDuration());
                    // Recorded so a later rebind can restore the seek bar's max via
                    // playbackDurations.
                    adapter.playbackDurations.put(msgId, adapter.player.getDuration());
                    // A fresh Handler bound to the calling thread's looper, which must exist for
                    // the progress loop to post on it.
                    adapter.handler = new Handler();
                    adapter.updatePlaybackProgress(seekbar, button, msgId, adapter.playingMsgId, textview);
                    button.setImageResource(R.drawable.btn_vm_pause);
                }
            } else {
                // Nothing was playing, so the tapped clip starts directly without a stop step.
                adapter.playingMsgId = msgId;
                adapter.player.setSource(msgId, source);
                adapter.player.playFrom(seekbar.getProgress());
                seekbar.setMax(adapter.player.getDuration());
                adapter.playbackDurations.put(msgId, adapter.player.getDuration());
                adapter.handler = new Handler();
                adapter.updatePlaybackProgress(seekbar, button, msgId, adapter.playingMsgId, textview);
                button.setImageResource(R.drawable.btn_vm_pause);
            }
        }
    }

    /**
     * Reattaches the UI of a freshly bound row to a clip that is already playing; it does not
     * change the player's source or position, only restarts the progress loop and shows the pause
     * icon.
     */
    private void startPlayback(String s, ImageButton imagebutton, SeekBar seekbar, TextView textview) {
        if(playbackEnabled) {
            playingMsgId = s;
            seekbar.setMax(player.getDuration());
            playbackDurations.put(s, Integer.valueOf(player.getDuration()));
            handler = new Handler();
            updatePlaybackProgress(seekbar, imagebutton, s, playingMsgId, textview);
            imagebutton.setImageResource(R.drawable.btn_vm_pause);
        }
    }

    /**
     * Inflates the layout for the row's view type and fills a MessageViewHolder with its child
     * views; children the chosen layout lacks come back from findViewById as null and are stored
     * as null.
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup) {
        String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
        int msgType = getItemViewType(cursor.getPosition());
        int layoutId;
        // Selectable mode uses the checkbox variants of each layout; view types 0-5 map to
        // specific layouts and any other type, in practice 6, to the group-action layout.
        if(selectable) {
            if(msgType == 0)
                layoutId = R.layout.item_msg_sms_sent_chk;
            else
                if(msgType == 2)
                    layoutId = R.layout.item_msg_sms_rcvd_chk;
                else
                    if(msgType == 1)
                        layoutId = R.layout.item_msg_voice_sent_chk;
                    else
                        if(msgType == 3)
                            layoutId = R.layout.item_msg_voice_rcvd_chk;
                        else
                            if(msgType == 4)
                                layoutId = R.layout.item_msg_sms_sent_avatar_chk;
                            else
                                if(msgType == 5)
                                    layoutId = R.layout.item_msg_sms_rcvd_avatar_chk;
                                else
                                    layoutId = R.layout.item_msg_group_action;
        } else{
            if(msgType == 0)
                layoutId = R.layout.item_msg_sms_sent;
            else
                if(msgType == 2)
                    layoutId = R.layout.item_msg_sms_rcvd;
                else
                    if(msgType == 1)
                        layoutId = R.layout.item_msg_voice_sent;
                    else
                        if(msgType == 3)
                            layoutId = R.layout.item_msg_voice_rcvd;
                        else
                            if(msgType == 4)
                                layoutId = R.layout.item_msg_sms_sent_avatar;
                            else
                                if(msgType == 5)
                                    layoutId = R.layout.item_msg_sms_rcvd_avatar;
                                else {
                                    android.util.Log.d(".adapter.MessageAdapter", "return group action view");
                                    layoutId = R.layout.item_msg_group_action;
                                }
        }

        View view;
        // Inflating with a null parent means the root's own layout parameters from XML are not
        // applied.
        view = inflater.inflate(layoutId, null);

        LinearLayout bubble_received = (LinearLayout) view.findViewById(R.id.bubble_received);
        TextView msg_received = (TextView) view.findViewById(R.id.msg_received);
        TextView date_received = (TextView) view.findViewById(R.id.date_received);
        LinearLayout bubble_sent = (LinearLayout) view.findViewById(R.id.bubble_sent);
        TextView msg_sent = (TextView) view.findViewById(R.id.msg_sent);
        TextView date_sent = (TextView) view.findViewById(R.id.date_sent);
        ImageButton btn_resend = (ImageButton) view.findViewById(R.id.btn_resend);
        ImageButton sent_play_button = (ImageButton) view.findViewById(R.id.sent_play_button);
        ImageButton received_play_button = (ImageButton) view.findViewById(R.id.received_play_button);
        SeekBar sent_playerSeekBar = (SeekBar) view.findViewById(R.id.sent_playerSeekBar);
        SeekBar received_playerSeekBar = (SeekBar) view.findViewById(R.id.received_playerSeekBar);
        LinearLayout sent_cell = (LinearLayout) view.findViewById(R.id.sent_cell);
        RelativeLayout sent_cell_body = (RelativeLayout) view.findViewById(R.id.sent_cell_body);
        ProgressBar received_download_progress = (ProgressBar) view.findViewById(R.id.received_download_progress);
        ProgressBar sent_download_progress = (ProgressBar) view.findViewById(R.id.sent_download_progress);
        TextView msg_sent_status = (TextView) view.findViewById(R.id.msg_sent_status);
        TextView duration_view = (TextView) view.findViewById(R.id.tv_duration);
        TextView contact_name = (TextView) view.findViewById(R.id.tv_contact_name);
        RoundedSmartImageView contact_photo = (RoundedSmartImageView) view.findViewById(R.id.iv_contact_photo);
        CheckBox chkbx_select = (CheckBox) view.findViewById(R.id.chkbx_select);
        TextView group_action_text = (TextView) view.findViewById(R.id.tv_group_action);
        android.util.Log.d(".adapter.MessageAdapter", (new StringBuilder("groupActionText=")).append(group_action_text).toString());
        MessageViewHolder msgviewholder = new MessageViewHolder();
        msgviewholder.bubbleReceived = bubble_received;
        msgviewholder.msgReceived = msg_received;
        msgviewholder.dateReceived = date_received;
        msgviewholder.bubbleSent = bubble_sent;
        msgviewholder.msgSent = msg_sent;
        msgviewholder.dateSent = date_sent;
        msgviewholder.resendButton = btn_resend;
        msgviewholder.sentPlayButton = sent_play_button;
        msgviewholder.receivedPlayButton = received_play_button;
        msgviewholder.sentSeekBar = sent_playerSeekBar;
        msgviewholder.receivedSeekBar = received_playerSeekBar;
        msgviewholder.sentCell = sent_cell;
        msgviewholder.sentCellBody = sent_cell_body;
        msgviewholder.receivedProgress = received_download_progress;
        msgviewholder.sentProgress = sent_download_progress;
        msgviewholder.sentStatus = msg_sent_status;
        msgviewholder.durationView = duration_view;
        msgviewholder.contactName = contact_name;
        msgviewholder.contactPhoto = contact_photo;
        msgviewholder.groupActionText = group_action_text;
        msgviewholder.checkBox = chkbx_select;
        android.util.Log.d(".adapter.MessageAdapter", (new StringBuilder("hehehe  = ")).append(msgviewholder.groupActionText).toString());
        view.setTag(msgviewholder);
        // Keyed by the id of the row the view was created for; bindView re-keys the holder
        // whenever the view is reused.
        viewHolders.put(msgId, msgviewholder);
        return view;
    }

    /**
     * Fills a row from the cursor: group-action text, a sent bubble with status handling, or a
     * received bubble, with voice clips getting a play button and seek bar, then optionally
     * overlays avatar and contact name.
     */
    @Override
    public final void bindView(View view, Context context1, Cursor cursor) {
        TextView date_sent;
        LinearLayout bubble_sent;
        LinearLayout bubble_received;
        View rl = view.findViewById(R.id.rl);
        MessageViewHolder msgViewHolder = (MessageViewHolder) view.getTag();
        TextView txtSent;
        TextView msg_received;
        TextView date_received;
        ImageButton btn_resend;
        ProgressBar receivedProgress;
        ProgressBar sentProgress;
        TextView sentStatus;
        TextView durationView;
        TextView tvContactName;
        RoundedSmartImageView contactPhoto;
        TextView tvGroupAction;
        CheckBox checkBox;
        ImageButton sentPlayButton;
        ImageButton receivedPlayButton;
        SeekBar sentSeekBar;
        SeekBar receivedSeekBar;
        RelativeLayout sentCellBody;
        // Views created elsewhere may carry no holder, so children are looked up directly in that
        // case.
        if (msgViewHolder == null) {
        	android.util.Log.d(".adapter.MessageAdapter", "NULL!!!");
	        bubble_received = (LinearLayout) view.findViewById(R.id.bubble_received);
	        View sentCell = view.findViewById(R.id.sent_cell);
	        sentCellBody = (RelativeLayout) view.findViewById(R.id.sent_cell_body);
	        msg_received = (TextView) view.findViewById(R.id.msg_received);
	        date_received = (TextView) view.findViewById(R.id.date_received);
	        bubble_sent = (LinearLayout) view.findViewById(R.id.bubble_sent);
	        txtSent = (TextView)view.findViewById(R.id.msg_sent);
	        date_sent = (TextView)view.findViewById(R.id.date_sent);
	        btn_resend = (ImageButton)view.findViewById(R.id.btn_resend);
            checkBox = (CheckBox)view.findViewById(R.id.chkbx_select);
	        sentPlayButton = (ImageButton)view.findViewById(R.id.sent_play_button);
	        receivedPlayButton = (ImageButton)view.findViewById(R.id.received_play_button);
	        sentSeekBar = (SeekBar)view.findViewById(R.id.sent_playerSeekBar);
	        receivedSeekBar = (SeekBar)view.findViewById(R.id.received_playerSeekBar);
	        receivedProgress = (ProgressBar)view.findViewById(R.id.received_download_progress);
	        sentProgress = (ProgressBar) view.findViewById(R.id.sent_download_progress);
	        sentStatus = (TextView)view.findViewById(R.id.msg_sent_status);
	        durationView = (TextView)view.findViewById(R.id.tv_duration);
	        tvContactName = (TextView) view.findViewById(R.id.tv_contact_name);
	        contactPhoto = (RoundedSmartImageView) view.findViewById(R.id.iv_contact_photo);
            tvGroupAction = (TextView)view.findViewById(R.id.tv_group_action);
        } else{
            bubble_received = msgViewHolder.bubbleReceived;
            msg_received = msgViewHolder.msgReceived;
            date_received = msgViewHolder.dateReceived;
            bubble_sent = msgViewHolder.bubbleSent;
            txtSent = msgViewHolder.msgSent;
            date_sent = msgViewHolder.dateSent;
            btn_resend = msgViewHolder.resendButton;
            sentPlayButton = msgViewHolder.sentPlayButton;
            receivedPlayButton = msgViewHolder.receivedPlayButton;
            sentSeekBar = msgViewHolder.sentSeekBar;
            receivedSeekBar = msgViewHolder.receivedSeekBar;
            receivedProgress = msgViewHolder.receivedProgress;
            sentProgress = msgViewHolder.sentProgress;
            sentStatus = msgViewHolder.sentStatus;
            sentCellBody = msgViewHolder.sentCellBody;
            durationView = msgViewHolder.durationView;
            tvContactName = msgViewHolder.contactName;
            contactPhoto = msgViewHolder.contactPhoto;
            tvGroupAction= msgViewHolder.groupActionText;
            checkBox = msgViewHolder.checkBox;
        }
        // Removes the holder's entry under its previous message id; the put below re-adds it under
        // the id now being bound.
        if(viewHolders.containsValue(msgViewHolder))
            viewHolders.values().remove(msgViewHolder);
        // With no cursor nothing is bound.
        if(cursor == null) ;
        else
        {
            msgViewHolder.position = cursor.getPosition();
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            String strMsg = cursor.getString(cursor.getColumnIndex("body"));
            long l = cursor.getLong(cursor.getColumnIndex("timestamp"));
            int message_type = cursor.getInt(cursor.getColumnIndex("message_type"));
            // Date takes milliseconds, so the stored timestamp is divided by 1000 first, e.g.
            // 1500000000000000 becomes 1500000000000 ms.
            Date date = new Date(l / 1000L);
            String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            // Status 4 and status 0 are copied onto the holder so fadeViews can treat those rows
            // specially without the cursor.
            if(msgViewHolder != null)
            {
                boolean flag;
                if(status == 4)
                    flag = true;
                else
                    flag = false;
                msgViewHolder.sentViaSms = flag;
                boolean flag1;
                if(status == 0)
                    flag1 = true;
                else
                    flag1 = false;
                msgViewHolder.sending = flag1;
            }
            viewHolders.put(msgId, msgViewHolder);
            // The listener is attached before setChecked, so a change of checked state during
            // binding is reported to the listener for this row's id, not a previous row's.
            if(checkBox != null) {
                checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, message_type, strMsg, msgId));
                if(selectedIds != null && selectedIds.contains(msgId) || selectedStates != null && selectedStates.containsKey(msgId) || allSelected)
                    checkBox.setChecked(true);
                else
                    checkBox.setChecked(false);
            }

	        // Group-action rows carry a JSON body describing who joined or left.
	        if(message_type == 2){ // group action
	        	int i = cursor.getPosition();
	            android.util.Log.d(".adapter.MessageAdapter", (new StringBuilder("body = ")).append(strMsg).toString());
	            GroupAction groupAction = JsonUtil.parseGroupAction(strMsg);
	            String action = groupAction.action;
	            android.util.Log.d(".adapter.MessageAdapter", (new StringBuilder("members = ")).append(groupAction.members).toString());
                String as[];
                // Only a "joined" action with a member list names several people; every other case
                // names the single user.
                if("joined".equalsIgnoreCase(action))
		        	if(groupAction.members != null){
		        		as = groupAction.members;
		        	} else{
		        		as = (new String[] {
		        			groupAction.user
		        		});
		        	}
		        else {
		        	as = (new String[] {
		        		groupAction.user
		        	});
		        }
                String c = null;
                // A cached display name is looked up only when exactly one id is involved; with
                // several members the name stays null and the loader branch is taken.
                if(as.length == 1){
                	c = StringCache.getString(as[0]);
                }
                String str6;
                // With a single id equal to the signed-in user, e.g. action "left", the text is
                // "You left the conversation".
                if(as.length == 1 && userId != null && userId.equals(as[0]))
                    str6 = (new StringBuilder("You ")).append(action).append(" the conversation").toString();
                else if(c == null) {
                    // No cached name: raw ids are shown now and the group-avatar task is queued
                    // for the same row position and holder.
                    if("joined".equals(action)) {
                        loadGroupAvatars(mContext, i, action, msgViewHolder, groupAction.members);
                        str6 = (new StringBuilder())
                                .append(groupAction.joinMembers())
                                .append(action)
                                .append("  the conversation")
                                .toString();
                    }
                    else {
                        loadGroupAvatars(mContext, i, action, msgViewHolder, new String[]{groupAction.user});
                        str6 = (new StringBuilder()).append(as[0]).append(" ").append(action).append(" the conversation").toString();
                    }
                }
                else
                {
                    // A cached name N with action "left" yields "N left the conversation".
                    str6 = (new StringBuilder()).append(c).append(" ").append(action).append(" the conversation").toString();
                }
                tvGroupAction.setText(str6);
            }
            else if(type == 0) {
	            bubble_sent.setVisibility(View.VISIBLE);
                final String recipient;
                recipient = cursor.getString(cursor.getColumnIndex("recipient"));
                // Voice clips: the record's timestamp field is treated as the clip length in
                // seconds for the label and the duration tag.
                if(message_type == 1) {
                    MessageRecord mediaInfo = JsonUtil.parseMediaInfo(strMsg);
                    sentSeekBar.setVisibility(View.VISIBLE);
                    sentPlayButton.setVisibility(View.VISIBLE);
                    sentPlayButton.setTag(msgId);
                    sentSeekBar.setTag(msgId);
                    sentSeekBar.setTag(R.id.duration, Long.valueOf(mediaInfo.timestamp));
                    sentSeekBar.setOnTouchListener(new SeekBarTouchListener(this));
                    // The player is mid-clip for this message, so the row picks up the running
                    // playback instead of showing an idle state.
                    if (player.playing && msgId.equals(player.title)) {
                        // init playback
                        startPlayback(msgId, sentPlayButton, sentSeekBar, durationView);
                    }
                    else {
                        sentPlayButton.setImageResource(R.drawable.btn_vm_play);
                        // A stored position of 0 counts as never played, so only a non-zero
                        // position restores progress.
                        if (playbackPositions.get(msgId) != null && ((Integer) playbackPositions.get(msgId)) != 0) {
                            if (playbackDurations.get(msgId) != null) {
                                sentSeekBar.setMax((Integer) playbackDurations.get(msgId));
                            }
                            int i1 = (Integer) playbackPositions.get(msgId);
                            sentSeekBar.setProgress(i1);
                            // Only the timestamp is cast to int: with length 20 and position 7300
                            // ms, 20 - 7.3 = 12.7, floored to 12, shown as "0:12".
                            int k1 = (int) Math.floor((int) mediaInfo.timestamp - i1 / 1000.0D);
                            if(k1 < 0)
                            	k1 = 0;
                            durationView.setText((new StringBuilder("0:")).append(String.format("%02d", new Object[] { Integer.valueOf(k1)  }) ).toString());
                        } else {
                            sentSeekBar.setProgress(0);
                            android.util.Log.d(".adapter.MessageAdapter", (new StringBuilder("duration = ")).append(mediaInfo.timestamp)
                                    .toString());

                            // Not yet played, so the label shows the full length, e.g. 8 seconds
                            // as "0:08".
                            durationView.setText((new StringBuilder("0:")).append(String.format("%02d", new Object[] { Integer.valueOf((int) mediaInfo.timestamp)  }) ).toString());

                        }
                    }
                    sentPlayButton.setOnClickListener(new SentPlayClickListener(this, msgId, mediaInfo, status, sentPlayButton, sentSeekBar, durationView));
                } else {
                    // Text messages just show the body; the avatar block below may overwrite it.
                    txtSent.setVisibility(View.VISIBLE);
                    txtSent.setText(strMsg);
                }
                date_sent.setText(CTMDateUtils.formatTime(date));

                // SMS fallback takes precedence over both the pending list and the status switch
                // for statuses 2 and 4.
                if (smsFallbackIds.contains(msgId) && (status == 2 || status == 4)) {
                    msgViewHolder.sentViaSms = true;
                    sentStatus.setText("Sent via SMS");
                    sentStatus.setVisibility(View.VISIBLE);
                    sentCellBody.setBackgroundResource(R.drawable.bg_sent_bubble);
                    btn_resend.setVisibility(View.INVISIBLE);
                    if (sentProgress != null) {
                        sentProgress.setVisibility(View.GONE);
                    }
                    date_sent.setVisibility(View.VISIBLE);
                    // Runs once per message id: any pending "Sent" timer is cancelled, the label
                    // is hidden again, the id leaves the pending list and SentViaSmsTimer starts;
                    // later binds skip this and leave the label visible.
                    if (!sentViaSmsIds.contains(msgId)) {
                        sentViaSmsIds.add(msgId);
                        if (countdownTimers.containsKey(msgId)) {
                            CountDownTimer countdowntimer1 = (CountDownTimer) countdownTimers.remove(msgId);
                            if (countdowntimer1 != null)
                                countdowntimer1.cancel();
                        }
                        sentStatus.setVisibility(View.GONE);
                        pendingSentIds.remove(msgId);
                        SentViaSmsTimer viaSmsTimer = new SentViaSmsTimer(this, msgId, context1);
                        viaSmsTimer.start();
                    }
                } else if (pendingSentIds.contains(msgId) && status == 2) {
                    sentCellBody.setBackgroundResource(R.drawable.bg_sent_bubble);
                    btn_resend.setVisibility(View.INVISIBLE);
                    if (sentProgress != null) {
                        sentProgress.setVisibility(View.GONE);
                    }
                    sentStatus.setText("Sent");
                    sentStatus.setVisibility(View.VISIBLE);
                    date_sent.setVisibility(View.GONE);
                    // The countdownTimers guard starts at most one timer per id across rebinds,
                    // and keeps it where the fallback branch can cancel it.
                    if (!countdownTimers.containsKey(msgId)) {
                        SentStatusTimer countdowntimer = new SentStatusTimer(this, msgId, context1, msgViewHolder);
                        countdownTimers.put(msgId, countdowntimer);
                        countdowntimer.start();
                    }
                } else {
                    // Remaining cases follow the status code alone; unlisted codes leave the views
                    // as previously bound apart from the hidden label.
                    sentStatus.setVisibility(View.GONE);
                    switch (status) {
                        case 1:
                        case 2:
                        case 5:
                            sentStatus.setVisibility(View.GONE);
                            sentStatus.setText("");
                            sentCellBody.setBackgroundResource(R.drawable.bg_sent_bubble);
                            btn_resend.setVisibility(View.INVISIBLE);
                            if (sentProgress != null) {
                                sentProgress.setVisibility(View.GONE);
                            }
                            // INVISIBLE rather than GONE keeps the date's space, so toggling
                            // dateVisible does not shift the bubble.
                            date_sent.setVisibility(dateVisible ? View.VISIBLE : View.INVISIBLE);
                            break;
                        case 4:
                            sentStatus.setText("Sent via SMS");
                            sentStatus.setVisibility(dateVisible ? View.VISIBLE : View.INVISIBLE);
                            sentCellBody.setBackgroundResource(R.drawable.bg_sent_bubble);
                            btn_resend.setVisibility(View.INVISIBLE);
                            date_sent.setVisibility(dateVisible ? View.VISIBLE : View.INVISIBLE);
                            break;
                        case 7:
                        case 9:
                            sentStatus.setVisibility(View.GONE);
                            sentPlayButton.setVisibility(View.VISIBLE);
                            sentProgress.setVisibility(View.GONE);
                            sentCellBody.setBackgroundResource(R.drawable.bg_sent_bubble);
                            btn_resend.setVisibility(View.INVISIBLE);
                            date_sent.setVisibility(dateVisible ? View.VISIBLE : View.INVISIBLE);
                            break;
                        case 8:
                            sentStatus.setVisibility(View.GONE);
                            sentPlayButton.setVisibility(View.INVISIBLE);
                            sentProgress.setVisibility(View.VISIBLE);
                            sentCellBody.setBackgroundResource(R.drawable.bg_sent_bubble);
                            btn_resend.setVisibility(View.INVISIBLE);
                            date_sent.setVisibility(dateVisible ? View.VISIBLE : View.INVISIBLE);
                            break;
                        // Sending uses the sending bubble background and hides the date regardless
                        // of dateVisible.
                        case 0:
                            sentStatus.setVisibility(View.VISIBLE);
                            sentStatus.setText("Sending...");
                            sentCellBody.setBackgroundResource(R.drawable.bg_sent_bubble_sending);
                            if (sentProgress != null) {
                                sentProgress.setVisibility(View.GONE);
                            }
                            btn_resend.setVisibility(View.INVISIBLE);
                            date_sent.setVisibility(View.GONE);
                            break;
                        // Codes 3 and 6 show "Failed", the failed background and the resend
                        // button, with the date always visible.
                        case 3:
                        case 6:
                            sentStatus.setVisibility(View.VISIBLE);
                            sentStatus.setText("Failed");
                            btn_resend.setVisibility(View.VISIBLE);
                            sentCellBody.setBackgroundResource(R.drawable.bg_sent_bubble_failed);
                            if (sentProgress != null) {
                                sentProgress.setVisibility(View.GONE);
                            }
                            date_sent.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }

                }

                // The listener is attached on every sent row and receives the original recipient,
                // body, status, raw timestamp and message type.
                btn_resend.setOnClickListener(new ResendClickListener(this, recipient, strMsg, msgId, status, l, message_type));
            } else {
                bubble_received.setVisibility(View.VISIBLE);
                if(message_type == 1) {
                    MessageRecord media = JsonUtil.parseMediaInfo(strMsg);
                    receivedPlayButton.setVisibility(View.VISIBLE);
                    receivedSeekBar.setVisibility(View.VISIBLE);
                    receivedPlayButton.setTag(msgId);
                    receivedSeekBar.setTag(msgId);
                    // The length tag lets updatePlaybackProgress reset the label when the clip
                    // completes.
                    receivedSeekBar.setTag(R.id.duration, Long.valueOf(media.timestamp));
                    receivedSeekBar.setOnTouchListener(new ReceivedSeekTouchListener(this));
                    if (player.playing && msgId.equals(player.title)) {
                        startPlayback(msgId, receivedPlayButton, receivedSeekBar, durationView);
                    } else{
                        receivedPlayButton.setImageResource(R.drawable.btn_vm_play);
                        if (playbackPositions.get(msgId) != null && ((Integer) playbackPositions.get(msgId)) != 0) {
                            if (playbackDurations.get(msgId) != null)
                                receivedSeekBar.setMax((Integer) playbackDurations.get(msgId));
                            int j1 = ((Integer) playbackPositions.get(msgId)).intValue();
                            receivedSeekBar.setProgress(j1);
                            // Same arithmetic as sent clips: length 15 and position 4000 ms give
                            // 15 - 4.0 = 11, shown as "0:11".
                            int l1 = (int)Math.floor((int) media.timestamp - j1 / 1000.0D);
                            if(l1 < 0)
                            	l1 = 0;
                            durationView.setText((new StringBuilder("0:")).append(String.format("%02d", new Object[] { Integer.valueOf(l1)  }) ).toString());
                        } else {
                            receivedSeekBar.setProgress(0);
                            durationView.setText((new StringBuilder("0:")).append(String.format("%02d", new Object[] { Integer.valueOf((int) media.timestamp)  }) ).toString());
                        }
                    }
                    // Received clips use the same click listener class as sent clips.
                    receivedPlayButton.setOnClickListener(new SentPlayClickListener(this, msgId, media, status, receivedPlayButton, receivedSeekBar, durationView));
                } else{
                    msg_received.setVisibility(View.VISIBLE);
                    msg_received.setText(strMsg);
                }
                date_received.setText(CTMDateUtils.formatTime(date));
                if (dateVisible)
                    date_received.setVisibility(View.VISIBLE);
                else
                    date_received.setVisibility(View.INVISIBLE);
                // Code 8 swaps the play button for a progress bar; 7 and 9 restore the play
                // button.
                switch (status) {
                    case 7:
                    case 9:
                        receivedPlayButton.setVisibility(View.VISIBLE);
                        receivedProgress.setVisibility(View.GONE);
                        break;
                    case 8:
                        receivedPlayButton.setVisibility(View.INVISIBLE);
                        receivedProgress.setVisibility(View.VISIBLE);
                        break;
                    default:
                        if (receivedProgress != null)
                            receivedProgress.setVisibility(View.GONE);
                        break;
                }
            }
            // Avatar mode re-parses the body as a conversation record and overwrites the text set
            // above with its message field.
            if(avatarEnabled && message_type != 2) {
                Conversation conversation = JsonUtil.parseMessage(cursor.getString(cursor.getColumnIndex("body")));
                String text = conversation.message;
                if(type == 0) {
                    Preferences preferences = Preferences.getInstance(context1);
                    if(preferences != null) {
                        // This local shadows the field and is read from preferences on every bind.
                        String userId = preferences.getString("key_ctm_userId", null);
                        int position = cursor.getPosition();
                        String avatarUrl = null;
                        // The first element of the cached string array for the user id is used as
                        // the avatar URL.
                        if (StringCache.getStringArray(userId) != null)
                        {
                          avatarUrl = StringCache.getStringArray(userId)[0];
                        }
                        if(avatarUrl != null && avatarUrl.length() > 0) {
                            // The holder remembers the URL it last showed, so the image is only
                            // reloaded when the URL changes.
                            if (msgViewHolder.photoUrl == null || !msgViewHolder.photoUrl.equals(avatarUrl)) {
                                contactPhoto.setImage(new WebImage(avatarUrl), Integer.valueOf(R.drawable.ic_defaultcontact));
                                msgViewHolder.photoUrl = avatarUrl;
                            }
                        } else {
                            // With no cached URL the placeholder is restored and an async lookup
                            // is queued for this row.
                            if (msgViewHolder.photoUrl != null) {
                                contactPhoto.setImageResource(R.drawable.ic_defaultcontact);
                                msgViewHolder.photoUrl = null;
                            }
                            loadContactAvatar(mContext, position, userId, msgViewHolder);
                        }
                    }
                    txtSent.setText(text);
                } else
                {
                    if(type == 1)
                    {
                        String cNumber = conversation.number;
                        String avatarUrl = null;
                        int position = cursor.getPosition();
                        String cName = StringCache.getString(cNumber);
                        String avatars[] = StringCache.getStringArray(cNumber);
                        if(avatars != null && avatars.length > 0)
                            avatarUrl = avatars[0];
                        // Until a name is cached the number is shown, and a ContactNameLoadTask is
                        // queued for the row.
                        if(cName == null)
                        {
                            Context appContext= mContext; 
                            executor.submit(new ContactNameLoadTask(this, appContext, position, cNumber, msgViewHolder));
                            tvContactName.setText(cNumber);
                        } else
                        {
                            tvContactName.setText(cName);
                        }
                        if(avatarUrl != null && avatarUrl.length() > 0)
                        {
                            if(msgViewHolder.photoUrl == null || !msgViewHolder.photoUrl.equals(avatarUrl))
                            {
                                contactPhoto.setImage(new WebImage(avatarUrl));
                                msgViewHolder.photoUrl = avatarUrl;
                            }
                        } else
                        {
                            loadContactAvatar(mContext, position, cNumber, msgViewHolder);
                        }
                        msg_received.setText(text);
                    }
                }
            }
        }
        return;
    }

    /**
     * Changes which view types getItemViewType reports; a null Boolean throws NullPointerException
     * when unboxed.
     */
    public final void setAvatarEnabled(Boolean flag) {
        avatarEnabled = flag.booleanValue();
    }

    /**
     * When playback is enabled and the recipient equals activeRecipient, points the player at
     * source s1 under that recipient as title and plays from position 0; otherwise nothing
     * happens. playingMsgId and the rows are left untouched.
     */
    public final void stopPlaybackFor(String recipient, String s1) {
        if(playbackEnabled) {
	        if(activeRecipient != null && activeRecipient.equals(recipient)) {
	            player.setSource(recipient, s1);
	            player.playFrom(0);
	        }
	    }
    }

    /**
     * Stored by reference and every row rebound so checkboxes reflect the new map.
     */
    public final void setSelectedStates(HashMap hashmap) {
        selectedStates = hashmap;
        notifyDataSetChanged();
    }

    /**
     * Stored by reference and every row rebound so checkboxes reflect the new set.
     */
    public final void setSelectedIds(HashSet hashset) {
        selectedIds = hashset;
        notifyDataSetChanged();
    }

    /**
     * Shows or hides date and status labels on every holder in viewHolders according to
     * dateVisible, animating only labels whose visibility actually changes.
     */
    public final void fadeViews() {
    	Set<Map.Entry<String, MessageViewHolder>> s = viewHolders.entrySet();
        Iterator<Map.Entry<String, MessageViewHolder>> i = s.iterator();
        while(i.hasNext()) {
            Map.Entry<String, MessageViewHolder> entry = i.next();
            final MessageViewHolder msgViewHolder = entry.getValue();
            TextView date_sent = msgViewHolder.dateSent;
            TextView date_received = msgViewHolder.dateReceived;
            TextView msg_sent_status = msgViewHolder.sentStatus;
            if (dateVisible) {
            	if (date_sent != null) {
                    // A visible status label already stands in for the sent date, and sending rows
                    // keep their date hidden.
                    if (msg_sent_status.getVisibility() != View.VISIBLE) {
                        if(!msgViewHolder.sending) {
                            if(date_sent.getVisibility() == View.GONE || date_sent.getVisibility() == View.INVISIBLE)
                                date_sent.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadein));
                            date_sent.setVisibility(View.VISIBLE);
                        }
                    } 
                }
                if (msg_sent_status != null) {
                    // Only an INVISIBLE label fades in; a GONE label is made visible without
                    // animation.
                    if (msg_sent_status.getVisibility() == View.INVISIBLE)
                        msg_sent_status.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadein));
                    msg_sent_status.setVisibility(View.VISIBLE);
                } 
                if (date_received != null) {
                    if (date_received.getVisibility() == View.INVISIBLE) {
                        date_received.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadein));
                        date_received.setVisibility(View.VISIBLE);
                    } else {
                        date_received.setVisibility(View.VISIBLE);
                    }
                } 
            } else {
            	if (date_sent != null) {
                    // Pinned or sending rows keep their sent date and status label when hiding.
                    if(!msgViewHolder.pinned && !msgViewHolder.sending) {
                        if(date_sent.getVisibility() == View.VISIBLE)
                            date_sent.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadeout));
                        date_sent.setVisibility(View.INVISIBLE);
                    }
                }
                if (msg_sent_status != null) {
                    if(!msgViewHolder.pinned && !msgViewHolder.sending) {
                        if(msg_sent_status.getVisibility() == View.VISIBLE)
                            msg_sent_status.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadeout));
                        msg_sent_status.setVisibility(View.INVISIBLE);
                    }
                } 
                // Received dates have no pinned or sending exception and are always toggled.
                if (date_received != null) {
                    if (date_received.getVisibility() == View.VISIBLE)
                        date_received.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fadeout));
                    date_received.setVisibility(View.INVISIBLE);
                }
            }            
        }
    }

    /**
     * Reads type and message_type at the position to pick a layout index; newView relies on this
     * mapping.
     */
    @Override
    public final int getItemViewType(int position) {
        Cursor cursor = (Cursor) getItem(position);
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int message_type = cursor.getInt(cursor.getColumnIndex("message_type"));
        // Avatar mode uses three types: 6 for group actions, 4 for sent rows and 5 for every other
        // row.
        if(avatarEnabled){
            if(message_type == 2)
                return 6;
            if(type == 0)
                return 4;
            return type != 1 ? 5 : 5;
        } else {
	        // Without avatars: sent text 0, sent non-text 1, received text 2, received non-text 3;
	        // any non-zero message_type counts as non-text.
	        if(type == 0){
	            if(message_type == 0)
	                return 0;
	            else
	                return 1;
	            }
	        if(message_type == 0)
	        	return 2;
	        else{
	        	return 3;
	        }
        }
    }

    /**
     * Must exceed the highest index getItemViewType returns, which is 6.
     */
    @Override
    public final int getViewTypeCount() {
        return 7;
    }

    /**
     * Only forwards to the superclass, which makes the list rebind its rows.
     */
    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
