// Stand-in for Umeng share (com.umeng.socialize), not the real library:
// the image to share; keeps its own copy of the bitmap (the caller's may be a reused drawing cache).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            this.bitmap = null;
        } else {
            Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
            this.bitmap = bitmap.copy(config, false);
        }
    }

    /** The shared picture, or null when there was none. */
    public Bitmap asBitmap() {
        return bitmap;
    }
}
