package com.welnovik.heydo.profile;

/**
 * One like received: who gave it and when (epoch seconds, as the server sends it).
 */
public class LikeRecord {
	private String username;
	private long time;

	public LikeRecord(String username, Long time) {
		this.username = username;
		this.time = time;
	}

	public String getUsername() {
		return username;
	}

	public long getTime() {
		return time;
	}
}
