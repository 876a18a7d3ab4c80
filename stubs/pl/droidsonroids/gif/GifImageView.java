// Stand-in for android-gif-drawable (pl.droidsonroids.gif), written from this project's callers.
// Not the real library. An ImageView that shows GIF resources (android:src, android:background,
// setBackgroundResource) as animated GifDrawables; other resources are handled as by ImageView.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyGifAttributes(attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyGifAttributes(attrs);
    }

    private void applyGifAttributes(AttributeSet attrs) {
        if (attrs == null || isInEditMode()) {
            return;
        }
        int src = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        if (src != 0) {
            GifDrawable gif = loadGif(src);
            if (gif != null) {
                setImageDrawable(gif);
            }
        }
        int background = attrs.getAttributeResourceValue(ANDROID_NS, "background", 0);
        if (background != 0) {
            GifDrawable gif = loadGif(background);
            if (gif != null) {
                setBackground(gif);
            }
        }
    }

    @Override
    public void setBackgroundResource(int resId) {
        GifDrawable gif = resId != 0 ? loadGif(resId) : null;
        if (gif != null) {
            setBackground(gif);
        } else {
            super.setBackgroundResource(resId);
        }
    }

    /** Returns null when the resource is not a GIF file. */
    private GifDrawable loadGif(int resId) {
        try {
            return new GifDrawable(getResources(), resId);
        } catch (Exception e) {
            return null;
        }
    }
}
