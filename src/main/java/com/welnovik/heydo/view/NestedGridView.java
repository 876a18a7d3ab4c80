/*
 * A GridView meant to sit inside a ScrollView. While a touch is down it asks the parent
 * ScrollView, given by setParentScrollView, not to intercept, and it lifts that on up or cancel,
 * so the grid keeps its own gestures. The max-height value is only stored and returned here.
 */
package com.welnovik.heydo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ScrollView;

public class NestedGridView extends GridView {
	private int maxHeight;
	ScrollView parentScrollView;


	public NestedGridView(Context context) {
		super(context);
	}

	public NestedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ScrollView getParentScrollView() {
		return parentScrollView;
	}

	public void setParentScrollView(ScrollView parentScrollView) {
		this.parentScrollView = parentScrollView;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}



	/************************************************************************
	 * 事件拦截以便于解决内部控件 GRIDVIEW焦点与SCROLLVIEW焦点问题
	 ************************************************************************/
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setParentScrollAble(false); // 不可滚动
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				setParentScrollAble(true); // 可滚动
				break;

			default:
				break;
		}
		// The grid's own interception decision is unchanged; only the parent's state is toggled.
		return super.onInterceptTouchEvent(ev);
	}


	/**
	 * 设置上层父ScrollView的焦点(是否可操作滚动)
	 */
	private void setParentScrollAble(boolean flag) {
		// Needs setParentScrollView to have been called first; true for flag lets the parent
		// intercept again.
		parentScrollView.requestDisallowInterceptTouchEvent(!flag);
	}
}
