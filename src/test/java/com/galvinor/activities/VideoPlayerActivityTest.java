/*
 * Tests VideoPlayerActivity with the extras a feed card sends: url, parent_id, child_id, width,
 * height and pic. play() builds those extras and launches the activity; uri() reads back what the
 * video view was given. The tests cover pausing and resuming by tap, replay after completion, and
 * closing on error. They also cover the choice of HD source when PlayInHD is set and the
 * application's cache of links. Two more behaviours are tested: a single HD retry on a playback
 * error, and orientation under AutoFitScreen. pref() must run before play() so the activity reads
 * the preference on start.
 */
package com.galvinor.activities;

import static com.galvinor.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galvinor.TestSupport;
import com.galvinor.YouLikeApplication;
import com.galvinor.youlikeclips.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Playing a video, and the HD source, link cache, orientation and error rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest extends TestSupport {
    /**
     * VID starts every expected video URL; P is the part of each child id before its underscore.
     */
    static final String VID = "https://video.xx.fbcdn.net/v/", P = "221317851322226_";
    YouLikeApplication app;

    @Before
    public void graph() {
        // Each test takes the current application so it can seed or read the cached values and the
        // database.
        app = (YouLikeApplication) RuntimeEnvironment.getApplication();
    }

    void pref(String key) {
        // commit() writes synchronously, so the activity launched next already sees the
        // preference.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
    }

    /** The extras VideosAdapter sends for a card. */
    static VideoPlayerActivity play(String parent, String child, String w, String h, String pic) {
        // For child "221317851322226_1317851322226001" this gives "1317851322226001" and a URL of
        // VID + "1317851322226001_n.mp4"; for P + "1", it gives "1".
        String id = child.substring(child.indexOf('_') + 1);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("url", VID + id + "_n.mp4").putExtra("parent_id", parent).putExtra("child_id", child)
                .putExtra("width", w).putExtra("height", h).putExtra("pic", pic);
        return launch(VideoPlayerActivity.class, i);
    }

    static String uri(VideoPlayerActivity a) {
        // This is the URI most recently set on the activity's video view, which is how the tests
        // see which source was chosen.
        return shadowOf(a.videoView).getVideoURIString();
    }

    @Test
    public void tappingACardPlaysPausesReplaysAndClosesOnError() {
        MainActivity main = MainActivityTest.login();
        ListView feed = (ListView) main.findViewById(R.id.FeedsRecyclerView);
        settle(() -> feed.getChildCount() > 0);
        // The click's intent is only recorded, so the test launches the player itself with that
        // same intent.
        feed.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(P + "1317851322226001", intent.getStringExtra("child_id"));
        VideoPlayerActivity a = launch(VideoPlayerActivity.class, intent);
        // PlayInHD is unset here, so the SD URL from the extras is played unchanged.
        assertEquals(VID + "1317851322226001_n.mp4", uri(a));
        assertTrue(a.videoView.isPlaying());

        View touch = a.findViewById(R.id.touch_listener_view);
        // Each ACTION_DOWN on the touch view toggles playback: the first pauses, the second
        // resumes.
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(a.videoView.isPlaying());
        touch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(a.videoView.isPlaying());

        // Seeking to 5000 ms before completion lets the replay check prove that playback restarts
        // at 0.
        a.videoView.seekTo(5000);
        shadowOf(a.videoView).getOnCompletionListener().onCompletion(null);
        View replay = a.findViewById(R.id.replay_button);
        assertTrue(replay.isShown());
        assertFalse(a.videoView.isShown());
        // Replay hides its button, shows the video view again and plays from the start.
        replay.performClick();
        assertTrue(a.videoView.isShown() && a.videoView.isPlaying());
        assertEquals(0, a.videoView.getCurrentPosition());

        // Any playback error here, with PlayInHD off, shows the error toast and finishes the
        // activity.
        shadowOf(a.videoView).getOnErrorListener().onError(null, 1, 0);
        assertEquals(a.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void hdSourceIsCutInBothFormsElseSdAndStored() {
        pref("PlayInHD");
        // initDatabase attaches the listeners that mirror /data into the cache, so fetched HD
        // links can be seen there.
        app.initDatabase();
        // {parent_id, child_id, video played, value stored}: quoted, unquoted, parent wins, hd_src null
        String[][] cases = {{"", P + "1317851322226001", "1317851322226001_hd.mp4", ""},
                {"", P + "1317851322226002", "1317851322226002_hd.mp4", ""},
                {"146505212039213_1505212039213003", P + "1317851322226007", "1505212039213003_hd.mp4", ""},
                {"", P + "1317851322226003", "1317851322226003_n.mp4", "null"}};
        // Each case is {parent_id, child_id, file played, value stored}. A non-empty parent_id
        // decides the video, so case three plays 1505212039213003 although its child ends in 007.
        // A null hd_src falls back to the _n file and stores the string "null".
        for (String[] c : cases) {
            VideoPlayerActivity a = play(c[0], c[1], "", "", "");
            settle(() -> (VID + c[2]).equals(uri(a)) && a.videoView.isPlaying());
            // The cache key is the id before the first underscore of the played file, for example
            // "1505212039213003" from "1505212039213003_hd.mp4".
            String key = c[2].substring(0, c[2].indexOf('_'));
            // An empty expected value means the full played URL is what gets stored.
            settle(() -> (c[3].isEmpty() ? VID + c[2] : c[3]).equals(app.getCachedValues().get(key)));
        }
    }

    @Test
    public void cachedLinkIsPlayedWithoutFetchAndCachedNullPlaysSd() {
        pref("PlayInHD");
        // Seeding the cache before launch means no fetch is needed, and a cached "null" asks for
        // the SD file.
        app.getCachedValues().put("1317851322226001", VID + "cached.mp4");
        app.getCachedValues().put("1317851322226002", "null");
        VideoPlayerActivity a = play("", P + "1317851322226001", "", "", "");
        VideoPlayerActivity b = play("", P + "1317851322226002", "", "", "");
        // The test waits a fixed time rather than on a condition, because the point is that the
        // URIs stay as the cache dictates.
        TestSupport.settleFor(1000);
        assertEquals(VID + "cached.mp4", uri(a));
        assertEquals(VID + "1317851322226002_n.mp4", uri(b));
        assertTrue(a.videoView.isPlaying() && b.videoView.isPlaying());
    }

    @Test
    public void playbackErrorRetriesHdOnceThenReportsAndCloses() {
        pref("PlayInHD");
        app.initDatabase();
        String hd = VID + "1317851322226001_hd.mp4";
        VideoPlayerActivity a = play("", P + "1317851322226001", "", "", "");
        settle(() -> hd.equals(uri(a)));
        // Clearing the URI makes the retry visible: the check passes again only once the HD URL is
        // set anew.
        a.videoView.setVideoURI(null);
        // The first error retries the same HD link and keeps the activity open.
        shadowOf(a.videoView).getOnErrorListener().onError(null, 1, 0);
        settle(() -> hd.equals(uri(a)));
        assertFalse(a.isFinishing());

        // The second error posts VideoErrorEvent: the application fetches the link again.
        app.getDatabase().getReference("/data/1317851322226001").setValue("stale");
        settle(() -> "stale".equals(app.getCachedValues().get("1317851322226001")));
        shadowOf(a.videoView).getOnErrorListener().onError(null, 1, 0);
        assertEquals(a.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // After the second error, the cache holds the HD URL again, which shows the link was
        // fetched afresh.
        settle(() -> hd.equals(app.getCachedValues().get("1317851322226001")));
    }

    @Test
    public void autoFitTakesOrientationFromSizeElseFromPreview() {
        pref("AutoFitScreen");
        String img = "https://scontent.xx.fbcdn.net/v/o.png?w=";
        // 640 by 360 gives 0 (landscape) and 360 by 640 gives 1 (portrait). The pic sizes point
        // the other way, so the width and height extras win over the preview.
        assertEquals(0, play("", P + "1", "640", "360", img + "9&h=16").getRequestedOrientation());
        assertEquals(1, play("", P + "1", "360", "640", img + "16&h=9").getRequestedOrientation());
        // With empty width and height, orientation comes from the preview's w=480&h=270 once it
        // loads, which gives landscape.
        VideoPlayerActivity a = play("", P + "1", "", "", img + "480&h=270");
        settle(() -> {
            System.gc(); // Picasso holds a target weakly: the activity must keep its own
            return a.getRequestedOrientation() == 0;
        });
    }
}
