/*
 * Drives a drag-to-reveal side panel by scaling two views against each other: as the main view
 * shrinks from 1.0 toward 0.8, the side view grows from 0.8 toward 1.0, and the reverse. Touch
 * handling must call sideActionDown with the start x, then dealMove for each new x, then
 * sideActionUp, which snaps to fully open (sideChange) or fully closed (sideStart). Those calls
 * share start, last, end and state. A state of 0 means no direction has been chosen yet, 1 means
 * opening steps (reduce) and 2 means closing steps (enlarge). sideIsShow holds the last snapped
 * state.
 */
package com.welnovik.heydo.tools;

import android.view.View;

/**
 * 侧滑工具类
 * 
 */
public class ToolSideSlide {

	private View rootView, sideView;
	// 记录屏幕中点
	int centerHeight, state = 0;
	// 左侧差值
	private float sideEnd;
	float sideViewScale = 0.8f, centerScale = 1.0f;
	// 上一次的位置x坐标，开始的x位置，结束时的x位置 （三个位置的辅助计算侧滑方向）
	int start = 0, last = 0, end = 0;
	// 判断侧滑当前状态（左边或右边）
	boolean sideIsShow = false;

	/**
	 * 构造函数，传入中间主view，左边的view。并设置对应的参数
	 */
	public ToolSideSlide(View view0, View view1, int windowWidth,
			int windowHeight) {
		rootView = view0;
		sideView = view1;
		centerHeight = windowHeight / 2;
		// Main-view pivot x when fully open; drag distances are also multiplied by 5 so the pivot
		// slides toward it. For example, a width of 1080 gives (1080 - 200) * 5 = 4400.
		sideEnd = (windowWidth - 200) * 5;
		sideView.setPivotX(0);
		sideView.setPivotY(centerHeight);
		rootView.setPivotY(centerHeight);
	}

	/** 手指离开屏幕判断 */
	public void sideActionUp() {
		// 判断距离滑动 改变侧滑开关状态 （从左到右过程中）
		if (!sideIsShow) {
			// When closed, a rightward drag of more than 450 px opens. A drag of 31 to 450 px
			// snaps back closed, and shorter or leftward drags leave the views as they are.
			if (end - start > 450) {
				sideChange();
			} else if (end - start > 30) {
				sideStart();
			}
		}
		// 判断距离滑动 改变侧滑开关状态（从右到左过程中）
		else {
			// When open, state 0 means the finger never passed the 30 px step (a tap or tiny
			// drag), and that closes the panel. Otherwise a leftward drag beyond 200 px closes it,
			// and anything less reopens it.
			if (state == 0) {
				sideStart();
			} else {
				if (end - start < -200) {
					sideStart();
				} else {
					sideChange();
				}
			}
		}
	}

	/**
	 * 手指游动 触摸哪个点，开始的位置记录哪个点
	 * 
	 * @param start
	 */
	public void sideActionDown(int start) {
		this.last = start;
		this.start = start;
		this.end = start;
		state = 0;
		// 左侧打开时候
		if (sideIsShow) {
			// Presets the scales to the snapped state so that the 0.01 steps in enlarge and reduce
			// start from what is on screen.
			sideViewScale = 1.0f;
			centerScale = 0.8f;
		} else {
			sideViewScale = 0.8f;
			centerScale = 1.0f;
		}
	}

	/** 拖拽滑动过程中 */
	public void dealMove(int end) {
		this.end = end;
		// 侧滑打开过程
		if (sideIsShow) {
			if (state == 0) {
				// The direction is chosen only once the finger is more than 30 px from last. last
				// advances only when scale() applies a step.
				if (end - last < -30) {
					enlarge();
					state = 2;
				}
			}
		}
		// 侧滑没有打开过程
		else {
			if (state == 0) {
				if (end - last > 30) {
					reduce();
					state = 1;
				}
			}
		}
		// 滑动过程方向改变方向
		if (state == 1) {
			if (end - last > 30) {
				reduce();
			}
			if (end - last < -30) {
				enlarge();
				state = 2;
			}
		}
		// 滑动过程方向改变
		if (state == 2) {
			if (end - last < -30) {
				enlarge();
			}
			if (end - last > 30) {
				reduce();
				state = 1;
			}
		}
	}

	// 拖拽偏移量
	private void enlarge() {
		if (!sideIsShow) {
			// The pivot follows the drag: a 100 px rightward drag gives a pivot x of 500.
			rootView.setPivotX((end - start) * 5);
		} else {
			rootView.setPivotX(sideEnd - (start - end) * 5);
		}
		sideViewScale = (float) (sideViewScale - 0.01);
		centerScale = (float) (centerScale + 0.01);
		scale();
	}

	// 拖拽偏移量
	private void reduce() {
		if (!sideIsShow) {
			rootView.setPivotX((end - start) * 5);
		} else {
			rootView.setPivotX(sideEnd - (start - end) * 5);
		}
		sideViewScale = (float) (sideViewScale + 0.01);
		centerScale = (float) (centerScale - 0.01);
		scale();
	}

	/** 缩放侧滑view */
	private void scale() {
		// A step is applied, and last updated, only while the side scale is strictly between 0.8
		// and 1. For example, 0.8 + 0.01 applies, but 0.8 - 0.01 does not.
		if (sideViewScale > 0.8 && sideViewScale < 1) {
			last = end;
			sideView.setScaleX(sideViewScale);
			sideView.setScaleY(sideViewScale);
			rootView.setScaleX(centerScale);
			rootView.setScaleY(centerScale);
		}
	}

	/** 左边列表点击 */
	public void listIvClick() {
		if (!sideIsShow) {
			sideChange();
		} else {
			sideStart();
		}
	}

	/** 打开侧滑 */
	public void sideChange() {
		// Sets both views directly to their fully open values.
		rootView.setPivotX(sideEnd);
		rootView.setPivotY(centerHeight);
		rootView.setScaleX(0.8f);
		rootView.setScaleY(0.8f);
		sideView.setPivotX(0);
		sideView.setPivotY(centerHeight);
		sideView.setScaleX(1.0f);
		sideView.setScaleY(1.0f);
		sideIsShow = true;
	}

	/** 恢复正常页面 */
	public void sideStart() {
		rootView.setPivotX(0);
		rootView.setPivotY(centerHeight);
		rootView.setScaleX(1.0f);
		rootView.setScaleY(1.0f);
		sideView.setPivotX(0);
		sideView.setPivotY(centerHeight);
		sideView.setScaleX(0.8f);
		sideView.setScaleY(0.8f);
		sideIsShow = false;
	}

	/** 侧滑是否打开 */
	public boolean isShow() {
		return sideIsShow;
	}

}
