/*
 * Tests the video feed in MainActivity's first tab. It covers the first batch, paging to the end,
 * pull to refresh, dropping an unfilled ad row on a wide screen, and the fields read into
 * PageData. It also covers choosing the default page, retries, re-login and the time-ago text.
 * feed() and card() are public helpers that other test classes use: feed() waits on
 * VideosAdapter's static videos list, and card() scrolls a position into view. Preferences,
 * country_pref and default_page.txt are written before the page or activity that reads them is
 * started.
 */
package com.galvinor.favorites;

import static com.galvinor.TestSupport.requests;
import static com.galvinor.TestSupport.settle;
import static com.galvinor.TestSupport.settleFor;
import static com.galvinor.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.galvinor.TestSupport;
import com.galvinor.activities.MainActivity;
import com.galvinor.activities.MainActivityTest;
import com.galvinor.adapters.VideosAdapter;
import com.galvinor.customs.ExpandableTextView;
import com.galvinor.models.PageData;
import com.galvinor.youlikeclips.R;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The video feed, from MainActivity against the Graph stand-in; and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest extends TestSupport {

    /** The feed's list once the page's first batch has arrived and its rows are laid out. */
    public static RecyclerView feed(MainActivity a, String firstTitle) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.FeedsRecyclerView);
        // The item count, the laid-out rows and the adapter data update at different times, so all
        // three are awaited.
        settle(() -> rv.getCount() > 0 && rv.getChildCount() > 0 && firstTitle.equals(VideosAdapter.videos.get(0).getId()));
        return rv;
    }

    /** The row view of the card at position, scrolled into view. */
    public static View card(RecyclerView rv, int position) {
        rv.setSelection(position);
        TestSupport.settleFor(300);
        // Children are indexed from the first visible position: position 7 with first visible 4 is
        // child 3.
        return rv.getChildAt(position - rv.getFirstVisiblePosition());
    }

    private static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // This sends a down at y = from, two moves and an up at y = to, all at x = 100 with the
        // same timestamp.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 100, action == MotionEvent.ACTION_DOWN ? from : to, 0));
        }
    }

    @Test
    public void feedShowsCardsPagesToTheEndAndRefreshes() {
        MainActivity a = MainActivityTest.login();
        RecyclerView rv = feed(a, "Cat vs cucumber");
        assertEquals("YouLike (คลิปเด็ด)", a.getTitle().toString());
        // 10 posts came, 005 (no source) and 009 (youtube) are skipped.
        assertEquals(8, rv.getCount());
        List<String> first = texts(rv);
        // The date line at index 3 depends on the current time, so it is removed and only its
        // suffix is checked.
        assertTrue(first.remove(3).endsWith(" years ago"));
        assertEquals(Arrays.asList("Cat vs cucumber", "1.0 k", "likes", "Cat vs cucumber.", "view 14 comments"), first.subList(0, 5));
        ExpandableTextView longText = (ExpandableTextView) card(rv, 1).findViewById(R.id.description);
        // A long description is collapsed to five lines, with an expand drawable in the bottom
        // slot (index 3).
        settle(() -> longText.getMaxLines() == 5);
        assertNotNull(longText.getCompoundDrawables()[3]);
        // A count below a thousand is shown as is, while a large count is shown in k with one
        // decimal.
        assertTrue(texts(card(rv, 2)).contains("999"));
        assertTrue(texts(card(rv, 3)).contains("1500.0 k"));
        // A card with no title shows "Untitled".
        assertTrue(texts(card(rv, 7)).contains("Untitled"));

        rv.setSelection(7);
        // Scrolling to the last card loads the next batch, which takes the count from 8 to 12.
        settle(() -> rv.getCount() == 12);
        assertTrue(texts(card(rv, 10)).containsAll(Arrays.asList("Thai clip 13", "no comments")));
        settle(() -> texts(a.getWindow().getDecorView()).contains("No more videos"));
        // After "No more videos" appears, the count stays at 12 and no further batch is asked for.
        assertEquals(12, rv.getCount());

        card(rv, 0);
        // A downward drag from y = 10 to y = 400 on the refresh layout reloads the first batch
        // only.
        drag(a.findViewById(R.id.refresh_layout), 10, 400);
        settle(() -> rv.getCount() == 8);
        TestSupport.settleFor(500);
        // The count is still 8 after a further 500 ms, so the refresh appended nothing.
        assertEquals(8, rv.getCount());
        assertEquals("Cat vs cucumber", VideosAdapter.videos.get(0).getId());
    }

    @Test
    @Config(qualifiers = "w411dp-h731dp")
    public void wideScreenDropsTheUnfilledAdRow() throws Exception {
        MainActivity a = MainActivityTest.login();
        RecyclerView rv = feed(a, "Cat vs cucumber");
        a.onWatchVideos("146505212039213", "UNILAD");
        // Runs the looper a task at a time to catch the ad row before the ad stand-in's no fill.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The loop is bounded at 20 s and runs one task at a time, sleeping 5 ms when idle, so it
        // stops the moment the count reaches 11.
        for (long end = System.currentTimeMillis() + 20000; rv.getCount() != 11 && System.currentTimeMillis() < end; ) {
            if (looper.isIdle()) Thread.sleep(5); else looper.runOneTask();
        }
        // While it is present, the ad row sits at index 1 and reports position 2.
        assertEquals(2, VideosAdapter.videos.get(1).getPosition());
        settle(() -> rv.getCount() == 10);
        // Once the ad has no fill, its row is dropped: the count goes from 11 to 10 and the second
        // clip moves to index 1.
        assertEquals("UNILAD clip 2", VideosAdapter.videos.get(1).getId());
    }

    @Test
    public void pagesReadPostsOrVideosAndHDThumbnailsPicksTheFields() {
        MainActivity a = MainActivityTest.login();
        feed(a, "Cat vs cucumber");
        PageData post = VideosAdapter.videos.get(0);
        // For posts, the link is the page id and post id joined by an underscore, about holds the
        // full picture, and pictureUrl stays empty.
        assertEquals("221317851322226_1317851322226001", post.getLink());
        assertTrue(post.getAbout().contains("1317851322226001_full.png"));
        assertEquals("", post.getPictureUrl());

        a.onWatchVideos("310000000000001", "Funny Clips Daily");
        feed(a, "Funny clip 1");
        PageData video = VideosAdapter.videos.get(0);
        // For videos, about holds the _p picture and coverUrl stays empty.
        assertEquals("310000000000001_30000000010001", video.getLink());
        assertTrue(video.getAbout().contains("30000000010001_p.png"));
        assertEquals("", video.getCoverUrl());

        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("HDThumbnails", true).commit();
        a.onWatchVideos("310000000000001", "Funny Clips Daily");
        // With HDThumbnails on, about holds a _t thumbnail, and pictureUrl and coverUrl hold "640"
        // and "360".
        settle(() -> VideosAdapter.videos.size() > 0 && VideosAdapter.videos.get(0).getAbout().contains("_t.png"));
        video = VideosAdapter.videos.get(0);
        assertEquals("640", video.getPictureUrl());
        assertEquals("360", video.getCoverUrl());
    }

    @Test
    public void defaultPageFromFileElseByCountry() throws Exception {
        MainActivity a = MainActivityTest.login();
        feed(a, "Cat vs cucumber");
        String[][] cases = {{"uk", null, "UNILAD", "UNILAD clip 1"}, {"THA", null, "YouLike (คลิปเด็ด)", "Cat vs cucumber"},
                {"uk", "310000000000001,Funny Clips Daily,", "Funny Clips Daily", "Funny clip 1"},
                {"th", "1,2,3", "YouLike (คลิปเด็ด)", "Cat vs cucumber"}, {null, null, "YouLike (คลิปเด็ด)", "Cat vs cucumber"}};
        // With a location permission and no fix or SIM, the country is unknown (null).
        shadowOf(a.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Each case is {country, default_page.txt contents, expected title, first card}. The file
        // persists between cases: the last case still has "1,2,3" from the case before, which
        // falls back to the default like "th".
        for (String[] c : cases) {
            // A null country is stored as null, which stands for a country that is unknown.
            a.getSharedPreferences("country_pref", 0).edit().putString("country", c[0]).commit();
            if (c[1] != null) {
                // Mode 0 is private, and the write replaces any earlier contents of the file.
                try (FileOutputStream out = a.openFileOutput("default_page.txt", 0)) {
                    out.write(c[1].getBytes("UTF-8"));
                }
            }
            MainActivity next = launch(MainActivity.class, null);
            feed(next, c[3]);
            assertEquals(c[2], next.getTitle().toString());
        }
        // Without a location permission, the SIM's country decides.
        shadowOf(a.getApplication()).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        // The SIM's "gb" is stored in country_pref and opens the same page as "uk".
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        MainActivity next = launch(MainActivity.class, null);
        feed(next, "UNILAD clip 1");
        assertEquals("gb", a.getSharedPreferences("country_pref", 0).getString("country", null));
    }

    @Test
    public void failedLoadsRetryOnceElseAskToRetry() {
        MainActivity a = MainActivityTest.login();
        feed(a, "Cat vs cucumber");
        // The returned list collects the URLs requested, which lets the test count the calls.
        List<String> urls = requests("/slow/videos", null);
        // A page that is gone (error 100) is asked for twice, then no more.
        a.onWatchVideos("999", "Gone");
        settleFor(1500);
        // A page that answers with error 100 is fetched exactly twice.
        assertEquals(2, Collections.frequency(urls, "https://graph.facebook.com/v2.8/999/videos"));
        a.onWatchVideos("slow", "Slow");
        // A load that does not finish leads to the dialog asking the user to check the connection.
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.check_your_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void unknownTokenAsksToLogInAgain() {
        MainActivity a = MainActivityTest.login();
        feed(a, "Cat vs cucumber");
        // Overwriting the saved token makes the next Graph request fail as unknown.
        a.getSharedPreferences("com.facebook.AccessToken", 0).edit().putString("token", "EAAUnknown").commit();
        a.onWatchVideos("310000000000001", "Funny Clips Daily");
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.please_re_login), shadowOf(d).getMessage().toString());
        // The feed list is emptied when the user is asked to log in again.
        assertEquals(0, VideosAdapter.videos.size());
    }

    @Test
    public void timeAgoBuckets() {
        // The activity is only built, not set up; it serves as the context for formatting.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).get();
        // Each minute count is paired with the expected text below it.
        long[] minutes = {0, 1, 60, 115, 1440, 2530, 43200, 86400, 525600, -5};
        String[] want = {"just now", "about 1 minutes ago", "about 1 hour ago", "about 1 hours ago", "about 1 day ago",
                "about 1 days ago", "about 1 month ago", "about 2 months ago", "about 1 years ago", "about 0 years ago"};
        for (int i = 0; i < minutes.length; i++) {
            // The extra 30 s keeps each instant inside its minute. So 115 gives "about 1 hours
            // ago", 86400 gives "2 months", and -5, which lies 4.5 minutes ahead, gives "0 years".
            Date past = new Date(System.currentTimeMillis() - minutes[i] * 60000 - 30000);
            assertEquals(want[i], VideosAdapter.formatTimeAgo(past, a));
        }
    }
}
