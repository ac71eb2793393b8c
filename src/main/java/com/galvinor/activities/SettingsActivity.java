package com.galvinor.activities;

import android.os.Bundle;

import com.galvinor.youlikeclips.R;

/**
 * The three booleans the app reads from the default shared preferences: AutoFitScreen, PlayInHD
 * and HDThumbnails.
 */
public class SettingsActivity extends DelegatePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setTitle(R.string.settings_title);
        addPreferencesFromResource(R.xml.preferences);
    }
}
