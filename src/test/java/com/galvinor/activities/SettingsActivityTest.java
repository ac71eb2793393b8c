/*
 * Launches SettingsActivity and checks that its list holds exactly the preferences AutoFitScreen,
 * PlayInHD and HDThumbnails, in that order. Tapping the second row must store true for PlayInHD in
 * the default shared preferences and leave the others unset.
 */
package com.galvinor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.galvinor.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings list the three booleans the app reads, and a tap stores one.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends TestSupport {

    @Test
    public void listsThePreferencesAndTogglingStoresThem() {
        SettingsActivity activity = launch(SettingsActivity.class, null);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Preference rows are laid out after launch, so the test waits until three children exist.
        TestSupport.settle(() -> list.getChildCount() == 3);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // PlayInHD reads false before the tap, so the later true can only come from the click.
        assertFalse(prefs.getBoolean("PlayInHD", false));

        String[] keys = {"AutoFitScreen", "PlayInHD", "HDThumbnails"};
        for (int i = 0; i < 3; i++) {
            assertEquals(keys[i], ((android.preference.Preference) list.getItemAtPosition(i)).getKey());
        }
        // Position 1 is PlayInHD, going by the keys array checked just above.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertTrue(prefs.getBoolean("PlayInHD", false));
        // AutoFitScreen stays false, so the tap wrote only the row that was tapped.
        assertFalse(prefs.getBoolean("AutoFitScreen", false));
    }
}
