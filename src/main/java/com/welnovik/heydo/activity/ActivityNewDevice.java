/*
 * Lets the user pick one of two device rows, each storing its style index in CacheStore before
 * opening the detail list, while a third row goes straight to the main screen. The layout is set,
 * views are bound and the title is assigned before super.onCreate runs. That third row is made
 * visible only when the cached "intent_to_activity" value names the registration screen.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;

public class ActivityNewDevice extends HdBaseTitleActivity {
    private static final String TAG = "ActivityNewDevice";
    @BindView(R.id.new_device_rl_s1)
    RelativeLayout newDeviceRlS1;
    @BindView(R.id.new_device_rl_c1)
    RelativeLayout newDeviceRlC1;
    @BindView(R.id.new_device_rl_no_cup)
    RelativeLayout newDeviceRlNoCup;
    @BindView(R.id.new_device_view_no_cup)
    View newDeviceViewNoCup;
    private Intent intent;
    private CacheStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_device);
        ButterKnife.bind(this);
        title = getString(R.string.aboutLawLocal);
        super.onCreate(savedInstanceState);
        preferences = CacheStore.getInstance(this);
        // Putting the literal first keeps the comparison false, not throwing, when nothing is
        // cached under that key; otherwise the no-cup row and its view keep the layout's own
        // visibility.
        if("ActivityRegister".equals(preferences.getString("intent_to_activity"))){
            newDeviceRlNoCup.setVisibility(View.VISIBLE);
            newDeviceViewNoCup.setVisibility(View.VISIBLE);
        }
        setupClickListeners();
        applyViewEffects();
    }

    private void setupClickListeners() {
        newDeviceRlS1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The S1 row stores 0 and the C1 row stores 1 under "temporary_style" before the
                // same detail list opens.
                preferences.putInt("temporary_style", 0);
                intent = new Intent(ActivityNewDevice.this, ActivityDetailList.class);
                startActivity(intent);
            }
        });
        newDeviceRlC1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.putInt("temporary_style", 1);
                intent = new Intent(ActivityNewDevice.this, ActivityDetailList.class);
                // Unlike the S1 row, this row starts the detail list for a result, with request
                // code 0.
                startActivityForResult(intent, 0);
            }
        });
        newDeviceRlNoCup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(ActivityNewDevice.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    private void applyViewEffects() {
        CommonUtils.addPressAlphaEffect(newDeviceRlS1);
        CommonUtils.addPressAlphaEffect(newDeviceRlC1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This logs the cached "device_type", not the "temporary_style" set by the clicks; onStart
        // logs the same key.
        Log.i(TAG, "style onStop = " + preferences.getInt("device_type"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "style onStart = " + preferences.getInt("device_type"));
    }
}
