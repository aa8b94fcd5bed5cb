/*
 * Preference screen for contact photos, autosync, location, vibration, notification tone, account
 * termination, about and update checks. onCreate loads the preference XML, sets the checkboxes
 * from the default shared preferences and attaches a listener to each preference. It also
 * registers itself for shared preference changes, a registration that onDestroy removes. The
 * change callback rebroadcasts the contact-photo toggle so other screens redraw, refreshes the
 * tone summary and sends analytics events through trackEvent. trackEvent sends nothing when no
 * tracker is available.
 */
package com.pelvetra.gero.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.util.Log;
import android.view.MenuItem;

import com.pelvetra.gero.R;
import com.pelvetra.gero.constants.LocationPrefKeys;
import com.pelvetra.gero.constants.TrackingConstants;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    SharedPreferences sharedPreferences;
    
    CheckBoxPreference showContactPhotoPref;
    CheckBoxPreference allowAutosyncPref;
    CheckBoxPreference locationPref;
    
    CheckBoxPreference vibratePref;
    
    Preference terminateAccountPref;
    Preference aboutPref;
    Preference checkUpdatesPref;
    
    RingtonePreference notificationTonePref;
    
    private Tracker analyticsTracker;
    
    private static String logTag = ".activity.SettingsActivity";
    
    /**
     * Gives the title shown for the stored notification tone. An empty or missing URI gives
     * Silent; otherwise the title comes from RingtoneManager. The result is null when the URI does
     * not resolve to a ringtone.
     */
    private String getNotificationToneTitle(SharedPreferences sharedPrefs) {
        String title = null;
        
        String toneUri = sharedPrefs.getString("key_settings_notification_tone", "");
        if ( toneUri == null || toneUri.length() == 0 ) {
            title = "Silent";
        } else {
            Ringtone tone = RingtoneManager.getRingtone(this, Uri.parse(toneUri));
            if (tone != null) {
                title = tone.getTitle(this);
            }
        }
        
        return title;
    }
    
    /**
     * Sends an event in the UX category with the given action and label, and sends nothing when
     * the tracker is null.
     */
    final void trackEvent(String sendLabel, String label) {
        if (analyticsTracker != null) {
            analyticsTracker.send(MapBuilder.createEvent(
                    TrackingConstants.uxLabel,
                    sendLabel,
                    label, null)
            .build());
        }
    }
    
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Used for the initial checkbox states; the change callback works from its own
        // SharedPreferences argument instead.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        analyticsTracker = GoogleAnalytics.getInstance(this).getDefaultTracker();
        
        // Tell GA that the user has gone to the settings screen.
        if (analyticsTracker != null) {
            analyticsTracker.send(
                    MapBuilder.createAppView()
                        .set("&cd", TrackingConstants.settingsEvent)
                .build());
        }
        
        addPreferencesFromResource(R.xml.preferences);
        
        // Registered after the XML is loaded, since getPreferenceScreen has no screen before that;
        // onDestroy removes this same registration.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        
        // getActionBar exists only from Honeycomb on, hence the version check and the NewApi
        // suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
        
            if (actionBar != null) {
                actionBar.setTitle("Settings");
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowHomeEnabled(false);
            }
        }
        
        showContactPhotoPref = (CheckBoxPreference) findPreference("key_show_contact_photo");
        // The defaults read here, true for photos and false for autosync and location, apply when
        // a key has never been written.
        showContactPhotoPref.setChecked(sharedPreferences.getBoolean("key_show_contact_photo", true));
        
        allowAutosyncPref = (CheckBoxPreference) findPreference("key_allow_autosync_contacts");
        allowAutosyncPref.setChecked(sharedPreferences.getBoolean("key_allow_autosync_contacts", false));
        // A preference change listener is called before the new value is stored, while
        // onSharedPreferenceChanged only sees it afterwards.
        allowAutosyncPref.setOnPreferenceChangeListener(new SyncPendingPreferenceListener(this));
        
        locationPref = (CheckBoxPreference) findPreference(LocationPrefKeys.locationAllowedKey);
        Log.d(logTag, "location allowed = " + sharedPreferences.getBoolean(LocationPrefKeys.locationAllowedKey, false));
        locationPref.setChecked(sharedPreferences.getBoolean(LocationPrefKeys.locationAllowedKey, false));
        locationPref.setOnPreferenceChangeListener(new PushNotificationPreferenceListener(this));
                
        Log.d(logTag, "huh = " + sharedPreferences.getBoolean("key_allow_autosync_contacts", false));
        
        terminateAccountPref = findPreference("key_terminate_account");
        terminateAccountPref.setOnPreferenceClickListener(new TerminateAccountClickListener(this));
        
        aboutPref = findPreference("key_about");
        aboutPref.setOnPreferenceClickListener(new OpenAboutPreferenceListener(this));
                
        checkUpdatesPref = findPreference("key_check_updates");
        checkUpdatesPref.setOnPreferenceClickListener(new OpenUpdaterPreferenceListener(this));
        
        vibratePref = (CheckBoxPreference) findPreference("key_settings_vibrate");
        // Vibrate defaults to on when the key is unset.
        vibratePref.setChecked(
                PreferenceManager.getDefaultSharedPreferences(this).getBoolean("key_settings_vibrate", true)
        );
        
        notificationTonePref = (RingtonePreference) findPreference("key_settings_notification_tone");
        // The summary starts from the stored tone and is refreshed in onSharedPreferenceChanged
        // whenever the tone key changes.
        notificationTonePref.setSummary(
                getNotificationToneTitle(
                        PreferenceManager.getDefaultSharedPreferences(this))
        );
        notificationTonePref.setOnPreferenceClickListener(new SendAnalyticsPreferenceListener(this));
    }
    
    @Override
    protected void onDestroy() {
        // Removes the listener registered in onCreate, so the activity is no longer called back
        // once it ends.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        // Home finishes the screen; any other item is passed to PreferenceActivity.
        boolean ret = true;
        
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            break;
        default:
            ret = super.onOptionsItemSelected(item);
        }
        
        return ret;
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        
        if (key.equals("key_show_contact_photo")) {
            boolean value = sharedPreferences.getBoolean("key_show_contact_photo", true);
            // The checkbox is set from the stored value, and the toggle broadcast lets listening
            // screens, such as DeleteContactsActivity's receiver, refresh their lists.
            showContactPhotoPref.setChecked(value);
            
            Intent intent = new Intent();
            intent.setAction("com.pelvetra.gero.broadcast.toogleContactPhoto");
            sendBroadcast(intent);
            
            trackEvent(
                    TrackingConstants.profilePhotoSetVisibilityEvent,
                    TrackingConstants.profilePhotoSetVisibilityLabel);
        }
        
        
        // track when users set a new tone
        if (key.equals("key_settings_notification_tone")) {
            // When the title is null, value.replace throws before the event is sent, so an
            // unresolved tone leaves both the analytics and the summary unchanged.
            try {
                String value = this.getNotificationToneTitle(sharedPreferences);
                
                // The action name includes the title with its spaces removed; for example, a tone
                // titled Soft Bell gives the event name followed by SetToSoftBell, and an empty
                // URI gives SetToSilent.
                trackEvent(
                        TrackingConstants.messageAlertToneEvent + "SetTo" + value.replace(" ", ""),
                        TrackingConstants.messageAlertToneLabel);
            
                notificationTonePref.setSummary(value);
            } catch (NullPointerException ex) {
                // the tone title is null when the ringtone cannot be resolved
            }
        }
        
        // Vibrate changes only send an event; nothing on screen is updated here.
        if (key.equals("key_settings_vibrate")) {
            trackEvent(
                    TrackingConstants.vibrateSetEvent,
                    TrackingConstants.vibrateSetLabel);
        }
    }
}
