/*
 * Abstract splash fragment whose subclasses must return a GIF drawable when asked with an int
 * argument.
 */
package com.welnovik.heydo.splash;

import android.support.v4.app.Fragment;

import pl.droidsonroids.gif.GifDrawable;

public abstract class BaseSplashFragment extends Fragment {
    public abstract GifDrawable getSplashGif(int from);
}
