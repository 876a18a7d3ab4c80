// Stand-in for Android-SpinKit (com.github.ybq.android.spinkit), written from this project's
// callers. Not the real library. An indeterminate ProgressBar that shows a Sprite animation.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        this(context, null);
    }

    public SpinKitView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public SpinKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    /** Shows {@code sprite} in place of the indeterminate drawable and starts it if visible. */
    public void setIndeterminateDrawable(Sprite sprite) {
        super.setIndeterminateDrawable(sprite);
        if (sprite != null && getVisibility() == VISIBLE) {
            sprite.start();
        }
    }
}
