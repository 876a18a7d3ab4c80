// Stand-in for Android-SpinKit (com.github.ybq.android.spinkit), written from this project's
// callers. Not the real library. A loading-animation Drawable: while started, a repeating
// ValueAnimator moves a 0..1 phase and each redraw paints the subclass's shapes for that phase.
package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public abstract class Sprite extends Drawable implements Animatable, ValueAnimator.AnimatorUpdateListener {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mColor = Color.WHITE;
    private int mAlpha = 255;
    private ValueAnimator mAnimator;
    private float mPhase;

    public void setColor(int color) {
        mColor = color;
        invalidateSelf();
    }

    @Override
    public void start() {
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(getCycleDuration());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(this);
        mAnimator.start();
    }

    @Override
    public void stop() {
        if (mAnimator != null) {
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
        mPhase = 0f;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return mAnimator != null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mPhase = (Float) animation.getAnimatedValue();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        mPaint.setColor(mColor);
        mPaint.setAlpha(Color.alpha(mColor) * mAlpha / 255);
        drawShapes(canvas, bounds, mPhase, mPaint);
    }

    /** One full cycle of the animation, in ms. */
    protected abstract long getCycleDuration();

    /** Paints the shapes for {@code phase} (0..1 within one cycle) inside {@code bounds}. */
    protected abstract void drawShapes(Canvas canvas, Rect bounds, float phase, Paint paint);

    /** The phase of a child that starts {@code delay} (fraction of a cycle) after the first. */
    protected static float childPhase(float phase, float delay) {
        float p = (phase - delay) % 1f;
        return p < 0 ? p + 1f : p;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return mAlpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
