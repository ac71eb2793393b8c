// Stand-in for the image loader's request (com.squareup.picasso.RequestCreator, Picasso 2.5.2; the
// app never names this type, it only chains t.a(ctx).a(url).a(...)). Hands on to Picasso's
// RequestCreator.
package com.b.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

    /** into(imageView). */
    public void a(ImageView imageView) {
        loader.picasso.load(url).into(imageView);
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
            target.a(bitmap, t.d_2.valueOf(from.name()));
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
