/*
 * Runs the messaging client's background work as an Android service. It keeps the XMPP session
 * going and implements the XmppCallback methods that the connection layer calls with receipts,
 * incoming messages, roster, profile and group results, writing them into the app's content
 * provider, preferences and notifications. Screens reach it through the binder or the static
 * current field and call its send, queue and sync methods. Contact edits, blocks, unblocks,
 * archive actions, mutes and group actions are first stored by PacketQueueManager and then sent in
 * batches. For the contact, block, unblock and archive queues, a pending flag plus a stored batch
 * size keep one batch out, and the matching callback deletes that many rows and sends the next
 * batch. Slow work goes to executors and timers the service owns and stops in onDestroy, and
 * screens learn of changes through com.pelvetra.gero.broadcast actions.
 */
package com.pelvetra.gero.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.pelvetra.gero.activity.MainActivity;
import com.pelvetra.gero.activity.MessageThreadActivity;
import com.pelvetra.gero.api.ProfileResponseHandler;
import com.pelvetra.gero.api.ProfileApi;
import com.pelvetra.gero.api.ApiClient;
import com.pelvetra.gero.connection.XmppModel;
import com.pelvetra.gero.connection.XmppCallback;
import com.pelvetra.gero.connection.ConnectionState;
import com.pelvetra.gero.connection.ErrorCode;
import com.pelvetra.gero.connection.ConnectionErrorCode;
import com.pelvetra.gero.connection.MessageType;
import com.pelvetra.gero.connection.BlockNoticeCode;
import com.pelvetra.gero.archive.ArchiveItem;
import com.pelvetra.gero.archive.ArchiveQuery;
import com.pelvetra.gero.blocking.BlockIq;
import com.pelvetra.gero.blocking.MuteIq;
import com.pelvetra.gero.blocking.UnblockIq;
import com.pelvetra.gero.profile.ProfileItem;
import com.pelvetra.gero.profile.ProfileManager;
import com.pelvetra.gero.profile.ProfileIQ;
import com.pelvetra.gero.roster.RosterItem;
import com.pelvetra.gero.roster.RosterIQ;
import com.pelvetra.gero.roster.RosterItemType;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.constants.Constants;
import com.pelvetra.gero.constants.LocationBroadcasts;
import com.pelvetra.gero.constants.LocationPrefKeys;
import com.pelvetra.gero.db.ChatDbHelper;
import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.g.groupchat.GroupActionIQ;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.MessageStore;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.model.ThreadInfo;
import com.pelvetra.gero.model.ContactInfo;
import com.pelvetra.gero.util.JsonHelper;
import com.pelvetra.gero.util.JsonUtil;
import com.pelvetra.gero.util.MsisdnUtils;
import com.pelvetra.gero.util.NetworkUtils;
import com.pelvetra.gero.util.Preferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTMService extends Service implements XmppCallback {
    /**
     * Selects the branch in showNotification: Incoming posts one notification per unread thread,
     * Outgoing posts the single failed-sending notification.
     */
    enum MessageDirection { Incoming, Outgoing }
    /**
     * Returned by onBind for every binding; it is created once with a reference to this service.
     */
    private final IBinder binder = new ServiceBinder(this);
    /**
     * Ids of the posted failed-sending notification; the Outgoing branch of showNotification and
     * resetConnection clear it when they cancel that notification.
     */
    private ArrayList notifiedIds = new ArrayList();
    /**
     * Holds the same id that the Outgoing branch of showNotification posts under, so
     * resetConnection cancels exactly the failed-sending notification.
     */
    int notificationId = Constants.NOTIFICATION_ID;

    /**
     * One thread, so ConnectionStartTask runs from scheduleSync never overlap; scheduleSync
     * cancels the previous Future before it schedules a new one.
     */
    ScheduledExecutorService scheduler = Executors
            .newSingleThreadScheduledExecutor();
    /**
     * A single worker, so RefreshTask, MessageFetchTask and SoundPresetLoader run one at a time in
     * the order they were submitted.
     */
    ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Timer for periodic LocationReportTask runs; set by restartLocationTimer and null again after
     * rescheduleLocationReport.
     */
    private Timer locationTimer;
    /**
     * True while a group packet sent by flushGroupPackets awaits its result; nextGroupPacket
     * clears it after removing that packet, and notifyCode clears it without removing anything, so
     * the packet is sent again.
     */
    boolean pendingGroupSync;

    /**
     * Registered in onCreate for the connectivity, SMS, update, sync, mark-as-read, retry and
     * location actions, and unregistered in onDestroy.
     */
    private final BroadcastReceiver connectivityReceiver = new CTMServiceReceiver(
            this);
    /**
     * Watches the system contacts provider from onCreate until onDestroy.
     */
    private final ContactsObserver contactsObserver = new ContactsObserver(this);

    String LOG_TAG = ".service.CTMService";
    /**
     * Maps a thread id to its notification id, so each conversation keeps one notification that
     * later posts replace. showUnreadNotifications cancels every id listed here before re-posting;
     * this class adds entries but never removes them.
     */
    HashMap<String, Integer> notificationIds = new HashMap<String, Integer>();

    /**
     * Connection model this service drives. isConnected, getConnectionState, flushArchivePackets
     * and updateMute allow it to be null, while methods such as sendTextMessage, syncContacts and
     * saveRoster use it without a check.
     */
    XmppModel xmppModel;
    // The service while it runs, for callers that hold no binding (activity/XmppConnection).
    public static CTMService current;

    /**
     * Handler for the pending profile update sent from notifyStringPair; the one instance serves
     * every upload.
     */
    private com.loopj.android.http.AsyncHttpResponseHandler pictureUploadCallback = new LoginRetryFailureHandler(
            this);
    /**
     * Handler for the get_threads request in startArchiveLoad, shared by every archive load.
     */
    private com.loopj.android.http.AsyncHttpResponseHandler threadsCallback = new ArchiveErrorHandler(
            this);

    /**
     * Age window passed to MessageStore.getMessagesSince when looking for failed messages to
     * report or resend; 432000000 ms is five days.
     */
    private long archiveAgeMillis = 432000000L;
    /**
     * True while a contact add/remove batch is out; removeRoster clears it and sends the next
     * batch, and notifyCode clears it without deleting rows.
     */
    boolean syncingContacts;
    /**
     * True once a block batch has been read from the queue; onReady deletes the sent rows only
     * while it is set.
     */
    boolean pendingBlockSync;
    /**
     * Unblock counterpart of pendingBlockSync; onDisconnected deletes the sent rows while it is
     * set.
     */
    boolean pendingUnblockSync;
    /**
     * True while an archive batch is out; removeChatHandler deletes that batch and clears it.
     */
    boolean pendingArchiveSync;
    
    /**
     * Created in notifyStringPair to run ConnectionCheckTask every 15 minutes; cancelRefresh stops
     * it.
     */
    private Timer refreshTimer;


    /**
     * Posts notifications. For Incoming, json maps a thread id to ContentValues holding body and
     * unread_count, and each entry becomes one notification with open, reply and mark-as-read
     * intents. For Outgoing, json is not read (callers pass null) and one fixed-id failed-sending
     * notification replaces any earlier one. hasSound decides both tone and vibration: when it is
     * false the notification is silent and never vibrates.
     */
    private void showNotification(MessageDirection direction, boolean hasSound,
                                  Context context, HashMap json) {
        long when = System.currentTimeMillis();
        // Vibration follows the user's setting only for sounding notifications, and it is off when
        // the setting is missing.
        boolean vibrate = hasSound ? PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean(
                        "key_settings_vibrate", false) : false;
        // The tone is the Uri string saved under key_settings_notification_tone, for example by
        // setDefaultSound; a null Uri turns sound off in setSound below.
        Uri soundUri = hasSound ? Uri
                .parse(PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("key_settings_notification_tone", ""))
                : null;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (direction == MessageDirection.Incoming) {

            // Each entry is one unread thread; a builder is created per entry so settings from one
            // thread's notification don't carry over to the next.
            for (Iterator it = json.entrySet().iterator(); it.hasNext(); ) {
                NotificationCompat.Builder builder;
                builder = new NotificationCompat.Builder(context);
                Map.Entry entry = (Map.Entry) it.next();

                String id = (String) entry.getKey();
                String message = (String) ((ContentValues) entry.getValue())
                        .getAsString("body");
                int unreadCount = ((ContentValues) entry.getValue())
                        .getAsInteger("unread_count");
                // Reuses the id already given to this thread, so nm.notify replaces its
                // notification instead of stacking a new one. A new thread gets the current time
                // in milliseconds cast to int, which keeps only the low 32 bits.
                int notificationId = 0;
                if (notificationIds.containsKey(id)) {
                    notificationId = (Integer) notificationIds.get(id);
                } else {
                    notificationId = (int) new Date().getTime();
                    notificationIds.put(id, notificationId);
                }

                Intent replyIntent = new Intent(this,
                        MessageThreadActivity.class);
                replyIntent.putExtra("key_recipient", id);
                replyIntent.putExtra("notification", true);

                replyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The request code is the thread's notification id, so each thread has its own
                // PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        notificationId, replyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                String displayName = Contact.getDisplayName(context, id);

                // A second intent to the same activity that also asks for the keyboard to be
                // shown.
                Intent replyIntent2 = new Intent(this,
                        MessageThreadActivity.class);
                replyIntent2.putExtra("key_recipient", id);
                replyIntent2.putExtra("notification", true);

                replyIntent2.putExtra("show_keyboard", true);

                replyIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Android matches PendingIntents by request code and intent while ignoring extras,
                // so the reply intent needs a code different from the content intent's.
                // notificationId × 10 keeps them apart (7 becomes 70); with equal codes
                // FLAG_UPDATE_CURRENT would make both share one set of extras.
                PendingIntent replyIntent3 = PendingIntent.getActivity(context,
                        notificationId * 10, replyIntent2,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // The markAsRead action is in the filter that onCreate registers for
                // connectivityReceiver, so this service's own receiver gets the tap; × 20 gives it
                // a third request code.
                Intent replyIntent4 = new Intent(
                        "com.pelvetra.gero.broadcast.markAsRead");
                replyIntent4.putExtra("key_recipient", id);
                PendingIntent replyIntent5 = PendingIntent.getBroadcast(
                        context, notificationId * 20, replyIntent4,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentTitle(displayName);
                builder.setContentText(message);

                // The ticker reads "name: text", and auto-cancel removes the notification when it
                // is tapped.
                builder.setTicker(displayName + ": " + message).setAutoCancel(true);

                // The unread count appears as the notification's info text, for example "3".
                String unreadString = Integer
                        .toString(unreadCount);
                builder.setContentInfo(unreadString);

                builder.setLargeIcon(BitmapFactory.decodeResource(
                        context.getResources(),
                        com.pelvetra.gero.R.drawable.ic_launcher));

                // Only the vibrate default is requested; sound is set explicitly with setSound
                // below.
                builder.setSmallIcon(com.pelvetra.gero.R.drawable.ic_stat_notification_icon).setWhen(System.currentTimeMillis())
                        .setDefaults(vibrate ? Notification.DEFAULT_VIBRATE : 0);

                builder.setContentIntent(contentIntent);

                // Big text style shows the whole last message when the notification is expanded,
                // not just one truncated line.
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(message);

                builder
                        .setStyle(bigText)
                        .addAction(com.pelvetra.gero.R.drawable.btn_a_n_reply, "Reply",
                                replyIntent3)
                        .addAction(com.pelvetra.gero.R.drawable.btn_a_n_read_messages,
                                "Mark as Read", replyIntent5);

                builder.setSound(soundUri);

                // Posting under a reused id updates the thread's existing notification.
                nm.notify(notificationId, builder.build());
            }

        } else if (direction == MessageDirection.Outgoing) {
            // Failed-sending branch: it cancels first so the new notification replaces the old one
            // and notifiedIds starts empty.
            Log.d(LOG_TAG, "notify of failed 2");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            int notificationId = Constants.NOTIFICATION_ID;
            nm.cancel(notificationId);
            this.notifiedIds.clear();

            Intent replyIntent = new Intent(this, MainActivity.class);
            // MainActivity receives the retry flag when the notification is tapped.
            replyIntent.putExtra(TrackingConstants.keyRetryFailed, true);

            replyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    notificationId, replyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            String message = "Failed sending some messages";

            String displayName = "Touch to retry";

            builder.setContentTitle(message);
            builder.setContentText(displayName);

            builder.setTicker(message).setAutoCancel(true);
            builder.setLargeIcon(BitmapFactory.decodeResource(
                    context.getResources(),
                    com.pelvetra.gero.R.drawable.ic_launcher));

            builder.setSmallIcon(com.pelvetra.gero.R.drawable.ic_stat_notification_icon).setWhen(System.currentTimeMillis())

                    .setDefaults(vibrate ? Notification.DEFAULT_VIBRATE : 0);

            builder.setContentIntent(contentIntent);

            // Recorded so resetConnection can clear the list when it cancels this notification.
            nm.notify(notificationId, builder.build());
            this.notifiedIds.add(notificationId);
        }

    }

    // Copies a raw audio resource into the ringtone folder and registers it as a notification sound.
    void loadSound(int resId, String name) {
        // The raw resource is copied byte for byte to the ringtone folder under name plus ".mp3".
        InputStream input = getResources().openRawResource(resId);
        String directory = Constants.URI_RINGTONE_LOCATION;
        String path = directory + name + ".mp3";
        // mkdirs creates every missing folder on the path.
        if (!new File(directory).exists()) {
            new File(directory).mkdirs();
        }
        // Copying and media registration happen only the first time; when the file already exists
        // nothing is done.
        if (!new File(path).exists()) {
            byte[] buffer = new byte[1024];
            try {
                FileOutputStream output = new FileOutputStream(path);
                // Copies 1024 bytes at a time; a read of 0 or -1 ends the copy and closes both
                // streams.
                while (true) {
                    int read = input.read(buffer);
                    if (read <= 0) {
                        input.close();
                        output.close();
                        break;
                    }
                    output.write(buffer, 0, read);
                }
            } catch (IOException e) {

            }
            // An IOException during the copy is swallowed, and the scan request and MediaStore
            // insert below still run. The scan broadcast asks the media scanner to index the new
            // file.
            this.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    Uri.parse("file://" + path)));
            File file = new File(directory, name + ".mp3");
            // Flags the entry as a notification sound only, so sound pickers offer it as a
            // notification tone and not as a ringtone, alarm or music.
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("title", name);
            values.put("mime_type", "audio/mp3");
            values.put("is_ringtone", false);
            values.put("is_notification", true);
            values.put("is_alarm", false);
            values.put("is_music", false);
            // getContentUriForPath picks the internal or external audio table from the file path.
            getContentResolver().insert(
                    MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        }
    }

    /**
     * Makes a sound installed by loadSound the notification tone. It finds the MediaStore row
     * whose _data equals the same folder, name and ".mp3" path and stores the external audio
     * content Uri plus "/" plus that row's _id under key_settings_notification_tone, the key
     * showNotification reads; a row with _id 42 gives the Uri ending in "/42". If no row matches,
     * the setting is left unchanged.
     */
    void setDefaultSound(String name) {
        String path = Constants.URI_RINGTONE_LOCATION + name + ".mp3";
        Cursor cursor = getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                "_data = ?", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("_id");
            Preferences.getInstance(this).putString("key_settings_notification_tone",
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getString(columnIndex));
        }
    }

    /**
     * Queues a RefreshTask for one conversation on singleExecutor, so refreshes run one at a time.
     * runAfter, when given, is handed to the task; markAsRead passes MarkArchiveReadTask.
     */
    private void runAsync(String address, boolean forceRefresh, Runnable runAfter) {
        Runnable runnable = new RefreshTask(this, address, runAfter, forceRefresh);
        singleExecutor.submit(runnable);
    }

    /**
     * Five threads for AudioDownloadTask downloads started by downloadVoiceMessage.
     */
    private ExecutorService sendExecutor = Executors.newFixedThreadPool(5);
    /**
     * Five threads for VoiceUploadTask uploads started by sendVoiceMessage.
     */
    private ExecutorService voicemailExecutor = Executors.newFixedThreadPool(5);

    /**
     * Pending connection start from scheduleSync, kept so a newer request can cancel it.
     */
    Future scheduledSync = null;

    /**
     * Starts the XMPP connection on the scheduler via ConnectionStartTask. Any earlier scheduled
     * start is cancelled first, and interrupted if it is already running, so back-to-back requests
     * collapse into one attempt. disconnectFirst only changes the delay from 0 to 1 second, and
     * every caller in this class passes false.
     */
    private void scheduleSync(boolean disconnectFirst) {

        long delay = 0;
        if (scheduledSync != null) {
            scheduledSync.cancel(true);
        }
        if (disconnectFirst) {
            delay = 1;

        }

        scheduledSync = scheduler.schedule(new ConnectionStartTask(this), delay,
                TimeUnit.SECONDS);
    }

    /**
     * Sends the queued block rows (blocking true) or unblock rows (false) as one IQ. The row count
     * is saved as the batch size, so the acknowledgement (onReady for blocks, onDisconnected for
     * unblocks) deletes exactly that many rows and calls this again. The loop ends when a read
     * finds no rows and clears the pending flag. Example: 3 queued blocks → batch size 3, BlockIq
     * sent, onReady deletes 3, the next call finds 0.
     */
    public final void syncBlockedNumbers(boolean blocking) {
        if (blocking) {
            Cursor cursor = PacketQueueManager.getInstance(getApplicationContext())
                    .queryBlockedPackets();
            int blockedCount = cursor.getCount();
            Preferences.getInstance(getApplicationContext()).putInt(
                    "key_blocking_current_batch_size", blockedCount);
            if (blockedCount > 0) {
                pendingBlockSync = true;
                XmppModel chat = xmppModel;
                // Sends only over a live connection; otherwise the rows stay queued for a later
                // call.
                if (chat.connection != null && chat.connection.isConnected()) {
                    BlockIq blockIq = new BlockIq(cursor, chat.domain);
                    blockIq.setType(IQ.Type.SET);
                    try {
                        chat.connection.sendPacket(blockIq);
                    } catch (SmackException.NotConnectedException e) {
                        // On a failed send the cursor is closed and the rows stay queued.
                        e.printStackTrace();
                        cursor.close();
                    }
                } else {
                    cursor.close();
                }
            } else {
                pendingBlockSync = false;
                cursor.close();
            }
        } else {
            // Same steps for unblocks, with their own batch-size key and pending flag.
            Cursor cursor = PacketQueueManager.getInstance(getApplicationContext())
                    .queryUnblockedPackets();
            int unblockedCount = cursor.getCount();
            Preferences.getInstance(getApplicationContext()).putInt(
                    "key_unblocking_current_batch_size", unblockedCount);
            if (unblockedCount > 0) {
                pendingUnblockSync = true;
                XmppModel chat = xmppModel;
                if (chat.connection != null && chat.connection.isConnected()) {
                    UnblockIq unblockIq = new UnblockIq(cursor, chat.domain);
                    unblockIq.setType(IQ.Type.SET);
                    try {
                        chat.connection.sendPacket(unblockIq);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                        cursor.close();
                    }
                } else {
                    cursor.close();
                }
            } else {
                pendingUnblockSync = false;
                cursor.close();
            }

        }
    }

    /**
     * Tells the screens whether the XMPP session is up: xmppDisconnected when disconnected is
     * true, xmppConnected otherwise.
     */
    private void broadcastConnectionState(boolean disconnected) {
        Intent intent = new Intent();
        intent
                .setAction(disconnected ? "com.pelvetra.gero.broadcast.xmppDisconnected"
                        : "com.pelvetra.gero.broadcast.xmppConnected");
        this.sendBroadcast(intent);
    }

    /**
     * Device id sent as the resource in API calls. It is built once as "an-" followed by the
     * system ANDROID_ID and cached under key_device_hash; later calls return the cached value, and
     * an empty cached value is rebuilt.
     */
    final String getDeviceHash() {
        String value = Preferences.getInstance(getApplicationContext())
                .getString("key_device_hash", null);
        if (value == null || value.length() == 0) {
            value = "an-"
                    + android.provider.Settings.Secure.getString(
                    getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            Preferences.getInstance(getApplicationContext()).putString(
                    "key_device_hash", value);
        }
        return value;
    }

    /**
     * The stored user id, or null when none has been saved.
     */
    final String getOwnerId() {
        return Preferences.getInstance(getApplicationContext()).getString(
                "key_ctm_userId", null);

    }

    /**
     * The stored API token, or null when none has been saved; it is also the auth value for
     * authenticated HTTP calls.
     */
    final String getToken() {
        return Preferences.getInstance(getApplicationContext()).getString(
                "key_ctm_token", null);

    }

    /**
     * Logged in means both the user id and the token are stored; onCreate connects only in that
     * case.
     */
    public final boolean isLoggedIn() {
        return getOwnerId() != null && getToken() != null;
    }

    /**
     * True only when the system reports an active network that is connected; no active network
     * gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnected();

        return isConnected;

    }

    /**
     * Posts the failed-sending notification when MessageStore.getMessagesSince returns any row
     * within archiveAgeMillis; nothing is cancelled when it returns none. The Outgoing branch does
     * not read the null map.
     */
    final void notifyFailedMessages() {
        Cursor cursor = MessageStore.getMessagesSince(this,
                this.archiveAgeMillis);
        if (cursor.moveToFirst()) {
            Log.d(LOG_TAG, "notify of failed");
            showNotification(MessageDirection.Outgoing, false,
                    getApplicationContext(), null);
        }
        cursor.close();
    }

    /**
     * Sends every message returned by getMessagesSince again under its original msg_id, then
     * clears the keyRetryFailed preference that notifyStringPair checks. Text rows (message_type
     * 0) go through sendTextMessage, with group bodies unwrapped from the JSON that
     * saveSentMessage writes. Other rows are parsed as media: with a host name they go through
     * sendJsonMessage, otherwise through sendVoiceMessage only if the recorded file still exists.
     */
    final void resendPendingMessages() {
        Cursor cursor = MessageStore.getMessagesSince(this,
                this.archiveAgeMillis);
        if (cursor.moveToFirst()) {
            do {

                String content = cursor.getString(cursor
                        .getColumnIndex("body"));
                String recipient = cursor.getString(cursor
                        .getColumnIndex("recipient"));
                String msgId = cursor.getString(cursor
                        .getColumnIndex("msg_id"));
                int messageType = cursor.getInt(cursor
                        .getColumnIndex("message_type"));
                boolean isGroup = cursor.getInt(cursor.getColumnIndex("is_group")) > 0;
                if (messageType == 0) {
                    // The timestamp is the current time in µs; type 0 means the XMPP send uses no
                    // custom timestamp.
                    this.sendTextMessage(recipient, isGroup ? JsonUtil.parseMessage(content).message : content, msgId,
                            0,
                            new Date().getTime() * 1000 + 999, isGroup);
                } else {

                    ThreadInfo t = JsonHelper
                            .parseMedia(content);
                    // A non-empty name is the upload host that sendJsonMessage sends to.
                    if (t.name != null && t.name.length() > 0) {
                        try {
                            sendJsonMessage(msgId, recipient, t);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (new File(t.label).exists()) {
                        long now = new Date().getTime();
                        this.sendVoiceMessage(recipient, t.label, msgId,
                                t.timestamp);
                    }
                }
                Log.d(LOG_TAG, "hehehehe");
            } while (cursor.moveToNext());

        }
        cursor.close();
        Preferences.getInstance(this).putBoolean(
                TrackingConstants.keyRetryFailed, false);
    }

    /**
     * Checks with the server at most once per calendar day. On the same day as the stored
     * key_last_update, it compares the installed versionCode with key_minimum_version and
     * broadcasts criticalUpdateAvailable when it is lower, for example installed 40 with minimum
     * 42. Otherwise (never checked, or another day) it sends GET /version/android to
     * VersionCheckHandler.
     */
    protected final void checkForUpdate() {

        long lastCheck = Preferences.getInstance(this).getLong(
                "key_last_update");
        long now = new Date().getTime();
        Calendar cal = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal.setTime(new Date());
        cal2.setTime(new Date(lastCheck));
        // Same day means the same year and day of year in the device's time zone; a stored 0 goes
        // to the network branch anyway.
        boolean mDateSame = cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal.get(Calendar.DAY_OF_YEAR) == cal2
                .get(Calendar.DAY_OF_YEAR);

        // already checked today: only compare against the stored minimum version
        if (lastCheck != 0 && mDateSame) {

            try {
                PackageInfo info = getPackageManager().getPackageInfo(
                        getPackageName(), 0);
                int version = info.versionCode;
                int minVersion = Preferences.getInstance(this).getInt(
                        "key_minimum_version", 0);

                if (version < minVersion) {
                    Intent updateIntent = new Intent(
                            "com.pelvetra.gero.broadcast.criticalUpdateAvailable");
                    this.sendBroadcast(updateIntent);

                }
            } catch (PackageManager.NameNotFoundException e) {

            }

        } else {
            VersionCheckHandler c = new VersionCheckHandler(this);
            // The reply goes to VersionCheckHandler; this method stores nothing itself.
            ApiClient.get(AppConfig.apiBaseUrl + "/version/android",
                    new com.loopj.android.http.RequestParams(), c);
        }
    }

    /**
     * Stores the timestamp as a string under key_last_timestamp; zero or negative values are
     * ignored, so a stored value is never overwritten with them.
     */
    public final void saveLastTimestamp(long timestamp) {
        if (timestamp > 0) {
            Preferences.getInstance(this)
                    .putString("key_last_timestamp", Long.toString(timestamp));
        }
    }

    /**
     * Applies archive changes pushed by the server. Each item's action, compared
     * case-insensitively, becomes provider operations: read zeroes the thread's unread_count and
     * marks the message read, delete removes the message, delete_thread removes the thread and
     * that recipient's older messages, and sent_via_sms sets status 4. All operations go in one
     * applyBatch, then threads touched by read are refreshed. Unknown actions and an empty query
     * do nothing.
     */
    @Override
    public final void addChatHandler(ArchiveQuery archiveQuery) {
        if (archiveQuery.getItemCount() > 0) {
            ArrayList<ContentProviderOperation> bookkeepingUpdates = new ArrayList<ContentProviderOperation>();
            ArrayList<String> sentIds = new ArrayList<String>();

            HashSet<String> archiveRefresh = new HashSet<String>();

            List<ArchiveItem> items = archiveQuery.items;
            for (ArchiveItem item : items) {
                String archiveId = item.archiveId;
                // The thread is looked up from the local copy of the message, before any delete in
                // this batch runs.
                String recipient = MessageStore.getRecipientByMessageId(this, archiveId);
                String action = item.action;
                if ("read".equalsIgnoreCase(action)) {

                    ContentProviderOperation updateBookkeeping = ContentProviderOperation
                            .newUpdate(CTMContentProvider.threadsUri)
                            .withSelection("thread_id = ? ",
                                    new String[]{recipient})
                            .withValue("unread_count",
                                    Integer.toString(0)).build();

                    ContentProviderOperation updateMsg = ContentProviderOperation
                            .newUpdate(CTMContentProvider.messagesUri)
                            .withSelection(
                                    "msg_id = ? ",
                                    new String[]{archiveId})
                            .withValue("unread", false)
                            .build();
                    bookkeepingUpdates.add(updateBookkeeping);
                    bookkeepingUpdates.add(updateMsg);
                    archiveRefresh.add(recipient);

                } else if ("delete".equalsIgnoreCase(action)) {
                    ContentProviderOperation deleteMsg = ContentProviderOperation
                            .newDelete(CTMContentProvider.messagesUri)
                            .withSelection(
                                    "msg_id = ? ",
                                    new String[]{archiveId}).build();

                    bookkeepingUpdates.add(deleteMsg);

                } else if ("delete_thread".equalsIgnoreCase(action)) {

                    // delete thread

                    if (recipient != null && recipient.length() > 0) {
                        // Example: the message was stored with timestamp 5000, so every message to
                        // that recipient with timestamp ≤ 5000 is deleted along with the thread
                        // row, and newer ones stay. A timestamp of 0 or less skips the thread
                        // delete.
                        long lastMessageTimestamp = MessageStore.getTimestampByMessageId(
                                this, archiveId);
                        if (lastMessageTimestamp > 0) {
                            ContentProviderOperation deleteThread = ContentProviderOperation
                                    .newDelete(CTMContentProvider.threadsUri)
                                    .withSelection(
                                            "thread_id = ? ",
                                            new String[]{recipient}).build();

                            ContentProviderOperation deleteMessages = ContentProviderOperation
                                    .newDelete(CTMContentProvider.messagesUri)
                                    .withSelection(
                                            "timestamp <= ? AND recipient = ?",
                                            new String[]{
                                                    Long.toString(lastMessageTimestamp),
                                                    recipient}).build();
                            bookkeepingUpdates.add(deleteThread);
                            bookkeepingUpdates.add(deleteMessages);
                        }

                    }
                } else if ("sent_via_sms".equalsIgnoreCase(action)) {
                    ContentProviderOperation updateMsg = ContentProviderOperation
                            .newUpdate(CTMContentProvider.messagesUri)
                            .withSelection(
                                    "msg_id = ? ",
                                    new String[]{archiveId})
                            .withValue("status",
                                    Integer.toString(4))
                            .build();
                    bookkeepingUpdates.add(updateMsg);
                    sentIds.add(archiveId);
                }
            }

            try {
                // The sentViaSms broadcast goes out before the batch is applied, even when the id
                // list is empty.
                Intent intent = new Intent("com.pelvetra.gero.broadcast.sentViaSms");
                intent.putExtra("key_message_id", sentIds);
                CTMService.this.sendBroadcast(intent);
                ContentResolver contentResolver = getContentResolver();
                // The batch runs under the com.pelvetra.gero authority; a failing operation skips
                // the refresh below, and the exception is swallowed.
                contentResolver.applyBatch("com.pelvetra.gero",
                        bookkeepingUpdates);

                // A forced refresh for each thread marked read, run one at a time on
                // singleExecutor.
                for (String recipient : archiveRefresh) {
                    Log.d(LOG_TAG, "refreshing after archive push " + recipient);
                    this.runAsync(recipient, true, null);
                }

            } catch (RemoteException e) {

            } catch (OperationApplicationException e) {

            }
        }
    }

    /**
     * Handles a code reported by the connection layer. The three in-flight flags are cleared
     * without deleting queue rows, so later flush calls send those batches again. ACCOUNT_REMOVED
     * broadcasts disconnected and queries the profile API with UnauthorizedErrorHandler; any other
     * code reconnects when a network is up and otherwise only broadcasts disconnected.
     */
    @Override
    public final void notifyCode(int reason) {
        syncingContacts = false;
        pendingArchiveSync = false;
        pendingGroupSync = false;
        if (reason == ErrorCode.ACCOUNT_REMOVED) {
            broadcastConnectionState(true);
            ProfileApi.getProfile(getOwnerId(),
                    getToken(), new UnauthorizedErrorHandler(
                            this));
        } else {

            if (isNetworkAvailable()) {
                scheduleSync(false);
            } else {
                broadcastConnectionState(true);
            }
        }

    }

    /**
     * Saves profile results, storing the status version first. The owner's own item updates the
     * profile preferences, starts a details fetch and a profileUpdated broadcast, and skips the
     * contact handling below. For other items the jid's local part and, separately, the item's
     * number are each checked against saved contacts; a match gets a status insert and a photo_uri
     * update, so one item can yield operations for two numbers. Everything goes in one applyBatch,
     * and a failure is swallowed.
     */
    @Override
    public final void saveProfile(ProfileIQ profileQuery) {
        Preferences.getInstance(this).putString("key_status_version",
                profileQuery.version);
        ArrayList<ContentProviderOperation> tempStatuses = new ArrayList<ContentProviderOperation>();
        List<ProfileItem> items = profileQuery.items;

        for (ProfileItem item : items) {
            String msisdn = null;
            // The jid's local part is compared with the user id: "12345@" plus the domain becomes
            // "12345".
            if(item.jid.replace("@" + AppConfig.xmppDomain, "")
                    .equals(getOwnerId())) {
                String photoUriString = item.photoUri;
                Preferences.getInstance(this).putString("key_profile_pic_cover_uri", photoUriString);
                String user_status = item.status;
                Preferences.getInstance(this).putString("key_profile_status", user_status);
                String name = item.name;
                Preferences.getInstance(this).putString("key_profile_display_name", name);

                ProfileApi.fetchProfileDetails(
                        Preferences.getInstance(getApplicationContext()).getString("key_ctm_userId", ""),
                        Preferences.getInstance(getApplicationContext()).getString("key_ctm_token", ""),
                        new ProfileResponseHandler(Preferences.getInstance(getApplicationContext()), getApplicationContext()));

                if (item.number != null) {
                    msisdn = item.number;
                } else {
                    msisdn = null;
                }
                // The owner's status and photo are also written to the contact row when the
                // owner's number is a saved contact.
                if (msisdn != null && Contact.contactExists(this, msisdn)) {
                    String status = item.status;
                    if (status != null) {
                        ContentProviderOperation newStatus = ContentProviderOperation
                                .newInsert(CTMContentProvider.statusesUri)
                                .withValue("number", msisdn)
                                .withValue("status", status)
                                .build();

                        tempStatuses.add(newStatus);
                    }
                    if (item.photoUri != null) {
                        ContentProviderOperation updatePhoto = ContentProviderOperation
                                .newUpdate(CTMContentProvider.contactsUri)
                                .withSelection(
                                        "number = ? ",
                                        new String[]{msisdn})
                                .withValue("photo_uri",
                                        item.photoUri).build();

                        tempStatuses.add(updatePhoto);
                    }
                }
                Intent profileBroadcast = new Intent("com.pelvetra.gero.broadcast.profileUpdated");
                this.sendBroadcast(profileBroadcast);
                continue;
            }

            
            // Holds the jid's local part, which is matched against contact numbers.
            String domain = item.jid.replace("@" + AppConfig.xmppDomain, "");

            if (Contact.contactExists(this, domain)) {
                String status = item.status;
                String photoUriString = item.photoUri;
                if (status != null) {
                    ContentProviderOperation newStatus = null;
                    newStatus = ContentProviderOperation
                            .newInsert(CTMContentProvider.statusesUri)
                            .withValue("number", domain)
                            .withValue("status", status)
                            .build();

                    tempStatuses.add(newStatus);
                }
                if (photoUriString != null) {
                    ContentProviderOperation updatePhoto = ContentProviderOperation
                            .newUpdate(CTMContentProvider.contactsUri)
                            .withSelection(
                                    "number = ? ",
                                    new String[]{domain})
                            .withValue("photo_uri",
                                    item.photoUri).build();

                    tempStatuses.add(updatePhoto);
                }

            }
            if (item.number != null) {

                msisdn = item.number;
            } else {
                msisdn = null;
            }
            // A second match by the reported number, for contacts saved under a number that
            // differs from the jid's local part.
            if (msisdn != null) {
                if (Contact.contactExists(this, msisdn)) {
                    domain = msisdn;
                    String status = item.status;
                    String photoUriString = item.photoUri;
                    if (status != null) {
                        ContentProviderOperation newStatus = null;
                        newStatus = ContentProviderOperation
                                .newInsert(CTMContentProvider.statusesUri)
                                .withValue("number", domain)
                                .withValue("status", status)
                                .build();

                        tempStatuses.add(newStatus);
                    }
                    if (photoUriString != null) {
                        ContentProviderOperation updatePhoto = ContentProviderOperation
                                .newUpdate(CTMContentProvider.contactsUri)
                                .withSelection(
                                        "number = ? ",
                                        new String[]{msisdn})
                                .withValue("photo_uri",
                                        item.photoUri).build();

                        tempStatuses.add(updatePhoto);

                    }

                }

            }

        }

        try {
            ContentResolver contentResolver = getContentResolver();
            contentResolver.applyBatch("com.pelvetra.gero",
                    tempStatuses);

        } catch (RemoteException e) {

        } catch (OperationApplicationException e) {

        }

    }

    /**
     * Reacts to a failed login or connection. AUTH_FAILED broadcasts disconnected and checks the
     * profile with UnauthorizedResponseHandler. CONNECTION_FAILED while offline broadcasts
     * noInternet and disconnected. Every other result broadcasts disconnected and schedules an
     * immediate reconnect.
     */
    @Override
    public final void onConnectionError(int result) {
        Log.d(LOG_TAG, "onLogin Failed: " + result);
        if (result == ConnectionErrorCode.AUTH_FAILED) {
            broadcastConnectionState(true);
            ProfileApi.getProfile(getOwnerId(),
                    getToken(), new UnauthorizedResponseHandler(
                            this));
        } else if (result == ConnectionErrorCode.CONNECTION_FAILED && !isNetworkAvailable()) {
            Intent noInternetBroad = new Intent();
            noInternetBroad
                    .setAction("com.pelvetra.gero.broadcast.noInternet");
            this.sendBroadcast(noInternetBroad);
            if (isNetworkAvailable()) {
                scheduleSync(false);
            } else {
                broadcastConnectionState(true);
            }
        } else {
            Log.d(LOG_TAG, "no broadcast");
            broadcastConnectionState(true);
            scheduleSync(false);

        }

    }

    /**
     * Applies a delivery receipt to a sent message. The status maps BLOCKED→1, DELIVERED→2,
     * FAILED→3, anything else→0. A delivered message also gets the server timestamp, or now in µs,
     * written to the message and to the thread's times; other statuses update status and id only.
     * Failures notify message observers and recheck the failed-sending notification, while
     * delivered or blocked receipts broadcast receiptReceived with the message id.
     */
    @Override
    public final void notifyIncoming(int status, String recipient,
                                          String msgId, Long timestamp, String contentKey) {

        notifyFailedMessages();
        int messageStatus = 0;
        if (status == MessageType.BLOCKED) {
            messageStatus = 1;
        } else if (status == MessageType.DELIVERED) {
            messageStatus = 2;
        } else if (status == MessageType.FAILED) {
            messageStatus = 3;
        }

        if (messageStatus == 2) {
            long savingTimestamp;
            // Example: with no server time at 1000 ms, the saved time is 1000 × 1000 + 999 =
            // 1000999 µs.
            if (timestamp == null) {
                savingTimestamp = (new Date().getTime()) * 1000 + 999;
            } else {
                savingTimestamp = timestamp;
            }
            Log.d(LOG_TAG, "savingTimestamp = " + savingTimestamp);
            MessageStore.updateMessageStatus(this, recipient,
                    2, msgId, savingTimestamp, contentKey);
            MessageThread.updateTimes(this, contentKey, savingTimestamp, savingTimestamp);

        } else {
            MessageStore.updateMessageStatusAndId(this, recipient, messageStatus, msgId,
                    contentKey);
        }

        if (status == MessageType.FAILED) {
            getContentResolver().notifyChange(
                    CTMContentProvider.messagesUri, null);
            notifyFailedMessages();
        } else if (messageStatus == 2
                || messageStatus == 1) {
            Intent intent = new Intent("com.pelvetra.gero.broadcast.receiptReceived");
            intent.putExtra("key_message_id", msgId);
            CTMService.this.sendBroadcast(intent);
        }
    }

    /**
     * Stores the upload result of a voice message: the urls, status 2 when DELIVERED and -1
     * otherwise, and the server time or now in µs. Only DELIVERED sends vmAcknowledged.
     */
    @Override
    public final void onVoiceMessageStatus(int status, String address,
                                                String messageId, Long timestamp, String url, String url2,
                                                String messageType) {
        int messageStatus = -1;
        if (status == MessageType.DELIVERED) {
            messageStatus = 2;
            Intent intent = new Intent();
            intent.setAction("com.pelvetra.gero.broadcast.vmAcknowledged");
            intent.putExtra("key_recipient", messageType);
            intent.putExtra("key_message_id", messageId);
            intent.putExtra("key_ref_id", address);

            this.sendBroadcast(intent);
        }

        long sentTimestamp = timestamp != null ? timestamp : new Date()
                .getTime() * 1000 + 999;
        MessageStore.updateBodyAndStatus(this, address, messageId,
                url, url2, messageStatus, sentTimestamp,
                messageType);

    }

    /**
     * Applies a status to a message described by a map with key_id, key_from and key_to, using the
     * same status numbers as notifyIncoming. The thread is the other party: key_to when key_from
     * equals the user id (compared case-insensitively), otherwise key_from. key_from must be
     * present. Failures and receipts are signalled as in notifyIncoming.
     */
    @Override
    public final void saveMessage(int status, HashMap json) {
        String messageId = (String) json.get("key_id");
        String from = (String) json.get("key_from");
        String recipient = (String) json.get("key_to");
        String userId = Preferences.getInstance(this).getString("key_ctm_userId", "");
        int messageStatus = 0;
        if (status == MessageType.BLOCKED) {
            messageStatus = 1;
        } else if (status == MessageType.DELIVERED) {
            messageStatus = 2;
        } else if (status == MessageType.FAILED) {
            messageStatus = 3;
        }
        if (from.equalsIgnoreCase(userId)) {
            MessageStore.updateMessageStatusAndId(this, messageId,
                    messageStatus, null, recipient);
        } else {
            MessageStore.updateMessageStatusAndId(this, messageId,
                    messageStatus, null, from);
        }

        if (status == MessageType.FAILED) {
            getContentResolver().notifyChange(
                    CTMContentProvider.messagesUri, null);
            notifyFailedMessages();
        } else if (messageStatus == 2
                || messageStatus == 1) {
            Intent intent = new Intent("com.pelvetra.gero.broadcast.receiptReceived");
            intent.putExtra("key_message_id", messageId);
            CTMService.this.sendBroadcast(intent);
        }

    }

    /**
     * Saves a roster result and then requests profiles. The new version is stored when present. An
     * empty oldVersion marks a full roster: local contacts absent from it are deleted, and roster
     * entries absent locally are inserted. After that, every non-removed item is bulk-inserted,
     * removed items are deleted one by one, and a ProfileIQ GET is sent.
     */
    @Override
    public final void saveRoster(RosterIQ rosterQuery) {
        Preferences preferences = Preferences.getInstance(getApplicationContext());
        String previousVersion = preferences.getString("key_roster_ver", null);
        if (rosterQuery.version != null) {
            preferences.putString("key_roster_ver", rosterQuery.version);
        }
        // an empty old version means a full roster: reconcile the local contacts with it
        if (rosterQuery.oldVersion != null && rosterQuery.oldVersion.length() == 0) {
            // ContactCsvWriter is the funnel that turns a ContentValues into bytes for both Bloom
            // filters, so what counts as a match depends on the fields it reads.
            ContactCsvWriter contactWriter = new ContactCsvWriter(this);

            // A Guava BloomFilter sized for the roster: mightContain never misses an entry that
            // was added but can report an absent one as present, and then the matching delete or
            // insert is skipped.
            com.google.common.hash.BloomFilter newContactsBloom = com.google.common.hash.BloomFilter.create(contactWriter,
                    rosterQuery.items.size());

            ArrayList<ContentValues> newContacts = new ArrayList<ContentValues>();
            for (RosterItem item : (List<RosterItem>) rosterQuery.items) {

                if (item.subscription != RosterItemType.REMOVE) {
                    String domain = item.jid
                            .replace("@" + AppConfig.xmppDomain, "");
                    boolean isFavorite = item.favorite;
                    String photoUriString = item.photoUrl;
                    String contactName = item.name;
                    ContentValues contactCV = new ContentValues();

                    contactCV.put("name", contactName != null ? contactName : "");
                    contactCV.put("number", domain);
                    contactCV.put("is_favorite", isFavorite);
                    contactCV.put("photo_uri", photoUriString);

                    newContacts.add(contactCV);

                    newContactsBloom.put(contactCV);
                }
            }

            Cursor existingContactsCursor = Contact.getAllContacts(this);

            com.google.common.hash.BloomFilter oldContactsBloom = com.google.common.hash.BloomFilter.create(contactWriter,
                    existingContactsCursor.getCount());

            ArrayList<ContentValues> oldContacts = new ArrayList<ContentValues>();
            while (existingContactsCursor.moveToNext()) {

                ContentValues contactCV = new ContentValues();
                contactCV.put("name",
                        existingContactsCursor.getString(existingContactsCursor
                                .getColumnIndex("name")));

                contactCV
                        .put("number", existingContactsCursor
                                .getString(existingContactsCursor
                                        .getColumnIndex("number")));
                oldContacts.add(contactCV);

                oldContactsBloom.put(contactCV);
            }

            ArrayList<ContentValues> insertContacts = new ArrayList<ContentValues>();

            ChatDbHelper dbHelper = ChatDbHelper
                    .getInstance(this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Deletes go straight to the database in one transaction, bypassing the provider, so
            // the contacts uri is notified by hand below.
            db.beginTransaction();
            for (ContentValues oldContact : oldContacts) {
                if (!newContactsBloom.mightContain(oldContact)) {
                    db.delete(
                            "contact",
                            "number = ?",
                            new String[]{oldContact
                                    .getAsString("number")});
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            getContentResolver().notifyChange(
                    CTMContentProvider.contactsUri, null);

            for (ContentValues newContact : newContacts) {
                if (!oldContactsBloom.mightContain(newContact)) {
                    insertContacts.add(newContact);
                }
            }

            Contact.bulkInsertContacts(this, insertContacts
                    .toArray(new ContentValues[insertContacts.size()]));

        }

        // Stored for every roster result, full or not.
        preferences.putString("key_roster_old_ver", rosterQuery.oldVersion);

        List<RosterItem> items = rosterQuery.items;

        // Sized for every item; only the first bulkInsertCount slots are filled.
        ContentValues[] bulkInserts = new ContentValues[rosterQuery.items
                .size()];
        int bulkInsertCount = 0;
        for (RosterItem item : items) {
            if (item.subscription != RosterItemType.REMOVE) {
                String domain = item.jid
                        .replace("@" + AppConfig.xmppDomain, "");
                boolean isFavorite = item.favorite;
                String photoUriString = item.photoUrl;
                String contactName = item.name;
                ContentValues contactCV = new ContentValues();

                contactCV.put("name", contactName != null ? contactName : "");
                contactCV.put("number", domain);
                contactCV.put("is_favorite", isFavorite);
                contactCV.put("photo_uri", photoUriString);
                bulkInserts[bulkInsertCount] = contactCV;
                bulkInsertCount++;
            } else {
                String domain = item.jid
                        .replace("@" + AppConfig.xmppDomain, "");
                Contact.deleteContact(getApplicationContext(), domain);
            }
        }

        getContentResolver().bulkInsert(CTMContentProvider.contactsUri,
                bulkInserts);

        XmppModel c = xmppModel;
        String currentStatusVersion = Preferences.getInstance(this).getString(
                "key_status_version", null);
        ProfileManager p = c.pubsubSender;

        ProfileIQ profileQuery = new ProfileIQ();
        profileQuery.setType(IQ.Type.GET);

        try {
            // Sent on the pubsub sender's connection; a disconnect only prints the stack trace.
            p.connection.sendPacket(profileQuery);
        } catch (SmackException.NotConnectedException e) {

            e.printStackTrace();
        }
    }

    /**
     * Broadcasts tempBlock or autoBlock with the number in key_recipient; any other code sends an
     * intent with no action.
     */
    @Override
    public final void onContactBlocked(int errorCode, String detail) {

        Intent errorIntent = new Intent();
        if (errorCode == BlockNoticeCode.TEMPORARILY_BLOCKED) {
            errorIntent.setAction("com.pelvetra.gero.broadcast.tempBlock");

        } else if (errorCode == BlockNoticeCode.AUTOMATICALLY_BLOCKED) {
            errorIntent.setAction("com.pelvetra.gero.broadcast.autoBlock");

        }
        errorIntent.putExtra("key_recipient", detail);
        this.sendBroadcast(errorIntent);
    }

    /**
     * Only INSUFFICIENT_CREDIT is handled: the message gets status 6 with retry as its timestamp,
     * and insufficientCredits is broadcast with detail as the recipient. Other codes do nothing.
     */
    @Override
    public final void onArchivedMessageError(int errorCode, String detail, long retry,
                                           String messageId) {
        Intent errorIntent = new Intent();
        if (errorCode == BlockNoticeCode.INSUFFICIENT_CREDIT) {
            MessageStore.updateMessageStatus(this, detail,
                    6,
                    null, retry, messageId);
            errorIntent
                    .setAction("com.pelvetra.gero.broadcast.insufficientCredits");
            errorIntent.putExtra("key_recipient", detail);

            this.sendBroadcast(errorIntent);
        }

    }

    /**
     * RECIPIENT_NOT_FOUND broadcasts invalidRecipient; INSUFFICIENT_CREDIT sets status 6 on the
     * message and broadcasts insufficientCredits; other codes do nothing.
     */
    @Override
    public final void onMessageError(int errorCode, String detail,
                                        String messageId) {

        Intent errorIntent = new Intent();
        if (errorCode == BlockNoticeCode.RECIPIENT_NOT_FOUND) {
            errorIntent.setAction("com.pelvetra.gero.broadcast.invalidRecipient");
            errorIntent.putExtra("key_recipient", detail);
            this.sendBroadcast(errorIntent);
        } else if (errorCode == BlockNoticeCode.INSUFFICIENT_CREDIT) {
            MessageStore.updateMessageStatusAndId(this, detail,
                    6,
                    null, messageId);
            errorIntent
                    .setAction("com.pelvetra.gero.broadcast.insufficientCredits");
            errorIntent.putExtra("key_recipient", detail);

            this.sendBroadcast(errorIntent);
        }

    }

    /**
     * Queues a contact for sending. Type true rows carry number, name and favorite, type false
     * rows carry only the number; syncContacts then sends the queue when no batch is out.
     */
    public final void queueAddContact(Contact newContact) {
        PacketQueueManager pq = PacketQueueManager
                .getInstance(getApplicationContext());
        ContentValues cv = new ContentValues();
        cv.put("number", newContact.getNumber());
        cv.put("name", newContact.getName());
        cv.put("is_favorite", newContact.isFavorite());
        cv.put("type", true);
        pq.addDeletePacket(cv);
        this.syncContacts();

    }

    /**
     * With the same number this queues one type true row with the new data. With a changed number
     * it queues a type false row for the old number and then a type true row for the new one, in
     * that order.
     */
    public final void queueUpdateContact(Contact oldContact, Contact newContact) {
        PacketQueueManager pq = PacketQueueManager
                .getInstance(getApplicationContext());

        if (oldContact.getNumber().equals(newContact.getNumber())) {
            ContentValues cv = new ContentValues();
            cv.put("number", newContact.getNumber());
            cv.put("name", newContact.getName());
            cv.put("is_favorite", newContact.isFavorite());
            cv.put("type", true);

            pq.addDeletePacket(cv);
        } else {
            ContentValues cv2 = new ContentValues();
            cv2.put("number", oldContact.getNumber());
            cv2.put("type", false);
            pq.addDeletePacket(cv2);

            ContentValues cv = new ContentValues();
            cv.put("number", newContact.getNumber());
            cv.put("name", newContact.getName());
            cv.put("is_favorite", newContact.isFavorite());
            cv.put("type", true);
            pq.addDeletePacket(cv);
        }
        this.syncContacts();

    }

    /**
     * Queues one type false row for the number and starts a sync.
     */
    public final void queueRemoveContact(String oldNumber) {
        PacketQueueManager pq2 = PacketQueueManager
                .getInstance(getApplicationContext());
        ContentValues cv2 = new ContentValues();

        cv2.put("number", oldNumber);
        cv2.put("type", false);

        pq2.addDeletePacket(cv2);
        this.syncContacts();
    }

    /**
     * Queues one type false row per id in a single addDeletePackets call; the set's iteration
     * order decides the row order.
     */
    public final void queueRemoveContacts(HashSet ids) {
        ContentValues[] idCvs = new ContentValues[ids.size()];
        int count = 0;
        for (Iterator iter = ids.iterator(); iter.hasNext(); ) {
            String thisId = (String) iter.next();

            ContentValues idCv = new ContentValues();
            idCv.put("number", thisId);
            idCv.put("type", false);
            idCvs[count] = idCv;
            count++;

        }

        PacketQueueManager.getInstance(getApplicationContext()).addDeletePackets(idCvs);
        this.syncContacts();
    }

    /**
     * Queues the same row as queueAddContact.
     */
    public final void queueContactUpsert(Contact newContact) {
        PacketQueueManager pq = PacketQueueManager
                .getInstance(getApplicationContext());
        ContentValues cv = new ContentValues();
        cv.put("number", newContact.getNumber());
        cv.put("name", newContact.getName());
        cv.put("is_favorite", newContact.isFavorite());
        cv.put("type", true);
        pq.addDeletePacket(cv);
        this.syncContacts();
    }

    /**
     * Sets favorite on the stored contact and queues it again as an upsert; getContact must find
     * the number.
     */
    public final void setContactFavorite(String contact, boolean favorite) {
        Contact myContact = Contact.getContact(
                getApplicationContext(), contact);
        myContact.setFavorite(favorite);
        this.queueAddContact(myContact);
    }

    /**
     * Does the post-connect work and broadcasts xmppConnected itself. In order: fetch profile
     * details with the two strings, send queued archive and group packets, load threads, start the
     * ConnectionCheckTask timer, drop the session table ignoring errors, broadcast connected, mark
     * unsent messages failed, upload any pending status or photo, copy the roster version into
     * key_roster_curr_ver, resend failed messages if the retry flag is set, and send queued
     * contact changes.
     */
    @Override
    public final void notifyStringPair(String tar, String domain) {
        Preferences prefs = Preferences.getInstance(this);
        ProfileApi.fetchProfileDetails(tar, domain, new ProfileResponseHandler(prefs, this));
        flushArchivePackets();
        flushGroupPackets();
        startArchiveLoad();

        refreshTimer = new Timer();
        // First run immediately, then every 1000 × 60 × 15 = 900000 ms.
        refreshTimer.schedule(new ConnectionCheckTask(this),
                0, 1000 * 60 * 15);
        try {
            ChatDbHelper.getInstance(this)
                    .dropSessionTable();
        } catch (Exception e) {

        }

        broadcastConnectionState(false);
        MessageStore.markUnsentAsFailed(this);
        String statusMsg = Preferences.getInstance(getApplicationContext()).getString("key_pending_status", null);
        String photoUri = Preferences.getInstance(getApplicationContext()).getString("key_pending_image_upload", null);
        String userId = Preferences.getInstance(getApplicationContext()).getString("key_ctm_userId", "");
        String token = Preferences.getInstance(getApplicationContext()).getString("key_ctm_token", "");
        // A pending photo path of length zero requests removal of the profile photo; a status
        // pending at the same time is not sent in this branch.
        if (photoUri != null && photoUri.length() == 0) {
            ProfileApi.removeProfilePhoto(userId, token, new PendingImageUploadFailureHandler(this));

        } else if (statusMsg != null || photoUri != null) {
            // Builds the update from whichever of status and photo is pending.
            HashMap params = new HashMap();
            if (statusMsg != null) {
                params.put("status", statusMsg);
            }
            boolean photoTooLarge = false;
            if (photoUri != null && photoUri.length() > 0) {
                File photo = new File(photoUri);

                // photos over 15 MB are not uploaded
                if (photo.length() > 15 * 1024 * 1024) {
                    // 15 × 1024 × 1024 = 15728640 bytes; above that the whole update is skipped,
                    // status included.
                    photoTooLarge = true;
                } else {
                    params.put("photo", photo);
                }
            }
            if (!photoTooLarge) {
                try {
                    // Sent with pictureUploadCallback; a FileNotFoundException from updateProfile
                    // is swallowed.
                    ProfileApi.updateProfile(userId, params, token, pictureUploadCallback);
                } catch (FileNotFoundException e) {

                }
            }
        }

        String version = Preferences.getInstance(getApplicationContext()).getString("key_roster_ver", null);
        // Copied so that syncContacts, once the contact queue is empty, requests roster changes
        // since this version; "0" when no version is stored.
        Preferences.getInstance(this).putString("key_roster_curr_ver", version != null ? version : "0");

        // resendPendingMessages clears keyRetryFailed when it finishes.
        if (Preferences.getInstance(this)
                .getBoolean(TrackingConstants.keyRetryFailed, false)) {
            this.resendPendingMessages();
            this.notifyFailedMessages();
        }
        syncContacts();
    }

    /**
     * Voice send under a fresh random id.
     */
    public final void sendVoiceMessage(String address, String path, long timestamp) {
        sendVoiceMessage(address, path, UUID.randomUUID().toString(), timestamp);
    }

    /**
     * Sends a media message, with threadInfo.name as the upload host. When the host is empty, the
     * message is stored as failed (status 3) with threadInfo's JSON form as the body. Otherwise it
     * is stored with status 0 and tracked by xmppModel, and an authenticated GET goes to the host
     * with user, the device hash as resource, a one-entry recipients JSON array and the msisdn as
     * nick when known; a sendMessage ordered broadcast follows. A null messageId gets a random
     * UUID.
     */
    public final void sendJsonMessage(String messageId, String recipient, ThreadInfo threadInfo) throws JSONException {

        Date date = new Date();
        String host = threadInfo.name;
        String jsonString = JsonHelper
                .toJson(threadInfo);

        if (host == null || host.length() == 0) {
            String id = messageId == null ? UUID.randomUUID().toString()
                    : messageId;
            // Stored times are in µs: 1000 ms becomes 1000999.
            MessageStore.insertReceivedMessage(this, recipient, jsonString, null,
                    null, id, new Date(date.getTime() * 1000 + 999), 3, threadInfo.timestamp);

        } else {

            String[] recipientArray = recipient.split(",");

            ArrayList list = new ArrayList(Arrays.asList(recipientArray));
            JSONArray data = new JSONArray();

            String id = (messageId == null) ? UUID.randomUUID().toString()
                    : messageId;

            MessageStore.insertReceivedMessage(this, recipient, threadInfo.label, threadInfo.name, threadInfo.address, id, new Date(date.getTime() * 1000 + 999),
                    0, threadInfo.timestamp);

            // The array looks like [{"recipient":"111,222","msg_id":"abc"}]; a comma list stays
            // one recipient entry.
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("recipient", recipient);
            jsonObj.put("msg_id", id);

            data.put(jsonObj);

            Preferences preferences = Preferences.getInstance(this);
            xmppModel.trackMessage(id);
            String user = preferences.getString("key_ctm_userId", "");

            String msisdn = preferences.getString("key_profile_msisdn", null);
            // The token is the auth value; the resource parameter is the device hash, not the
            // token.
            String resource = this.getToken();

            String hash = this.getDeviceHash();

            String dataString = data.toString();

            // VoiceSendFailureHandler gets the id and recipient of this message.
            VoiceSendFailureHandler c = new VoiceSendFailureHandler(
                    this, id, recipient);
            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            params.put("user", user);

            params.put("resource", hash);

            params.put("recipients", dataString);
            if (msisdn != null) {
                params.put("nick", msisdn);
            }
            ApiClient.getWithAuth(host, resource, params, c);

            Intent intent = new Intent();
            intent.setAction("com.pelvetra.gero.broadcast.sendMessage");
            intent.putExtra("key_contact", recipient);
            this.sendOrderedBroadcast(intent, null);

        }

    }

    /**
     * Sends a queued media item: a non-empty name goes through sendJsonMessage, anything else is
     * treated as a voice file whose path is label. JSON errors are swallowed.
     */
    public final void sendQueuedMessage(String recipient, ThreadInfo threadInfo) {
        if (threadInfo.name != null && threadInfo.name.length() > 0) {
            try {
                sendJsonMessage(null, recipient, threadInfo);
            } catch (JSONException e) {

            }
        } else {

            this.sendVoiceMessage(recipient,
                    threadInfo.label, UUID.randomUUID().toString(), threadInfo.timestamp);

        }
    }

    /**
     * Sends a recorded voice file. A null path or missing file stores the message as failed
     * (status 3) and broadcasts vmSendingFailed. Otherwise a comma-separated recipient list first
     * gets a status 2 row for the whole list, then a status 0 row is stored and VoiceUploadTask
     * uploads the file on voicemailExecutor with a one-entry recipients array; a sendMessage
     * ordered broadcast follows.
     */
    public final void sendVoiceMessage(String recipient, String path, String localId, long timestamp) {
        // A null or empty localId gives a random id.
        String id = (localId == null || localId.length() <= 0) ? UUID.randomUUID()
                .toString() : localId;

        Date date = new Date();

        if (path == null || !(new File(path).exists())) {

            MessageStore.insertReceivedMessage(this, recipient, path, null, null,
                    id, new Date(date.getTime() * 1000 + 999), 3, timestamp);

            Intent intent2 = new Intent();
            intent2
                    .setAction("com.pelvetra.gero.broadcast.vmSendingFailed");
            intent2.putExtra("key_recipient", recipient);
            this.sendBroadcast(intent2);

        } else {

            String[] recipientArray = recipient.split(",");

            ArrayList list = new ArrayList(Arrays.asList(recipientArray));
            ArrayList<String> messageIds = new ArrayList<String>();
            // Equals localId when one is given, so the list row and the per-send row then share
            // one id.
            String message = (localId != null) ? localId
                    : UUID.randomUUID().toString();
            // Example: "111,222" splits into two, so the list row is written; "111" alone skips
            // it.
            if (list.size() > 1) {
                MessageStore.insertReceivedMessage(this, recipient, path, null, null,
                        message, new Date(date.getTime() * 1000 + 999), 2, timestamp);
            }

            try {
                JSONArray data = new JSONArray();

                MessageStore.insertReceivedMessage(this, recipient, path, null, null,
                        id, new Date(date.getTime() * 1000 + 999), 0, timestamp);

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("recipient", recipient);
                jsonObj.put("msg_id", id);

                data.put(jsonObj);
                messageIds.add(id);
                VoiceUploadTask task = new VoiceUploadTask(this, path, data,
                        messageIds, recipient);
                voicemailExecutor.submit(task);

            } catch (JSONException e) {

            }

            Intent intent = new Intent();
            intent.setAction("com.pelvetra.gero.broadcast.sendMessage");
            intent.putExtra("key_contact", recipient);
            this.sendOrderedBroadcast(intent, null);
        }
    }

    /**
     * Runs DeleteArchiveTask on the calling thread.
     */
    public final void deleteArchive(String messageId, String action, String archiveId) {
        DeleteArchiveTask task = new DeleteArchiveTask(this,
                messageId, archiveId);
        task.run();
    }

    /**
     * Sends a text to one or more comma-separated recipients and returns false only when there is
     * no connection and no network, in which case nothing is stored. When connected, a list of two
     * or more gets a status 2 row for the whole list, and each recipient other than the user's own
     * number gets a status 0 row and an XMPP send. When not connected but online, every recipient
     * gets a status 3 row and the failed-sending notification is checked. Whenever true is
     * returned, a sendMessage ordered broadcast follows.
     */
    public final boolean sendTextMessage(String address, String message,
                                    String oldMsgId, int type, long timestamp, boolean isGroup) {
        // oldMsgId keeps the original id when a message is resent.
        String id = (oldMsgId != null) ? oldMsgId : UUID.randomUUID()
                .toString();
        // message timestamps are kept in microseconds
        Date date = new Date(new Date().getTime() * 1000 + 999);

        // Example: "111,222" gives two recipients; with oldMsgId null each gets its own random id,
        // and the list row gets a third.
        String[] recipientArray = address.split(",");

        ArrayList list = new ArrayList(Arrays.asList(recipientArray));

        if (xmppModel.state == ConnectionState.CONNECTED) {
            if (list.size() > 1) {
                saveSentMessage(address, message, id, date,
                        2, isGroup);
            }

            for (Iterator it = list.iterator(); it.hasNext(); ) {

                String recipient = (String) it.next();
                if(!MsisdnUtils.isOwnNumber(CTMService.this, recipient)) {
                    String tempId = (oldMsgId != null) ? oldMsgId : UUID.randomUUID()
                            .toString();
                    saveSentMessage(recipient, message, tempId,
                            date, 0, isGroup);

                    // Type 6 sends the caller's timestamp with the flag set; every other type
                    // sends timestamp 0 with the flag cleared.
                    if (type != 6) {

                        xmppModel
                                .sendChatMessage(
                                        tempId,
                                        recipient,
                                        message,
                                        Preferences.getInstance(
                                                this).getString(
                                                "key_profile_msisdn", null),
                                        false, 0, isGroup);
                    } else {
                        xmppModel
                                .sendChatMessage(
                                        tempId,
                                        recipient,
                                        message,
                                        Preferences.getInstance(
                                                this).getString(
                                                "key_profile_msisdn", null),
                                        true, timestamp, isGroup);
                    }
                }


            }
        } else {
            if (!isNetworkAvailable()) {
                return false;
            } else {
                if (list.size() > 1) {
                    saveSentMessage(address, message, oldMsgId != null ? oldMsgId
                            : UUID.randomUUID().toString(), date, 2, isGroup);
                }

                for (Iterator it = list.iterator(); it.hasNext(); ) {
                    String recipient = (String) it.next();

                    saveSentMessage(recipient, message,
                            oldMsgId != null ? oldMsgId : UUID.randomUUID()
                                    .toString(), date, 3, isGroup);
                    this.notifyFailedMessages();
                }
            }
        }

        Intent intent = new Intent();
        intent.setAction("com.pelvetra.gero.broadcast.sendMessage");
        intent.putExtra("key_contact", address);
        this.sendOrderedBroadcast(intent, null);
        return true;
    }

    /**
     * Saves a group message confirmed by the server with status 2 and broadcasts sendMessage for
     * the address.
     */
    @Override
    public final void notifyGroupMessage(String address, String messageId, String content, Long timestamp, boolean isGroup) {
        saveSentMessage(address, messageId, content,
                timestamp != null ? new Date(timestamp) : new Date(),
                2, isGroup);
        Intent intent = new Intent();
        intent.setAction("com.pelvetra.gero.broadcast.sendMessage");
        intent.putExtra("key_contact", address);
        this.sendOrderedBroadcast(intent, null);
    }

    /**
     * Stores an incoming voice message with status 7, the value downloadVoiceMessage restores when
     * offline, at the server time or now in µs, then broadcasts sendMessage for refId.
     */
    @Override
    public final void notifyVoiceMessage(String refId, String url, String body,
                                          String messageId, Long timestamp, long timestamp2) {
        MessageStore.insertReceivedMessage(this, refId, null, body, url,
                messageId, timestamp != null ? new Date(timestamp)
                        : new Date(new Date().getTime() * 1000 + 999),
                7, timestamp2);
        Intent intent = new Intent();
        intent.setAction("com.pelvetra.gero.broadcast.sendMessage");
        intent.putExtra("key_contact", refId);
        this.sendOrderedBroadcast(intent, null);

    }

    /**
     * Runs ArchiveDeleter on the calling thread, not on an executor.
     */
    public final void deleteMessagesMap(String address, HashMap threadIds) {
        ArchiveDeleter task = new ArchiveDeleter(this, threadIds, address);
        task.run();
    }

    /**
     * Runs BatchDeleteTask on the calling thread.
     */
    public final void deleteMessages(String address, HashSet messageIds) {
        BatchDeleteTask task = new BatchDeleteTask(this, messageIds, address);
        task.run();
    }

    /**
     * Marks every listed number blocked; entries are used as given, with no domain stripping.
     */
    @Override
    public final void saveList(ArrayList items) {
        for (java.util.Iterator it = items.iterator(); it.hasNext(); ) {
            String domain = (String) it.next();

            Contact.setBlocked(this, true, domain);
        }
    }

    /**
     * Stores an incoming message from key_from with key_body and key_id at archiveDate, then
     * updates the thread, notifications and screens.
     */
    @Override
    public final void saveMap(HashMap json) {
        String id = (String) json.get("key_id");
        String from = (String) json.get("key_from");
        String body = (String) json.get("key_body");
        Date archiveDate = archiveDate(json);


        MessageStore.insertIncomingSms(this, from, body, id, archiveDate);
        announceIncoming(from, archiveDate);
    }

    // The server's archive time (µs), or the time of arrival in µs when the message has none.
    private static Date archiveDate(HashMap json) {
        // key_timestamp must be present when there is no archive time. Example: 1000 ms becomes
        // 1000999 µs, while an archive time of 5000000 is used as it is.
        Date date = (Date) json.get("key_timestamp");
        Long archiveTimestamp = (Long) json.get("key_archive_timestamp");
        return archiveTimestamp != null ? new Date(archiveTimestamp)
                : new Date(date.getTime() * 1000 + 999);
    }

    // After an incoming message is stored: thread times, notifications, the broadcast to the screens.
    private void announceIncoming(String contact, Date archiveDate) {
        // Both thread times get the message time.
        MessageThread.updateTimes(this, contact, archiveDate.getTime(), archiveDate.getTime());

        // Incoming messages get sounding notifications.
        this.showUnreadNotifications(true);

        Intent intent = new Intent();
        intent.setAction("com.pelvetra.gero.broadcast.newBroadcastReceived");
        intent.putExtra("key_contact", contact);
        // An ordered broadcast, so higher-priority receivers such as this service's own receiver
        // (priority 999) get it first.
        this.sendOrderedBroadcast(intent, null);
        // Remembers the time of the latest received message.
        Preferences.getInstance(this).putLong("key_last_message_received", archiveDate.getTime());
    }

    /**
     * Marks the listed jids blocked after stripping the domain.
     */
    @Override
    public final void saveVoiceList(List items) {
        for (java.util.Iterator it = items.iterator(); it.hasNext(); ) {
            String jid = (String) it.next();
            String domain = jid.replace("@" + AppConfig.xmppDomain,
                    "");
            Contact.setBlocked(this, true, domain);

        }
    }

    /**
     * Unblocks the listed jids after stripping the domain, then loads each contact.
     */
    @Override
    public final void saveEntries(List items) {
        for (java.util.Iterator it = items.iterator(); it.hasNext(); ) {
            String jid = (String) it.next();
            String domain = jid.replace("@" + AppConfig.xmppDomain,
                    "");

            Contact.setBlocked(this, false, domain);
            Contact.getContact(this, domain);

        }
    }

    /**
     * Rebuilds the unread notifications from the threads table. Every id in notificationIds is
     * cancelled, then each thread with unread_count above 0 that is not muted becomes one entry
     * for showNotification, with its text taken from the last message's parsed JSON. trigger asks
     * for sound and vibration. The total unread count is stored afterwards. A null cursor does
     * nothing.
     */
    public final void showUnreadNotifications(boolean trigger) {
        Cursor threadCursor = MessageThread.queryUnreadThreads(getApplicationContext());
        if (threadCursor != null) {
            int newTotal = MessageThread.getTotalUnreadCount(getApplicationContext());
            Preferences prefs = Preferences.getInstance(this);
            prefs.getInt("key_unread_count", 0);

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            for (Iterator it = notificationIds.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();

                nm.cancel((Integer) entry.getValue());
            }
            HashMap newMessages = new HashMap();
            Log.d(LOG_TAG, "number of unread threads" + threadCursor.getCount());
            if (threadCursor.moveToFirst()) {

                do {
                    String contact = threadCursor.getString(threadCursor
                            .getColumnIndex("thread_id"));

                    int unreadCount = threadCursor.getInt(threadCursor
                            .getColumnIndex("unread_count"));

                    String lastMessage = threadCursor.getString(threadCursor
                            .getColumnIndex("last_message"));

                    ContactInfo t = JsonHelper
                            .parseMessage(lastMessage);

                    if (unreadCount > 0 && !Contact.isMuted(this, contact)) {
                        ContentValues cv = new ContentValues();

                        cv.put("unread_count",
                                unreadCount);
                        // The shown body is the number field of the parsed last message.
                        cv.put("body", t.number);

                        newMessages.put(contact, cv);

                    }

                } while (threadCursor.moveToNext());
            }
            threadCursor.close();

            showNotification(MessageDirection.Incoming, trigger,
                    getApplicationContext(), newMessages);
            prefs.putInt("key_unread_count", newTotal);
        }

    }

    /**
     * Schedules an immediate connection attempt, cancelling any pending one.
     */
    public final void reconnect() {
        scheduleSync(false);
    }

    // Signs in, or, already signed in, loads the conversations' archive again (a refresh).
    public final void connect() {
        if (isConnected()) {
            startArchiveLoad();
        } else {
            reconnect();
        }
    }

    /**
     * Applies the server's reply to a contact batch, storing both versions unconditionally. For
     * each denied item (rejected items when deniedItems is null) whose number is a saved contact,
     * the contact is renumbered to the jid's local part and given the item's name, photo and
     * favorite through one applyBatch. Finally the flag is cleared and syncContacts sends the next
     * contact batch.
     */
    @Override
    public final void removeRoster(RosterIQ rosterQuery) {
        Preferences preferences = Preferences.getInstance(getApplicationContext());
        preferences.putString("key_roster_ver", rosterQuery.version);
        preferences.putString("key_roster_old_ver", rosterQuery.oldVersion);
        if (rosterQuery.hasRejectedItems() || rosterQuery.deniedItems != null) {
            ArrayList<ContentProviderOperation> numberUpdates = new ArrayList<ContentProviderOperation>();
            for (RosterItem item : (List<RosterItem>) (rosterQuery.deniedItems != null ? rosterQuery.deniedItems : rosterQuery.rejectedItems)) {
                Contact contact = Contact.getContact(this, item.number);
                if (contact != null) {
                    contact.setNumber(item.jid.replace("@" + AppConfig.xmppDomain, ""));
                    Contact.updateContact(this, item.number, contact);
                    numberUpdates.add(ContentProviderOperation
                            .newUpdate(CTMContentProvider.contactsUri)
                            .withSelection("number = ? ", new String[]{item.number})
                            .withValue("number", item.jid.replace("@" + AppConfig.xmppDomain, ""))
                            .withValue("name", item.name)
                            .withValue("photo_uri", item.photoUrl)
                            .withValue("is_favorite", item.favorite).build());
                }
            }
            try {
                getContentResolver().applyBatch("com.pelvetra.gero", numberUpdates);
            } catch (RemoteException e) {

            } catch (OperationApplicationException e) {

            }
            if (syncingContacts) {
                // The batch size recorded by syncContacts, or 100 if none is stored.
                int currentBatch = Preferences.getInstance(getApplicationContext()).getInt("key_contacts_current_batch_size", 100);
                PacketQueueManager.getInstance(getApplicationContext()).deleteAddDeletePackets(currentBatch);
                syncingContacts = false;
            }
        }
        syncingContacts = false;
        syncContacts();
    }

    /**
     * Queues a block for the contact's name and number, then sends the block queue.
     */
    public final void blockContact(Contact contact) {
        PacketQueueManager packetQueue = PacketQueueManager
                .getInstance(getApplicationContext());

        packetQueue.queueBlockPacket(contact.getName(),
                contact.getNumber(), true);
        syncBlockedNumbers(true);
    }

    /**
     * Queues a block for a bare number with no name, then sends the block queue.
     */
    public final void blockNumber(String number) {
        PacketQueueManager packetQueue = PacketQueueManager
                .getInstance(getApplicationContext());

        packetQueue.queueBlockPacket(null, number, true);
        syncBlockedNumbers(true);
    }

    /**
     * Marks the message status 8 and, when offline, back to 7, then queues AudioDownloadTask on
     * sendExecutor in either case. A null or empty url does nothing.
     */
    public final void downloadVoiceMessage(String messageId, String url, String address) {
        if (url != null && url.length() != 0) {
            MessageStore.updateMessageStatusAndId(this, messageId, 8, null, address);
            if (!isNetworkAvailable()) {
                MessageStore.updateMessageStatusAndId(this, messageId, 7, null, address);
            }
            sendExecutor.submit(new AudioDownloadTask(this, url, messageId, address));
        }
    }

    /**
     * Queued refresh with no follow-up task.
     */
    public final void refreshThread(String address, boolean forceRefresh) {
        runAsync(address, forceRefresh, null);
    }

    /**
     * Stores an incoming media message as unread, with its url, forward url and duration, and
     * announces it. key_duration must be a Long; a missing value throws NullPointerException on
     * unboxing.
     */
    @Override
    public final void saveGroupMap(HashMap json) {
        String from = (String) json.get("key_from");
        String id = (String) json.get("key_id");
        String url = (String) json.get("key_url");
        String forwardUrl = (String) json.get("key_forward_url");
        long duration = (Long) json.get("key_duration");
        MessageStore.insertUnreadMessage(this, from, url, forwardUrl, id,
                archiveDate(json), duration);
        this.showUnreadNotifications(true);

        Intent intent = new Intent();
        intent.setAction("com.pelvetra.gero.broadcast.newBroadcastReceived");
        intent.putExtra("key_contact", from);
        this.sendOrderedBroadcast(intent, null);
    }

    /**
     * Runs DeleteThreadsTask on the calling thread.
     */
    public final void deleteThreads(HashSet threads) {
        DeleteThreadsTask task = new DeleteThreadsTask(this, threads);
        task.run();
    }

    /**
     * A plain one-off text: new id, type 0, no timestamp, not a group.
     */
    public final boolean sendMessageInternal(String address, String message) {
        return sendTextMessage(address, message, null, 0, 0L, false);
    }

    /**
     * Tells the screens a connection attempt is under way.
     */
    @Override
    public final void onConnecting() {
        Intent intent = new Intent();
        intent.setAction("com.pelvetra.gero.broadcast.xmppConnecting");
        this.sendBroadcast(intent);
    }

    /**
     * Applies an incremental roster push. Non-removed items are bulk-inserted with number,
     * favorite and, when present, name; REMOVE items become provider deletes by number; the new
     * version is stored. A push whose oldVersion is neither null nor the stored version is
     * dropped, and the roster since the stored version is requested.
     */
    @Override
    public final void saveGroupRoster(RosterIQ rosterQuery) {
        String version = Preferences.getInstance(getApplicationContext()).getString("key_roster_ver", null);
        // apply the push only when it follows the stored version, otherwise request the roster again
        if (rosterQuery.oldVersion == null || rosterQuery.oldVersion.equals(version)) {
            ContentValues[] bulkInserts = new ContentValues[rosterQuery.items.size()];
            ArrayList<ContentProviderOperation> removals = new ArrayList<ContentProviderOperation>();
            Preferences.getInstance(getApplicationContext()).putString("key_roster_ver", rosterQuery.version);
            int bulkInsertCount = 0;
            for (RosterItem item : (List<RosterItem>) rosterQuery.items) {
                if (item.subscription == RosterItemType.REMOVE) {
                    removals.add(ContentProviderOperation
                            .newDelete(CTMContentProvider.contactsUri)
                            .withSelection("number = ? ",
                                    new String[]{item.jid.replace("@" + AppConfig.xmppDomain, "")})
                            .build());
                    continue;
                }
                ContentValues contactCV = new ContentValues();
                contactCV.put("number", item.jid.replace("@" + AppConfig.xmppDomain, ""));
                if (item.name != null) {
                    contactCV.put("name", item.name);
                }
                contactCV.put("is_favorite", item.favorite);
                bulkInserts[bulkInsertCount] = contactCV;
                bulkInsertCount++;
            }
            getContentResolver().bulkInsert(CTMContentProvider.contactsUri, bulkInserts);
            try {
                // Removals run after the inserts; errors are swallowed, and the method returns
                // either way.
                getContentResolver().applyBatch("com.pelvetra.gero", removals);
                return;
            } catch (RemoteException e) {
                return;
            } catch (OperationApplicationException e) {
                return;
            }
        }
        xmppModel.requestSettings(version);
    }

    /**
     * Queues an unblock for the contact, then sends the unblock queue.
     */
    public final void unblockContact(Contact contact) {
        PacketQueueManager packetQueue = PacketQueueManager
                .getInstance(getApplicationContext());

        packetQueue.queueBlockPacket(contact.getName(),
                contact.getNumber(), false);
        syncBlockedNumbers(false);
    }

    /**
     * Queues an unblock for a bare number, then sends the unblock queue.
     */
    public final void unblockNumber(String number) {
        PacketQueueManager packetQueue = PacketQueueManager
                .getInstance(getApplicationContext());

        packetQueue.queueBlockPacket(null, number, false);
        syncBlockedNumbers(false);
    }

    /**
     * Runs DeleteMessageTask on the calling thread.
     */
    public final void deleteMessage(String messageId, String archiveId) {

        DeleteMessageTask task = new DeleteMessageTask(this, messageId,
                archiveId, "");
        task.run();
    }

    /**
     * Sends queued contact changes when no batch is out. A non-empty queue goes to
     * xmppModel.sendFromCursor, with its size saved as the batch size; if that send fails the flag
     * is cleared for a later try. An empty queue instead requests roster changes since
     * key_roster_curr_ver, and the key is then set to null, so later calls skip the request until
     * notifyStringPair sets it again.
     */
    public final void syncContacts() {
        if (!syncingContacts) {
            Cursor cursor = PacketQueueManager.getInstance(getApplicationContext())
                    .queryAddDeletePackets();
            int count = cursor.getCount();
            Preferences.getInstance(getApplicationContext()).putInt(
                    "key_contacts_current_batch_size", count);
            if (count > 0) {
                syncingContacts = true;
                if (!xmppModel.sendFromCursor(cursor)) {
                    syncingContacts = false;
                    cursor.close();
                }
            } else {
                syncingContacts = false;
                cursor.close();
                String currentVersion = Preferences.getInstance(this).getString("key_roster_curr_ver", null);
                if (currentVersion != null) {
                    xmppModel.requestSettings(currentVersion);
                }
                Preferences.getInstance(this).putString("key_roster_curr_ver", null);
            }
        }
    }

    /**
     * Marks a conversation read. admin and broadcast threads are only archived locally, and the
     * notifications are redrawn. Other threads also store the new total unread count and queue a
     * refresh followed by MarkArchiveReadTask, which gets the archive id returned by
     * archiveThread. An unknown address does nothing.
     */
    public final void markAsRead(String address) {
        MessageThread thread = MessageThread.getThread(this, address);
        if (thread != null) {
            String threadType = thread.threadType;
            if ("admin".equals(threadType) || "broadcast".equals(threadType)) {
                MessageThread.archiveThread(this, address);
                this.showUnreadNotifications(false);
            } else {
                String archiveId = MessageThread.archiveThread(this, address);
                Log.d(LOG_TAG, "mark as read archive id = " + archiveId);
                Preferences.getInstance(this).putInt("key_unread_count", MessageThread.getTotalUnreadCount(this));
                this.showUnreadNotifications(false);

                MarkArchiveReadTask markReadTask = new MarkArchiveReadTask(this, thread, archiveId, address);
                this.runAsync(address, false, markReadTask);
            }
        }
    }

    // Sends the oldest queued mutes (or unmutes); their result sends the next ones.
    public final void updateMute(boolean muting) {
        // Reads the queued mute rows (muting true) or unmute rows.
        Cursor cursor = PacketQueueManager.getInstance(getApplicationContext()).queryMutePackets(muting);
        XmppModel chat = xmppModel;
        if (cursor.getCount() > 0 && chat != null && chat.connection != null && chat.connection.isConnected()) {
            MuteIq muteIq = new MuteIq(cursor, chat.domain, muting);
            muteIq.setType(IQ.Type.SET);
            // The listener is added before sending so a reply, matched by packet id, cannot arrive
            // before it is listening; it gets the batch size to delete.
            chat.connection.addPacketListener(new MuteResultListener(this, chat.connection, muting, cursor.getCount()),
                    new PacketIDFilter(muteIq.getPacketID()));
            try {
                chat.connection.sendPacket(muteIq);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                cursor.close();
            }
        } else {
            cursor.close();
        }
    }

    /**
     * Sends queued archive actions as one ArchiveQuery when connected and no batch is out. The row
     * count is saved so removeChatHandler deletes exactly that batch. With no rows, or no
     * connection, the flag is cleared and nothing is sent.
     */
    public final void flushArchivePackets() {
        if (!pendingArchiveSync) {
            Cursor cursor = PacketQueueManager.getInstance(getApplicationContext())
                    .queryArchivePackets();
            int count = cursor.getCount();
            Preferences.getInstance(getApplicationContext()).putInt(
                    "key_archive_current_batch_size", count);
            if (count > 0 && xmppModel != null
                    && xmppModel.state == ConnectionState.CONNECTED) {
                pendingArchiveSync = true;
                XmppModel chat = xmppModel;
                if (chat.connection != null && chat.connection.isConnected()) {
                    ArchiveQuery archiveIq = new ArchiveQuery(cursor);
                    archiveIq.setType(IQ.Type.SET);
                    try {
                        chat.connection.sendPacket(archiveIq);
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                        cursor.close();
                    }
                } else {
                    cursor.close();
                }
            } else {
                pendingArchiveSync = false;
                cursor.close();
            }
        }
    }

    /**
     * Runs DeleteThreadTask on the calling thread.
     */
    public final void deleteThread(String address) {
        DeleteThreadTask deleteThreadTask = new DeleteThreadTask(this, address);
        deleteThreadTask.run();
    }

    /**
     * Acknowledges an unblock batch: when one is pending it deletes the recorded count (100 if
     * none), then sends the next unblock batch.
     */
    @Override
    public final void onDisconnected() {
        if (pendingUnblockSync) {
            int currentBatch = Preferences.getInstance(getApplicationContext()).getInt("key_unblocking_current_batch_size", 100);
            PacketQueueManager packetQueue = PacketQueueManager.getInstance(getApplicationContext());
            packetQueue.deleteUnblockedPackets(currentBatch);
            pendingUnblockSync = false;
        }
        syncBlockedNumbers(false);
    }

    /**
     * Queues MessageFetchTask on singleExecutor, behind any queued refreshes.
     */
    public final void loadOlderMessages(String address) {
        MessageFetchTask task = new MessageFetchTask(this, address);
        singleExecutor.submit(task);
    }

    /**
     * Acknowledges a block batch the same way, then sends the next block batch.
     */
    @Override
    public final void onReady() {
        if (pendingBlockSync) {
            int currentBatch = Preferences.getInstance(getApplicationContext()).getInt("key_blocking_current_batch_size", 100);
            PacketQueueManager packetQueue = PacketQueueManager.getInstance(getApplicationContext());
            packetQueue.deleteBlockedPackets(currentBatch);
            pendingBlockSync = false;
        }
        syncBlockedNumbers(true);
    }

    /**
     * Runs DisconnectTask on the calling thread.
     */
    public final void syncRoster() {
        DisconnectTask runner = new DisconnectTask(this);
        runner.run();

    }

    /**
     * Acknowledges an archive batch: when one is pending it deletes the recorded count (100 if
     * none) and clears the flag.
     */
    @Override
    public final void removeChatHandler(ArchiveQuery archiveQuery) {
        if (pendingArchiveSync) {
            int currentBatch = Preferences.getInstance(getApplicationContext()).getInt("key_archive_current_batch_size", 100);
            PacketQueueManager packetQueue = PacketQueueManager.getInstance(getApplicationContext());
            packetQueue.deleteArchivePackets(currentBatch);
            pendingArchiveSync = false;
        }

    }

    /**
     * Connected means the model exists and reports CONNECTED.
     */
    public final boolean isConnected() {
        return xmppModel != null && xmppModel.state == ConnectionState.CONNECTED;
    }

    /**
     * Maps the connection state to the constants enum; a null model or any state other than
     * CONNECTED or CONNECTING gives Disconnected.
     */
    public final com.pelvetra.gero.constants.ConnectionState getConnectionState() {

        if (xmppModel != null) {
            if (xmppModel.state == ConnectionState.CONNECTED) {
                return com.pelvetra.gero.constants.ConnectionState.Connected;
            } else if (xmppModel.state == ConnectionState.CONNECTING) {
                return com.pelvetra.gero.constants.ConnectionState.Connecting;
            }
        }
        return com.pelvetra.gero.constants.ConnectionState.Disconnected;
    }

    /**
     * Marks the archive as loading, broadcasts archiveBegin and requests the owner's thread list
     * with the token; threadsCallback handles the reply.
     */
    public final void startArchiveLoad() {
        Preferences prefs = Preferences.getInstance(this);
        prefs.putBoolean("key_archive_loading", true);
        Intent beginIntent = new Intent();
        beginIntent.setAction("com.pelvetra.gero.broadcast.archiveBegin");
        this.sendBroadcast(beginIntent);

        String user = prefs.getString("key_ctm_userId", "");
        String resource = this.getToken();
        com.loopj.android.http.AsyncHttpResponseHandler callback = this.threadsCallback;

        String url = AppConfig.tertiaryServerUrl + "/ctm/v6/get_threads";
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("owner", user);
        ApiClient.getWithAuth(url, resource, params, callback);

    }

    /**
     * Stops the ConnectionCheckTask timer; does nothing when no timer exists.
     */
    public final void cancelRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }


    /**
     * Redraws unread notifications without sound and rechecks failed messages.
     */
    public final void refreshUnreadState() {
        this.showUnreadNotifications(false);
        this.notifyFailedMessages();
    }

    public static String generateMessageId() {
        return MessageThread.generateId();
    }

    final void logMessage(String message) {
        Log.d(LOG_TAG, message);
    }

    // Clears the failed-sending notification before the failed messages are sent again.
    final void resetConnection() {
        // notificationId holds Constants.NOTIFICATION_ID, the id of the failed-sending
        // notification.
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
        this.notifiedIds.clear();
    }

    // Group chat bodies are stored as JSON holding the text and its sender.
    private void saveSentMessage(String recipient, String message, String id, Date date, int status, boolean isGroup) {
        if (isGroup) {
            MessageStore.insertSmsWithStatus(this, recipient, JsonUtil.messageFieldsToJson(id, message, getOwnerId()), id, date, status);
        } else {
            MessageStore.insertGroupMessageWithStatus(this, recipient, message, id, date, status);
        }
    }

    /**
     * Stores an incoming group message in the group's thread, with the sender kept inside the JSON
     * body, then announces it under the group id.
     */
    @Override
    public final void saveGroupInfo(HashMap json) {
        String id = (String) json.get("key_id");
        String from = (String) json.get("key_from");
        String body = (String) json.get("key_body");
        String groupId = (String) json.get("key_group_id");
        Date archiveDate = archiveDate(json);

        MessageStore.insertGroupMessage(this, groupId, JsonUtil.messageFieldsToJson(id, body, from), id, archiveDate);
        announceIncoming(groupId, archiveDate);
    }

    // Sends the oldest packet of the group queue (create, add_member or leave); its result or
    // error removes it and sends the next one.
    public final void flushGroupPackets() {
        // Needs a connection and no packet in flight; otherwise the queue waits for the next call.
        if (!pendingGroupSync && isConnected()) {
            Cursor cursor = PacketQueueManager.getInstance(getApplicationContext()).queryOldestGroupPacket();
            if (cursor.moveToFirst()) {
                String action = cursor.getString(cursor.getColumnIndex("action"));
                String groupId = cursor.getString(cursor.getColumnIndex("group_id"));
                String participants = cursor.getString(cursor.getColumnIndex("participants"));
                GroupActionIQ groupIq = new GroupActionIQ();
                groupIq.setType(IQ.Type.SET);
                if ("create".equals(action)) {
                    groupIq.action = "create";
                    groupIq.tempId = groupId;
                    groupIq.groupName = cursor.getString(cursor.getColumnIndex("name"));
                } else {
                    // A queued add_member is sent as add-members, and other non-create actions
                    // pass through unchanged. Participants "111,222" become the members [111,
                    // 222].
                    groupIq.action = "add_member".equals(action) ? "add-members" : action;
                    groupIq.groupId = groupId;
                }
                if (participants != null && participants.length() > 0) {
                    groupIq.members = new ArrayList(Arrays.asList(participants.split(",")));
                }
                // Set before sending; a send failure clears it, so the next flush sends the same
                // packet again.
                pendingGroupSync = true;
                try {
                    xmppModel.groupIqSender.connection.sendPacket(groupIq);
                } catch (SmackException.NotConnectedException e) {
                    pendingGroupSync = false;
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
    }

    /**
     * Removes the acknowledged packet and sends the next one; with no packet in flight it does
     * nothing, so a repeated result cannot remove a second row.
     */
    private void nextGroupPacket() {
        if (pendingGroupSync) {
            PacketQueueManager.getInstance(getApplicationContext()).removeOldestGroupPacket();
            pendingGroupSync = false;
            flushGroupPackets();
        }
    }

    /**
     * Renames locally first, then tells the server only when connected; an offline rename is not
     * queued.
     */
    public final void renameGroup(String groupId, String name) {
        notifyGroupEdit(groupId, name);
        if (isConnected()) {
            xmppModel.sendEditView(groupId, name);
        }
    }

    /**
     * Broadcasts groupNotCreated with the group's temporary id.
     */
    @Override
    public final void notifyNotice(String tempId) {
        Intent intent = new Intent("com.pelvetra.gero.broadcast.groupNotCreated");
        intent.putExtra("key_temp_id", tempId);
        this.sendBroadcast(intent);
    }

    /**
     * Rewrites the thread's payload JSON with the new name and its current participants; an
     * unknown group is ignored.
     */
    @Override
    public final void notifyGroupEdit(String groupId, String newName) {
        MessageThread thread = MessageThread.getThread(this, groupId);
        if (thread != null) {
            ContentValues values = new ContentValues();
            values.put("payload", JsonUtil.groupToJson(newName, thread.getParticipantList()));
            getContentResolver().update(Uri.parse(CTMContentProvider.threadsUri + "/" + groupId), values, null, null);
        }
    }

    /**
     * Runs GroupCreatedNotifier on the calling thread.
     */
    @Override
    public final void notifyGroupList(String groupId, String tempId, String groupName, String archiveId, List members) {
        new GroupCreatedNotifier(this, groupId, tempId, members, groupName, archiveId).run();
    }

    /**
     * Reports a group action error to the screens, then moves the group queue on.
     */
    @Override
    public final void notifyListMessage(String groupId, String tempId, String action, ArrayList members) {
        Intent intent = new Intent("com.pelvetra.gero.broadcast.groupError");
        intent.putExtra("key_group_id", groupId);
        intent.putExtra("key_temp_id", tempId);
        intent.putExtra("key_group_action", action);
        intent.putStringArrayListExtra("key_group_not_allowed", members);
        this.sendBroadcast(intent);
        nextGroupPacket();
    }

    /**
     * Adds or updates the group thread with its name and members.
     */
    @Override
    public final void notifyStringList(String groupId, String groupName, ArrayList members) {
        MessageThread.addOrUpdateGroup(this, groupId, null, groupName, members);
    }

    /**
     * Adds the members to the group and stores a "joined" event message with them, timestamped now
     * in µs.
     */
    @Override
    public final void notifyListed(String groupId, String archiveId, List members) {
        MessageThread.addParticipants(this, groupId, members);
        MessageStore.insertOutgoingMessage(this, groupId, archiveId, new Date().getTime() * 1000 + 999,
                "joined", "", (String[]) members.toArray(new String[members.size()]));
    }

    /**
     * Reports members that were not added, then moves the group queue on unless the action is
     * not-added.
     */
    @Override
    public final void notifyListFirst(String groupId, ArrayList notAllowed, String action) {
        if (notAllowed != null && notAllowed.size() > 0) {
            new GroupNotAddedNotifier(this, action, groupId, notAllowed).run();
        }
        if (!"not-added".equals(action)) {
            nextGroupPacket();
        }
    }

    /**
     * Reports every listed member as not-added; the group queue is not advanced here.
     */
    @Override
    public final void notifyRoster(String groupId, List members) {
        new GroupNotAddedNotifier(this, "not-added", groupId, new ArrayList(members)).run();
    }

    /**
     * Removes the members and stores a "left" event naming the first member; members must not be
     * empty, or get(0) throws.
     */
    @Override
    public final void notifyGroupRoster(String groupId, String archiveId, List members) {
        MessageThread.removeParticipants(this, groupId, members);
        MessageStore.insertOutgoingMessage(this, groupId, archiveId, new Date().getTime() * 1000 + 999,
                "left", (String) members.get(0), (String[]) members.toArray(new String[members.size()]));
    }

    // Invitations go out as SMS from the server, one request for all the numbers.
    public final void sendInviteBySMS(ArrayList recipients) {
        com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
        params.put("ctm_id", getOwnerId());
        // Example: [111, 222] joins to "111,222"; the reply goes to a plain handler and is not
        // used here.
        params.put("recipient", android.text.TextUtils.join(",", recipients));
        ApiClient.postForm(AppConfig.primaryServerUrl + "/message/share/sms", getToken(), params,
                new com.loopj.android.http.AsyncHttpResponseHandler());
    }

    // Location reporting: the server's config gives the interval, the auth method and the url.
    public final void startLocationReporting() {
        // Runs only when the user allowed location; ConfigResponseHandler handles the config
        // reply.
        if (Preferences.getInstance(this).getBoolean(LocationPrefKeys.locationAllowedKey, false)) {
            ApiClient.getWithAuth(AppConfig.locationConfigUrl, getToken(), null, new ConfigResponseHandler(this));
        }
    }

    /**
     * Stops and clears the location timer; restartLocationTimer calls it first.
     */
    public final void rescheduleLocationReport() {
        if (locationTimer != null) {
            locationTimer.cancel();
            locationTimer = null;
        }
    }

    /**
     * Restarts reporting with the stored interval in ms as both the first delay and the period; an
     * interval of 0 or less makes Timer.schedule throw IllegalArgumentException.
     */
    public final void restartLocationTimer() {
        rescheduleLocationReport();
        long interval = Preferences.getInstance(this).getLong(LocationPrefKeys.locationIntervalKey);
        locationTimer = new Timer();
        locationTimer.schedule(new LocationReportTask(this), interval, interval);
    }

    /**
     * Posts the last known network location, or the GPS one when the network has none, with the
     * owner id and device hash. Without location permission the SecurityException is logged and
     * nothing is sent. The token is attached only when the stored auth method is above 0.
     */
    final void reportLocation() {
        Preferences prefs = Preferences.getInstance(this);
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException e) {
            logMessage("report location, " + e.toString());
        }
        if (location != null) {
            com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
            params.put("ctm_id", getOwnerId());
            params.put("latitude", Double.toString(location.getLatitude()));
            params.put("longitude", Double.toString(location.getLongitude()));
            params.put("resource", getDeviceHash());
            ApiClient.postWithOptionalAuth(prefs.getString(LocationPrefKeys.locationUrlKey, ""),
                    prefs.getInt(LocationPrefKeys.locationAuthMethodKey, 0) > 0 ? getToken() : null, params,
                    new ReportLocationResponseHandler(this));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Undoes onCreate: the receiver and observer are removed, timers cancelled and executors
     * stopped, with any running connection start interrupted; current is cleared last.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        getContentResolver().unregisterContentObserver(contactsObserver);
        cancelRefresh();
        rescheduleLocationReport();
        scheduler.shutdownNow();
        singleExecutor.shutdown();
        sendExecutor.shutdown();
        voicemailExecutor.shutdown();
        super.onDestroy();
        current = null;
    }

    /**
     * Sets current, registers the receiver and the contacts observer, broadcasts disconnected as
     * the starting state and connects when logged in. On the first start after install it loads
     * the preset sounds in the background; on later starts it redraws the unread and
     * failed-sending notifications.
     */
    @Override
    public void onCreate() {
        current = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvetra.gero.broadcast.beginImportContacts");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        Log.d(LOG_TAG, "is telephony available =  " + NetworkUtils.hasTelephony(this));
        if (NetworkUtils.hasTelephony(this)) {
            Log.d(LOG_TAG, "telephony is available");
            // SMS_RECEIVED is listened for only on devices with telephony.
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        }
        filter.addAction("com.pelvetra.gero.broadcast.newBroadcastReceived");
        filter.addAction("com.pelvetra.gero.broadcast.checkForUpdate");
        filter.addAction("com.pelvetra.gero.broadcast.checkForSyncPending");
        filter.addAction("com.pelvetra.gero.broadcast.markAsRead");
        filter.addAction("com.pelvetra.gero.broadcast.retryFailed");
        filter.addAction(LocationBroadcasts.startLocationAction);
        filter.addAction(LocationBroadcasts.stopLocationAction);

        // SYSTEM_HIGH_PRIORITY is 1000, so the priority is 999, which puts this receiver ahead of
        // ordinary receivers of ordered broadcasts such as newBroadcastReceived.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
        this.registerReceiver(connectivityReceiver, filter);
        broadcastConnectionState(true);
        if (isLoggedIn()) {

            scheduleSync(false);

        }
        Preferences prefs = Preferences.getInstance(this);
        // key_fresh_install defaults to true, so only the first start takes this branch, and that
        // start sets it to false.
        boolean beforeDelete = prefs.getBoolean("key_fresh_install", true);
        if (beforeDelete) {
            prefs.putBoolean("key_fresh_install", false);
            SoundPresetLoader loader = new SoundPresetLoader(this);
            singleExecutor.submit(loader);
        } else {
            this.showUnreadNotifications(true);
            this.notifyFailedMessages();
        }

        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
    }

    /**
     * START_STICKY asks the system to restart the service after it is killed; the start intent is
     * not used.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Re-create the service
        return Service.START_STICKY;
    }
}
