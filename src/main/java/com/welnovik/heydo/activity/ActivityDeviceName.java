/*
 * Renames the current device from the summary editor. saveSign first rejects a name already used
 * by any entry in "device_all", then one longer than 16 UTF-8 bytes, and otherwise hands it to
 * DeviceInfoSync. Only a successful rename sends the "notify:device:info:change" broadcast, and
 * the screen closes after any rename attempt.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.DeviceInfoSync;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 修改设备名称 */
public class ActivityDeviceName extends ActivitySummary {

    /** 校验并保存设备名称 */
    @Override
    protected void saveSign(String summaryContent) {
        if (isDeviceNameTaken(summaryContent)){
            dialog.setDialogTitle(getString(R.string.new_device_name_tip)).setChooseVisible(true).show();
        }else {
            try {
                // Counted in UTF-8 bytes, not characters: 16 ASCII letters pass, while 6 Chinese
                // characters take 18 bytes and are refused.
                int length = summaryContent.getBytes("UTF-8").length;
                if (length > 16){
                    dialog.setDialogTitle(getString(R.string.new_group_name_long)).setChooseVisible(true).show();
                }else {
                    if (DeviceInfoSync.renameDevice(ActivityDeviceName.this, summaryContent)){
                        Intent intent = new Intent();
                        intent.setAction("notify:device:info:change");
                        sendBroadcast(intent);
                    }
                    finish();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.new_local_device_name);
    }

    /**
     * Exact, case-sensitive match against each device_name; "0" means no devices, and a malformed
     * list is logged and treated as no match.
     */
    private boolean isDeviceNameTaken(String deviceName){
        boolean isTaken = false;
        try {
            if (!"0".equals(prefs.getString("device_all"))){
                JSONArray array = new JSONArray(prefs.getString("device_all"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    if (deviceName.equals(object.getString("device_name"))) {
                        isTaken = true;
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isTaken;
    }
}
