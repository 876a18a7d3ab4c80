/*
 * Reuses the summary editing screen for the nickname, saving through updateInfo and caching the
 * entry under "nickName", and relabels the title after the base setup.
 */
package com.welnovik.heydo.activity;

import android.os.Bundle;

import com.welnovik.heydo.R;

public class ActivityNickName extends ActivitySummary {

	@Override
	protected void saveSign(String sign) {
		updateInfo(sign);
		prefs.putString("nickName",sign);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.actPersonalName);
	}

}
