/*
 * Reuses ActivitySummary's text entry screen to name a new group. saveSign rejects a name already
 * in the stored "group_all" list with a dialog; otherwise it returns the name as the "group" extra
 * with result code 5 and finishes. The comparison is exact and case-sensitive. A stored "0",
 * meaning no list, or an unreadable list counts as no match.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.welnovik.heydo.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityGroupName extends ActivitySummary {
    @Override
    protected void saveSign(String string) {
        if (isGroupNameExists(string)) {
            dialog.setDialogTitle(getString(R.string.new_group_name_tip)).setChooseVisible(true).show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("group", string);
            // Result code 5 is the value ActivityGroup checks before adding the name.
            setResult(5, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(R.string.new_group_title);
    }
    //遍历已有分组
    private boolean isGroupNameExists(String name) {
        try {
            if (!"0".equals(prefs.getString("group_all"))) {
                JSONArray jsonArray = new JSONArray(prefs.getString("group_all"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (name.equals(jsonArray.get(i))) {
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
