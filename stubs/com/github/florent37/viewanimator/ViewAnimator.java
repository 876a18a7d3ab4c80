// Stand-in for ViewAnimator (com.github.florent37.viewanimator), written from this project's
// callers. Not the real library: the builders' property animations are ObjectAnimators played
// together in one AnimatorSet.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    private static final long DEFAULT_DURATION = 3000;

    private final List<AnimationBuilder> mBuilders = new ArrayList<>();
    private long mDuration = DEFAULT_DURATION;
    private Interpolator mInterpolator;
    private AnimationListener.Stop mStopListener;

    /** Starts describing an animation of {@code views}; finish with AnimationBuilder.start(). */
    public static AnimationBuilder animate(View... views) {
        return new ViewAnimator().addAnimationBuilder(views);
    }

    AnimationBuilder addAnimationBuilder(View... views) {
        AnimationBuilder builder = new AnimationBuilder(this, views);
        mBuilders.add(builder);
        return builder;
    }

    void setDuration(long duration) {
        mDuration = duration;
    }

    void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    void setStopListener(AnimationListener.Stop stopListener) {
        mStopListener = stopListener;
    }

    /**
     * Package-private and returns nothing in this stub, unlike the library's start(), which is
     * public and returns the ViewAnimator.
     */
    void start() {
        List<Animator> animators = new ArrayList<>();
        for (AnimationBuilder b : mBuilders) {
            animators.addAll(b.createAnimators());
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(mDuration);
        if (mInterpolator != null) {
            set.setInterpolator(mInterpolator);
        }
        final AnimationListener.Stop stop = mStopListener;
        if (stop != null) {
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    stop.onStop();
                }
            });
        }
        set.start();
    }
}
