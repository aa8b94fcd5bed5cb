/*
 * Preference screen for miscellaneous settings and sharing links. onCreate loads settings_misc and
 * shows the current choice of the theme and font-size lists as their summaries. It also attaches
 * click handlers. One opens the in-app composer with a share text filled in, one offers a send
 * chooser with a subject and body, and the rest open a URL from a string resource. While the
 * screen is in the foreground it listens for changes, so each list preference's summary follows
 * its new value.
 */
package com.pelvetra.gero.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.pelvetra.gero.R;

public class SettingsMiscActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private String userid;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.settings_misc);
        
        Bundle extras = getIntent().getExtras();
        // Used only by the SMS share handler, which passes it on to the message thread screen.
        userid = extras.getString("userid");
        
        final Preference themePref = findPreference("theme_preference");
        if(themePref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) themePref;
            // getEntry gives the label shown for the stored value rather than the raw value, so
            // the summary matches what the user picked in the list.
            themePref.setSummary(listPref.getEntry());
        }
        final Preference fontSizePref = findPreference("font_size");
        if(fontSizePref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) fontSizePref;
            fontSizePref.setSummary(listPref.getEntry());
        }
        // All six keys must exist in settings_misc, because findPreference returns null for an
        // unknown key and the setOnPreferenceClickListener calls below need a real preference.
        Preference sms = findPreference("sms");
        Preference email = findPreference("email");
        Preference facebook = findPreference("facebook");
        Preference twitter = findPreference("twitter");
        Preference announcements = findPreference("announcements");
        Preference privacy = findPreference("privacy");
        
        sms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference){
                Intent i = new Intent(SettingsMiscActivity.this, MessageThreadActivity.class);
                i.putExtra("userid", userid);
                // Using the new_message string as buddyid matches the compose row in
                // MessageListActivity, and the message extra supplies the text to share.
                i.putExtra("buddyid", getString(R.string.new_message));
                i.putExtra("message", getString(R.string.share_sms));
                // Request code 0 is used, but this class does not override onActivityResult, so no
                // result is read here.
                startActivityForResult(i,0);
                // Returning true marks the click as handled, so the default preference click
                // behaviour does not run; every handler here does the same.
                return true;
            }
        });
        
        email.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference){
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_email_subject));
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_email_body));
                // The chooser lists the apps that accept this send intent; its subject and body
                // come from string resources.
                startActivity(Intent.createChooser(emailIntent, "Share through:"));
                return true;
            }
        });
        
        facebook.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference){
                // Opens the URL held in the string resource with whatever app handles ACTION_VIEW
                // for it; the next three handlers do the same with other resources.
                Intent f = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.share_facebook)));
                startActivity(f);
                return true;
            }
        });
        
        twitter.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference){
                Intent f = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.share_twitter)));
                startActivity(f);
                return true;
            }
        });
        
        announcements.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference){
                Intent a = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.announcements_url)));
                startActivity(a);
                return true;
            }
        });
        
        privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference){
                Intent p = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)));
                startActivity(p);
                return true;
            }
        });
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
        // A changed key with no preference on this screen gives null, and instanceof is false for
        // null, so only list preferences shown here are updated.
        Preference pref = findPreference(key);
        
        if(pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            pref.setSummary(listPref.getEntry());
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    
        // Registered here and removed in onPause, so summaries follow changes only while the
        // screen is visible; onCreate sets them again on each fresh start.
        getPreferenceScreen().getSharedPreferences()
        .registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    
        getPreferenceScreen().getSharedPreferences()
        .unregisterOnSharedPreferenceChangeListener(this);
    }
}
