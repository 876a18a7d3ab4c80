/*
 * Draws value labels right-aligned against the right edge of this view, as a strip beside a chart.
 * The max label sits at the top margin, and the average label sits at a height proportional to
 * average / max between the margins. setMinMax stores the values and requests a redraw; a negative
 * value hides that label.
 */
package com.welnovik.heydo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnovik.heydo.tools.DeviceUtils;

public class ChartLeftValueTipView extends View {

	Paint valuePaint = new Paint();
	float mFontHeight, chartMargins;
	int minValues = -1, maxValues = -1, averageValues = -1;

	public ChartLeftValueTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ChartLeftValueTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChartLeftValueTipView(Context context) {
		super(context);
		init();
	}

	private void init() {
		valuePaint.setAntiAlias(true);
		valuePaint.setColor(Color.LTGRAY);
		valuePaint.setTextAlign(Paint.Align.RIGHT);
		valuePaint.setTextSize(DeviceUtils.dpToPx(getContext(), 15));
		chartMargins = DeviceUtils.dpToPx(getContext(), 20);

		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// The font height is descent minus top, rounded up, plus 2. A quarter of it is added to
		// each label's y to move the baseline down toward the line.
		mFontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawMinMax(canvas);
	}

	private void drawMinMax(Canvas canvas) {
		float chartLeftMargins = getWidth();
		if (maxValues >= 0) {
			canvas.drawText(maxValues + "", chartLeftMargins - 5f, chartMargins + mFontHeight / 4f, valuePaint);
		}
		if (averageValues >= 0) {
			// Uses the same y formula as ChartView.drawLimitLines. For example, with max 200,
			// average 50, height 440 and a 40 px margin: (1 - 0.25) * 360 + 40 = 310. When max is
			// 0, the label goes on the bottom line.
			if (maxValues > 0)
				canvas.drawText(averageValues + "",
						chartLeftMargins - 5f,
						(1 - averageValues * 1f / maxValues) * (getHeight() - chartMargins * 2) + chartMargins
								+ mFontHeight / 4f,
						valuePaint);
			else
				canvas.drawText(averageValues + "",
						chartLeftMargins - 5f, getHeight() - chartMargins + mFontHeight / 4f,
						valuePaint);
		}
	}

	public void setMinMax(int max, int min, int average) {
		maxValues = max;
		minValues = min;
		averageValues = average;
		// Redraws right away so that the new labels show.
		invalidate();
	}

}
