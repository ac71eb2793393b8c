// Stand-in for Google Mobile Ads' AdView (ad service; a plain stand-in that never has an ad): a
// banner container usable in layouts; a load ends with no fill, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fails with no fill on the main looper. */
    public void loadAd(AdRequest request) {
        StandInAds.failLater("AdView", new StandInAds.AdListenerSource() {
            @Override
            public AdListener listener() {
                return null;
            }
        }, null);
    }
}
