// Stand-in for the image loader's target interface (com.squareup.picasso.Target, Picasso 2.5.2,
// called by its shrunk name com.b.a.ac). x.a(ac) wraps it in a Picasso Target.
package com.b.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ac {
    /** onBitmapLoaded. */
    void a(Bitmap bitmap, t.d_2 from);

    /** onBitmapFailed. */
    void a(Drawable errorDrawable);

    /** onPrepareLoad. */
    void b(Drawable placeHolderDrawable);
}
