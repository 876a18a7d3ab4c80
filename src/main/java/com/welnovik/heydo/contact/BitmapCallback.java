/*
 * Callback receiving a loaded Bitmap along with its identification string.
 */
package com.welnovik.heydo.contact;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapLoaded(String identification, Bitmap bitmap);
}
