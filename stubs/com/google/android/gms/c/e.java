// Stand-in for Google Play services' Task<T> (called by its shrunk name com.google.android.gms.c.e),
// as returned by the Firebase Auth stand-in: a task that is complete when made; completion
// listeners are called on the main looper.
package com.google.android.gms.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class e<T> {
    private final boolean successful;

    public e(boolean successful) {
        this.successful = successful;
    }

    /** isSuccessful. */
    public boolean a() {
        return successful;
    }

    /** addOnCompleteListener(activity, listener): called on the main looper unless the activity is gone by then. */
    public e<T> a(final Activity activity, final a_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || !activity.isDestroyed()) {
                    listener.a(e.this);
                }
            }
        });
        return this;
    }
}
