// Stand-in for Google Mobile Ads' AdListener (ad service; a plain stand-in): the ad views and
// InterstitialAd report here on the main looper. The stand-in never has an ad, so every load ends
// in onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.util.Log;

public abstract class AdListener {
    public void onAdClosed() {
        Log.d("Ads", "ad closed");
    }

    public void onAdFailedToLoad(int errorCode) {
        Log.d("Ads", "ad failed to load: " + errorCode);
    }
}
