// Stand-in for ViewAnimator (com.github.florent37.viewanimator), written from this project's
// callers. Not the real library. Collects property animations for a group of views; duration,
// interpolator and listener apply to the whole ViewAnimator.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Each property call stores a name and a copy of its values; the ViewAnimator later calls
 * createAnimators, which makes one ObjectAnimator per view per stored property, so two views with
 * scale give four animators. andAnimate, duration, interpolator and onStop all pass through to the
 * shared ViewAnimator.
 */
public class AnimationBuilder {

    private final ViewAnimator mViewAnimator;
    private final View[] mViews;
    private final List<String> mProperties = new ArrayList<>();
    private final List<float[]> mValues = new ArrayList<>();
    private boolean mDp;

    AnimationBuilder(ViewAnimator viewAnimator, View... views) {
        mViewAnimator = viewAnimator;
        mViews = views;
    }

    /** Later translation values of this builder are in dp rather than px. */
    public AnimationBuilder dp() {
        mDp = true;
        return this;
    }

    public AnimationBuilder translationX(float... x) {
        return property("translationX", toPx(x));
    }

    public AnimationBuilder translationY(float... y) {
        return property("translationY", toPx(y));
    }

    public AnimationBuilder alpha(float... alpha) {
        return property("alpha", alpha);
    }

    public AnimationBuilder rotation(float... rotation) {
        return property("rotation", rotation);
    }

    public AnimationBuilder scale(float... scale) {
        property("scaleX", scale);
        return property("scaleY", scale);
    }

    /** Further animations, played together with this one, on other views. */
    public AnimationBuilder andAnimate(View... views) {
        return mViewAnimator.addAnimationBuilder(views);
    }

    public AnimationBuilder accelerate() {
        return interpolator(new AccelerateInterpolator());
    }

    public AnimationBuilder decelerate() {
        return interpolator(new DecelerateInterpolator());
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        mViewAnimator.setInterpolator(interpolator);
        return this;
    }

    public AnimationBuilder duration(long duration) {
        mViewAnimator.setDuration(duration);
        return this;
    }

    public AnimationBuilder onStop(AnimationListener.Stop stopListener) {
        mViewAnimator.setStopListener(stopListener);
        return this;
    }

    public ViewAnimator start() {
        mViewAnimator.start();
        return mViewAnimator;
    }

    private AnimationBuilder property(String name, float... values) {
        mProperties.add(name);
        mValues.add(values.clone());
        return this;
    }

    private float[] toPx(float[] values) {
        if (!mDp || mViews.length == 0) {
            return values;
        }
        float density = mViews[0].getContext().getResources().getDisplayMetrics().density;
        float[] px = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            px[i] = values[i] * density;
        }
        return px;
    }

    List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        for (View view : mViews) {
            for (int i = 0; i < mProperties.size(); i++) {
                animators.add(ObjectAnimator.ofFloat(view, mProperties.get(i), mValues.get(i)));
            }
        }
        return animators;
    }
}
