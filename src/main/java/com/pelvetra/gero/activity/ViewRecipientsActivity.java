/*
 * Hosts ViewRecipientsFragment to show either a group's info or a conversation's recipients,
 * depending on the key_is_group extra. onCreate passes the intent extras to a new fragment, or
 * finds the restored one. When the thread looked up from the group id is of type group, onCreate
 * also watches that thread and the contacts table with RecipientsObserver. A receiver for
 * group-not-added and group-error broadcasts stays registered until onDestroy, and
 * showNotAllowedMembers reports rejected members for this group. Fragment callbacks open contact
 * screens, a rename dialog and a leave-group prompt, and pass a chosen name to the CTM service.
 */
package com.pelvetra.gero.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.TrackingConstants;
import com.pelvetra.gero.ui.GroupNameDialogFragment;
import com.pelvetra.gero.ui.GroupNameListener;
import com.pelvetra.gero.ui.ViewRecipientsCallbacks;
import com.pelvetra.gero.ui.ViewRecipientsFragment;
import com.pelvetra.gero.model.CTMContentProvider;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.model.MessageThread;
import com.pelvetra.gero.util.CTMDialog;

import java.util.ArrayList;

public class ViewRecipientsActivity extends BaseActivity 
    implements GroupNameListener, ViewRecipientsCallbacks {

    static String logTag = ".activity.ViewRecipientsActivity";
    
    boolean isGroup;
    /**
     * Thread found for key_group_id in onCreate, or null when none matches; showNotAllowedMembers
     * checks for null before using it.
     */
    MessageThread group;
    
    /**
     * Set only for group threads, so onDestroy unregisters it only when it exists.
     */
    private RecipientsObserver groupObserver;
    ViewRecipientsFragment recipientsFragment;
    
    private BroadcastReceiver groupReceiver = new ViewRecipientsReceiver(this);
    
    // Hands the recipients update over to the UI thread.
    static void updateRecipientsOnUiThread(ViewRecipientsActivity activity, ArrayList recipients, String groupId) {
        activity.runOnUiThread(new RecipientsUpdateRunnable(activity, groupId, recipients));
    }
    
    @Override
    protected final boolean usesCtmService() {
        // Returns true to tell BaseActivity that this screen uses the CTM service; onGroupNameSet
        // calls ctmService.
        return true;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        
        isGroup = getIntent().getBooleanExtra("key_is_group", false);
        
        // action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        
        if ( isGroup ) {
            actionBar.setTitle("Group Info");
        } else {
            actionBar.setTitle("View Recipients");
        }
        
        // create the recipients fragment unless it is being restored
        if (savedInstanceState == null) {
            recipientsFragment = new ViewRecipientsFragment();
            
            Bundle arguments = new Bundle();
            arguments.putString("key_recipient", getIntent().getStringExtra("key_recipient"));
            // The group flag is read again from the intent rather than taken from isGroup, with
            // the same false default.
            arguments.putBoolean("key_is_group", getIntent().getBooleanExtra("key_is_group", false));
            arguments.putString("key_group_id", getIntent().getStringExtra("key_group_id"));
            arguments.putString(TrackingConstants.keyGroupName, 
                    getIntent().getStringExtra(TrackingConstants.keyGroupName));
            recipientsFragment.setArguments(arguments);
            
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, recipientsFragment, "fragment");
            ft.commit();
        }
        else {
            // After recreation the framework restores the fragment, so it is looked up by its tag
            // instead of being added a second time.
            recipientsFragment = (ViewRecipientsFragment) getSupportFragmentManager().findFragmentByTag("fragment");
        }
        
        // determine if we register our observers for recipients viewing
        String groupId = getIntent().getStringExtra("key_group_id");
        group = MessageThread.getThread(this, groupId);
        
        // Only group threads are observed. The thread URI is the threads URI plus the thread id,
        // and because the descendants flag is true, changes under that URI also notify the
        // observer.
        if (group != null && group.threadType.equalsIgnoreCase("group")) {
            groupObserver = new RecipientsObserver(this);
            getContentResolver().registerContentObserver(Uri.parse(CTMContentProvider.threadsUri + "/" + 
                    group.threadId), true, groupObserver);
            getContentResolver().registerContentObserver(CTMContentProvider.contactsUri, true, groupObserver);
        }
        
        IntentFilter groupIntentFilter = new IntentFilter();
        groupIntentFilter.addAction("com.pelvetra.gero.broadcast.groupNotAdded");
        groupIntentFilter.addAction("com.pelvetra.gero.broadcast.groupError");
        
        // Registered for every thread type, unlike the observer, and removed in onDestroy.
        registerReceiver(groupReceiver, groupIntentFilter);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        // Only groups inflate the group_details menu; other threads show no menu items.
        if (this.isGroup) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.group_details, menu);
        }
        
        return true;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        unregisterReceiver(groupReceiver);
        if (groupObserver != null) {
            getContentResolver().unregisterContentObserver(groupObserver);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        case R.id.action_add_members:
            // Opens the contact picker in group mode, passing the current participant list and the
            // group id.
            Intent intent = new Intent(this, ContactPickerActivity.class);
            intent.putExtra("key_is_group", true);
            intent.putExtra("key_contact", group.getParticipantList());
            intent.putExtra("key_group_id", group.threadId);
            startActivity(intent);
            break;
        default:
            ret = super.onOptionsItemSelected(item);
        }
        
        return ret;
    }
    
    @Override
    public final void onRecipientClick(String number) {
        // Tapping a recipient opens the add/edit contact screen for that number.
        Intent intent = new Intent(this, AddEditContactActivity.class);
        intent.putExtra("key_recipient", number);
        startActivity(intent);
    }
    
    @Override
    public final void onRecipientDelete(String number) {
        // The delete callback opens the contact details screen for the number and removes nothing
        // here.
        Intent intent = new Intent(this, ContactDetailsActivity.class);
        intent.putExtra("key_contact_number", number);
        startActivity(intent);
    }
    
    @Override
    public final void sendMessage(String groupId, String groupName) {
        // Shows GroupNameDialogFragment with the current name and the group id as arguments, under
        // the tag fragment_edit_name.
        FragmentManager fm = getSupportFragmentManager();
        GroupNameDialogFragment gndf = new GroupNameDialogFragment();
        
        Bundle args = new Bundle();
        args.putString("current_group_name", groupName);
        args.putString("group_id", groupId);
        gndf.setArguments(args);
        
        gndf.show(fm, "fragment_edit_name");
    }
    
    @Override
    public final void onGroupNameSet(String groupId, String groupName) {
        // renameGroup takes the name first and the id second, the reverse of this callback's
        // order.
        ctmService.renameGroup(groupName, groupId);
    }
    
    @Override
    public final void leaveGroup(String groupId) {
        // Leaving is confirmed first; LeaveGroupDialogListener receives this activity and the
        // group id so it can act on the answer.
        CTMDialog.showDialogWithButtons(
            this, getString(R.string.prompt_leave_group),
            new LeaveGroupDialogListener(this, groupId),
            getString(R.string.dialog_lbl_button_leave)
        );
    }
    
    // Reports the members the server would not add, for this screen's group only.
    final void showNotAllowedMembers(ArrayList<String> members, String groupId) {
        // Shown only for a non-null list when this screen's thread id equals the given id. For
        // example, members 111 and 222 are joined as 111,222 and passed to Contact.getDisplayName,
        // whose result replaces the [MEMBERS] placeholder.
        if (members != null && group != null && group.threadId.equals(groupId)) {
            CTMDialog.showAlertDialog(this, getString(R.string.err_group_members_not_added)
                    .replace("[MEMBERS]", Contact.getDisplayName(this, TextUtils.join(",", members))));
        }
    }
    
    @Override
    protected void onPause() {
        // This override and onResume below only call the superclass.
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

}
