/*
 * Shows the sound preferences defined in the settings_sounds resource, and does nothing beyond
 * loading them.
 */
package com.pelvetra.gero.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.pelvetra.gero.R;

public class SettingsSoundsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.settings_sounds);
    }
}
