// Stand-in for the image loader (com.squareup.picasso.Picasso 2.5.2, called by its shrunk name
// com.b.a.t). Hands on to one Picasso per Application (built with Picasso.Builder, so a new
// Application under Robolectric gets a fresh loader instead of one bound to a finished one).
package com.b.a;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class t {
    private static t current;
    private static Context currentApp;

    final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    /** with(context): the loader of the context's application. */
    public static synchronized t a(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (current == null || currentApp != app) {
            current = new t(new Picasso.Builder(app).build());
            currentApp = app;
        }
        return current;
    }

    /** load(url). */
    public x a(String url) {
        return new x(this, url);
    }

    /** Picasso.LoadedFrom: where a bitmap came from. */
    public enum d_2 {
        MEMORY, DISK, NETWORK
    }
}
