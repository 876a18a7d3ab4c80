/*
 * Binds the four views of the new-device screen to their fields, searching from the window's decor
 * view by default, and clears them again on unbind.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityNewDevice_ViewBinding implements Unbinder {
  private ActivityNewDevice target;

  @UiThread
  public ActivityNewDevice_ViewBinding(ActivityNewDevice target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityNewDevice_ViewBinding(ActivityNewDevice target, View source) {
    this.target = target;

    // ButterKnife's findRequiredView helpers throw when the id is absent, with the quoted field
    // name in the message, so a layout missing any of these rows fails at bind time.
    target.newDeviceRlS1 = Utils.findRequiredViewAsType(source, R.id.new_device_rl_s1, "field 'newDeviceRlS1'", RelativeLayout.class);
    target.newDeviceRlC1 = Utils.findRequiredViewAsType(source, R.id.new_device_rl_c1, "field 'newDeviceRlC1'", RelativeLayout.class);
    target.newDeviceRlNoCup = Utils.findRequiredViewAsType(source, R.id.new_device_rl_no_cup, "field 'newDeviceRlNoCup'", RelativeLayout.class);
    target.newDeviceViewNoCup = Utils.findRequiredView(source, R.id.new_device_view_no_cup, "field 'newDeviceViewNoCup'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityNewDevice target = this.target;
    // A second unbind call throws rather than silently passing, because the target reference is
    // cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newDeviceRlS1 = null;
    target.newDeviceRlC1 = null;
    target.newDeviceRlNoCup = null;
    target.newDeviceViewNoCup = null;
  }
}
