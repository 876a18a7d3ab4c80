// Stand-in for BubbleSeekBar (com.xw.repo), written from this project's callers. Not the real
// library: a plain SeekBar (no bubble) over the range bsb_min..bsb_max (0..100 unless the layout
// gives app:bsb_min / app:bsb_max / app:bsb_progress) in steps of 1, reporting through
// OnProgressChangedListener: every change, the value on finger up, and the final value.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, float progressFloat);

        void getProgressOnActionUp(int progress, float progressFloat);

        void getProgressOnFinally(int progress, float progressFloat);
    }

    private float mMin;
    private OnProgressChangedListener mListener;
    private boolean mTracking;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float min = 0f;
        float max = 100f;
        float progress = 0f;
        if (attrs != null) {
            min = attrs.getAttributeFloatValue(APP_NS, "bsb_min", min);
            max = attrs.getAttributeFloatValue(APP_NS, "bsb_max", max);
            progress = attrs.getAttributeFloatValue(APP_NS, "bsb_progress", min);
        }
        mMin = min;
        setMax(Math.max(0, Math.round(max - min)));
        super.setProgress(Math.round(progress - min));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int raw, boolean fromUser) {
                if (!fromUser || mListener == null) {
                    return; // setProgress reports programmatic changes itself
                }
                mListener.onProgressChanged(currentProgress(), currentProgress());
                if (!mTracking) {
                    // a key press: no drag follows, so this is the final value
                    mListener.getProgressOnFinally(currentProgress(), currentProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTracking = false;
                if (mListener != null) {
                    mListener.getProgressOnActionUp(currentProgress(), currentProgress());
                    mListener.getProgressOnFinally(currentProgress(), currentProgress());
                }
            }
        });
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    /** Moves the thumb to {@code progress} (within min..max) and reports it as the final value. */
    public void setProgress(float progress) {
        super.setProgress(Math.round(progress - mMin));
        if (mListener != null) {
            mListener.onProgressChanged(currentProgress(), currentProgress());
            mListener.getProgressOnFinally(currentProgress(), currentProgress());
        }
    }

    /** An int is a value in min..max, as with setProgress(float). */
    @Override
    public void setProgress(int progress) {
        setProgress((float) progress);
    }

    private int currentProgress() {
        return Math.round(mMin) + super.getProgress();
    }
}
