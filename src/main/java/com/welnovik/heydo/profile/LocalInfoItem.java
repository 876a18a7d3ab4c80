package com.welnovik.heydo.profile;

/**
 * One name/value row of the local device info list.
 */
public class LocalInfoItem {
	private String name;
	private String value;

	public LocalInfoItem(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
