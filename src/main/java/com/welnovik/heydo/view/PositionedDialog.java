package com.welnovik.heydo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

public class PositionedDialog extends Dialog {

	public PositionedDialog(Context context, int theme) {
		super(context, theme);
		// A tap outside the dialog closes it.
		setCanceledOnTouchOutside(true);
	}

	/**
	 * 动画
	 */
	public void setAnimations(int style) {
		getWindow().setWindowAnimations(style);
	}

	/**
	 * 设置并弹出
	 * 
	 * @param gravity 位置
	 * @param x x偏移
	 * @param y y偏移
	 * @param width 宽度
	 * @param height 高度
	 */
	public void showAt(int gravity, int x, int y, int width, int height) {
		// x and y are offsets from the gravity edge. The attributes are set before show(), so the
		// dialog opens at that place and size.
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.x = x;
		wl.y = y;
		wl.gravity = gravity;
		wl.width = width;
		wl.height = height;
		getWindow().setAttributes(wl);
		show();
	}

}
