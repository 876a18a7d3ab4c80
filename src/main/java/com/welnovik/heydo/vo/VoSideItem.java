/*
 * Holds one side-menu entry, made of a background drawable id and label text; the two static ids
 * are resources shared by every entry, not per item.
 */
package com.welnovik.heydo.vo;

import com.welnovik.heydo.R;

/**
 * 侧边栏中item列表的实体类
 */
public class VoSideItem {
	/**
	 * Both constants are compile-time resource ids, identical across instances.
	 */
	public static final int bottomIv=R.drawable.dark_line_3x;
	public static final int selectedId=R.drawable.dark_rectangle_3x;
	private int sideTipIv;//item背景
	private String sideTipTv;//item字符
	public int getSideTipIv() {
		return sideTipIv;
	}
	public void setSideTipIv(int sideTipIv) {
		this.sideTipIv = sideTipIv;
	}
	public String getSideTipTv() {
		return sideTipTv;
	}
	public void setSideTipTv(String sideTipTv) {
		this.sideTipTv = sideTipTv;
	}

	public VoSideItem(int sideTipIv, String sideTipTv) {
		this.sideTipIv = sideTipIv;
		this.sideTipTv = sideTipTv;
	}

}
