// Stand-in for Google Mobile Ads' NativeExpressAdView (ad service; a plain stand-in that never
// has an ad): an ad container usable in layouts; a load ends with onAdFailedToLoad(3) on the main
// looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    private AdListener adListener;

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        StandInAds.failLater("NativeExpressAdView", new StandInAds.AdListenerSource() {
            @Override
            public AdListener listener() {
                return adListener;
            }
        }, null);
    }
}
