/*
 * Lets the user pick recipients for a new message, a forward, a new or existing group, or a share
 * invite. The mode is read once from intent extras in onCreate and picks the title and menu. A
 * ContactPickerFragment does the picking and calls back into this activity through
 * ContactsCallback; every callback here ends by closing the picker, and most open
 * MessageThreadActivity for the chosen recipient. Group state lives in groupName: the rename
 * dialog sets it through onGroupNameSet, onSaveInstanceState keeps it across recreation, and
 * updateContactNumber puts it on the intent that creates a new group.
 */
package com.pelvetra.gero.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.pelvetra.gero.R;
import com.pelvetra.gero.api.ApiClient;
import com.pelvetra.gero.constants.AppConfig;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.db.GroupPacketQueueColumns;
import com.pelvetra.gero.db.PacketQueueManager;
import com.pelvetra.gero.ui.ContactPickerFragment;
import com.pelvetra.gero.ui.ContactsCallback;
import com.pelvetra.gero.ui.GroupNameDialogFragment;
import com.pelvetra.gero.ui.GroupNameListener;
import com.pelvetra.gero.model.MessageRecord;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.JsonHelper;
import com.pelvetra.gero.util.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

public class ContactPickerActivity extends BaseActivity 
	implements GroupNameListener, ContactsCallback {

    private static final String logTag = ".activity.ContactPickerActivity";

    /**
     * Raw set of picked contacts, saved under "selected_contacts"; because onCreate passes the
     * saved bundle to the new fragment as its arguments, that fragment receives the set on
     * recreation.
     */
    HashSet selectedContacts = new HashSet();

    /**
     * Copied from the "key_contact_count" extra and written back into saved state, so the fragment
     * arguments carry it whether they come from the intent or from the saved bundle.
     */
    int contactCount;

    private boolean inviteMode = false;
    private boolean forwardMode = false;
    private boolean groupMode = false;
    /**
     * Sent to the group name dialog alongside groupName; no method in this class assigns it, so
     * the dialog receives the empty string.
     */
    String groupId = "";
    String groupName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        inviteMode = getIntent().getBooleanExtra("key_invite", false);

        inviteMode = getIntent().getBooleanExtra("key_invite", false);
        groupMode = getIntent().getBooleanExtra("key_is_group", false);
        // Either forward extra turns forward mode on, so message and voice forwards share one
        // title.
        forwardMode = getIntent().getBooleanExtra("key_forward_message", false)
        		|| getIntent().getBooleanExtra("key_forward_voice", false);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        
        // The checks run in order, so invite wins over forward and forward over group: an intent
        // with both key_invite and key_is_group true gets the "Share with Friends" title.
        if(inviteMode) {
        	actionBar.setTitle("Share with Friends");
        	actionBar.setIcon(R.drawable.ic_launcher);
        } else if(forwardMode) {
        	 actionBar.setTitle("Forward Message");
        } else if(groupMode) {
        	actionBar.setTitle("Add Members");
        } else {
        	actionBar.setTitle("Compose Message");
        }

        android.support.v4.app.FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

        ContactPickerFragment contactPickerFragment = new ContactPickerFragment();
        contactCount = getIntent().getIntExtra("key_contact_count", 0);

        // On recreation only the group name is restored and the saved bundle becomes the fragment
        // arguments; the replace transaction and the callbacks assignment run only on first
        // creation.
        if(savedInstanceState != null) {
            groupName = savedInstanceState.getString(TrackingConstants.keyGroupName);
            contactPickerFragment
                .setArguments(savedInstanceState);
        } else {
            contactPickerFragment
                .setArguments(getIntent().getExtras());
            // Set before the commit so the fragment can reach addContact, updateContactNumber and
            // the other callbacks of this activity.
            contactPickerFragment.callbacks = this;
            ft.replace(R.id.fragment_container, contactPickerFragment, "fragment");
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact_picker, menu);

        return true;
    }

    @Override
    protected final boolean usesCtmService() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = false;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                success = true;
                break;

            // Preloads the dialog with the current name and groupId; the name the user chooses
            // comes back through onGroupNameSet.
            case R.id.action_set_group_name:
                android.support.v4.app.FragmentManager fragmentManager = this.getSupportFragmentManager();

                GroupNameDialogFragment dialog = new GroupNameDialogFragment();
                Bundle args = new Bundle();
                args.putString("current_group_name", groupName);
                args.putString("group_id", groupId);
                dialog.setArguments(args);
                dialog.show(fragmentManager, "fragment_edit_name");
                success = true;
                break;

            default:
                success = super.onOptionsItemSelected(item);
                break;
        }

        return success;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// The rename item shows only while assembling a group with no key_contact extra; for
		// example key_is_group true with key_contact "555" hides it, and so does every non-group
		// mode.
		if (!groupMode || getIntent().getStringExtra("key_contact") != null) {
        	menu.findItem(R.id.action_set_group_name).setVisible(false);
		} else {
    		Log.d(logTag, "is group!");
            menu.findItem(R.id.action_set_group_name).setVisible(true);
		}

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("selected_contacts", selectedContacts);
        outState.putInt("key_contact_count", contactCount);
        outState.putString(TrackingConstants.keyGroupName, groupName);
        super.onSaveInstanceState(outState);
    }


    /**
     * A voice record with a non-empty forward url (label) is forwarded by that url. Otherwise the
     * local file (text) is sent as a new voice message with a fresh id. Any exception is only printed, and the picker still closes and opens the
     * thread.
     */
    @Override
    public final void addContact(String recipient, MessageRecord contact) {
        try {
	    	boolean hasValidGroupId = 
	    		contact.label != null &&
	    		contact.label.length() > 0;

        	// A non-empty label sends the record's string form, parsed by JsonHelper.parseMedia,
        	// as a JSON message; when ctmService is null nothing is sent and the method goes on to
        	// close.
        	if(hasValidGroupId) {
        		if(ctmService != null) {
	        		ctmService.sendJsonMessage(null, recipient, JsonHelper.parseMedia(contact.toString()));
        		}
        	} else if(contact.label != null && contact.label.length() > 0) {
        		try {
	        		ctmService.sendJsonMessage(null, recipient, JsonHelper.parseMedia(contact.toString()));
        		} catch(JSONException e) {
        		}
        	} else {
        		// The text path gets a freshly generated message id but keeps the record's own
        		// timestamp.
        		ctmService.sendVoiceMessage(recipient, contact.text,
                    CTMService.generateMessageId(),
                    contact.timestamp);
        	}
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Runs after the try whatever the send outcome; finish() only schedules closing, so the
        // thread for recipient is still started.
        finish();
        Intent intent = new Intent(ContactPickerActivity.this,
            MessageThreadActivity.class);
        intent.putExtra("key_recipient", recipient);
        startActivity(intent);
    }


    @Override
    final public void renameContact(String contact, String newName) {
        Intent intent = new Intent(ContactPickerActivity.this,
            MessageThreadActivity.class);

        intent.putExtra("key_recipient", contact);
        intent.putExtra("key_message", newName);
        startActivity(intent);

        finish();
    }


    @Override
    final public void removeContact(String contact) {
        Intent intent = new Intent(ContactPickerActivity.this, MessageThreadActivity.class);
        intent.putExtra("key_recipient", contact);
        startActivity(intent);
        finish();
    }
    

    @Override
    final public void toggleFavorite(String contact) {
    	String ctmId = Preferences.getInstance(this).getString("key_ctm_userId", null);
    	String token = Preferences.getInstance(this).getString("key_ctm_token", null);

        lockCurrentOrientation();
        CTMDialog.showProgressDialog(this, getString(R.string.progress_sending));
    	InviteResponseHandler handler = new InviteResponseHandler(this);

		com.loopj.android.http.RequestParams params = new com.loopj.android.http.RequestParams();
		params.put("ctm_id", ctmId);
		params.put("recipient", contact);

		ApiClient.postForm(AppConfig.primaryServerUrl + "/message/share/sms", token, params, handler);
    }


    @Override
    final public void refreshList() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public final void onGroupNameSet(String newGroupName, String groupId) {
        groupName = newGroupName;
    }


    @Override
    public final void updateContactNumber(String contactNumber, String participants) {
        // finish() does not stop this method; everything below still runs.
        finish();

        if(contactNumber == null) {
            // A null contactNumber means a new group: a fresh thread id serves as both recipient
            // and group id, and the intent carries participants, groupName and the group and
            // create flags.
            String newContactNumber = MessageThread.generateId();
            Intent createGroupIntent = new Intent(ContactPickerActivity.this,
                MessageThreadActivity.class);
            createGroupIntent.putExtra("key_recipient", newContactNumber);
            createGroupIntent.putExtra("key_group_members", participants);
            createGroupIntent.putExtra(TrackingConstants.keyGroupName, groupName);
            createGroupIntent.putExtra("key_is_group", true);
            createGroupIntent.putExtra("key_group_id", newContactNumber);
            createGroupIntent.putExtra("key_create_group", true);

            startActivity(createGroupIntent);
        } else {
    		Log.d(logTag, "add these participants " + participants);

    		// An existing group gets the new members added locally, then an add_member packet is
    		// queued for sending.
    		CTMService service = ctmService;

            // Participants arrive comma-separated, so "a,b" becomes [a, b].
            List participantsList = Arrays.asList(participants.split(","));
    		MessageThread.addParticipants(service, contactNumber, participantsList);

            PacketQueueManager packetQueueManager = PacketQueueManager.getInstance(service);
		    String packetParticipants;

	        SQLiteDatabase db = packetQueueManager.dbHelper.getWritableDatabase();
            // Looks for an add_member packet already queued for this group so that its members can
            // be merged into the new packet.
            Cursor cursor = db.query( 
                "group_packet_queue",
                GroupPacketQueueColumns.COLUMNS,
                "group_id = ? AND action = ?", 
                new String[] {
                    contactNumber,
                    "add_member"
                },
                null,
                null,
                null
            );

            // Only the first matching row is read. Its members go before the new ones with no
            // de-duplication, so queued "a,b" plus new "b,c" hands [a, b, b, c] to
            // joinParticipants.
            if(cursor.moveToFirst()) {
                int participantsIndex = cursor.getColumnIndex("participants");
                List existingParticipants = Arrays.asList(cursor.getString(participantsIndex).split(","));

                Log.d(".db.PacketQueueDBManager", "groupId = " + contactNumber);

                List participantsSum = new ArrayList();
                participantsSum.addAll(existingParticipants);
                participantsSum.addAll(participantsList);
                packetParticipants = MessageThread.joinParticipants(participantsSum);
            } else {
                packetParticipants = MessageThread.joinParticipants(participantsList);
            }
            // Closed before the insert so that no cursor stays open on the table being written.
            cursor.close();

            ContentValues values = new ContentValues();
            values.put("action", "add_member");
            values.put("group_id", contactNumber);
            values.put("participants", packetParticipants);
            // Queue time in epoch milliseconds.
            values.put("timestamp", (new Date()).getTime());

            packetQueueManager.queueGroupPacket(values);

    		// The packet is queued before flushGroupPackets is called, so it is already in the
    		// queue when the flush starts.
    		service.flushGroupPackets();
        }
    }
}
