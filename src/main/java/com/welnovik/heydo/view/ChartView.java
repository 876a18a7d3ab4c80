/*
 * Draws a line chart whose line grows one segment per frame. setChatsData stores points (already
 * in view pixels), x labels and y strings, then resets currentIndex to the last index and clears
 * the path. Each onDraw draws the x labels, the top and bottom lines, a dashed average line, and
 * the points from the end down to currentIndex. It then adds one segment, draws the path and
 * marker, lowers currentIndex and posts another redraw 55 ms later. Touches move the marker to the
 * nearest column. setXRowTextMarginAndWidth supplies textPaint and the column pitch that drawXrows
 * and chooseMarkerPoint use.
 */
package com.welnovik.heydo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.DeviceUtils;

import java.util.ArrayList;

public class ChartView extends View {

	/**
	 * setType uses this to pick the marker drawables and the line colour.
	 */
	public enum ChartType {
		WaterDrink, Ppm
	};

	String TAG = ChartView.class.getSimpleName();
	float chartLeftMargins, chartMargins, xRowTextMargin, xRowTextWidth,
			xRowTextSize, pointsCircleRadius, strokePointCircleRadius;
	int mFontHeight, minValues = 0, maxValues = 0, averageValues = 0;
	Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			strokePointPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			upDownLimitLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			dashMidPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float valuePaintTextSize = 15;
	Path linePath = new Path(), dashPath = new Path();
	/**
	 * An x of -1 means no point has been chosen; drawMarker then defaults to the last point.
	 */
	PointF markerPoint = new PointF(-1, -1);
	String markerValueStr = "-1";
	/**
	 * The lowest index revealed so far. It counts down once per frame.
	 */
	int currentIndex = -1;
	ArrayList<PointF> points = new ArrayList<PointF>();
	ArrayList<String> xRows = new ArrayList<String>();
	ArrayList<String> yValues = new ArrayList<String>();
	Drawable markerDownDrawable, markerUpDrawable;
	Paint textPaint;
	Runnable myRunnable = new Runnable() {
		public void run() {
			invalidate();
		}
	};

	public ChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChartView(Context context) {
		super(context);
		init();
	}

	private void init() {
		linePaint.setColor(Color.BLUE);
		linePaint.setStrokeWidth(5);
		linePaint.setStyle(Paint.Style.STROKE);

		valuePaint.setColor(Color.WHITE);
		valuePaint.setTextAlign(Paint.Align.RIGHT);
		valuePaint.setTextSize(DeviceUtils.dpToPx(getContext(), valuePaintTextSize));

		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		mFontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
		Log.d(TAG, "mFontHeight=" + mFontHeight);

		pointPaint.setColor(Color.WHITE);
		pointPaint.setStyle(Paint.Style.FILL);
		strokePointPaint.setColor(Color.BLUE);
		strokePointPaint.setStyle(Paint.Style.STROKE);
		strokePointPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 1));
		pointsCircleRadius = DeviceUtils.dpToPx(getContext(), 4);
		strokePointCircleRadius = DeviceUtils.dpToPx(getContext(), 4);

		upDownLimitLinePaint.setColor(Color.WHITE);
		upDownLimitLinePaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 1));

		// The dash pattern is 15 px on and 5 px off, with a phase of 1.
		PathEffect effects = new DashPathEffect(new float[] { 15, 5 }, 1);
		dashMidPaint.setStyle(Paint.Style.STROKE);
		dashMidPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 0.7f));
		dashMidPaint.setColor(Color.LTGRAY);
		dashMidPaint.setPathEffect(effects);

		chartLeftMargins = 0;
		chartMargins = DeviceUtils.dpToPx(getContext(), 20);

		markerDownDrawable = getResources().getDrawable(R.drawable.drink_data_tip_down);
		markerUpDrawable = getResources().getDrawable(R.drawable.drink_data_tip_up);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setType(ChartType type) {
		if (type == ChartType.WaterDrink) {
			markerDownDrawable = getResources().getDrawable(R.drawable.drink_data_tip_down);
			markerUpDrawable = getResources().getDrawable(R.drawable.drink_data_tip_up);
			linePaint.setColor(Color.rgb(104, 183, 239));
			strokePointPaint.setColor(Color.rgb(104, 183, 239));
		} else if (type == ChartType.Ppm) {
			markerDownDrawable = getResources().getDrawable(R.drawable.ppm_data_tip_down);
			markerUpDrawable = getResources().getDrawable(R.drawable.ppm_data_tip_up);
			linePaint.setColor(Color.rgb(254, 236, 138));
			strokePointPaint.setColor(Color.rgb(254, 236, 138));
		}
	}

	/**
	 * The last index only moves the pen. Every other index adds a segment from index + 1 to index,
	 * and the path builds up across frames until setChatsData resets it. With 3 points: frame 1
	 * moves to point 2, frame 2 draws 2→1, and frame 3 draws 1→0. A negative index adds nothing.
	 */
	void addPath(int index) {
		if (index < 0)
			return;
		PointF point = points.get(index);
		if (index == points.size() - 1) {
			linePath.moveTo(point.x, point.y);
		} else {
			PointF lastPoint = points.get(index + 1);
			linePath.moveTo(lastPoint.x, lastPoint.y);
			linePath.lineTo(point.x, point.y);

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null == points || points.size() <= 0)
			return;
		drawXrows(canvas);
		drawLimitLines(canvas);
		drawPoints(canvas);
		// The segment is added before drawPath so that it shows in this frame. currentIndex is
		// lowered only after the marker is drawn.
		addPath(currentIndex);
		postDelayed(myRunnable, 55);
		canvas.drawPath(linePath, linePaint);
		drawMarker(canvas);
		currentIndex--;
	}

	private void drawLimitLines(Canvas canvas) {
		canvas.drawLine(chartLeftMargins, chartMargins, getWidth() - chartMargins, chartMargins,
				upDownLimitLinePaint);
		dashPath.reset();
		float startY = 0;
		// The y of the average line. If max is 0, it falls back to the bottom line.
		if (maxValues > 0)
			startY = (1 - averageValues * 1f / maxValues) * (getHeight() - chartMargins * 2)
					+ chartMargins;
		else
			startY = getHeight() - chartMargins;
		dashPath.moveTo(chartLeftMargins, startY);
		dashPath.lineTo(getWidth() - chartMargins, startY);
		canvas.drawPath(dashPath, dashMidPaint);

		canvas.drawLine(chartLeftMargins, getHeight() - chartMargins, getWidth() - chartMargins,
				getHeight() - chartMargins, upDownLimitLinePaint);
	}

	private void drawPoints(Canvas canvas) {
		if (null == points || points.size() <= 0)
			return;
		// Draws every point with index at or above currentIndex. Once currentIndex goes below 0,
		// all points are drawn.
		for (int i = points.size() - 1; i >= currentIndex && i >= 0; i--) {
			PointF pointF = points.get(i);
			canvas.drawCircle(pointF.x, pointF.y, pointsCircleRadius, pointPaint);
			canvas.drawCircle(pointF.x, pointF.y, strokePointCircleRadius, strokePointPaint);
		}
	}

	private void drawMarker(Canvas canvas) {
		// The default marker takes the last point and the last y string, so yValues must not be
		// empty.
		if (markerPoint.x == -1) {
			if (null == points || points.size() < 1)
				return;
			markerPoint = points.get(points.size() - 1);
			markerValueStr = yValues.get(yValues.size() - 1);
		}
		int left = (int) markerPoint.x;
		int upLimitLineY = (int) markerPoint.y;
		float valueTextWidth = valuePaint.measureText(markerValueStr);
		// If the point is closer to the top than the up drawable is tall, the marker hangs below
		// the point; otherwise it sits above. The text is right-aligned, so an x of left + width /
		// 2 centres it on the point.
		if (markerPoint.y < markerUpDrawable.getMinimumHeight()) {
			markerUpDrawable.setBounds(left - markerUpDrawable.getMinimumWidth() / 2, upLimitLineY,
					left + markerUpDrawable.getMinimumWidth() / 2, upLimitLineY
							+ markerUpDrawable.getMinimumHeight());
			markerUpDrawable.draw(canvas);
			canvas.drawText(
					markerValueStr,
					left + valueTextWidth / 2,
					upLimitLineY + markerUpDrawable.getMinimumHeight() / 2 + mFontHeight / 2,
					valuePaint);
		} else {
			markerDownDrawable.setBounds(left - markerDownDrawable.getMinimumWidth() / 2,
					upLimitLineY - markerDownDrawable.getMinimumHeight(),
					left + markerDownDrawable.getMinimumWidth() / 2, upLimitLineY);
			markerDownDrawable.draw(canvas);
			canvas.drawText(markerValueStr, left + valueTextWidth / 2, upLimitLineY
					- markerDownDrawable.getMinimumHeight() / 2, valuePaint);
		}
	}

	private void drawXrows(Canvas canvas) {
		if (null == xRows || xRows.size() <= 0)
			return;
		float widthCount = 0;
		for (int i = 0; i < xRows.size(); i++) {
			if (i == 0) {
				widthCount += chartLeftMargins + xRowTextMargin;
			} else {
				// The first label sits at chartLeftMargins + margin, and each later label moves
				// right by width + 2 * margin, which is the same pitch as unit_x in
				// chooseMarkerPoint.
				widthCount += xRowTextWidth + xRowTextMargin * 2;
			}
			String rowStr = xRows.get(i);
			canvas.drawText(rowStr, widthCount, getHeight() - 5, textPaint);
		}
	}

	/**
	 * Does not redraw; the values are used on the next draw.
	 */
	public void setMinMax(int max, int min, int average) {
		maxValues = max;
		minValues = min;
		averageValues = average;
	}

	public void setXRowTextMarginAndWidth(float XRowTextMargin, float XRowTextWidth,
			Paint xRowTextPaint) {
		this.xRowTextMargin = XRowTextMargin;
		this.xRowTextWidth = XRowTextWidth;
		this.textPaint = xRowTextPaint;
	}

	public void setChatsData(ArrayList<PointF> points, ArrayList<String> xRows,
			ArrayList<String> yValues) {
		// An empty list is ignored, and the previous data stay on screen.
		if (points.size() < 1)
			return;
		this.points = points;
		this.xRows = xRows;
		this.yValues = yValues;
		currentIndex = points.size() - 1;
		linePath.reset();
		markerPoint = new PointF(-1, -1);
		invalidate();
	}

	private void chooseMarkerPoint(float x, float y) {
		if (null == points || points.size() <= 0)
			return;
		int loc_x = (int) x;
		// Rounds to the nearest column. For example, with a margin of 10 and a width of 40, unit_x
		// is 60. A touch at x = 95 gives index 1 with remainder 35, and since 70 > 60, the index
		// becomes 2.
		int unit_x = (int) (xRowTextMargin * 2 + xRowTextWidth);
		loc_x -= chartLeftMargins;
		Log.d(TAG, "loc_x=" + loc_x + "  xUnit=" + unit_x);
		int index = (loc_x - loc_x % unit_x) / unit_x;
		int indexMod = loc_x % unit_x;
		if (indexMod * 2 > unit_x)
			index += 1;
		// Touches past the last column are clamped to the last point.
		if (index >= points.size()) {
			index = points.size() - 1;
		}
		PointF clickPoint = points.get(index);
		markerValueStr = yValues.get(index);
		markerPoint = clickPoint;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d(TAG, "onTouchEvent event.x=" + event.getX() + " event.y=" + event.getY());
		chooseMarkerPoint(event.getX(), event.getY());
		// Runs for every touch action, including down, move and up, so the marker follows the
		// finger.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

}
