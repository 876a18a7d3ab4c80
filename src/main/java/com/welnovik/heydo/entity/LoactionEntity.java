/*
 * Keeps one shared, newest-first list of frequently used address strings. addLocation holds it to
 * ten entries. write saves it to the "loc_config" preferences under the key "locationEntity" as a
 * comma-joined string. read loads that string back through init, which replaces the whole list.
 */
package com.welnovik.heydo.entity;

import android.content.SharedPreferences;

import com.welnovik.heydo.tools.PrefsHelper;

import java.util.LinkedList;

/********************************************
 * 功能说明: 常用地址
 ********************************************/
public class LoactionEntity implements PrefsHelper.PrefsModel{
	private static final long serialVersionUID = 1L;
	private LinkedList<String> locations = new LinkedList<String>();
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static LoactionEntity locationEntity;

	public static LoactionEntity getInstance(){
		if(locationEntity == null){
			locationEntity = new LoactionEntity();
		}
		return locationEntity;
	}

	private LoactionEntity(){

	}

	/**
	 * Returns the live list, so changes made by callers show up in the next write.
	 */
	public LinkedList<String> getLocations() {
		return locations;
	}

	public void setLocations(LinkedList<String> locations) {
		this.locations = locations;
	}

	/**
	 * No duplicate check is made. When ten entries are held, the oldest one at the end is dropped
	 * first, so the size stays at ten.
	 */
	public void addLocation(String loc){
		if(!isFull()){
			locations.addFirst(loc);
		}else{
			locations.removeLast();
			locations.addFirst(loc);
		}
	}

	public boolean isFull() {
		return locations.size() == 10;
	}

	/**
	 * Entries must not contain commas. split drops the empty piece left by the trailing comma from
	 * toString, so "a,b," gives two entries, and an empty string gives no entries.
	 */
	public void init(String locstring){
		locations.clear();
		if (locstring.isEmpty()) {
			return;
		}
		String[] loc = locstring.split(",");
		for (int i = 0; i < loc.length; i++) {
			locations.add(loc[i]);	
		}

	}


	@Override
	public String toString(){
		// Each entry is followed by a comma, so ["a","b"] becomes "a,b,".
		StringBuilder locstr = new StringBuilder();
		for(String locstring :locations){
			locstr.append(locstring+",");
		}

		return locstr.toString();
	}


	@Override
	public void write(SharedPreferences.Editor prefsEditor) {
		prefsEditor.putString("locationEntity",toString());		
	}


	@Override
	public void read(SharedPreferences prefs) {
		String locString = prefs.getString("locationEntity", "");
		init(locString);
	}


	@Override
	public String prefsName() {
		return "loc_config";
	}
}
