// Part of the ads stand-in (no counterpart in the real library): how every ad load ends: later,
// on the main looper, with no fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class StandInAds {
    private StandInAds() {
    }

    /** Reports no fill to the listener (if any) on the main looper, then runs after. */
    static void failLater(final String what, final AdListenerSource source, final Runnable after) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("Ads", what + ": no ad (error " + AdRequest.ERROR_CODE_NO_FILL + ")");
                if (after != null) {
                    after.run();
                }
                AdListener l = source.listener();
                if (l != null) {
                    l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    interface AdListenerSource {
        AdListener listener();
    }
}
