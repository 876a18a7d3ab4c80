/*
 * Keeps a cached JSON list of devices under "device_all". Each entry carries device_group,
 * device_name, BleMac, device_type, drinkRecords_index and device_add_water. syncDeviceInfo
 * replaces the list from a server reply, and addDevice appends the device described by the
 * separate per-device cache keys. The other writers rewrite the entry whose BleMac equals the
 * cached "BleMac", so those per-device keys must be set first. Only addDevice and
 * setDeviceAddWater go on to post the list with "group_all" through uploadDeviceInfo. A stored
 * "device_all" of "0" counts as empty in addDevice, and setDeviceAddWater and refreshDevice then
 * do nothing.
 */
package com.welnovik.heydo.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备同步类 处理设备的添加、同步服务器信息
 * 
 */
public class DeviceInfoSync {
	private static final String TAG = "UpdateDeviceInfo";

	/**
	 * Reads "device_info" as text and parses it as an array, copying each device into a fresh
	 * object with the same six fields. The three string fields are required, while the three ints
	 * default to 0 through optInt. A missing string field throws before either cache key is
	 * written, so a bad entry keeps the previous list. "device_all" is stored before "group_all"
	 * is read, so a reply lacking "group_all" still replaces the devices but keeps the old groups.
	 */
	public static void syncDeviceInfo(Context mContext, String strJson) {
		CacheStore cacheStore = CacheStore.getInstance(mContext);
		JSONArray array = new JSONArray();
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			String deviceInfo = jsonObject.getString("device_info");
			Log.i(TAG, "deviceType = " + deviceInfo);
			JSONArray array1 = new JSONArray(deviceInfo);
			for (int i = 0; i < array1.length(); i++) {
				String deviceGroup = array1.getJSONObject(i).getString("device_group");
				String deviceName = array1.getJSONObject(i).getString("device_name");
				String bleMac = array1.getJSONObject(i).getString("BleMac");
				int deviceType = array1.getJSONObject(i).optInt("device_type");
				int drinkRecords_index = array1.getJSONObject(i).optInt("drinkRecords_index");
				int device_add_water = array1.getJSONObject(i).optInt("device_add_water");
				JSONObject jsonObject1 = new JSONObject();
				jsonObject1.put("device_group", deviceGroup);
				jsonObject1.put("device_name", deviceName);
				// Colons are removed before CommonUtils.formatMacAddress is applied. The other
				// methods find entries by exact string equality with the cached "BleMac", so both
				// must be in the same form.
				jsonObject1.put("BleMac", CommonUtils.formatMacAddress(CommonUtils.removeColons(bleMac)));
				jsonObject1.put("device_type", deviceType);
				jsonObject1.put("drinkRecords_index", drinkRecords_index);
				jsonObject1.put("device_add_water", device_add_water);
				array.put(jsonObject1);
			}
			Log.i(TAG, "array1.toString() = " + array.toString());
			cacheStore.putString("device_all", array.toString());
			cacheStore.putString("group_all", jsonObject.getString("group_all"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends the current device, built from the per-device cache keys, with drinkRecords_index
	 * and device_add_water starting at 0, then uploads the list. No entry with the same BleMac is
	 * looked for, so two calls for one device leave two entries.
	 */
	public static void addDevice(Context mContext) {
		CacheStore cacheStore = CacheStore.getInstance(mContext);
		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray array;
			if (!"0".equals(cacheStore.getString("device_all"))) {
				array = new JSONArray(cacheStore.getString("device_all"));

			} else {
				array = new JSONArray();

			}

			jsonObject.put("device_group", cacheStore.getString("device_group"));
			jsonObject.put("device_name", cacheStore.getString("device_name"));
			jsonObject.put("BleMac", cacheStore.getString("BleMac"));
			jsonObject.put("device_type", cacheStore.getInt("device_type"));
			jsonObject.put("drinkRecords_index", 0);
			jsonObject.put("device_add_water", 0);
			array.put(jsonObject);
			cacheStore.putString("device_all", array.toString());

			uploadDeviceInfo(mContext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With type 1, only the entry matching the cached "BleMac" is rebuilt from the per-device keys
	 * with the new amount. With any other type, every entry keeps its own fields and gets
	 * device_add_water set to addWater. When "device_all" is "0", nothing is stored or uploaded.
	 */
	@TargetApi(19)
	public static void setDeviceAddWater(int addWater, Context mContext, int type) {
		CacheStore cacheStore = CacheStore.getInstance(mContext);
		String bleSave = cacheStore.getString("BleMac");
		try {
			if (!"0".equals(cacheStore.getString("device_all"))) {
				JSONArray array1 = new JSONArray(cacheStore.getString("device_all"));

				JSONObject jsonObject = null;
				for (int i = 0; i < array1.length(); i++) {
					jsonObject = array1.getJSONObject(i);
					if (type == 1) {
						if (bleSave.equals(jsonObject.getString("BleMac"))) {
							jsonObject = new JSONObject();
							jsonObject.put("device_group", cacheStore.getString("device_group"));
							jsonObject.put("device_name", cacheStore.getString("device_name"));
							jsonObject.put("BleMac", cacheStore.getString("BleMac"));
							jsonObject.put("device_type", cacheStore.getInt("device_type"));
							jsonObject.put("drinkRecords_index", cacheStore.getInt("drinkRecords_index"));
							jsonObject.put("device_add_water", addWater);
							array1.put(i, jsonObject);
						}
					} else {
						// getInt throws if an entry lacks device_type or drinkRecords_index, which
						// aborts before anything is stored. Entries written by this class always
						// carry both.
						JSONObject object = new JSONObject();
						object.put("device_group", jsonObject.get("device_group"));
						object.put("device_name", jsonObject.get("device_name"));
						object.put("BleMac", jsonObject.get("BleMac"));
						object.put("device_type", jsonObject.getInt("device_type"));
						object.put("drinkRecords_index", jsonObject.getInt("drinkRecords_index"));
						object.put("device_add_water", addWater);
						array1.put(i, object);
					}

				}
				cacheStore.putString("device_all", array1.toString());
				Log.i(TAG, "deviceAddWater --->device_info = " + array1.toString());

				uploadDeviceInfo(mContext);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when "is_syschronization" is set. Then the matching entry and the cached
	 * "device_name" get the new name, "update_device_name" is raised and the list is saved without
	 * upload. Otherwise the name only goes to "temporary_device_name" and false is returned. With
	 * synchronization on and a stored "0", the parse throws, so it returns false and saves
	 * nothing.
	 */
	@TargetApi(19)
	public static boolean renameDevice(Context mContext, String device_name) {

		CacheStore cacheStore = CacheStore.getInstance(mContext);
		String bleSave = cacheStore.getString("BleMac");
		try {
			boolean isSync = cacheStore.getBoolean("is_syschronization");
			if (isSync) {
				JSONArray array1 = new JSONArray(cacheStore.getString("device_all"));

				JSONObject jsonObject = null;
				for (int i = 0; i < array1.length(); i++) {
					String blemac = array1.getJSONObject(i).getString("BleMac");
					if (bleSave.equals(blemac)) {
						jsonObject = new JSONObject();
						jsonObject.put("device_group", cacheStore.getString("device_group"));
						jsonObject.put("device_name", device_name);
						jsonObject.put("BleMac", cacheStore.getString("BleMac"));
						jsonObject.put("device_type", cacheStore.getInt("device_type"));
						jsonObject.put("drinkRecords_index", cacheStore.getInt("drinkRecords_index"));
						jsonObject.put("device_add_water", cacheStore.getInt("device_add_water"));
						array1.put(i, jsonObject);
						cacheStore.putString("device_name", device_name);
					}
				}
				cacheStore.putBoolean("update_device_name", true);
				cacheStore.putString("temporary_device_name", device_name);
				cacheStore.putString("device_all", array1.toString());
				return true;
			} else {
				cacheStore.putString("temporary_device_name", device_name);
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Copies the per-device cache keys back into the matching entry so the list agrees with them;
	 * no upload follows.
	 */
	@TargetApi(19)
	public static void refreshDevice(Context mContext) {

		CacheStore cacheStore = CacheStore.getInstance(mContext);
		String bleSave = cacheStore.getString("BleMac");
		try {
			if (!"0".equals(cacheStore.getString("device_all"))) {
				JSONArray array1 = new JSONArray(cacheStore.getString("device_all"));

				JSONObject jsonObject = null;
				for (int i = 0; i < array1.length(); i++) {
					String blemac = array1.getJSONObject(i).getString("BleMac");
					if (bleSave.equals(blemac)) {
						jsonObject = new JSONObject();
						jsonObject.put("device_group", cacheStore.getString("device_group"));
						jsonObject.put("device_name", cacheStore.getString("device_name"));
						jsonObject.put("BleMac", cacheStore.getString("BleMac"));
						jsonObject.put("device_type", cacheStore.getInt("device_type"));
						jsonObject.put("drinkRecords_index", cacheStore.getInt("drinkRecords_index"));
						jsonObject.put("device_add_water", cacheStore.getInt("device_add_water"));
						array1.put(i, jsonObject);
					}
				}
				cacheStore.putString("device_all", array1.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * If no entry matches the cached "BleMac", the list is written back unchanged and the cached
	 * "drinkRecords_index" keeps its old value.
	 */
	@TargetApi(19)
	public static void setDrinkRecordsIndex(Context mContext, int index) {
		CacheStore cacheStore = CacheStore.getInstance(mContext);

		try {
			JSONArray array1 = new JSONArray(cacheStore.getString("device_all"));

			JSONObject jsonObject = null;
			for (int i = 0; i < array1.length(); i++) {
				jsonObject = array1.getJSONObject(i);

				if (cacheStore.getString("BleMac").equals(jsonObject.getString("BleMac"))) {
					jsonObject = new JSONObject();
					jsonObject.put("device_group", cacheStore.getString("device_group"));
					jsonObject.put("device_name", cacheStore.getString("device_name"));
					jsonObject.put("BleMac", cacheStore.getString("BleMac"));
					jsonObject.put("device_type", cacheStore.getInt("device_type"));
					jsonObject.put("drinkRecords_index", index);
					jsonObject.put("device_add_water", cacheStore.getInt("device_add_water"));

					array1.put(i, jsonObject);

					cacheStore.putInt("drinkRecords_index", index);
				}

			}
			cacheStore.putString("device_all", array1.toString());
			Log.i(TAG, "deviceDrinkrecordsIndex array1.toString()=" + array1.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list goes out as JSON text inside "device_info", the same form syncDeviceInfo parses
	 * back. It is posted as the "deviceinfo" field with act save_deviceinfo and the current user
	 * name. The request is asynchronous and the reply is ignored. On error the call is cancelled,
	 * the cache stays as it is, and nothing is retried here.
	 */
	public static void uploadDeviceInfo(Context mContext) {
		CacheStore cacheStore = CacheStore.getInstance(mContext);
		String bluetooth_all = cacheStore.getString("device_all");
		String groupall = cacheStore.getString("group_all");
		JSONObject mObject = new JSONObject();
		try {

			mObject.put("device_info", bluetooth_all);
			mObject.put("group_all", groupall);

		} catch (JSONException e) {

			e.printStackTrace();

		}
		com.zhy.http.okhttp.OkHttpUtils.post().url("http://www.api-host.example/api2.php").addParams("act", "save_deviceinfo").addParams("username", AccountManager.getInstance(mContext).getUserName()).addParams("deviceinfo", mObject.toString()).build()
				.execute(new com.zhy.http.okhttp.callback.StringCallback() {

					@Override
					public void onResponse(String response, int id) {

					}

					@Override
					public void onError(okhttp3.Call call, Exception error, int id) {
						call.cancel();

					}
				});
	}
}
