// Stand-in for Google Mobile Ads' InterstitialAd (ad service; a plain stand-in that never has an
// ad): a load is "loading" until, on the main looper, it fails with no fill; it is never loaded,
// so showing does nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
        // the stand-in needs nothing from the context
    }

    /** Never loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** From a load until its failure is reported. */
    public boolean isLoading() {
        return loading;
    }

    public void setAdUnitId(String unitId) {
        this.adUnitId = unitId;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        loading = true;
        StandInAds.failLater("InterstitialAd " + adUnitId, new StandInAds.AdListenerSource() {
            @Override
            public AdListener listener() {
                return adListener;
            }
        }, new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        });
    }

    /** There is never an ad to show. */
    public void show() {
        Log.w("Ads", "InterstitialAd " + adUnitId + " is not ready to be shown");
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }
}
