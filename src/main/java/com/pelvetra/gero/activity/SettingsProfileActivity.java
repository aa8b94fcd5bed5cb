/*
 * Shows the user's profile and opens an editor for a chosen field. onCreate draws the list with
 * empty values, asks XMPPService for the profile and registers the list for context menus. A
 * PROFILE broadcast then stores whichever name and email fields it carries and redraws the list.
 * Choosing Change on a row starts the matching editor with the current values, picked by the row's
 * title text.
 */
package com.pelvetra.gero.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pelvetra.gero.R;
import com.pelvetra.gero.SettingsAdapter;
import com.pelvetra.gero.XMPPService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Profile list, laid out as header, Pelvetra ID, Name, Email, Password. Only positions 2 and up are
 * enabled and offer a change menu.
 */
public class SettingsProfileActivity extends ListActivity {
    private Handler mHandler;
    /**
     * Cached profile values that start empty and are replaced only by non-null extras from a
     * PROFILE broadcast; the context menu hands them to the editors.
     */
    private String firstName = "";
    private String lastName = "";
    private String email = "";
    /**
     * Menu.FIRST is 1; this is the only item this screen adds to the context menu.
     */
    private static final int CHANGE_ID = Menu.FIRST;
    
    private final BroadcastReceiver rb = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.pelvetra.gero.PROFILE")){    
                Bundle extras = intent.getExtras();
                String firstNameInit = extras.getString("first_name");
                String lastNameInit = extras.getString("last_name");
                String emailInit = extras.getString("email");
                
                // A null extra keeps the previous value, so a broadcast carrying only some fields
                // leaves the others as they were.
                if(firstNameInit != null) {
                    firstName = firstNameInit;
                }
                
                if(lastNameInit != null) {
                    lastName = lastNameInit;
                }
                
                if(emailInit != null) {
                    email = emailInit;
                }
                refreshProfile();
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.settings));
        
        IntentFilter intentToReceiveFilter=new IntentFilter();
        intentToReceiveFilter.addAction("com.pelvetra.gero.PROFILE");
        registerReceiver(rb, intentToReceiveFilter, null, mHandler);  
        
        refreshProfile();
        // The blank rows drawn first stay until the PROFILE broadcast that answers this request
        // redraws them.
        requestProfile();
        
        registerForContextMenu(getListView());
    }
    
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        TextView t = (TextView) info.targetView.findViewById(R.id.title);
        if(info.id > 1){
            // The row's title text becomes the menu header, and the same text later decides which
            // editor opens.
            menu.setHeaderTitle(t.getText().toString());
            menu.add(0, CHANGE_ID, 0, R.string.change);
        }
    }
    
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        TextView t = (TextView) info.targetView.findViewById(R.id.title);
        String profileItem = t.getText().toString();
        
        // The branch is chosen by comparing the row's title with the literal titles written in
        // refreshProfile, so a title changed there would no longer match here. For example,
        // long-pressing the Email row passes the cached email to ChangeEmailActivity.
        if(profileItem.equals("Name")) {
            Intent i = new Intent(this, ChangeNameActivity.class);
            i.putExtra("first_name", firstName);
            i.putExtra("last_name", lastName);
            startActivity(i);
        } else if (profileItem.equals("Email")) {
            Intent i = new Intent(this, ChangeEmailActivity.class);
            i.putExtra("email", email);
            startActivity(i);
        } else if (profileItem.equals("Password")) {
            Intent i = new Intent(this, ChangePasswordActivity.class);
            startActivity(i);
        }
        // Every choice returns the superclass result; a title that matches none of the three
        // starts no activity.
        return super.onContextItemSelected(item);
    }
    
    public void requestProfile() {
        Intent i = new Intent(getBaseContext(), XMPPService.class);
        // The action value is the profile string resource; the PROFILE broadcast handled by rb is
        // what refreshes the rows afterwards.
        i.putExtra("action", getString(R.string.profile));
        startService(i);
    }
    
    /**
     * Rebuilds all five rows from the cached fields every time; the ID row reads the userid extra
     * from the launching intent on each call.
     */
    public void refreshProfile(){
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
        
        String userid = getIntent().getExtras().getString("userid");
        
        HashMap<String, String> profile = new HashMap<String, String>();
        profile.put("section", "My Profile");
        list.add(profile);
        HashMap<String, String> chikkaid = new HashMap<String, String>();
        chikkaid.put("title", "Pelvetra ID");
        chikkaid.put("subtitle", userid);
        list.add(chikkaid);
        HashMap<String, String> name = new HashMap<String, String>();
        name.put("title", "Name");
        // Before any reply this shows a single space, because both names are empty; with "A" and
        // "B" cached it shows "A B".
        name.put("subtitle", this.firstName + " " + this.lastName);
        list.add(name);
        // The local map is also named email, so the next line reaches the field through
        // this.email.
        HashMap<String, String> email = new HashMap<String, String>();
        email.put("title", "Email");
        email.put("subtitle", this.email);
        list.add(email);
        HashMap<String, String> password = new HashMap<String, String>();
        password.put("title", "Password");
        // The password is never loaded here; the row always shows a fixed mask.
        password.put("subtitle", "*****");
        list.add(password);
        
        SettingsAdapter adapter = new SettingsAdapter(this, list, 
                R.layout.list, null, null){
                 @Override
                 public boolean isEnabled(int position) {
                     // Disables the header and the Pelvetra ID row (positions 0 and 1), so only
                     // Name, Email and Password can be pressed.
                     return (position > 1) ? true:false;
                 }
              };
        setListAdapter(adapter);
    }

}
