/*
 * Holds one ranking row: rank, head image path, name and water amount, all set by the constructor,
 * plus a display name that only its setter fills.
 */
package com.welnovik.heydo.vo;

public class VoInfoRank {
	private int rank;          //排名号
	private String headPath;   //头像路径
	private String name;       //名字
	private int waterValue;   //喝水量
	private String showName;   //排名显示名



	/**
	 * Returns null until setShowName has been called, since the constructor leaves the field
	 * unset.
	 */
	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	/**
	 * Every field except showName is set here.
	 */
	public VoInfoRank(int rank, String headPath, String name, int waterValue) {
		this.rank = rank;
		this.headPath = headPath;
		this.name = name;
		this.waterValue = waterValue;
	}
	
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public String getHeadPath() {
		return headPath;
	}
	public void setHeadPath(String headPath) {
		this.headPath = headPath;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getWaterValue() {
		return waterValue;
	}
	public void setWaterValue(int waterValue) {
		this.waterValue = waterValue;
	}
	
}
