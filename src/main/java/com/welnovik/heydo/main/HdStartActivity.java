/*
 * Launch screen that prepares local state and then routes the user. onCreate shows a blank
 * full-screen image view and starts the location and messaging services. It applies a stored
 * server name, refreshes stored flags and counters in prepareAppData, and checks for firmware
 * updates. On the first launch it also asks the launcher for a shortcut. One second later
 * startTask picks the next screen from the stored account.
 */
package com.welnovik.heydo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.ImageView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.application.HdApplication;
import com.welnovik.heydo.service.LocationService;
import com.welnovik.heydo.service.XmppService;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.DeviceInfoSync;
import com.welnovik.heydo.tools.FirmwareUpdater;
import com.welnovik.heydo.tools.XmppManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class HdStartActivity extends Activity {

	protected static final String TAG = "HdStartActivity";
	public static final String INSTALL_SHORTCUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";

	HdApplication application;
	/**
	 * Runs once on the Timer's background thread, one second after onCreate schedules it. With no
	 * account manager, no account or a guest account it opens HdJumpActivity. Otherwise it copies
	 * the account name and password into user1/pass1 before opening MainActivity. Every branch
	 * finishes this activity so Back does not return here.
	 */
	TimerTask startTask = new TimerTask() {

		@Override
		public void run() {
			AccountManager accountManager = AccountManager.getInstance(HdStartActivity.this);
			if (accountManager == null || accountManager.getAccount() == null) {
				startActivity(new Intent(HdStartActivity.this, HdJumpActivity.class));
				HdStartActivity.this.finish();
			} else {
				if (accountManager.isGuest()) {
					// 访客账号登陆
					startActivity(new Intent(HdStartActivity.this, HdJumpActivity.class));
					HdStartActivity.this.finish();
				} else {
					prefs.putString("user1", accountManager.getUserName());
					prefs.putString("pass1", accountManager.getPassword());
					Log.d("bind", prefs.getString("user1"));
					startActivity(new Intent(HdStartActivity.this, MainActivity.class));
					HdStartActivity.this.finish();
				}

			}

		}
	};
	CacheStore prefs;
	Timer timer = new Timer();
	private final int startMode = 1;

	/**
	 * Broadcasts the launcher's install-shortcut action for an icon that reopens this activity
	 * with the MAIN action and LAUNCHER category; duplicate=false asks the launcher not to add a
	 * second copy.
	 */
	private void createShortcut(String shortcutName) {
		Intent shortcutIntent = new Intent(INSTALL_SHORTCUT_ACTION);
		shortcutIntent.putExtra("duplicate", false);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(HdStartActivity.this,
				R.drawable.icon);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(this, HdStartActivity.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(shortcutIntent);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ImageView bgImg = new ImageView(this);
		bgImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setContentView(bgImg);

		prefs = CacheStore.getInstance(this);
		application = (HdApplication) this.getApplication();

		// 两个主机地址常量相同时启动定位服务
		if ("203.0.113.10".equals("203.0.113.10")) {
			startService(new Intent(this, LocationService.class));
		}

		// The stop broadcast is sent before startService, so receivers of that action see the stop
		// ahead of the new start.
		sendBroadcast(new Intent("notify:stop:xmpp:service"));
		Intent intent = new Intent(getBaseContext(), XmppService.class);
		startService(intent);

		String serverName = prefs.getString("server_name");
		Log.i("test", "serverName=" + serverName);
		// A stored "0" is treated like a missing name, leaving XmppManager's server name
		// unchanged.
		if (serverName != null && !"0".equals(serverName)) {
			XmppManager.setServerName(serverName);
		}

		prepareAppData();

		FirmwareUpdater.checkForUpdates(this, new Handler());

		// Defaults to true when the key is absent, so only the first launch creates the shortcut
		// and seeds lat/lng with "1" until LocationService stores a fix; both branches schedule
		// the same delayed start.
		boolean isFirstUse = prefs.getBooleanOrDefault("isFirstUse", true);
		if (isFirstUse) {
			String setShortcut = getString(R.string.app_name);
			createShortcut(setShortcut);
			prefs.putStrings(new String[]{"lat", "lng"}, new String[]{"1", "1"});
			prefs.putBoolean("isFirstUse", false);
			timer.schedule(startTask, 1000);
		} else {
			timer.schedule(startTask, 1000);
		}

	}

	private void prepareAppData() {
		int versionCode = CommonUtils.getVersionCode(HdStartActivity.this);
		// A stored code of 0 counts as never recorded. Otherwise only a newer build sets the guide
		// flag: stored 5 with installed 6 sets it and stores 6, while 6 against 6 changes nothing.
		if (prefs.getInt("app_version_code") != 0) {
			int old_versionCode = prefs.getInt("app_version_code");
			if (versionCode > old_versionCode) {
				prefs.putBoolean("is_show_guide", true);
				prefs.putInt("app_version_code", versionCode);
			}
		} else {
			prefs.putBoolean("is_show_guide", true);
			prefs.putInt("app_version_code", versionCode);
		}

		if (prefs.getLong("device_add_water_time") != 0) {
			Log.i(TAG,
					"当天零点 = " + CommonUtils
							.formatDateTime(CommonUtils.getDayStartMillis(prefs.getLong("device_add_water_time"))));
			// Age is measured from getDayStartMillis of the stored time, not the time itself, and
			// must exceed 24 hours strictly. Then the counter and its time are zeroed and the zero
			// is also sent through DeviceInfoSync.
			if ((new Date().getTime() - CommonUtils.getDayStartMillis(prefs.getLong("device_add_water_time"))) > 24 * 60 * 60 * 1000) {
				prefs.putInt("device_add_water", 0);
				prefs.putLong("device_add_water_time", 0L);
				DeviceInfoSync.setDeviceAddWater(0, this, 0);
			}
		}

		if (prefs.getLong("today_water_drink_time") != 0) {
			// Same reset rule for the daily drink total, without a sync call.
			if ((new Date().getTime() - CommonUtils.getDayStartMillis(prefs.getLong("today_water_drink_time"))) > 24 * 60 * 60 * 1000) {
				prefs.putInt("today_water_drink", 0);
				prefs.putLong("today_water_drink_time", 0L);
			}
		}


		// Only when the stored value is the string "0" does this replace it with a JSON array of
		// the two localized default names; indices start at 0, so put never gets a negative index.
		if ("0".equals(prefs.getString("group_all"))) {
			List<String> list = new ArrayList<String>();
			list.add(getString(R.string.new_group_1));
			list.add(getString(R.string.new_group_2));

			JSONArray array = new JSONArray();
			try {
				for (int i = 0; i < list.size(); i++) {
					array.put(i, list.get(i));
				}
				prefs.putString("group_all", array.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		prefs.putBoolean("is_syschronization", true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops startTask if it has not run yet, so a destroyed activity does not open
		// the next screen.
		timer.cancel();
	}
}
