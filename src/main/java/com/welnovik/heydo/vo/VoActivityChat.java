/*
 * Holds one chat entry, made of its text and the isme flag; the constructor sets both, and each
 * has a getter and a setter.
 */
package com.welnovik.heydo.vo;

public class VoActivityChat {
	private boolean isme;
	private String msg;
	public VoActivityChat(boolean isme,String msg){
		this.isme=isme;
		this.msg=msg;
	}
	public boolean getIsme() {
		return isme;
	}
	public void setIsme(boolean isme) {
		this.isme = isme;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
