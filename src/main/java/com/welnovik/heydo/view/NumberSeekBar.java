package com.welnovik.heydo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.welnovik.heydo.tools.CommonUtils;

/**
 * A SeekBar that draws its value with the unit (e.g. "250ml") centred above the thumb. The
 * progress is always in ml; with the unit "oz" the text shows it converted to oz. The layout must
 * leave room for the text with paddingTop.
 */
public class NumberSeekBar extends SeekBar {

    /** Space in px between the text's baseline and the top of the thumb. */
    private static final int TEXT_GAP = 8;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private String unit = "ml";

    public NumberSeekBar(Context context) {
        super(context);
        init();
    }

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumberSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** @param size text size in px */
    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** "ml" or "oz": the unit written after the value. */
    public void setAddWaterUnit(String unit) {
        this.unit = unit;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable thumb = getThumb();
        if (thumb == null) {
            return;
        }
        String value = "oz".equals(unit) ? CommonUtils.toScaledPercent(getProgress()) : String.valueOf(getProgress());
        String text = value + unit;
        // The thumb's bounds are relative to the padded content area, shifted by the thumb offset.
        Rect thumbBounds = thumb.getBounds();
        float x = getPaddingLeft() - getThumbOffset() + thumbBounds.exactCenterX();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Keeps the text inside the view when the thumb is at either end.
        float halfWidth = textBounds.width() / 2f;
        x = Math.max(halfWidth, Math.min(getWidth() - halfWidth, x));
        float y = getPaddingTop() + thumbBounds.top - TEXT_GAP;
        canvas.drawText(text, x, y, textPaint);
    }
}
