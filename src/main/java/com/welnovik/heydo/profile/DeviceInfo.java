/*
 * Holds the fields of one bound cup, set once by the constructor and then only read through its
 * getters, since the class has no setters.
 */
package com.welnovik.heydo.profile;

/**
 * One bound cup of "device_all", as the side menu lists it.
 */
public class DeviceInfo {
	private String mac;
	private String deviceName;
	private String group;
	private int type;
	private int drinkRecordsIndex;
	private int addWater;

	/**
	 * Stores every argument as given, with no null or range checks, so callers decide what mac and
	 * type may hold.
	 */
	public DeviceInfo(String mac, String deviceName, String group, int type, int drinkRecordsIndex, int addWater) {
		this.mac = mac;
		this.deviceName = deviceName;
		this.group = group;
		this.type = type;
		this.drinkRecordsIndex = drinkRecordsIndex;
		this.addWater = addWater;
	}

	public String getMac() {
		return mac;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getGroup() {
		return group;
	}

	public int getType() {
		return type;
	}

	public int getDrinkRecordsIndex() {
		return drinkRecordsIndex;
	}

	public int getAddWater() {
		return addWater;
	}
}
