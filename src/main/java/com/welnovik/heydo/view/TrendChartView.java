/*
 * Draws a line chart from points given in view pixels: three horizontal grid lines, date labels
 * along the bottom, a dot per point, and a value bubble at the selected point. setData stores the
 * lists and sets drawIndex to the last point. Each onDraw then adds one segment to linePath and
 * posts a redraw 55 ms later, so the line grows from the right end leftward one segment per frame.
 * A touch selects the point whose x is nearest within half a label slot. setLabelStyle must supply
 * the label Paint before labels are drawn, and setType picks the colours and bubble images.
 */
package com.welnovik.heydo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.DeviceUtils;

import java.util.ArrayList;

public class TrendChartView extends View {

	public enum ChartType {
		WaterDrink, Ppm
	}

	String TAG = TrendChartView.class.getSimpleName();
	int chartWidth;
	int chartHeight;
	int spacing;
	float leftMargin;
	float baseOffset;
	float labelWidth;
	float labelGap;
	Paint labelPaint;
	float textSizeDp = 15f;

	float padding;

	Paint lineStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint dotFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint dotStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path linePath = new Path();
	Path gridPath = new Path();
	/**
	 * (-1, -1) means nothing is chosen yet; drawSelectedLabel then takes the last point and its
	 * value.
	 */
	PointF selectedPoint = new PointF(-1, -1);
	String selectedValue = "-1";
	float outerRadius;
	float innerRadius;
	/**
	 * Index the line has reached; it counts down one per frame from setData and keeps going below
	 * 0 once every segment is added.
	 */
	int drawIndex = -1;
	Drawable bottomBgDrawable;
	Drawable topBgDrawable;

	// 动画刷新
	Runnable aniRunnable = new Runnable() {

		@Override
		public void run() {
			// onDraw posts this every frame, so redraws repeat every 55 ms while the view is
			// drawn.
			invalidate();
		}
	};
	
	public TrendChartView(Context context) {
		super(context);
		init();
	}

	public TrendChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TrendChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// 数据线的画笔
		lineStrokePaint.setColor(Color.BLUE);
		lineStrokePaint.setStrokeWidth(5);
		lineStrokePaint.setStyle(Style.STROKE);
		valuePaint.setColor(Color.WHITE);
		valuePaint.setTextAlign(Paint.Align.RIGHT);// 数值右对齐
		valuePaint.setTextSize(DeviceUtils.dpToPx(getContext(), textSizeDp));
		// 计算字母高度, 防止字母升降部(如 p,q) 在计算高度时被剪切
		FontMetrics fm = valuePaint.getFontMetrics();
		// drawSelectedLabel uses this to place text inside the lower bubble.
		fontHeight = (int) (Math.ceil(fm.descent - fm.top) + 2);
		Log.d(TAG, "mFontHeight=" + fontHeight);
		// 遮罩点的填充突
		dotFillPaint.setColor(Color.WHITE);
		dotFillPaint.setStyle(Style.FILL);
		dotStrokePaint.setColor(Color.BLUE);
		dotStrokePaint.setStyle(Style.STROKE);
		dotStrokePaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 1));
		// Both radii are 4 dp: a white disc is filled first, then a ring of the same radius is
		// stroked over it.
		outerRadius =DeviceUtils.dpToPx(getContext(), 4);
		innerRadius =DeviceUtils.dpToPx(getContext(), 4);

		// 网格的画笔
		gridPaint.setColor(Color.WHITE);
		gridPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 1));
		// 设置间隔为15,5像素
		DashPathEffect effects = new DashPathEffect(new float[] { 15, 5 }, 1);
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 0.7f));// 画虚线用细一点
		dashPaint.setColor(Color.LTGRAY);
		dashPaint.setPathEffect(effects);
		leftMargin = 0;
		// The top and bottom grid lines are inset by this from the edges, and all grid lines stop
		// this far from the right.
		padding = DeviceUtils.dpToPx(getContext(), 20);
		// These defaults pair the two images the opposite way from setType(WaterDrink).
		topBgDrawable = this.getResources().getDrawable(R.drawable.intake_data_bg_down);
		bottomBgDrawable = this.getResources().getDrawable(R.drawable.intake_data_bg);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setType(ChartType type) {
		// Only the images and the line and dot colours change; no redraw is requested.
		if (type == ChartType.WaterDrink) {
			topBgDrawable = this.getResources().getDrawable(R.drawable.intake_data_bg);
			bottomBgDrawable = this.getResources().getDrawable(R.drawable.intake_data_bg_down);
			lineStrokePaint.setColor(Color.rgb(185, 249, 0));
			dotStrokePaint.setColor(Color.rgb(185, 249, 0));
		} else if (type == ChartType.Ppm) {
			topBgDrawable = this.getResources().getDrawable(R.drawable.ppm_data_bg);
			bottomBgDrawable = this.getResources().getDrawable(R.drawable.ppm_data_bg_down);
			lineStrokePaint.setColor(Color.rgb(72, 226, 208));
			dotStrokePaint.setColor(Color.rgb(72, 226, 208));
		}

	}

	void buildPath(int endIndex) {
		// Adds one segment to the shared linePath, which only setData resets. With 4 points the
		// frames add: move to p3, then p3-p2, p2-p1, p1-p0, then nothing once the index is
		// negative.
		if (endIndex >= 0) {
			PointF endPoint = points.get(endIndex);
			if (endIndex == points.size() - 1) {
				linePath.moveTo(endPoint.x, endPoint.y);
			} else {
				PointF prevPoint = points.get(endIndex + 1);
				linePath.moveTo(prevPoint.x, prevPoint.y);
				linePath.lineTo(endPoint.x, endPoint.y);
			}
		}
	}

	int fontHeight;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 如果为空直接返回;
		if (points == null || points.size() <= 0) {
			return;
		}
		// 绘制底部的日期
		drawBottomLabels(canvas);
		// 绘制网格
		drawGrid(canvas);
		drawDots(canvas);
		// Dots and the path use drawIndex before the decrement, so dots show for every point the
		// line has reached, including its current end.
		buildPath(drawIndex);
		
		postDelayed(aniRunnable, 55);
		canvas.drawPath(linePath, lineStrokePaint);
		drawSelectedLabel(canvas);
		drawIndex--;
	}

	private void drawGrid(Canvas canvas) {
		// horizontal grid line
		canvas.drawLine(leftMargin, padding, this.getWidth() - padding, padding, gridPaint);
		gridPath.reset();
		// Dashed middle line, halfway between the top and bottom grid lines.
		float midY = (this.getHeight() - padding * 2) / 2 + padding;
		gridPath.moveTo(leftMargin, midY);
		gridPath.lineTo(this.getWidth() - padding, midY);
		canvas.drawPath(gridPath, dashPaint);

		canvas.drawLine(leftMargin, this.getHeight() - padding, this.getWidth() - padding, this.getHeight() - padding,
				gridPaint);
	}

	private void drawDots(Canvas canvas) {
		if (points == null || points.size() <= 0) {
			return;
		}
		for (int i = points.size() - 1; i >= drawIndex && i >= 0; i--) {
			PointF pt = points.get(i);
			canvas.drawCircle(pt.x, pt.y, outerRadius, dotFillPaint);
			canvas.drawCircle(pt.x, pt.y, innerRadius, dotStrokePaint);
		}
	}

	private void drawSelectedLabel(Canvas canvas) {
		// Lazy default: the first draw without a touch selects the last point and the last value.
		if (selectedPoint.x == -1) {
			if (points == null || points.size() < 1) {
				return;
			}
			selectedPoint = points.get(points.size() - 1);
			selectedValue = pointLabels.get(pointLabels.size() - 1);
		}
		int x = (int) selectedPoint.x;
		int y = (int) selectedPoint.y;
		float width = valuePaint.measureText(selectedValue);
		// A point nearer the top than the bubble's height gets the bubble hanging below it; any
		// other point gets the bubble above, ending at the point. For example, a 60 px bubble and
		// a point at y 40 give a lower bubble spanning 40 to 100.
		if (selectedPoint.y < bottomBgDrawable.getMinimumHeight()) {// 底部绘制
			bottomBgDrawable.setBounds(x - bottomBgDrawable.getMinimumWidth() / 2, y,
					x + bottomBgDrawable.getMinimumWidth() / 2, y + bottomBgDrawable.getMinimumHeight());
			bottomBgDrawable.draw(canvas);
			// valuePaint is right-aligned, so x + width/2 centres the text on the point.
			canvas.drawText(selectedValue, x + width/2f, y + (float)(bottomBgDrawable.getMinimumHeight() / 2.3 + fontHeight / 2),
					valuePaint);
		} else {// 顶部绘制
			topBgDrawable.setBounds(x - topBgDrawable.getMinimumWidth() / 2, y - topBgDrawable.getMinimumHeight(),
					x + topBgDrawable.getMinimumWidth() / 2, y);
			topBgDrawable.draw(canvas);
			canvas.drawText(selectedValue, x + width/2f,
					y - (float) (topBgDrawable.getMinimumHeight() / 2.3), valuePaint);
		}
	}

	private void drawBottomLabels(Canvas canvas) {
		if (bottomLabels == null || bottomLabels.size() <= 0) {
			return;
		}
		float x = 0;
		// Each label's anchor x steps along: the first at leftMargin + labelWidth, each next by
		// labelGap + 2*labelWidth. For example, width 20 and gap 10 give 20, 70, 120. These
		// positions do not use the points' x.
		for (int i = 0; i < bottomLabels.size(); i++) {
			if (i == 0) {
				x += leftMargin + labelWidth;
			} else {
				x += (labelGap + labelWidth * 2);
			}
			canvas.drawText(bottomLabels.get(i), x, this.getHeight() - 5, labelPaint);
		}
	}

	/**
	 * 设置间隔
	 * 
	 * @param height
	 * @param width
	 * @param padding
	 */
	public void setChartLayout(int height, int width, int padding) {
		this.chartHeight = height;
		this.chartWidth = width;
		this.spacing = padding;
	}

	/**
	 * 设置底部标签
	 * 
	 * @param width
	 *            标签宽度
	 * @param gap
	 *            标签之间间隔
	 * @param p
	 *            字体样式
	 */
	public void setLabelStyle(float width, float gap, Paint p) {
		this.labelWidth = width;
		this.labelGap = gap;
		this.labelPaint = p;
	}

	ArrayList<PointF> points = new ArrayList<PointF>();
	ArrayList<String> bottomLabels = new ArrayList<String>();
	ArrayList<String> pointLabels = new ArrayList<String>();

	public void setData(ArrayList<PointF> pts, ArrayList<String> bottomLabels, ArrayList<String> values) {
		// Empty pts leaves the earlier data and animation as they were. The lists are kept as
		// given, and selectedPoint is not reset.
		if (pts.size() < 1) {
			return;
		}
		this.points = pts;
		this.bottomLabels = bottomLabels;
		this.pointLabels = values;
		// Restarting from the last point, together with clearing linePath, replays the line
		// animation.
		drawIndex = pts.size() - 1;
		linePath.reset();
		invalidate();
	}

	private void selectPoint(float eventX, float eventY) {
		if (points == null || points.size() <= 0) {
			return;
		}
		// The hit width is one label slot. For example, width 20 and gap 10 give 50, so a point
		// matches within 24 px of the touch x minus leftMargin. Later matches overwrite earlier
		// ones, so the highest index in range wins; with no match the selection stays.
		int selectWidth = (int) (labelWidth * 2 + labelGap);// 选择的宽度
		int offset = (int) ((int) eventX - leftMargin);
		for (int i = 0; i < points.size(); i++) {
			PointF point = points.get(i);
			if (Math.abs((int) point.x - offset) < selectWidth / 2) {
				selectedValue = pointLabels.get(i);
				this.selectedPoint = point;
			}
		}
		invalidate();
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Log.d(TAG, "onTouchEvent event.x=" + event.getX() + " event.y=" + event.getY());
		// 获取屏幕点击的坐标
		selectPoint(event.getX(), event.getY());
		return super.onTouchEvent(event);
	}

}
