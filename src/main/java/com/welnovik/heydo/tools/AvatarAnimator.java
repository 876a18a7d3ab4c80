package com.welnovik.heydo.tools;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Entrance animation for an avatar: it fades in while growing from nothing to a little past its
 * size and settling back.
 */
public class AvatarAnimator {
    private static final long DURATION_MS = 600;

    public void animate(View view) {
        view.setAlpha(0f);
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(DURATION_MS)
                .setInterpolator(new OvershootInterpolator())
                .start();
    }
}
