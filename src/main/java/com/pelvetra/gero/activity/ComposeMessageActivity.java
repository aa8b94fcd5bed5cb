/*
 * Hosts the compose-message fragment and sends what it submits through CTMService, which this
 * activity both starts and binds. The fragment calls back into onSendMessage, onInviteBySms and
 * onContactPickerPressed. Each send needs mService, which is set only after the connection reports
 * connected and is cleared on disconnect. When the service refuses a message, a USSD send may
 * follow on some networks. onResume then closes this screen and opens the thread for the stored
 * recipients once USSDUtil.sendPending returns 2.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.pelvetra.gero.R;
import com.pelvetra.gero.fragment.ComposeMessageFragment;
import com.pelvetra.gero.model.Contact;
import com.pelvetra.gero.service.CTMService;
import com.pelvetra.gero.util.CTMDialog;
import com.pelvetra.gero.util.PreferencesUtil;
import com.pelvetra.gero.util.USSDUtil;

import java.util.ArrayList;

public class ComposeMessageActivity extends BaseActivity
        implements ComposeMessageFragment.ComposeMessageFragmentListener {

    /**
     * Points at the live fragment, either newly added or found again by the FRAGMENT tag after the
     * activity is recreated.
     */
    private ComposeMessageFragment mFragment;
    private static final String FRAGMENT = "fragment";
    
   
    private CTMService mService;
    private boolean mIsBound = false;
    
    /**
     * Kept from the last onSendMessage call so onResume can open the thread for these recipients
     * after a USSD send.
     */
    private String recipients;
    /**
     * True from the start of a USSD send until onResume handles it, so a resume unrelated to USSD
     * does not finish this screen.
     */
    private boolean ussd = false;
    private boolean isInvite = false;
    
    private int REQUEST_CONTACT_PICKER = 0;

    private static String TAG = "ComposeMessageActivity";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment);

        isInvite = getIntent().getBooleanExtra("key_invite", false);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        
        // key_invite switches the title and shows the launcher icon; the flag is read from the
        // intent, so it survives recreation.
        mActionBar.setTitle(isInvite ? "Share with Friends" : "Compose Message");
        if (isInvite) {
            mActionBar.setIcon(R.drawable.ic_launcher);
        }

        // Only the first creation adds the fragment, with the launching intent's extras as its
        // arguments; after recreation the fragment manager has already restored it, and a second
        // replace would discard that restored copy.
        if (savedInstanceState == null) {
            mFragment = new ComposeMessageFragment();
            mFragment.setArguments(getIntent().getExtras());
            final FragmentManager fm = getSupportFragmentManager();
            final FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, mFragment, FRAGMENT);
            ft.commit();
        } else {
            mFragment = (ComposeMessageFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT);
        }

        // Paired with doUnbindService in onDestroy, so the binding lasts for this activity's whole
        // life.
        doBindService();
    }
    
    /** The service is started and bound here, by doBindService. */
    @Override
    protected final boolean usesCtmService() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        doUnbindService();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Undoes the orientation lock and the ussd flag set before sendUssd, then replaces this
        // screen with the thread view for the same recipients.
        if (USSDUtil.sendPending() == 2 && ussd) {
            ussd = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            finish();
            Intent intent = new Intent(this, MessageThreadActivity.class);
            intent.putExtra("key_recipient", recipients);
            startActivity(intent);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            value = true;
            break;
        default:
            value = super.onOptionsItemSelected(item);
            break;
        }
        
        return value;
    }

    @Override
    public void onSendMessage(String recipients, String message) {
        this.recipients = recipients;
        // mService stays null until onServiceConnected runs, so a send tapped right after launch
        // only gets this alert.
        if (mService == null) {
            CTMDialog.showAlertDialog(ComposeMessageActivity.this, "Service is not ready. Please try again.");
            return;
        }
        if (mService.sendMessageInternal(recipients, message)) {
            finish();
            Intent intent = new Intent(this, MessageThreadActivity.class);
            intent.putExtra("key_recipient", recipients);
            startActivity(intent);
        } else {
            // After a refusal, the fragment's limit drops to 39. For example, a 50-character
            // message only gets the alert, while a 30-character one may go by USSD.
            mFragment.setMaxLength(39);
            if (message.length() > 39) {
                CTMDialog.showAlertDialog(ComposeMessageActivity.this, "Only 39 characters are allowed per message.");
            } else {
                // fall back to USSD on the networks that support it
                int mnc = USSDUtil.getMnc(this);
                // Only network codes 3 and 5 get the USSD path; on any other code nothing further
                // happens and the screen stays open.
                if (mnc == 3 || mnc == 5) {
                    lockCurrentOrientation();
                    ussd = true;
                    // The sender is the stored profile msisdn, or an empty string if none was
                    // saved.
                    USSDUtil.sendUssd(this,
                            PreferencesUtil.getInstance(this).getString("key_profile_msisdn", ""),
                            recipients, message, mnc);
                }
            }
        }
    }

    @Override
    public void onInviteBySms(ArrayList<String> recipients) {
        if (mService == null) {
            CTMDialog.showAlertDialog(ComposeMessageActivity.this, "Service is not ready. Please try again.");
            return;
        }
        // The activity finishes as soon as the invite is handed to the service; no result is
        // checked.
        mService.sendInviteBySMS(recipients);
        finish();
    }

    private void doBindService() {
        // Starting the service as well as binding it keeps it running after unbindService in
        // onDestroy.
        startService(new Intent(this, CTMService.class));
        // Records whether the bind succeeded, so doUnbindService unbinds only a connection that
        // was actually made.
        mIsBound = bindService(new Intent(this, CTMService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbindService() {
        if (mIsBound) {
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    @Override
    public void onContactPickerPressed() {
        Intent intent = new Intent(this, ContactPickerActivity.class);
        // Passes the fragment's current contact count on to the picker.
        intent.putExtra("key_contact_count", mFragment.getContactCount());
        startActivityForResult(intent, REQUEST_CONTACT_PICKER);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONTACT_PICKER && resultCode == Activity.RESULT_OK) {
            // Expects an ArrayList<Contact> under key_contact; each contact is appended to the
            // fragment in list order.
            ArrayList<Contact> contacts = (ArrayList<Contact>)data.getSerializableExtra("key_contact");
            for (Contact contact : contacts) {
                mFragment.appendContact(contact);
            }
        }
    }
    
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder is cast to ServiceBinder and its service field is taken, so the service
            // must hand back that binder type.
            mService = ((com.pelvetra.gero.service.ServiceBinder)service).service;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };
}
