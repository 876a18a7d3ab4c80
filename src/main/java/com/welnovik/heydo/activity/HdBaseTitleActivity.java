/*
 * Adds a title bar with a left and a right button on top of HdBaseActivity. A subclass must call
 * setContentView with a layout containing the base_title_* views, and set title, leftIcon or
 * rightIcon, before calling super.onCreate, because those values are read only once there. The
 * left button calls onBackClick, which closes the screen by default. The right button calls
 * onRightBtnClick, which does nothing by default.
 */
package com.welnovik.heydo.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovik.heydo.R;

public class HdBaseTitleActivity extends HdBaseActivity {
	protected Drawable leftIcon, rightIcon; // 左右按钮图标
	protected LinearLayout titleLayout; // 标题布局
	protected Button rightButton, leftButton;// 标题栏左右按钮
	protected TextView titleView;// 标题栏文字
	protected String title;// 标题文字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleLayout = (LinearLayout) findViewById(R.id.base_title_ll);
		// The base_title_empty view is made visible only on API level 19 and above.
		if (Build.VERSION.SDK_INT >= 19) {
			findViewById(R.id.base_title_empty).setVisibility(View.VISIBLE);
		}
		rightButton = (Button) findViewById(R.id.base_title_right_btn);
		leftButton = (Button) findViewById(R.id.base_title_left_btn);

		if (rightIcon != null) {
			// setCompoundDrawables draws the icon using its bounds, so the bounds must be set
			// first. Here they match the drawable's minimum size.
			rightIcon.setBounds(0, 0, rightIcon.getMinimumWidth(),
					rightIcon.getMinimumHeight());
			rightButton.setCompoundDrawables(null, null, rightIcon, null);
		}

		if (leftIcon != null) {
			leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(),
					leftIcon.getMinimumHeight());
			leftButton.setCompoundDrawables(leftIcon, null, null, null);
		}

		titleView = (TextView) findViewById(R.id.base_title_tv);
		// A null title shows an empty bar instead of passing null to setText.
		titleView.setText(title == null ? "" : title);

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRightBtnClick(v);
			}
		});
		// This is the same view as leftButton, looked up again by id.
		findViewById(R.id.base_title_left_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackClick();
					}
				});
		setPressAlphaEffect(rightButton);
		setPressAlphaEffect(leftButton);

	}

	protected void setTitleResource(int resource) {
		setTitleText(getString(resource));
	}

	/**
	 * Stores the text only. It shows up only if called before super.onCreate; later changes need
	 * updateTitleView.
	 */
	protected void setTitleText(String titleText) {
		title = titleText;
	}

	protected void updateTitleView(String title) {
		titleView.setText(title);
	}

	protected void onBackClick() {
		finish();
	}


	protected void onRightBtnClick(View v) {
		// do nothing
	}


	/**
	 * Hides the bar with GONE, so it takes up no layout space while hidden.
	 */
	protected void setTitleBarVisible(Boolean isVisible) {
		titleLayout.setVisibility(isVisible?View.VISIBLE:View.GONE);
	}
}
