package com.welnovik.heydo.profile;

/**
 * One contact of the contact list: the a03 row (user JID, roster name, subscription) with the
 * vCard's nickname and presence ("online" or "unavailable") and the status line built from them.
 */
public class RosterEntry {
	private int id;
	private String user;
	private String name;
	private String nickname;
	private String status;
	private String statusText;
	private String subscription;
	private String displayName;

	public void setId(int id) {
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		return "RosterEntry [id=" + id + ", user=" + user + ", name=" + name + ", nickname="
				+ nickname + ", status=" + status + ", statusText=" + statusText
				+ ", subscription=" + subscription + ", displayName=" + displayName + "]";
	}
}
