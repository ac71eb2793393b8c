/*
 * Drives MainActivity through Robolectric to check the login flow, the main screen's three tabs
 * and its options menu. login() is the shared entry point that other test classes call to reach a
 * logged-in main screen. It launches with no intent, waits for the login button, clicks it and
 * returns once tabLayout is set. The first test also checks the application's cached values. A key
 * written to the database before login must stay absent until Firebase sign-in, and then appear
 * once the listeners mirror /data.
 */
package com.galvinor.activities;

import static com.galvinor.TestSupport.settle;
import static com.galvinor.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.galvinor.TestSupport;
import com.galvinor.YouLikeApplication;
import com.google.firebase.auth.FirebaseAuth;
import com.galvinor.youlikeclips.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Start and log in, and the main screen, driven from the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestSupport {

    /** Launches MainActivity without a token and logs in through the login button. */
    public static MainActivity login() {
        // A null intent launches the activity the way the launcher would, with no extras.
        MainActivity activity = launch(MainActivity.class, null);
        // The login button may not exist right after launch, so the click waits until the view is
        // found.
        settle(() -> activity.findViewById(R.id.login_button) != null);
        activity.findViewById(R.id.login_button).performClick();
        // A non-null tabLayout is taken as the sign that the main screen has replaced the login
        // screen.
        settle(() -> activity.tabLayout != null);
        return activity;
    }

    @Test
    public void noTokenShowsLoginScreenAndLoginOpensMainScreen() {
        YouLikeApplication app = (YouLikeApplication) RuntimeEnvironment.getApplication();
        // Writing under /data before the activity starts lets the test tell whether the mirror ran
        // before or after login.
        app.getDatabase().getReference("/data/login-check").setValue("https://hd.example/login-check.mp4");
        MainActivity activity = launch(MainActivity.class, null);
        settle(() -> activity.findViewById(R.id.login_button) != null);

        ViewPager intro = (ViewPager) activity.findViewById(R.id.introViewPager);
        // Four intro pages and no tabs view show the login screen, not the main screen.
        assertEquals(4, intro.getAdapter().getCount());
        assertNull(activity.findViewById(R.id.tabs));

        activity.findViewById(R.id.info_button).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.info_why), shadowOf(info).getTitle().toString());
        assertEquals(activity.getString(R.string.info_dialog), shadowOf(info).getMessage().toString());
        info.dismiss();

        // Nothing mirrors /data before login.
        settle(() -> true);
        // The key under /data/login-check must not be in the cache yet, because mirroring only
        // starts after sign-in.
        assertNull(app.getCachedValues().get("login-check"));

        // After the click, the viewpager exists and the login button is gone, so the login layout
        // was swapped out rather than covered.
        activity.findViewById(R.id.login_button).performClick();
        settle(() -> activity.tabLayout != null);
        assertNotNull(activity.findViewById(R.id.viewpager));
        assertNull(activity.findViewById(R.id.login_button));
        // Signed in to Firebase, then initDatabase's listeners mirror /data.
        settle(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        // The cache is keyed by the last path segment: /data/login-check ends up under
        // "login-check".
        settle(() -> "https://hd.example/login-check.mp4".equals(app.getCachedValues().get("login-check")));
    }

    @Test
    public void savedTokenGoesStraightToMainScreen() {
        // The first login stores the token; finishing and relaunching checks the path taken when a
        // token is already saved.
        login().finish();
        MainActivity second = launch(MainActivity.class, null);
        // This is asserted right after launch with no wait, so the main screen must be built
        // during the launch itself.
        assertNotNull(second.tabLayout);
        assertNull(second.findViewById(R.id.login_button));
    }

    @Test
    public void mainScreenShowsThreeTabsAndTheirFragments() {
        MainActivity activity = login();
        // containsAll checks that all three titles are present but not their order.
        assertTrue(texts(activity.tabLayout).containsAll(Arrays.asList(
                activity.getString(R.string.videos_tab_title),
                activity.getString(R.string.favorite_pages_title),
                activity.getString(R.string.liked_pages_title))));
        assertTrue(activity.findViewById(R.id.FeedsRecyclerView).isShown());

        // Tab 2 is the liked-pages tab; its list may be created only after selection, so the check
        // waits for it.
        activity.tabLayout.getTabAt(2).select();
        settle(() -> activity.findViewById(R.id.likedPagesRecyclerView) != null
                && activity.findViewById(R.id.likedPagesRecyclerView).isShown());
        // Once another tab is selected, the feed list stays in the hierarchy but is no longer
        // shown.
        assertFalse(activity.findViewById(R.id.FeedsRecyclerView).isShown());

        activity.tabLayout.getTabAt(1).select();
        settle(() -> activity.findViewById(R.id.favoritePagesRecyclerView).isShown());
    }

    @Test
    public void menuOpensSearchDialogAndSettings() {
        MainActivity activity = login();
        settle(() -> true);

        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_search));
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(search.isShowing());
        assertNotNull(search.findViewById(R.id.searchView));
        search.dismiss();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        // The shadow records the started intent instead of running SettingsActivity, so the test
        // reads the target class from it.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
    }
}
