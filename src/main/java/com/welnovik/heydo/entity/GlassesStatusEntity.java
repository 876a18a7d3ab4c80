/*
 * Holds a cup's latest reported state as plain strings: temperature, water volumes, drinking
 * reminder, battery level and counts of new drinking, reminder and care records. Nothing is parsed
 * or checked. Values go in and out through the setters and getters. init fills only the timestamp,
 * the new care and drinking record counts and the temperature from a JSON object, and every other
 * field keeps whatever a setter last gave it.
 */
package com.welnovik.heydo.entity;

import org.json.JSONException;
import org.json.JSONObject;

//杯子的情况
public class GlassesStatusEntity {
	/**
	 * Not touched by init, so it stays 0 unless setId is called.
	 */
	private int id;
	/**
	 * Set from the "TimeStamp" JSON key by init. The string is stored as given, with no date
	 * parsing.
	 */
	private String TimeStamp;
	private String Temperature;
	private String WaterVolum;
	private String lastWaterQuantity;//上次饮水量
	private String CurrentWaterQuanity;//当前饮水量 
	private String warnDrinking;//提醒喝水
	private String powerVolum;//设备电量
	private String newDrinkingRecords;//最新饮水记录数
	private String newWarningRecords;//最新提醒记录数
	private String newWorkingRecords;//最新看护记录数
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getTimeStamp() {
		return TimeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}
	public String getTemperature() {
		return Temperature;
	}
	public void setTemperature(String temperature) {
		Temperature = temperature;
	}
	public String getWaterVolum() {
		return WaterVolum;
	}
	public void setWaterVolum(String waterVolum) {
		WaterVolum = waterVolum;
	}
	public String getLastWaterQuantity() {
		return lastWaterQuantity;
	}
	public void setLastWaterQuantity(String lastWaterQuantity) {
		this.lastWaterQuantity = lastWaterQuantity;
	}
	public String getCurrentWaterQuanity() {
		return CurrentWaterQuanity;
	}
	public void setCurrentWaterQuanity(String currentWaterQuanity) {
		CurrentWaterQuanity = currentWaterQuanity;
	}
	public String getWarnDrinking() {
		return warnDrinking;
	}
	public void setWarnDrinking(String warnDrinking) {
		this.warnDrinking = warnDrinking;
	}
	public String getPowerVolum() {
		return powerVolum;
	}
	public void setPowerVolum(String powerVolum) {
		this.powerVolum = powerVolum;
	}
	public String getNewDrinkingRecords() {
		return newDrinkingRecords;
	}
	public void setNewDrinkingRecords(String newDrinkingRecords) {
		this.newDrinkingRecords = newDrinkingRecords;
	}
	public String getNewWarningRecords() {
		return newWarningRecords;
	}
	public void setNewWarningRecords(String newWarningRecords) {
		this.newWarningRecords = newWarningRecords;
	}
	public String getNewWorkingRecords() {
		return newWorkingRecords;
	}
	public void setNewWorkingRecords(String newWorkingRecords) {
		this.newWorkingRecords = newWorkingRecords;
	}
	//最新水杯的记录保存起来
		public void init(JSONObject obj) {
			// The keys are read one after another with getString, which throws JSONException when
			// a key is missing. The catch only prints the stack trace. So if, for example,
			// "newDrinkingRecords" is absent, TimeStamp and newWorkingRecords already hold their
			// new values, while newDrinkingRecords and Temperature keep their old ones.
			try {
				this.setTimeStamp(obj.getString("TimeStamp")); 
				this.setNewWorkingRecords(obj.getString("newWorkingRecords"));
				this.setNewDrinkingRecords(obj.getString("newDrinkingRecords"));
				this.setTemperature(obj.getString("Temperature"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
}
