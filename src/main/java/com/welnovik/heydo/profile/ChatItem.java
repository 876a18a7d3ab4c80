package com.welnovik.heydo.profile;

/**
 * One row of the older conversation list: the peer's name, the last message and its time as
 * display text.
 */
public class ChatItem {
	private String name;
	private String message;
	private String time;

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}
}
