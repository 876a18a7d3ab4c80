/*
 * Shows the connected cup's details, name, group, MAC and software version, all read from
 * CacheStore, and lets the user rename the cup, change its group or start an update. refreshInfo
 * runs on every onStart, so values changed in ActivityDeviceName or ActivityGroup show up when the
 * user comes back. When MainActivity reports a Bluetooth connection, onStart binds a fresh
 * BleConnector; once it connects, the activity keeps its BleHelper and pushes any pending name
 * change to the cup. onDestroy unbinds the connector, and the update row only opens the update
 * screen while that helper reports a live connection.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.view.CoffeeDialog;
import com.welnovik.heydo.view.ViewDialogRegister;

public class ActivityAboutLocal extends HdBaseTitleActivity {

    private static final String LOG_TAG = "ActivityAboutLocal";
    @BindView(R.id.local_tv_cup_name)
    TextView localTvCupName;
    @BindView(R.id.local_rl_cup_name)
    RelativeLayout localRlCupName;
    @BindView(R.id.local_tv_soft_version)
    TextView localTvSoftVersion;
    @BindView(R.id.local_tv_cup_mac)
    TextView localTvCupMac;
    @BindView(R.id.local_rl_cup_mac)
    RelativeLayout localRlCupMac;
    @BindView(R.id.local_rl_update)
    RelativeLayout localRlUpdate;
    @BindView(R.id.local_tv_grouping)
    TextView localTvGrouping;
    @BindView(R.id.local_rl_grouping)
    RelativeLayout localRlGrouping;
    Intent navIntent;
    BleHelper bleHelper;
    private CacheStore prefs;
    private CoffeeDialog loadingDialog;
    private String[] deviceGroups;
    private ViewDialogRegister registerDialog;
    /**
     * Handles the cup's reply to a rename: only messages with isRight set are acted on; a zero in
     * data[2] shows the success title in the register dialog, any other value the failure title.
     */
    private BleCallback bleCallback = new BleCallback() {
        @Override
        protected void onRenameAnswer(BleMessage message) {
            super.onRenameAnswer(message);
            Log.d("answerAdjustWeight", "answerAdjustWeight msg:" + message);
            if (message.isRight) {
                if (message.data[2] == 0) {
                    Log.d("answerAdjustWeight", "" + (int) message.data[2]);
                    registerDialog.setDialogTitle(getString(R.string.checkSuccess)).setChooseVisible(true).show();
                } else {
                    registerDialog.setDialogTitle(getString(R.string.checkFail)).setChooseVisible(true).show();
                }
            }

        }
    };
    private BleConnector bleConnector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dark_about_local);
        // Must follow setContentView, because ButterKnife finds the annotated views in the
        // inflated layout; the bound fields are then ready for bindClickListeners below.
        ButterKnife.bind(this);
        title = getString(R.string.aboutLawLocal);
        super.onCreate(savedInstanceState);

        prefs = CacheStore.getInstance(this);
        loadingDialog = new CoffeeDialog(this, R.style.MyDialog);
        deviceGroups = new String[5];
        for (int i = 0; i < 5; i++) {
            deviceGroups[i] = "";
        }

        // Created before the listeners are wired, because both the update click and the BLE
        // callback show it.
        registerDialog = new ViewDialogRegister(this, R.style.MyDialog);
        bindClickListeners();
        applyTouchFeedback();

    }

    /**
     * Reads every value from the cache again, so it shows whatever the other screens last stored;
     * the update row is hidden with GONE, taking no space, unless isUpdateAvailable returns true.
     */
    private void refreshInfo() {
        String mac = prefs.getString("BleMac");
        localTvCupMac.setText(mac);
        String cupName = prefs.getString("device_name");
        localTvCupName.setText(cupName);
        String cupGroup = prefs.getString("device_group");
        localTvGrouping.setText(cupGroup);
        String version = prefs.getString("heydoSoftVersion");
        Log.i("ActivityAboutLocal", "version = " + version);
        localTvSoftVersion.setText(version);
        if (isUpdateAvailable()) {
            localRlUpdate.setVisibility(View.VISIBLE);
        } else {
            localRlUpdate.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        localRlCupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navIntent = new Intent(ActivityAboutLocal.this, ActivityDeviceName.class);
                // The current name is passed as oldString, and the caller key is written to the
                // cache before the launch, so it is already stored when the rename screen starts.
                navIntent.putExtra("oldString", localTvCupName.getText().toString());
                prefs.putString("intent_to_activity", "ActivityAboutLocal");
                startActivity(navIntent);
            }
        });


        localRlGrouping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navIntent = new Intent(ActivityAboutLocal.this,ActivityGroup.class);
                navIntent.putExtra("group", localTvGrouping.getText().toString());
                startActivity(navIntent);
            }
        });

        localRlUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bleHelper is null until onConnected runs and is cleared again in onDestroy, so
                // both checks are needed before opening the update screen; without a live link the
                // not-connected message is shown instead.
                if (bleHelper != null && bleHelper.isConnected()) {
                    navIntent = new Intent(ActivityAboutLocal.this, ActivityHeydoUpdate.class);
                    startActivity(navIntent);
                    overridePendingTransition(R.anim.translate_bottom_in, R.anim.translate_bottom_out);
                } else {
                    registerDialog.setDialogTitle(getString(R.string.str_error_bluetooth_notconnect)).setChooseVisible(true).show();
                }
            }
        });
    }

    private void applyTouchFeedback() {
        CommonUtils.addPressAlphaEffect(localRlCupName);
        CommonUtils.addPressAlphaEffect(localRlGrouping);
        CommonUtils.addPressAlphaEffect(localRlUpdate);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers starts where MainActivity reported no connection, since a
        // connector is only created in that case.
        if (bleConnector != null) {
            bleConnector.unbind(this);
            bleConnector = null;
            bleHelper = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshed on every start, not only in onCreate, so edits made in the screens launched
        // from here appear on return.
        refreshInfo();
        if (MainActivity.blueConnected) {
            // A connector left from an earlier start is unbound first, so the activity holds only
            // one binding at a time.
            if (bleConnector != null) {
                bleConnector.unbind(ActivityAboutLocal.this);
                bleHelper = null;
            }
            bleConnector = new BleConnector();
            bleConnector.connect(ActivityAboutLocal.this, bleCallback, new BleConnector.ConnectListener() {
                @Override
                public void onConnected() {
                    // bleHelper is assigned only here, so it stays null until this callback fires.
                    bleHelper = bleConnector.getBleHelper();
                    // Push a pending device name change to the cup once connected
                    if (prefs.getBoolean("update_device_name")){
                        bleHelper.setDeviceName(prefs.getString("device_name"));
                        prefs.putBoolean("update_device_name",false);
                    }
                }
            });

        }

    }

}
