/*
 * Slides a content pane over a fixed left pane: the left pane stays at the origin, and the content
 * pane is shifted right by a horizontal offset that runs from 0 (closed) to openOffset (open).
 * Touch events go to a ViewDragHelper. Its callback clamps each drag, stores the new offset, moves
 * the optional shadow image and calls onOffsetChanged. That method scales the offset to a
 * fraction, slides and fades the left pane, and reports progress and open/close changes to a
 * DragListener if one is set. On release, velocity or position picks open or close. Smooth moves
 * are stepped by computeScroll, while non-smooth moves lay out the content pane at once.
 */
package com.welnovik.heydo.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;

public class DragLayout extends FrameLayout {

	String tag = "DragLayout";// 调试用;

	/**
	 * Pixel x of the content pane's left edge, kept in the range 0 to openOffset by the drag
	 * callback.
	 */
	private int offset; // 记录当前右侧内容布局水平偏移值;
	/**
	 * Set in onSizeChanged to 60% of the left pane's width; it is both the drag limit and the
	 * offset at which the status is Open.
	 */
	private int openOffset; // 最大偏移值;

	private int viewWidth; // 左侧布局宽度;
	private int viewHeight; // 左侧布局高度;

	private RelativeLayout leftLayout; // 左侧Tab布局实例;
	private DragRightContentLayout mainLayout; // 右侧内容布局实例;
	private ViewDragHelper dragHelper; // 处理拖拽操作;
	private ImageView shadowView; // 阴影（可去掉）实例;

	private MainActivity mainActivity; // MainActivity;
	private DragListener dragListener;

	public void setDragListener(DragListener listener) {
		this.dragListener = listener;
	}

	public enum DragStatus {
		Drag, Open, Close
	}

	/**
	 * Cached result of the last getStatus call; onOffsetChanged reads it before recomputing, to
	 * detect a change of state.
	 */
	private DragStatus status = DragStatus.Close;
	private Context context;

	private boolean	shadowEnabled = true;	// 是否贴左侧阴影;

	public DragLayout(Context context) {
		this(context, null);
	}

	/**
	 * The one-argument constructor also ends here, so the stored context and MainActivity
	 * reference are set on both paths.
	 */
	public DragLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		if (context instanceof MainActivity)
			mainActivity = ((MainActivity) context);

	}

	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		gestureDetector = new GestureDetectorCompat(context,
				new HorizontalScrollListener());

		dragHelper = ViewDragHelper.create(this, dragCallback);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (shadowEnabled) {
			// 创建shadowView;
			shadowView = new ImageView(context);
			shadowView.setImageResource(R.drawable.shadow_scan); // 加载阴影图片;

			LayoutParams shadowParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Inserting at index 1 places the shadow above the left pane and below the content
			// pane, pushing the content pane to index 2.
			addView(shadowView, 1, shadowParams);
		}

		// 加载左侧布局和右侧布局;
		leftLayout = (RelativeLayout) getChildAt(0); // 加载布局;
		// Child order depends on shadowEnabled: with the shadow, the content pane sits at index 2,
		// otherwise at index 1.
		mainLayout = (DragRightContentLayout) getChildAt(shadowEnabled ? 2: 1);

		mainLayout.setDragLayout(this);

		// 设置可点击;
		leftLayout.setClickable(true);
		mainLayout.setClickable(true);
	}

	public interface DragListener {
		/**
		 * 界面完全打开
		 */
		void onOpen();

		/**
		 * 界面完全关闭
		 */
		void onClose();

		/**
		 * 正在被拖拽
		 */
		void onDrag(float percent);
	}

	public ViewGroup getVg_main() {
		return mainLayout;
	}

	public ViewGroup getVg_left() {
		return leftLayout;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// 获取左侧布局大小及最大偏移值;
		viewWidth = leftLayout.getMeasuredWidth();
		viewHeight = leftLayout.getMeasuredHeight();

		// For example, a 1000 px wide left pane gives openOffset = 600.
		openOffset = (int) (viewWidth * 0.6F);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		leftLayout.layout(0, 0, viewWidth, viewHeight);
		// The content pane takes the left pane's size and is shifted by offset, so relayouts keep
		// the current drag position.
		mainLayout.layout(offset, 0, offset + viewWidth, viewHeight);
	}

	private float touchStartX;
	private float touchStartY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Exceptions from the helper are printed and swallowed rather than passed up.
			dragHelper.processTouchEvent(event);
		} catch (Exception e) {
			e.printStackTrace();
		}
			return false;
	}

	/**
	 * 记录当前的position,并处理透明度及左侧view平移等;
	 */
	private void onOffsetChanged(int position) {

		// 将位移scale为百分比（参照offset的变化）;
		float percent = position / (float) openOffset;

		// 处理左侧view平移及透明度;
		applyOffset(percent);

		// getStatus updates the field, so pre holds the status before this move; the local
		// variable shadows the field.
		if (dragListener != null) {
			dragListener.onDrag(percent);

			// 记录打开或关闭时状态变化;
			DragStatus pre = status;

			// 获取当前状态;
			DragStatus status = getStatus();

			// Only exact arrival at 0 or openOffset fires a callback, and each fires once per
			// change; positions in between only report onDrag.
			if (pre != status && status == DragStatus.Close) {
				// 关闭;
				dragListener.onClose();
			} else if (pre != status && status == DragStatus.Open) {
				// 打开;
				dragListener.onOpen();
			}
		}
	}

	private GestureDetectorCompat gestureDetector;

	/**
	 * 获取当前滑动的位置;向上、向下、向左、向右;字符常量;
	 * 
	 * @param xOffsetDistance
	 *            x轴偏移距离;
	 * @param yOffsetDistance
	 *            y轴偏移距离;
	 */
	private int getDragDirection(float xOffsetDistance, float yOffsetDistance) {

		Log.e("Tag", "========X轴距离差：" + xOffsetDistance);
		Log.e("Tag", "========Y轴距离差：" + yOffsetDistance);

		boolean isX = Math.abs(xOffsetDistance) > Math
				.abs(yOffsetDistance);

		if (isX == true) {
			// x轴移动距离更大;
			if (xOffsetDistance > 0)
				return 'r'; // right;
			else
				return 'l'; // left;

		} else {
			// y轴移动距离更大;
			if (yOffsetDistance > 0)
				return 'b'; // bottom;
			else
				return 't'; // top;
		}

	}

	class HorizontalScrollListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// 竖直移动距离更大，表明是竖直滑动（要拦截事件到竖直滚动上）;
			if (Math.abs(distanceY) > Math.abs(distanceX)) {
				return false;
			} else {
				// Movement that is at least as much horizontal as vertical, ties included, counts
				// as horizontal.
				return true;
			}
		}
	}

	/**
	 * 负责处理左、右视图切换拖拽及拖拽后的位置动画的Callback;
	 */
	private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return true;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return viewWidth;
		}

		// 限制水平拖动范围;
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			final int newLeft;

			// Checks the stored offset plus the step rather than the proposed left. With
			// openOffset 600, offset 580 and dx 40, the result is pinned to 600.
			if (offset + dx < 0) {
				newLeft = 0;
			} else if (offset + dx > openOffset) {
				newLeft = openOffset;
			} else {
				newLeft = left;
			}

			return newLeft;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top,
				int dx, int dy) {

			// Content pane moves report its new x directly; a left pane move adds its proposed
			// left to the offset instead.
			if (changedView == mainLayout) {
				offset = left;
			} else
				offset += left;

			// The offset is clamped again because the left pane path adds a value that clamping
			// did not bound.
			if (offset < 0) {
				offset = 0;
			} else if (offset > openOffset) {
				offset = openOffset;
			}

			if (shadowEnabled) {
				shadowView.layout(offset, 0, offset + viewWidth, viewHeight);
			}

			// 整个容器会跟着mainLayout变化而刷新，还需要手动通知坐左侧和右侧view刷新;

			if (changedView == leftLayout) {
				// Puts the dragged left pane back at the origin and moves the content pane
				// instead, so dragging either pane slides only the content.
				leftLayout.layout(0, 0, viewWidth, viewHeight);
				mainLayout.layout(offset, 0, offset + viewWidth, viewHeight);
			}

			// 根据拖动位置偏移改变左侧view的平移及alpha;
			onOffsetChanged(offset);
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			super.onViewReleased(releasedChild, xvel, yvel);

			// Any horizontal fling decides the outcome; only a release at zero x velocity falls
			// back to position thresholds.
			if (xvel > 0) {
				open();
			} else if (xvel < 0) {
				close();
			} else {
				// With openOffset 600, releasing the content pane at 200 opens, since 200 > 180,
				// but releasing the left pane at 200 closes, since 200 < 420.
				if (releasedChild == mainLayout
						&& offset > openOffset * 0.3d) {
					open();
				} else if (releasedChild == leftLayout && offset > openOffset * 0.7d) {
					open();
				} else {
					close();
				}
			}

		}
	};

	/**
	 * 滚动之后的回调操作;
	 */
	@Override
	public void computeScroll() {
		// Each settling step moves the content pane and so runs onViewPositionChanged;
		// invalidation is posted again until settling reports it is done.
		if (dragHelper.continueSettling(true)) {
			// 控制刷新;
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * 根据偏移百分比设置左侧view的平移及透明度;
	 */
	private void applyOffset(float percent) {
		// 缩放
		float sc = 1 - 0.3f * percent;

		// 获取宽度;
		int w = leftLayout.getWidth();

		// Slides the left pane from -w/2.3 at percent 0 to 0 at percent 1. With w = 1000 and
		// percent 0.5, the translation is about -217.4.
		leftLayout.setTranslationX(-w / 2.3f + w / 2.3f * percent);

		// 透明度
		leftLayout.setAlpha(percent);
	}

	// 颜色渐变处理;
	private Integer blendColor(float percent, Object left, Integer polar) {
		// The left argument must be an Integer, or the cast throws ClassCastException.
		int startInt = (Integer) left;
		int startA = (startInt >> 24) & 0xff;
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = startInt & 0xff;

		int endInt = polar;

		// Interpolates each ARGB channel linearly and truncates it. An alpha from 0 to 255 at
		// percent 0.5 gives 127.
		return (startA + (int) ((((endInt >> 24) & 0xff) - startA) * percent)) << 24
				| (startR + (int) ((((endInt >> 16) & 0xff) - startR) * percent)) << 16
				| (startG + (int) ((((endInt >> 8) & 0xff) - startG) * percent)) << 8
				| (startB + (int) (((endInt & 0xff) - startB) * percent));
	}

	public DragStatus getStatus() {
		// Only the exact end values count as Close or Open; any offset strictly between them is
		// Drag.
		if (offset == 0) {
			status = DragStatus.Close;
		} else if (offset == openOffset) {
			status = DragStatus.Open;
		} else {
			status = DragStatus.Drag;
		}
		return status;
	}

	public void open() {
		open(true);
	}

	public void open(boolean smooth) {
		if (smooth) {
			// Returns true when movement is still needed; the invalidation then starts the
			// computeScroll loop.
			boolean isSetting = dragHelper.smoothSlideViewTo(mainLayout,
					openOffset, 0);

			if (isSetting) {
				// 会在computeScroll方法中回调，重绘刷新;
				ViewCompat.postInvalidateOnAnimation(DragLayout.this);
			}
		} else {
			// The instant path lays out only the content pane and runs the offset handling
			// directly, without the drag helper.
			offset = openOffset;
			mainLayout.layout(openOffset, 0, openOffset + viewWidth, viewHeight);
			onOffsetChanged(openOffset);
		}
	}

	public void onSettled() {

	}

	public void close() {
		close(true);
	}

	public void close(boolean smooth) {
		if (smooth) {
			// Mirrors open(): slides the content pane back to x = 0 and lets computeScroll drive
			// the animation.
			boolean isSetting = dragHelper.smoothSlideViewTo(mainLayout, 0, 0);

			if (isSetting) {
				// 会在computeScroll方法中回调，重绘刷新;
				ViewCompat.postInvalidateOnAnimation(DragLayout.this);
			}
		} else {
			offset = 0;
			mainLayout.layout(0, 0, viewWidth, viewHeight);
			onOffsetChanged(0);
		}
	}

}
