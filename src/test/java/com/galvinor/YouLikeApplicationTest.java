package com.galvinor;

import static com.galvinor.TestSupport.settle;
import static com.galvinor.TestSupport.settleFor;
import static org.junit.Assert.assertEquals;

import com.galvinor.activities.MainActivityTest;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The link cache mirrors /data, is cleared at the threshold and refetches on VideoErrorEvent.
 */
@RunWith(RobolectricTestRunner.class)
public class YouLikeApplicationTest extends TestSupport {
    static final String VID = "https://video.xx.fbcdn.net/v/";
    YouLikeApplication app;
    FirebaseDatabase db;
    Map<String, String> cache;

    @Before
    public void graph() {
        app = (YouLikeApplication) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
        cache = app.getCachedValues();
    }

    @Test
    public void afterLoginDataIsMirroredAndAVideoErrorRefetchesTheLink() {
        MainActivityTest.login();
        db.getReference("/data/k").setValue("a");
        settle(() -> "a".equals(cache.get("k")));
        db.getReference("/data/k").setValue("b");
        settle(() -> "b".equals(cache.get("k")));
        db.getReference("/data/k").removeValue();
        settle(() -> !cache.containsKey("k"));
        EventBus.getDefault().post(new VideoErrorEvent("221317851322226", "1317851322226001"));
        settle(() -> (VID + "1317851322226001_hd.mp4").equals(cache.get("1317851322226001")));
    }

    @Test
    public void refetchCutsTheUnquotedFormAndStoresNullWithoutHd() {
        app.initDatabase();
        for (String id : new String[] {"1317851322226002", "1317851322226003", "999"}) {
            EventBus.getDefault().post(new VideoErrorEvent("221317851322226", id));
        }
        settle(() -> (VID + "1317851322226002_hd.mp4").equals(cache.get("1317851322226002"))
                && "null".equals(cache.get("1317851322226003")) && "null".equals(cache.get("999")));
    }

    @Test
    public void dataIsClearedWhenItHoldsTheThreshold() {
        app.initDatabase();
        db.getReference("/deleteThreshold").setValue(3);
        try {
            settle(() -> YouLikeApplication.deleteThreshold == 3);
            db.getReference("/data/a").setValue("1");
            db.getReference("/data/b").setValue("2");
            settle(() -> cache.size() == 2);
            db.getReference("/data/c").setValue("3");
            settle(cache::isEmpty);
            // Without the node, the threshold stays.
            db.getReference("/deleteThreshold").removeValue();
            settleFor(200);
            assertEquals(3, YouLikeApplication.deleteThreshold);
        } finally {
            YouLikeApplication.deleteThreshold = 500;
        }
    }
}
