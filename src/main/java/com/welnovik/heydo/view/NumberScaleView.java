/*
 * Draws a right-aligned numeric scale: the current value near the top edge and half of it at the
 * vertical midpoint between the top and bottom padding. setValues stores the numbers and calls
 * invalidate, and onDraw then renders them with a light grey 15dp paint set up in the
 * constructors.
 */
package com.welnovik.heydo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnovik.heydo.tools.DeviceUtils;

public class NumberScaleView extends View {

	float topPadding;
	Paint textPaint = new Paint();
	float lineHeight;
	
	int sideValue = -1, value = -1, extraValue = -1;
	
	public NumberScaleView(Context context) {
		super(context);
		
		initPaint();
	}

	public NumberScaleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initPaint();
	}
	
	public NumberScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initPaint();
	}
	
	private void initPaint() {
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xffcccccc);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		textPaint.setTextSize(DeviceUtils.dpToPx(getContext(), 15));
		
		topPadding = DeviceUtils.dpToPx(getContext(), 20);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Line height is the text's top-to-descent extent rounded up, plus 2px; a quarter of it is
		// added to each baseline to move the label down.
		lineHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		drawScale(canvas);
	}
	
	private void drawScale(Canvas canvas) {
		int offset = 5;
		float w = getWidth();
		if (value >= 0) {
			canvas.drawText(value+"", w - offset, topPadding + lineHeight / 4, textPaint);
		}
		
		// The halving is integer division, so a value of 5 labels the midpoint "2". With a 400px
		// height and a 40px topPadding, h = (400 - 80) / 2 = 160, so that baseline sits at 200px
		// plus a quarter line height. A value of 0 draws only the top label; negative values,
		// including the initial -1, draw nothing.
		if (value > 0) {
			float h = (getHeight() - 2 * topPadding) / 2;
			canvas.drawText((value / 2)+"", w - offset, topPadding + h + lineHeight / 4, textPaint);
		}
	}
	
	public void setValues(int scaleValue0, int scaleValue1, int scaleIndex) {
		this.value = scaleValue0;
		this.sideValue = scaleValue1;
		this.extraValue = scaleIndex;
		
		invalidate();
	}
}
