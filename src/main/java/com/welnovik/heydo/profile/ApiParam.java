package com.welnovik.heydo.profile;

/**
 * One form field of an API request or one field read from its JSON reply.
 */
public class ApiParam {
	private String key;
	/**
	 * Starts as "" rather than null, so a field nobody filled is posted empty and a reply field
	 * can be compared without a null check.
	 */
	private String value = "";

	public ApiParam(String key) {
		this.key = key;
	}

	public ApiParam(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
