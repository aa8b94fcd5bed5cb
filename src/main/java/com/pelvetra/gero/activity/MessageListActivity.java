/*
 * Shows the signed-in user's conversation list and launches the compose, contacts, status,
 * add-buddy and settings screens. fillMessages builds one row per thread from UserDbAdapter
 * cursors, after a fixed first row for a new message. It is rerun on resume, on an UPDATE_THREAD
 * broadcast and after a thread is deleted. Broadcasts also switch three options-menu items on or
 * off; checkStatus asks XMPPService for its state, and the items stay disabled until an ONLINE
 * broadcast arrives. The user id comes from a launch extra and is kept in a static field that
 * every database query and screen launch reads.
 */
package com.pelvetra.gero.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvetra.gero.MessageListAdapter;
import com.pelvetra.gero.R;
import com.pelvetra.gero.UserDbAdapter;
import com.pelvetra.gero.XMPPService;
import com.pelvetra.gero.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends Activity {
    /**
     * Passed to registerReceiver so broadcasts are delivered on the thread that created this
     * activity.
     */
    private final Handler mHandler = new Handler();
    private MenuItem composeMenu, statusMenu, addBuddyMenu;
    /**
     * Static, so every instance of this activity shares it; onCreate overwrites it from the
     * "userid" extra, which must be present.
     */
    private static String userid;
    private UserDbAdapter mDbHelper;
    /**
     * Context-menu item ids, added in onCreateContextMenu and matched in onContextItemSelected.
     */
    private static final int VIEW_ID = 1;
    private static final int DELETE_ID = 2;
    private ListView threads;

    /**
     * Handles the four actions registered in onCreate. The menu fields stay null until
     * onCreateOptionsMenu has run, so the try blocks absorb an ONLINE or OFFLINE broadcast that
     * arrives before the menu exists.
     */
    private final BroadcastReceiver rb = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.pelvetra.gero.UPDATE_THREAD")){    
                try{
                    fillMessages();
                }catch(Exception e){
                    
                }
            }else if(intent.getAction().equals("com.pelvetra.gero.KICKOUT")){
                Toast.makeText(context, context.getString(R.string.kickout), Toast.LENGTH_LONG).show();
            }else if(intent.getAction().equals("com.pelvetra.gero.OFFLINE")){
                try{
                    composeMenu.setEnabled(false);
                    statusMenu.setEnabled(false);
                    addBuddyMenu.setEnabled(false);
                }catch(Exception e){
                    
                }
            }else if(intent.getAction().equals("com.pelvetra.gero.ONLINE")){
                try{
                    composeMenu.setEnabled(true);
                    statusMenu.setEnabled(true);
                    addBuddyMenu.setEnabled(true);
                }catch(Exception e){
                    
                }
            }
                
        }
    };
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Asks the service to report its state again, so the menu items catch up with any change
        // made while the screen was hidden.
        checkStatus();
        try{
            fillMessages();
        }catch(Exception e){
            
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_list);
        IntentFilter intentToReceiveFilter=new IntentFilter();
        intentToReceiveFilter.addAction("com.pelvetra.gero.UPDATE_THREAD");
        intentToReceiveFilter.addAction("com.pelvetra.gero.ONLINE");
        intentToReceiveFilter.addAction("com.pelvetra.gero.OFFLINE");
        intentToReceiveFilter.addAction("com.pelvetra.gero.KICKOUT");
        // Unregistered in logout, finish and onDestroy; the later attempts throw once it is gone,
        // and the try blocks there absorb that.
        registerReceiver(rb, intentToReceiveFilter, null, mHandler);
        
        Bundle extras = getIntent().getExtras();
        userid = extras.getString("userid");
        
        mDbHelper = UserDbAdapter.getInstance(getApplicationContext());
        
        threads = (ListView)findViewById(R.id.threads);
        threads.setFastScrollEnabled(true);
        
        try{
            fillMessages();
        }catch(Exception e){
            
        }
        // The text of the row's R.id.id view is passed to openThread, which treats it as a screen
        // name and looks up the buddy id.
        threads.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TextView t = (TextView) v.findViewById(R.id.id);
                openThread(t.getText().toString());
            }
        });
        
        registerForContextMenu(threads);
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.message_list, menu);
        
        // Items are taken by position, not by id, so indexes 0, 2 and 3 must match the order in
        // the message_list menu resource; index 1 is left alone. All three start disabled, and
        // checkStatus prompts the state broadcasts that enable them.
        composeMenu = menu.getItem(0);
        composeMenu.setEnabled(false);
        statusMenu = menu.getItem(2);
        statusMenu.setEnabled(false);
        addBuddyMenu = menu.getItem(3);
        addBuddyMenu.setEnabled(false);
        checkStatus();
        return true;
    }
    
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean result = true;

        // Every listed id launches its screen and returns true; unknown ids go to the superclass,
        // and its result is returned.
        switch (item.getItemId()) {
        case R.id.status:
            status();
            break;
        case R.id.add_buddy:
            addBuddy();
            break;
        case R.id.compose:
            compose(getString(R.string.new_message));
            break;
        case R.id.contacts:
            contacts();
            break;
        case R.id.settings:
            settings();
            break;
        case R.id.sign_out:
            logout();
            break;
        default:
            result = super.onMenuItemSelected(featureId, item);
            break;
        }

        return result;
    }
    
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        TextView t = (TextView) info.targetView.findViewById(R.id.title);
        // fillMessages puts the compose entry first; rows whose adapter id is 0 or less get no
        // menu, so that entry cannot be viewed or deleted here.
        if(info.id > 0){
            menu.setHeaderTitle(t.getText().toString());
            menu.add(0, VIEW_ID, 0, R.string.view_thread);
            menu.add(1, DELETE_ID, 0, R.string.delete_thread);
        }
    }
    
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        TextView t = (TextView) info.targetView.findViewById(R.id.id);
        // The buddy id is looked up before the switch, so both choices act on the same thread.
        String buddyid = mDbHelper.getBuddyId(userid, t.getText().toString());
        
        switch (item.getItemId()) {
            case VIEW_ID:
                compose(buddyid);
                break;
            case DELETE_ID:
                // Deletes the thread's stored messages and rebuilds the list at once, so the row
                // disappears without waiting for an UPDATE_THREAD broadcast.
                mDbHelper.clearMessages(userid, buddyid);
                fillMessages();
                break;
        }
        
        return super.onContextItemSelected(item);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back sends the whole task to the background instead of finishing, so the receiver stays
        // registered and the list is kept; false reports the key as not consumed.
        if(keyCode == KeyEvent.KEYCODE_BACK){ 
           moveTaskToBack(true);
           return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Each row is a map with sender, message, date and id keys, plus unread set to "true" when the
     * thread's buddy id is in the unread cursor. Only sender, message and date are bound to the
     * title, subtitle and date views. The first row is the compose entry, whose id is the
     * new_message string.
     */
    public void fillMessages(){
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> item = new HashMap<String, String>();
        item.put("sender", getString(R.string.new_message));
        item.put("id", getString(R.string.new_message));
        item.put("message", getString(R.string.compose_new));
        list.add(item);
        
        Cursor mCursorMsgs = mDbHelper.getUniqueThreads(userid);
        Cursor mCursorUnread = mDbHelper.getUnread(userid);
        List<String> unread = new ArrayList<String>();
        // Both loops read from the cursor's current row and only move forward, so they rely on
        // getUnread and getUniqueThreads returning cursors already on their first row.
        while (mCursorUnread.isAfterLast() == false) {
            unread.add(mCursorUnread.getString(mCursorUnread.getColumnIndex("buddy_id")));
            mCursorUnread.moveToNext();
        }
        mCursorUnread.close();
        
        String buddy, message;
        while (mCursorMsgs.isAfterLast() == false) {
            Map<String, String> thread = new HashMap<String, String>();
            
            buddy = mCursorMsgs.getString(mCursorMsgs.getColumnIndex("buddy_id"));
            message = mCursorMsgs.getString(mCursorMsgs.getColumnIndex("message"));
            
            // A thread's buddy_id may hold several ids separated by commas. For "a,b" with screen
            // names Ann and Bob, the loop builds "Ann, Bob, " and the substring drops the last two
            // characters, giving "Ann, Bob". An empty buddy_id still splits into one element, so
            // there are always at least two characters to trim.
            String[] buddyArray = buddy.split(",");
            String buddies = "";
            for(int i = 0; i < buddyArray.length; i++) {
                buddies += mDbHelper.getScreenName(userid, buddyArray[i])+", ";
            }
            thread.put("sender", buddies.substring(0, buddies.length() - 2));
            
            thread.put("message", message);
            thread.put("date", DateUtil.getDate(mCursorMsgs.getString(mCursorMsgs.getColumnIndex("date")), false));
            thread.put("id", buddy);
            
            // The match is on the whole buddy_id string, so a group thread is flagged only when
            // the unread cursor holds the same comma-separated value.
            if(unread.indexOf(buddy) >= 0){
                thread.put("unread", "true");
            }
            
            list.add(thread);
            mCursorMsgs.moveToNext();
        }
        mCursorMsgs.close();
        
        // A new adapter replaces the old one on every call.
        threads.setAdapter(new MessageListAdapter(this, list, R.layout.list,
                new String[] { "sender", "message", "date" }, new int[] { R.id.title, R.id.subtitle, R.id.date }));
    }
    
    public void compose(String buddyid){
        Intent i = new Intent(this, MessageThreadActivity.class);
        // If a MessageThreadActivity is already in the task, the activities above it are cleared
        // and that instance receives this intent instead of a second copy being created.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("userid", userid);
        i.putExtra("buddyid", buddyid);
        startActivity(i);
    }
    
    public void openThread(String screenname){
        try{
            // The thread is marked read before it opens; if the lookup or update throws, the
            // exception is swallowed and the thread does not open.
            String buddyid = mDbHelper.getBuddyId(userid, screenname);
            mDbHelper.setRead(userid, buddyid);
            compose(buddyid);
        }catch(Exception e){
            
        }
    }
    
    public void contacts(){
        Intent i = new Intent(this, MergedContactsActivity.class);
        i.putExtra("userid", userid);
        startActivity(i);
    }
    
    public void status(){
        Intent i = new Intent(this, StatusActivity.class);
        i.putExtra("userid", userid);
        startActivity(i);
    }
    
    public void addBuddy(){
        Intent i = new Intent(this, AddBuddyActivity.class);
        i.putExtra("userid", userid);
        startActivity(i);
    }
    
    public void settings(){
        Intent i = new Intent(this, SettingsActivity.class);
        i.putExtra("userid", userid);
        startActivity(i);
    }
    
    /**
     * Deletes the stored session, stops XMPPService and drops the receiver, then finishes even if
     * one of these steps throws.
     */
    public void logout(){
        try{
            mDbHelper.deleteSession();
            stopService(new Intent(this, XMPPService.class));
            unregisterReceiver(rb);
        }catch(Exception e){
            
        }
        finish();
    }
    
    public void checkStatus() {
        Intent i = new Intent(getBaseContext(), XMPPService.class);
        // Action "1" is sent to XMPPService; the ONLINE and OFFLINE broadcasts handled by rb are
        // what change the menu afterwards.
        i.putExtra("action", "1");
        startService(i);
    }
    
    @Override
    public void finish() {
        try{
            // Stops updates as soon as the screen starts closing; if the receiver is already
            // unregistered this throws, and the exception is ignored.
            unregisterReceiver(rb);
        }catch(Exception e){
            
        }
        super.finish();
    }
    
    @Override
    public void onDestroy() {
        try{
            unregisterReceiver(rb);
        }catch(Exception e){
            
        }
        super.onDestroy();
    }
}
