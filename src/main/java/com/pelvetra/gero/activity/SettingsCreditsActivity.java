/*
 * Shows three read-only credit rows under one section header. On create it shows the rows with
 * empty values and asks XMPPService for credits. When a CREDIT broadcast brings the three values
 * in its extras, the whole list is redrawn. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.pelvetra.gero.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.pelvetra.gero.R;
import com.pelvetra.gero.SettingsAdapter;
import com.pelvetra.gero.XMPPService;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsCreditsActivity extends ListActivity {
    /**
     * Never assigned, so it is null, and registerReceiver then delivers broadcasts on the main
     * thread.
     */
    private Handler mHandler;
    
    private final BroadcastReceiver rb = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.pelvetra.gero.CREDIT")){    
                Bundle extras = intent.getExtras();
                // Each value comes from its own extra; a missing key yields null, which is passed
                // on as that row's subtitle.
                String ph_globe = extras.getString("ph_globe");
                String ph_smart = extras.getString("ph_smart");
                String ph_sun = extras.getString("ph_sun");
                
                refreshCredits(ph_globe,ph_smart,ph_sun);
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.settings));
        
        IntentFilter intentToReceiveFilter=new IntentFilter();
        intentToReceiveFilter.addAction("com.pelvetra.gero.CREDIT");
        registerReceiver(rb, intentToReceiveFilter, null, mHandler);  
        
        // Blank values are drawn first so the screen is not empty while the service request is
        // pending.
        refreshCredits("","","");
        requestCredits();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(rb);
        super.onDestroy();
    }
    
    public void requestCredits() {
        Intent i = new Intent(getBaseContext(), XMPPService.class);
        i.putExtra("action", getString(R.string.credits));
        startService(i);
    }
    
    /**
     * Rebuilds the list from scratch on each call: one entry keyed "section", then three entries
     * with "title" and "subtitle".
     */
    public void refreshCredits(final String globeCredit, final String smartCredit, final String sunCredit){
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
        HashMap<String, String> share = new HashMap<String, String>();
        share.put("section", "Philippines");
        list.add(share);
        HashMap<String, String> globe = new HashMap<String, String>();
        globe.put("title", "Globe");
        globe.put("subtitle", globeCredit);
        list.add(globe);
        HashMap<String, String> smart = new HashMap<String, String>();
        smart.put("title", "Smart");
        smart.put("subtitle", smartCredit);
        list.add(smart);
        HashMap<String, String> sun = new HashMap<String, String>();
        sun.put("title", "Sun");
        sun.put("subtitle", sunCredit);
        list.add(sun);
        
        
        SettingsAdapter adapter = new SettingsAdapter(this, list, 
                R.layout.list, null, null){
         @Override
         public boolean isEnabled(int position) {
             // Returning false for every position makes no row clickable, so the list is for
             // display only.
             return false;
         }
        };
        setListAdapter(adapter);
    }

}
