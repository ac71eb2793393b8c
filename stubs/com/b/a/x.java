// Stand-in for the image loader's request (com.squareup.picasso.RequestCreator, Picasso 2.5.2; the
// app never names this type, it only chains t.a(ctx).a(url).a(...)). Hands on to Picasso's
// RequestCreator. Picasso rejects an empty path with an exception; here a null/empty/blank url
// clears an ImageView and fails a target instead. Any other string that is no loadable URI
// (e.g. "undefined") is handed on and Picasso reports it as a failed load.
package com.b.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashMap;
import java.util.Map;

public class x {
    /** Picasso holds targets weakly; these strong references live until the load ends. */
    private static final Map<ac, Bridge> TARGETS = new HashMap<>();

    private final t loader;
    private final String url;

    x(t loader, String url) {
        this.loader = loader;
        this.url = url;
    }

    private boolean empty() {
        return url == null || url.trim().isEmpty();
    }

    /** into(imageView). */
    public void a(ImageView imageView) {
        loader.picasso.load(empty() ? null : url).into(imageView);
    }

    /** into(target): the target is called back on the main thread. */
    public void a(final ac target) {
        Bridge bridge;
        synchronized (TARGETS) {
            bridge = TARGETS.get(target);
            if (bridge == null) {
                bridge = new Bridge(target);
                TARGETS.put(target, bridge);
            }
        }
        if (empty()) {
            loader.picasso.cancelRequest(bridge);
            target.b(null);
            final Bridge b = bridge;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    b.onBitmapFailed(null);
                }
            });
            return;
        }
        loader.picasso.load(url).into(bridge);
    }

    private static final class Bridge implements Target {
        private final ac target;

        Bridge(ac target) {
            this.target = target;
        }

        private void release() {
            synchronized (TARGETS) {
                if (TARGETS.get(target) == this) {
                    TARGETS.remove(target);
                }
            }
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            release();
            target.a(bitmap, t.d_2.of(from));
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            release();
            target.a(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            target.b(placeHolderDrawable);
        }
    }
}
