/*
 * Looks up the activity's list and swipe-refresh views by ID and assigns them to its fields;
 * unbind later sets those fields back to null.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivitySerchDevice_ViewBinding implements Unbinder {
    private ActivitySerchDevice target;

    @UiThread
    public ActivitySerchDevice_ViewBinding(ActivitySerchDevice target) {
        // When no root view is given, the views are looked up under the activity's window decor
        // view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivitySerchDevice_ViewBinding(ActivitySerchDevice target, View source) {
        this.target = target;

        target.searchDeviceList = Utils.findRequiredViewAsType(source, R.id.search_device_list, "field 'searchDeviceList'", ListView.class);
        target.searchDeviceRefresh = Utils.findRequiredViewAsType(source, R.id.search_device_refresh, "field 'searchDeviceRefresh'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActivitySerchDevice target = this.target;
        // unbind works only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchDeviceList = null;
        target.searchDeviceRefresh = null;
    }
}
