package com.welnovik.heydo.profile;

/**
 * One row of the people-nearby list: the user name and distance (metres, as text) come from the
 * server's nearby reply; nickname, signature and sex are filled in later from the vCard.
 */
public class NearbyUser {
	private String headPath;
	private String username;
	private String nickname;
	private String distance;
	private String sex;
	private String signature;

	public NearbyUser(String headPath, String username, String nickname, String distance) {
		this.headPath = headPath;
		this.username = username;
		this.nickname = nickname;
		this.distance = distance;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDistance() {
		return distance;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
