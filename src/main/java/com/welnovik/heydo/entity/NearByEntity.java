/*
 * A data holder for a nearby member's avatar bitmap, name and signature text. It has only getters
 * and setters and no other logic.
 */
package com.welnovik.heydo.entity;

import android.graphics.Bitmap;

public class NearByEntity {
	Bitmap headImage;
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	String memName;
	String sign;
	public Bitmap getHeadImage() {
		return headImage;
	}
	public void setHeadImage(Bitmap headImage) {
		this.headImage = headImage;
	}
	public String getMemName() {
		return memName;
	}
	public void setMemName(String memName) {
		this.memName = memName;
	}
}
