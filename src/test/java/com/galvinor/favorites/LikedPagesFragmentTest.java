/*
 * Runs MainActivity under Robolectric, opens the third tab and checks the liked-pages list built
 * from canned Graph responses. The first test taps a row to watch a clip, then uses long presses
 * and dialog buttons to put a page first in FavoritePagesFragment.favoriteIds without duplicates
 * and to set FeedFragment.savedPageId. It then checks that more rows load only after scrolling to
 * the end, and that the end-of-list message appears once. The second test answers me/likes with an
 * error and expects one automatic retry, then a check-your-internet dialog.
 */
package com.galvinor.favorites;

import static com.galvinor.TestSupport.settle;
import static com.galvinor.TestSupport.settleFor;
import static com.galvinor.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.galvinor.TestSupport.requests;
import static com.galvinor.favorites.FavoritePagesFragmentTest.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.galvinor.TestSupport;
import com.galvinor.activities.MainActivity;
import com.galvinor.youlikeclips.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Liked pages, from MainActivity against the Graph stand-in (Alex likes 12 pages). */
@RunWith(RobolectricTestRunner.class)
public class LikedPagesFragmentTest extends TestSupport {

    @Test
    public void likedPagesWatchAddSetDefaultAndPageToTheEnd() {
        MainActivity a = start().get();
        // Waits for the six favorites loaded at start, so the later count of 7 shows exactly one
        // page added.
        settle(() -> FavoritePagesFragment.favoriteIds.size() == 6);
        a.tabLayout.getTabAt(2).select();
        settle(() -> a.findViewById(R.id.likedPagesRecyclerView) != null);
        ListView list = (ListView) a.findViewById(R.id.likedPagesRecyclerView);
        // The first batch is 10 of the 12 liked pages; the view with the RecyclerView-style id is
        // cast to a ListView.
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        assertEquals(Arrays.asList("Funny Clips Daily", "Funny videos every day"), texts(row(list, 0)));

        row(list, 0).performClick();
        // watched comes from the static import of FavoritePagesFragmentTest.
        watched(a, "Funny Clips Daily", "Funny clip 1");

        a.tabLayout.getTabAt(2).select();
        // Consumed, so lifting the finger does not also tap the row.
        assertTrue(row(list, 1).performLongClick());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("310000000000002", FavoritePagesFragment.favoriteIds.get(0));
        settle(() -> FavoritePagesFragment.pageAdapter.getItemCount() == 7);
        // A second positive on the same row must not add the id again, so its frequency stays 1.
        row(list, 1).performLongClick();
        click(AlertDialog.BUTTON_POSITIVE);
        row(list, 1).performLongClick();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, Collections.frequency(FavoritePagesFragment.favoriteIds, "310000000000002"));
        assertEquals("310000000000002", FeedFragment.savedPageId);

        // The next batch comes only when the list is scrolled to its end, then the snackbar.
        settleFor(500);
        // Waiting 500 ms without scrolling must leave 10 rows, so nothing is loaded ahead of time.
        assertEquals(10, list.getAdapter().getCount());
        // Selecting the last row, index 9, reaches the end and brings the remaining 2 pages, for
        // 12 in all.
        list.setSelection(9);
        View root = a.findViewById(android.R.id.content);
        String end = a.getString(R.string.no_more_pages);
        settle(() -> list.getAdapter().getCount() == 12);
        settleFor(300);
        // Once all rows are loaded, the message must not appear until the new last row, index 11,
        // is reached.
        assertFalse(texts(root).contains(end));
        list.setSelection(11);
        settle(() -> texts(root).contains(end));
        // Asks for another load after everything is loaded; a frequency of 1 at the end means no
        // second message is added.
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof LikedPagesFragment) {
                ((LikedPagesFragment) f).loadLikedPages();
            }
        }
        settleFor(300);
        assertEquals(1, Collections.frequency(texts(root), end));
    }

    @Test
    public void failedLoadsRetryOnceElseAskToRetry() {
        MainActivity a = start().get();
        settle(() -> FavoritePagesFragment.favoriteIds.size() == 6);
        // Each me/likes request gets this error JSON; the returned list collects the requested
        // URLs.
        List<String> urls = requests("me/likes", "{error:{code:4,message:'Application request limit reached'}}");
        a.tabLayout.getTabAt(2).select();
        settleFor(1500);
        // Waiting 1500 ms allows the first attempt plus exactly one retry: 2 requests, not 3.
        assertEquals(2, Collections.frequency(urls, "https://graph.facebook.com/v2.8/me/likes"));
        requests("me/likes", null);
        // After the two automatic attempts, a manual loadLikedPages must end in a dialog with the
        // check_your_internet message.
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f instanceof LikedPagesFragment) {
                ((LikedPagesFragment) f).loadLikedPages();
            }
        }
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.check_your_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
