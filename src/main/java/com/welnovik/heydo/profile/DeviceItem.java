package com.welnovik.heydo.profile;

/**
 * A cup found by the scan: name, MAC and type (0 S1, 1 C1, 2 S1-S, 3 not supported).
 */
public class DeviceItem {
	private String name;
	private String mac;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "DeviceItem{name=" + name + ", mac=" + mac + ", type=" + type + "}";
	}
}
