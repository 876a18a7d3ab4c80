/*
 * Holds app-wide settings in one lazily created instance: whether a splash is needed, two
 * welcome-page flags, and the last latitude and longitude as strings. Through the
 * PrefsHelper.PrefsModel contract, read fills every field from the SharedPreferences file named by
 * prefsName, and write puts all five back under the same keys. Setters change only memory. Values
 * persist only after write is called on an editor whose changes are then committed or applied.
 */
package com.welnovik.heydo.preference;

import android.content.SharedPreferences;

import com.welnovik.heydo.tools.PrefsHelper;

public class HdConfig implements PrefsHelper.PrefsModel {
	private boolean NeedSplash;
	private boolean ExistsNewWelcomPage;
	/**
	 * Coordinates start as the string "0". read falls back to the same "0" when a key is absent,
	 * so the default is the same before and after a read.
	 */
	private String mLat = "0";
	private String mLng = "0";
	private boolean NewWelcomPageDownloadFin;
	private HdConfig() {
		
	}
	
	
	public String getLat() {
		return mLat;
	}


	public void setLat(String lat) {
		mLat = lat;
	}


	public String getLng() {
		return mLng;
	}


	public void setLng(String lng) {
		mLng = lng;
	}


	@Override
	public String toString() {
		return "HdConfig [NeedSplash=" + NeedSplash + ", ExistsNewWelcomPage="
				+ ExistsNewWelcomPage + "mLat=" + mLat
				+ ", mLng=" + mLng
				+ ",  NewWelcomPageDownloadFin=" + NewWelcomPageDownloadFin
				+ "]";
	}


	public boolean isNeedSplash() {
		return NeedSplash;
	}

	public void setNeedSplash(boolean needSplash) {
		this.NeedSplash = needSplash;
	}

	public boolean isExistsNewWelcomPage() {
		return ExistsNewWelcomPage;
	}

	public void setExistsNewWelcomPage(boolean existsNewWelcomPage) {
		this.ExistsNewWelcomPage = existsNewWelcomPage;
	}

	public boolean isNewWelcomPageDownloadFin() {
		return NewWelcomPageDownloadFin;
	}

	public void setNewWelcomPageDownloadFin(boolean newWelcomPageDownloadFin) {
		this.NewWelcomPageDownloadFin = newWelcomPageDownloadFin;
	}

	private static HdConfig heyDoConfig = null;
	/**
	 * Every call returns the same instance. Its fields keep their initializer values until read is
	 * called on it.
	 */
	public static HdConfig getInstance(){
		if (heyDoConfig == null) heyDoConfig = new HdConfig();
		return heyDoConfig;
	}

	@Override
	public void write(SharedPreferences.Editor editor) {
		// These keys must match the ones in read exactly. A mismatch would make read miss the
		// stored value and return its default instead.
		editor.putBoolean("NeedSplash", NeedSplash);
		editor.putBoolean("NewWelcomPageDownloadFin", NewWelcomPageDownloadFin);
		editor.putBoolean("ExistsNewWelcomPage", ExistsNewWelcomPage);
		editor.putString("lat", mLat);
		editor.putString("lng", mLng);
	}

	@Override
	public void read(SharedPreferences preferences) {
		// When the key is missing, as on a first run, NeedSplash defaults to true. Both
		// welcome-page flags default to false.
		NeedSplash = preferences.getBoolean("NeedSplash", true); 
		NewWelcomPageDownloadFin = preferences.getBoolean("NewWelcomPageDownloadFin", false);
		ExistsNewWelcomPage= preferences.getBoolean("ExistsNewWelcomPage", false);
		
		mLat = preferences.getString("lat", "0");
		mLng = preferences.getString("lng", "0");
	}

	@Override
	public String prefsName() {
		return "heydo_config";
	}

}
