/*
 * Callback receiving a loaded Bitmap together with the path it came from.
 */
package com.welnovik.heydo.listener;

import android.graphics.Bitmap;

public interface HdImageLoaderListener {
	void onImageLoaded(String path, Bitmap bitmap);
}
