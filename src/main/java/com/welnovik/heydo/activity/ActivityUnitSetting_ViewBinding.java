/*
 * Finds the nine temperature and volume unit views of ActivityUnitSetting by id in a source view,
 * casts each to ImageView or RelativeLayout and assigns it to the activity's field. unbind sets
 * those fields back to null. The one-argument constructor searches the window's decor view, and
 * unbind works only once before it throws.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityUnitSetting_ViewBinding implements Unbinder {
  private ActivityUnitSetting target;

  @UiThread
  public ActivityUnitSetting_ViewBinding(ActivityUnitSetting target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityUnitSetting_ViewBinding(ActivityUnitSetting target, View source) {
    // The target is stored before the lookups; if a lookup throws IllegalStateException for a
    // missing or mistyped view, the fields assigned before it stay set.
    this.target = target;

    target.unitSettingImgCentigrade = Utils.findRequiredViewAsType(source, R.id.unit_setting_img_centigrade, "field 'unitSettingImgCentigrade'", ImageView.class);
    target.unitSettingRlCentigrade = Utils.findRequiredViewAsType(source, R.id.unit_setting_rl_centigrade, "field 'unitSettingRlCentigrade'", RelativeLayout.class);
    target.unitSettingImgFahrenheit = Utils.findRequiredViewAsType(source, R.id.unit_setting_img_fahrenheit, "field 'unitSettingImgFahrenheit'", ImageView.class);
    target.unitSettingRlFahrenheit = Utils.findRequiredViewAsType(source, R.id.unit_setting_rl_fahrenheit, "field 'unitSettingRlFahrenheit'", RelativeLayout.class);
    target.unitSettingImgMilliliter = Utils.findRequiredViewAsType(source, R.id.unit_setting_img_milliliter, "field 'unitSettingImgMilliliter'", ImageView.class);
    target.unitSettingRlMilliliter = Utils.findRequiredViewAsType(source, R.id.unit_setting_rl_milliliter, "field 'unitSettingRlMilliliter'", RelativeLayout.class);
    target.unitSettingImgOunce = Utils.findRequiredViewAsType(source, R.id.unit_setting_img_ounce, "field 'unitSettingImgOunce'", ImageView.class);
    target.unitSettingRlOunce = Utils.findRequiredViewAsType(source, R.id.unit_setting_rl_ounce, "field 'unitSettingRlOunce'", RelativeLayout.class);
    // initViews later toggles this header's visibility by device type, so the layout must contain
    // it even for devices that hide it.
    target.unitSettingRlTemp = Utils.findRequiredViewAsType(source, R.id.unit_setting_rl_temp, "field 'unitSettingRlTemp'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityUnitSetting target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes a second unbind throw instead of nulling the
    // fields twice.
    this.target = null;

    target.unitSettingImgCentigrade = null;
    target.unitSettingRlCentigrade = null;
    target.unitSettingImgFahrenheit = null;
    target.unitSettingRlFahrenheit = null;
    target.unitSettingImgMilliliter = null;
    target.unitSettingRlMilliliter = null;
    target.unitSettingImgOunce = null;
    target.unitSettingRlOunce = null;
    target.unitSettingRlTemp = null;
  }
}
