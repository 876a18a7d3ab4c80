package com.welnovik.heydo.profile;

/**
 * One row of the about lists.
 */
public class AboutItem {
	private String name;

	public AboutItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
