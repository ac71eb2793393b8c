/*
 * Tests the favorite pages tab and page search through MainActivity. start() sets a saved Facebook
 * access token before setup, so the activity opens straight at the main screen. row(), click(),
 * file(), watched() and search() are the steps the tests share. The tests read the static
 * FavoritePagesFragment.favoriteIds, FavoritePagesFragment.pageAdapter and
 * FeedFragment.savedPageId directly. Favorites persist in data.txt and the default page in
 * default_page.txt, both in the app's files dir. Both are on disk once the activity has paused.
 */
package com.galvinor.favorites;

import static com.galvinor.TestSupport.requests;
import static com.galvinor.TestSupport.settle;
import static com.galvinor.TestSupport.settleFor;
import static com.galvinor.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.galvinor.TestSupport;
import com.galvinor.activities.MainActivity;
import com.galvinor.youlikeclips.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Favorite pages and page search, from MainActivity against the Graph stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FavoritePagesFragmentTest extends TestSupport {

    /**
     * Starts MainActivity with Alex's token saved, as after an earlier login: it goes straight to
     * the main screen.
     */
    static ActivityController<MainActivity> start() {
        // The token carries the user_likes permission and is set before the activity is built, so
        // it is found on create.
        AccessToken.setCurrent("EAAStandInAlex0001", "100001000000001", Arrays.asList("user_likes"));
        // setup() runs create, start and resume before anything is checked.
        ActivityController<MainActivity> c = started(Robolectric.buildActivity(MainActivity.class).setup());
        settle(() -> true);
        return c;
    }

    /** The shown row at position i of a list, once laid out. */
    static View row(MainActivity a, int listId, int i) {
        return row((ListView) a.findViewById(listId), i);
    }

    static View row(ListView list, int i) {
        // The row at index i exists only once at least i + 1 children are laid out.
        settle(() -> list.getChildCount() > i);
        return list.getChildAt(i);
    }

    static void click(int button) {
        // This presses the button on whichever dialog opened last, then lets the resulting work
        // run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        settle(() -> true);
    }

    static String file(String name) throws Exception {
        // The whole file is read as text in the default charset.
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath()));
    }

    static void watched(MainActivity a, String name, String feedText) {
        // Watching a page sets the title to its name and switches to tab 0, where its feed text
        // then appears.
        assertEquals(name, a.getTitle().toString());
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        settle(() -> texts(a.findViewById(R.id.FeedsRecyclerView)).contains(feedText));
    }

    @Test
    public void defaultFavoritesTapLongPressAndSavedIds() throws Exception {
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        // The 34 Thailand ids: 21785951839 answers code 21 and is pruned, the rest that the
        // stand-in lacks are dropped; the others keep the default order.
        List<String> left = Arrays.asList("221317851322226", "784046145005746", "603024626445710",
                "146505212039213", "102308909857388", "199098633470668");
        // The list and the adapter fill at different times, so the test waits for both to reach
        // six.
        settle(() -> left.equals(FavoritePagesFragment.favoriteIds) && FavoritePagesFragment.pageAdapter.getItemCount() == 6);
        a.tabLayout.getTabAt(1).select();
        View first = row(a, R.id.favoritePagesRecyclerView, 0);
        // A favorite row shows the page name and then a second line of text.
        assertEquals(Arrays.asList("YouLike (คลิปเด็ด)", "คลิปเด็ด คลิปฮา ทุกวัน"), texts(first));
        // The page picture loads after the row is laid out, so the check waits for a drawable.
        settle(() -> ((ImageView) first.findViewById(R.id.page_pic)).getDrawable() != null);

        // Tapping a row watches that page.
        row(a, R.id.favoritePagesRecyclerView, 1).performClick();
        watched(a, "Thai Funny Clips", "Thai Funny Clips #1");

        a.tabLayout.getTabAt(1).select();
        // Consumed, so lifting the finger does not also tap the row.
        assertTrue(row(a, R.id.favoritePagesRecyclerView, 1).performLongClick());
        // In the long-press dialog, the negative button makes the page the default and does not
        // remove it.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("784046145005746", FeedFragment.savedPageId);
        row(a, R.id.favoritePagesRecyclerView, 2).performLongClick();
        // The positive button removes the page: the count drops from 6 to 5 and the next page
        // moves up to row 2.
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(FavoritePagesFragment.favoriteIds.contains("603024626445710"));
        assertEquals(5, FavoritePagesFragment.pageAdapter.getItemCount());
        assertTrue(texts(row(a, R.id.favoritePagesRecyclerView, 2)).contains("UNILAD"));

        c.pause().stop().destroy();
        // The ids are saved in list order, each followed by a comma, with the removed one left
        // out.
        String saved = "221317851322226,784046145005746,146505212039213,102308909857388,199098633470668,";
        assertEquals(saved, file("data.txt"));
        // default_page.txt holds "id,name,", which is read again on the next start.
        assertEquals("784046145005746,Thai Funny Clips,", file("default_page.txt"));

        MainActivity next = start().get();
        // split drops the trailing empty entry, so the saved list comes back as the five ids.
        assertEquals(Arrays.asList(saved.split(",")), FavoritePagesFragment.favoriteIds);
        watched(next, "Thai Funny Clips", "Thai Funny Clips #1");
    }

    @Test
    public void savedIdsArePrunedOfUnknownAndMigratedIdsAndSavedBack() throws Exception {
        // A saved list written before launch replaces the defaults. Of its ids, only the two
        // starting 31 are expected to survive.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "data.txt").toPath(),
                "310000000000001,999,\n21785951839,310000000000002,".getBytes());
        ActivityController<MainActivity> c = start();
        List<String> left = Arrays.asList("310000000000001", "310000000000002");
        settle(() -> left.equals(FavoritePagesFragment.favoriteIds) && FavoritePagesFragment.pageAdapter.getItemCount() == 2);
        // Pausing alone is enough for the pruned list to be written back.
        c.pause();
        assertEquals("310000000000001,310000000000002,", file("data.txt"));
    }

    @Test
    public void loadWithoutReplyAsksToRetry() {
        requests("v2.8/", null);
        MainActivity a = start().get();
        // When the load gets no reply, the dialog asking the user to check the connection is
        // shown.
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(a.getString(R.string.check_your_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void repliesAfterLeavingAreDropped() {
        ActivityController<MainActivity> c = start();
        settle(() -> FavoritePagesFragment.pageAdapter != null);
        // Switching the feed, then nulling pageAdapter and calling refresh, leaves a load in
        // flight when the activity is destroyed.
        c.get().onWatchVideos("310000000000001", "Funny Clips Daily");
        FavoritePagesFragment.pageAdapter = null;
        for (android.app.Fragment f : c.get().getFragmentManager().getFragments()) {
            if (f instanceof FavoritePagesFragment) ((FavoritePagesFragment) f).refresh();
        }
        c.pause().stop().destroy();
        settleFor(2000);
        // The adapter is still null after 2 s, so the late reply did not rebuild it.
        assertNull(FavoritePagesFragment.pageAdapter);
    }

    static ListView search(MainActivity a, String query) {
        shadowOf(a).clickMenuItem(R.id.action_search);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.searchView)).setText(query);
        // This returns the result list inside the search dialog just opened; the query is already
        // typed.
        return (ListView) d.findViewById(R.id.searched_pages_listview);
    }

    @Test
    public void searchWaitsForPauseListsResultsAndWatchesOrAdds() {
        MainActivity a = start().get();
        settle(() -> FavoritePagesFragment.favoriteIds.size() == 6);
        a.tabLayout.getTabAt(1).select();
        ListView results = search(a, "clips");
        EditText field = (EditText) results.getRootView().findViewById(R.id.searchView);
        // Each new text restarts the wait. At 700 ms after "funny", and 1200 ms after "clips",
        // there are still no results.
        settleFor(500);
        field.setText("funny");
        settleFor(700);
        assertNull(results.getAdapter());
        // An empty field sends nothing and leaves the pending search.
        field.setText("");
        // The results for "funny" arrive even though the field was emptied meanwhile.
        settle(() -> results.getAdapter() != null);
        settleFor(1300);
        // After a further 1300 ms there are still two results, so the emptied field sent no search
        // of its own.
        assertEquals(2, results.getAdapter().getCount());
        // A result row shows name, category and the like count with thousands grouped by commas.
        assertEquals(Arrays.asList("Funny Clips Daily", "Entertainment Website", "2,500"), texts(row(results, 1)));

        // Add to favorites, twice: inserted first, once.
        for (ListView list : Arrays.asList(results, null)) {
            // The first pass closes its dialog, so the second pass opens a new search for the same
            // query.
            ListView l = list != null ? list : search(a, "funny");
            // In the search dialog, the negative button adds the page to favorites and closes the
            // dialog.
            l.performItemClick(row(l, 1), 1, 0);
            click(AlertDialog.BUTTON_NEGATIVE);
            assertFalse(l.isShown());
            // The count stays at seven after the second add, so a duplicate is not added.
            settle(() -> FavoritePagesFragment.pageAdapter.getItemCount() == 7);
        }
        assertEquals("310000000000001", FavoritePagesFragment.favoriteIds.get(0));
        assertEquals(1, Collections.frequency(FavoritePagesFragment.favoriteIds, "310000000000001"));
        assertEquals("Funny Clips Daily", texts(row(a, R.id.favoritePagesRecyclerView, 0)).get(0));

        // A query with "&" is sent whole.
        ListView amp = search(a, "cute & cuddly");
        settle(() -> amp.getAdapter() != null);
        // The "&" query yields one result.
        assertEquals(1, amp.getAdapter().getCount());

        ListView one = search(a, "unilad");
        assertEquals("32,000,000", texts(row(one, 0)).get(2));
        one.performItemClick(row(one, 0), 0, 0);
        // The positive button in the search dialog watches the page instead of adding it.
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(one.isShown());
        watched(a, "UNILAD", "UNILAD clip 1");
    }
}
