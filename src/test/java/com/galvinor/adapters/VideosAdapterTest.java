/*
 * Tests the share and download items of a feed card's popup menu. Before each test, MainActivity
 * is logged in and the feed's first batch is shown. menu() opens a card's dots button and fires
 * the chosen item on the latest popup. download() reports SDK 28, picks download, types a name and
 * presses OK. request() waits for the nth DownloadManager request. After each test, restoreSdk
 * sets SDK_INT back to 35; without that, the static field would leak the SDK 28 value into later
 * tests.
 */
package com.galvinor.adapters;

import static com.galvinor.favorites.FeedFragmentTest.card;
import static com.galvinor.favorites.FeedFragmentTest.feed;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.galvinor.TestSupport;
import com.galvinor.YouLikeApplication;
import com.galvinor.activities.MainActivity;
import com.galvinor.activities.MainActivityTest;
import com.galvinor.youlikeclips.R;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sharing and downloading a video, from a feed card's three-dots menu. */
@RunWith(RobolectricTestRunner.class)
public class VideosAdapterTest extends TestSupport {
    /**
     * This is the one permission the download asks for; the array form matches what
     * onRequestPermissionsResult takes.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE"};
    private MainActivity a;
    private RecyclerView rv;

    @Before
    public void feedShown() {
        a = MainActivityTest.login();
        // The helper waits until the first feed entry is "Cat vs cucumber", so the card positions
        // used below are stable.
        rv = feed(a, "Cat vs cucumber");
    }

    private void menu(int position, int item) {
        // card() scrolls the position into view first, because only laid-out rows can be clicked.
        card(rv, position).findViewById(R.id.dots_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is found by id and passed to the popup's listener, just as a tap on that item
        // would deliver it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /**
     * The app targets SDK 28, where Android still saves into its own "YouLike HD" folder;
     * Robolectric's DownloadManager does not model that and refuses the folder from SDK 29 on
     * whatever the app targets, so the downloads report SDK 28.
     */
    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    private EditText download(int position, String name) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        menu(position, R.id.menu_download);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = (EditText) d.findViewById(R.id.input_name_edittext);
        // The field is returned so a caller can read what it holds after OK; an empty name is
        // replaced by the card's id.
        text.setText(name);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.settle(() -> true);
        return text;
    }

    private static DownloadManager.Request request(MainActivity a, int n) {
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(MainActivity.DOWNLOAD_SERVICE));
        TestSupport.settle(() -> dm.getRequestCount() == n);
        // n counts requests since the test began, so the nth one is at index n - 1.
        return dm.getRequest(n - 1);
    }

    @Test
    public void shareSendsThePageUrlOfTheParentElseOwnId() {
        // Card 5 is post 007, a share of UNILAD's video 003.
        String[][] cases = {{"0", "221317851322226/videos/1317851322226001"}, {"5", "146505212039213/videos/1505212039213003"}};
        for (String[] c : cases) {
            menu(Integer.parseInt(c[0]), R.id.menu_share);
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("text/plain", send.getType());
            assertEquals("https://www.facebook.com/" + c[1], send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void downloadAsksForStorageThenFetchesTheHdLink() {
        // Storage is not granted yet, so OK in the name dialog first requests the permission.
        download(5, "My clip! #1");
        assertEquals(STORAGE[0], shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // A denial must leave the download manager with no requests, even after 300 ms.
        a.onRequestPermissionsResult(0, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        TestSupport.settleFor(300);
        assertEquals(0, shadowOf((DownloadManager) a.getSystemService(MainActivity.DOWNLOAD_SERVICE)).getRequestCount());

        // Granting and then delivering the result again mirrors the system's reply to a new
        // request.
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        a.onRequestPermissionsResult(0, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        DownloadManager.Request r = request(a, 1);
        // Card 5's link is its parent video's _hd file.
        assertEquals("https://video.xx.fbcdn.net/v/1505212039213003_hd.mp4", shadowOf(r).getUri().toString());
        // "My clip! #1" becomes "Myclip1": spaces, '!' and '#' are removed, while letters and
        // digits are kept.
        assertEquals("Myclip1", shadowOf(r).getTitle().toString());
        assertEquals(true, shadowOf(r).getDestination().getPath().endsWith("/YouLike HD/Myclip1.mp4"));
        assertEquals(a.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNameUsesTheIdCachedNullUsesSdAndLowSpaceRefuses() {
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        ((YouLikeApplication) a.getApplication()).getCachedValues().put("1317851322226001", "null");
        // An empty name is replaced by the card's full id, which is written back into the field.
        assertEquals("221317851322226_1317851322226001", download(0, "").getText().toString());
        DownloadManager.Request r = request(a, 1);
        assertEquals("https://video.xx.fbcdn.net/v/1317851322226001_n.mp4", shadowOf(r).getUri().toString());
        assertEquals(true, shadowOf(r).getDestination().getPath().endsWith("/YouLike HD/221317851322226_1317851322226001.mp4"));

        // A storage directory that does not exist has no free space.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/nonexistent-storage"));
        download(0, "again");
        TestSupport.settleFor(300);
        // With no free space, the download is refused with the cannot_download toast.
        assertEquals(a.getString(R.string.cannot_download), ShadowToast.getTextOfLatestToast());
    }
}
