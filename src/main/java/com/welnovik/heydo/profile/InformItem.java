package com.welnovik.heydo.profile;

/**
 * One row of the system notices list.
 */
public class InformItem {
	private String title;
	private String time;

	public InformItem(String title, String time) {
		this.title = title;
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}
}
