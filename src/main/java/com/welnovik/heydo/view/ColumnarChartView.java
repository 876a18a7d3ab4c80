/*
 * Draws a row of rounded bars, one per DrinkItem, with each item's date text under its bar, and
 * reports taps on a bar through an IndexCallback. bindData must run before drawing or touch
 * handling. It stores the list, derives every size from one dimension resource, builds the paints,
 * sizes the view's width from the item count and chartType, and creates the gesture detector. Call
 * setType before bindData, because the width is fixed there. Each bar pass posts the view itself
 * to a Handler, and run() raises animProgress and redraws, so the bars grow frame by frame until
 * animProgress reaches 20.
 */
package com.welnovik.heydo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welnovik.heydo.R;
import com.welnovik.heydo.contact.IndexCallback;
import com.welnovik.heydo.profile.DrinkItem;

import java.util.List;

public class ColumnarChartView extends View implements Runnable {

	/**
	 * Marks that no bar is highlighted; indexAt returns the same -1 on a miss, which onSingleTapUp
	 * tests against this.
	 */
	public static final int NO_SELECTION = -1;

	private GestureDetector gestureDetector = null;

	private Context context;

	private List<DrinkItem> scores;
	/**
	 * Base length read from R.dimen.historyscore_tb; every bar, gap and text size below is a
	 * multiple of it.
	 */
	private float unitSize;

	private Paint textPaint;
	private Paint barPaint;

	private int textColor = 0xFF1781D3;
	private int barColor = 0xFF83C9FF;
	private int selectedColor = 0xFFFFFFFF;

	private IndexCallback listener = null;

	private int maxBars = 10;

	private float scrollOffset = 0f;
	private float pendingIndex = 0f;
	/**
	 * Width of one tap slot, recomputed as viewWidth divided by the item count; indexAt maps touch
	 * x to items with it, not with columnWidth.
	 */
	private float step = 0f;

	private int viewWidth = 0;
	private int viewHeight = 0;

	private int selectedIndex = NO_SELECTION;

	/**
	 * One column slot is 5 units for type 1; type 2 scales it by 1.5 and every other type by 2.
	 */
	private float columnWidth;

	/**
	 * Growth divisor: drawn height is h - h/animProgress, so it is 0 at 1 and 0.95h at 20, rising
	 * by 0.2 per run().
	 */
	private float animProgress = 1;

	private int chartType;

	/**
	 * Amount that maps to 10 units of bar height before the 1.5-unit base is added; with 900, an
	 * amount of 900 gives 11.5 units before the growth factor.
	 */
	private int average = 900;

	private Handler h = new Handler();

	public ColumnarChartView(Context context) {
		super(context);
		this.context = context;
	}

	public void bindData(List<DrinkItem> scores) {
		// Null or empty input returns with nothing changed, so any earlier list, paints and layout
		// stay in use.
		if (null == scores || scores.size() == 0)
			return;
		this.scores = scores;
		unitSize = getResources().getDimension(R.dimen.historyscore_tb);
		columnWidth = 5 * unitSize;

		textPaint = new Paint();
		textPaint.setStrokeWidth(unitSize * 0.1f);
		textPaint.setTextSize(unitSize * 1.2f);
		textPaint.setColor(textColor);
		textPaint.setTextAlign(Paint.Align.CENTER);

		barPaint = new Paint();
		barPaint.setStrokeWidth(unitSize * 0.1f);
		barPaint.setColor(barColor);
		barPaint.setStyle(Paint.Style.FILL);
		barPaint.setAntiAlias(true);

		// The width covers all columns at this type's spacing. For example, 7 items with a 50 px
		// columnWidth give 350 px for type 1, 525 px for type 2 and 700 px otherwise; the height
		// fills the parent.
		if (chartType == 1) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (this.scores.size() * columnWidth),
					ViewGroup.LayoutParams.MATCH_PARENT);
			setLayoutParams(params);
		} else if (chartType == 2) {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (this.scores.size() * columnWidth * 1.5f),
					ViewGroup.LayoutParams.MATCH_PARENT);
			this.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (this.scores.size() * columnWidth * 2.0f),
					ViewGroup.LayoutParams.MATCH_PARENT);
			setLayoutParams(params);
		}
		gestureDetector = new GestureDetector(context, new ColumnarGestureListener());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (null == scores || scores.size() == 0)
			return;

		// Recomputed only while animProgress has not passed 1, that is, on the first frame after
		// construction or resetAnimation.
		if (!(animProgress > 1))
			calculateStep();

		drawLabels(canvas);
		drawBars(canvas);
	}

	@Override
	protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
		viewWidth = xNew;
		viewHeight = yNew;
		super.onSizeChanged(xNew, yNew, xOld, yOld);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before bindData there is no detector, so touches are consumed without effect.
		return (gestureDetector != null) ? gestureDetector.onTouchEvent(event) : true;
	}

	private void calculateStep() {
		// 整数除法
		step = viewWidth / scores.size();
	}

	public void drawBars(Canvas canvas) {
		// Runs on every draw, so each frame schedules the next run() 10 ms later; the loop ends
		// once run() stops invalidating at animProgress 20.
		h.postDelayed(this, 10);

		for (int i = 0; i < scores.size(); i++) {
			// For example, with unitSize 10, average 900 and amount 450: 50 + 15 = 65 px, and at
			// animProgress 2 the bar gets 65 - 32.5 = 32.5 px.
			float barHeight = (float) scores.get(i).getAmount() * (unitSize * 10.0f / (float) average);
			barHeight = barHeight + unitSize * 1.5f;
			barHeight = barHeight - (barHeight) / animProgress;
			// The floor equals the bar's bottom edge (2.5 units up), so a bar never inverts; at
			// the floor its height is zero.
			if (barHeight < unitSize * 2.5f)
				barHeight = unitSize * 2.5f;

			RectF rectF = new RectF();
			if (chartType == 1) {
				// Nonzero amounts under the type's low limit (130, 260, 390) get 2.7 units, just
				// 0.2 above the bottom edge, so they stay visible. Amounts over the high limit are
				// capped at 25 units. Both overrides ignore animProgress.
				if (scores.get(i).getAmount() < 130 && scores.get(i).getAmount() > 0) {
					barHeight = unitSize * 2.7f;
				}
				if (scores.get(i).getAmount() > 3000) {
					barHeight = unitSize * 25.0f;
				}
				// The bar spans 0.2 to 3.2 units into its slot here, to 5.2 for type 2 and to 7.2
				// otherwise; its bottom sits 2.5 units above the view's bottom, leaving room for
				// the date text.
				rectF.set(columnWidth * i + unitSize * 0.2f, getHeight() - barHeight,
						columnWidth * i + unitSize * 3.2f, getHeight() - unitSize * 2.5f);
			} else if (chartType == 2) {
				if (scores.get(i).getAmount() < 260 && scores.get(i).getAmount() > 0) {
					barHeight = unitSize * 2.7f;
				}
				if (scores.get(i).getAmount() > 6000) {
					barHeight = unitSize * 25.0f;
				}
				rectF.set(columnWidth * i * 1.5f + unitSize * 0.2f, getHeight() - barHeight,
						columnWidth * i * 1.5f + unitSize * 5.2f, getHeight() - unitSize * 2.5f);
			} else {
				if (scores.get(i).getAmount() < 390 && scores.get(i).getAmount() > 0) {
					barHeight = unitSize * 2.7f;
				}
				if (scores.get(i).getAmount() > 9000) {
					barHeight = unitSize * 25.0f;
				}
				rectF.set(columnWidth * i * 2.0f + unitSize * 0.2f, getHeight() - barHeight,
						columnWidth * i * 2.0f + unitSize * 7.2f, getHeight() - unitSize * 2.5f);
			}
			if (selectedIndex == i) {
				// The selected bar gets a paint built for this frame in selectedColor; all other
				// bars share barPaint.
				Paint p = new Paint();
				p.setStrokeWidth(unitSize * 0.1f);
				p.setColor(selectedColor);
				p.setStyle(Paint.Style.FILL);
				p.setAntiAlias(true);
				canvas.drawRoundRect(rectF, unitSize * 0.1f, unitSize * 0.1f, p);
			} else {
				canvas.drawRoundRect(rectF, unitSize * 0.1f, unitSize * 0.1f, barPaint);
			}
		}
	}

	public void drawLabels(Canvas canvas) {
		for (int i = 0; i < scores.size(); i++) {
			String label = scores.get(i).getDate();
			float x = 0;
			if (chartType == 1) {
				// The slot start plus a per-type offset (1.7, 2.5 or 3.5 units) places the centred
				// text near the middle of its bar; the baseline is 3 px above the bottom.
				x = unitSize * 1.7f + columnWidth * i;
			} else if (chartType == 2) {
				x = unitSize * 2.5f + columnWidth * i * 1.5f;
			} else {
				x = unitSize * 3.5f + columnWidth * i * 2.0f;
			}
			if (selectedIndex == i) {
				Paint p = new Paint();
				p.setStrokeWidth(unitSize * 0.1f);
				p.setTextSize(unitSize * 1.2f);
				p.setColor(selectedColor);
				p.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(label, x, getHeight() - 3, p);
			} else {
				canvas.drawText(label, x, getHeight() - 3, textPaint);
			}

		}
	}

	@Override
	public void run() {
		// Once at 20 it no longer invalidates, which stops the redraw loop that drawBars restarts
		// each frame.
		if (animProgress >= 20)
			return;

		animProgress = animProgress + 0.2f;
		invalidate();
	}

	private int indexAt(float x, float y) {
		// y is ignored. On a shared boundary the lower index wins, because it returns on the first
		// match; x below 0 or past the last slot gives -1.
		for (int i = 0; i < scores.size(); i++) {
			final float backGnd = i * step;
			final float foreGnd = (1 + i) * step;

			if (x < backGnd) {
				break;
			}

			if (backGnd <= x && x <= foreGnd) {
				return i;
			}
		}
		return -1;
	}

	private class ColumnarGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down is what lets GestureDetector go on to report the tap.
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int index = indexAt(e.getX(), e.getY());
			// Selection and redraw happen only when a listener is set; without one, taps change
			// nothing.
			if (index != NO_SELECTION && listener != null) {
				listener.onIndexSelected(index);
				selectedIndex = index;
				invalidate();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;

		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

	}

	public void setOnColummarListener(IndexCallback listener) {
		this.listener = listener;
	}

	public void setList(List<DrinkItem> mlist) {
		bindData(mlist);
	}

	public void setType(int type) {
		// Drawing positions use the new type at once, but the view width changes only at the next
		// bindData.
		this.chartType = type;
	}

	public int getType() {
		return this.chartType;
	}

	public void refresh() {
		invalidate();
	}

	public void resetAnimation() {
		// Does not redraw; call refresh() to replay growth, after which onDraw also recomputes
		// step.
		animProgress = 1;
	}

	public int getColumnarWidth() {
		return (int) this.columnWidth;
	}

	public void setAverage(int adverage) {
		this.average = adverage;
	}

	public void setSelected(int Index) {
		// Takes effect at the next draw; no invalidate is requested.
		selectedIndex = Index;
	}
}
