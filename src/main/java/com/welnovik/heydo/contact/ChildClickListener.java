/*
 * Handles a tap on a device row in the expandable device list. The selection marker moves to the
 * tapped row, then that row's DeviceInfo is read from the activity's side adapter and stored as
 * the current device in CacheStore. Tapping the stored device shows a dialog when
 * MainActivity.blueConnected is set, or else asks for the location permission. Tapping another
 * device resets per-device counters, broadcasts a style change and, after disconnecting if needed,
 * requests the permission 500 ms later.
 */
package com.welnovik.heydo.contact;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.welnovik.heydo.adapter.ExpandableDeviceAdapter;
import com.welnovik.heydo.profile.DeviceInfo;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.DragLayout;

/**
 * Listener to handle child clicks
 */
public class ChildClickListener implements ExpandableListView.OnChildClickListener {

    private static final String TAG = "ChildClickListener";

    /**
     * -1 means no row is selected yet; selectedView is the row whose marker is visible, kept so it
     * can be hidden on the next selection.
     */
    int selectedGroup = -1;
    int selectedChild = -1;
    View selectedView;

    MainActivity mainActivity;
    DragLayout dragLayout;

    private CacheStore prefs;
    private Resources resources;

    public ChildClickListener(MainActivity activity) {
        this.mainActivity = activity;
        resources = this.mainActivity.getResources();
        dragLayout = mainActivity.getDragLayout();

        prefs = CacheStore.getInstance(this.mainActivity);
    }

    /**
     * Acts only when the group or child position changes, so tapping the selected row again leaves
     * the marker; each row view must carry an ExpandableDeviceAdapter.ChildViewHolder as its tag.
     */
    void highlightChild(int groupPosition, int childPosition, View v) {
        if (selectedGroup != groupPosition || selectedChild != childPosition) {
            ExpandableDeviceAdapter.ChildViewHolder childHolder = (ExpandableDeviceAdapter.ChildViewHolder) v.getTag();
            childHolder.selectedIv.setVisibility(View.VISIBLE);

            if (selectedView != null) {
                ExpandableDeviceAdapter.ChildViewHolder selectedHolder = (ExpandableDeviceAdapter.ChildViewHolder) selectedView.getTag();
                selectedHolder.selectedIv.setVisibility(View.GONE);
            }

            selectedView = v;
            selectedGroup = groupPosition;
            selectedChild = childPosition;
        }
    }

    /**
     * Returning true marks the click as handled; the highlight moves before device handling, so it
     * updates even when a dialog follows.
     */
    @Override
    public boolean onChildClick(ExpandableListView exlv, View v, int groupPosition, int childPosition, long id) {
        //更新highlight
        highlightChild(groupPosition, childPosition, v);

        //响应点击,断开连接或者连接
        onDeviceSelected(groupPosition, childPosition, v, id);

        return true;
    }

    /**
     * 点击了子item的处理
     */
    private void onDeviceSelected(int groupPosition, int childPosition, View v, long id) {

        Log.i(TAG,((DeviceInfo) mainActivity.getSideAdapter().getChild(groupPosition, childPosition)).getMac());
        Log.i(TAG,((DeviceInfo) mainActivity.getSideAdapter().getChild(groupPosition, childPosition)).getDeviceName());
        Log.i(TAG,((DeviceInfo) mainActivity.getSideAdapter().getChild(groupPosition, childPosition)).getGroup());

        // Every value is read from the same adapter child at the tapped positions, so that child
        // must be a DeviceInfo.
        final String macAddress = ((DeviceInfo) mainActivity.getSideAdapter().getChild(groupPosition, childPosition)).getMac();
        final String deviceName = ((DeviceInfo) mainActivity.getSideAdapter().getChild(groupPosition, childPosition)).getDeviceName();
        final String deviceGroup = ((DeviceInfo) mainActivity.getSideAdapter().getChild(groupPosition, childPosition)).getGroup();
        final int deviceType = ((DeviceInfo) mainActivity.getSideAdapter().getChild(groupPosition, childPosition)).getType();
        final int drinkIndex = ((DeviceInfo) mainActivity.getSideAdapter().getChild(groupPosition, childPosition)).getDrinkRecordsIndex();
        final int addWater = ((DeviceInfo) mainActivity.getSideAdapter().getChild(groupPosition, childPosition)).getAddWater();

        // Compares against the previously stored BleMac, so this branch is taken for the device
        // already saved as current.
        if (prefs.getString("BleMac").equals(macAddress)) {     //点击已连接设备，弹框或者连接

            if (MainActivity.blueConnected) {
                mainActivity.showAlreadyBoundDialog();
            } else {
                // Only MAC, name and group are rewritten; type, record index and add-water values
                // stay from the earlier save, and the permission is requested at once.
                prefs.putString("BleMac", macAddress);
                prefs.putString("device_name", deviceName);
                prefs.putString("device_group", deviceGroup);

                mainActivity.refreshConnectedCup();

                mainActivity.requestLocationPermission();
            }

        } else {                                                            //选择其他设备

            prefs.putString("BleMac", macAddress);
            prefs.putString("device_name", deviceName);
            prefs.putString("device_group", deviceGroup);
            // Switching devices stores all six values and zeroes device_update_package and
            // today_water_drink, so totals from the previous device don't carry over.
            prefs.putInt("device_type",deviceType);
            prefs.putInt("drinkRecords_index",drinkIndex);
            prefs.putInt("device_add_water",addWater);
            Log.i(TAG,"DRINKRECORDS_INDEX = "+prefs.getInt("drinkRecords_index"));
            Log.i(TAG,"ADD_DRINK_WATER"+prefs.getInt("device_add_water"));
            prefs.putInt("device_update_package",0);
            prefs.putInt("today_water_drink", 0);

            MainActivity.connectDialogEnabled = true;

            mainActivity.refreshConnectedCup();

            Intent styleIntent = new Intent();
            styleIntent.setAction("notify:style:change");
            mainActivity.sendBroadcast(styleIntent);

            // A connected device is disconnected and reset first; in both branches
            // requestLocationPermission runs 500 ms later on the activity's message handler.
            if (MainActivity.blueConnected) {
                mainActivity.disconnectAndReset();

                mainActivity.getMessageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.requestLocationPermission();
                    }
                }, 500);

            } else {
                mainActivity.getMessageHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.requestLocationPermission();
                    }
                }, 500);
            }
        }
    }
}
