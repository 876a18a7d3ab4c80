/*
 * Binds the cup settings page's views to fields of an ActivityCupSetting and clears them again,
 * following the Butter Knife Unbinder pattern. Views are found by id under the window's decor view
 * or under a given root, and unbind nulls all thirteen fields after clearing the target, so it may
 * run only once.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

/**
 * 水杯设备设置
 */
public class ActivityCupSetting_ViewBinding implements Unbinder {
    /**
     * Null once unbind has run.
     */
    private ActivityCupSetting target;

    @UiThread
    public ActivityCupSetting_ViewBinding(ActivityCupSetting target) {
        // Searches the whole window, starting from its decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityCupSetting_ViewBinding(ActivityCupSetting target, View source) {
        this.target = target;
        // Typed lookups throw when a view is missing or of another type; the quoted field name
        // only labels that error.
        target.cupSettingTvCentigrade = Utils.findRequiredViewAsType(source, R.id.cup_setting_tv_centigrade, "field 'cupSettingTvCentigrade'", TextView.class);
        target.cupSettingTvFahrenheit = Utils.findRequiredViewAsType(source, R.id.cup_setting_tv_fahrenheit, "field 'cupSettingTvFahrenheit'", TextView.class);
        target.cupSettingTvMilliliter = Utils.findRequiredViewAsType(source, R.id.cup_setting_tv_milliliter, "field 'cupSettingTvMilliliter'", TextView.class);
        target.cupSettingTvOunce = Utils.findRequiredViewAsType(source, R.id.cup_setting_tv_ounce, "field 'cupSettingTvOunce'", TextView.class);
        target.cupSettingTvCupName = Utils.findRequiredViewAsType(source, R.id.cup_setting_tv_cup_name, "field 'cupSettingTvCupName'", TextView.class);
        target.cupSettingRlCupName = Utils.findRequiredViewAsType(source, R.id.cup_setting_rl_cup_name, "field 'cupSettingRlCupName'", RelativeLayout.class);
        target.cupSettingTvGrouping = Utils.findRequiredViewAsType(source, R.id.cup_setting_tv_grouping, "field 'cupSettingTvGrouping'", TextView.class);
        target.cupSettingRlGrouping = Utils.findRequiredViewAsType(source, R.id.cup_setting_rl_grouping, "field 'cupSettingRlGrouping'", RelativeLayout.class);
        target.cupSettingTvCupNameNo = Utils.findRequiredViewAsType(source, R.id.cup_setting_tv_cup_name_no, "field 'cupSettingTvCupNameNo'", TextView.class);
        target.cupSettingTxt = Utils.findRequiredViewAsType(source, R.id.cup_setting_txt, "field 'cupSettingTxt'", TextView.class);
        target.cupSettingRl = Utils.findRequiredViewAsType(source, R.id.cup_setting_rl, "field 'cupSettingRl'", RelativeLayout.class);
        target.cupSettingRlTemp = Utils.findRequiredViewAsType(source, R.id.cup_setting_rl_temp, "field 'cupSettingRlTemp'", RelativeLayout.class);
        // findRequiredView returns a plain View, so no type check is made for this field.
        target.cupSettingViewTemp = Utils.findRequiredView(source, R.id.cup_setting_view_temp, "field 'cupSettingViewTemp'");
    }

    @Override
    @CallSuper
    public void unbind() {
        ActivityCupSetting target = this.target;
        // A second call throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropped before the fields so the binding no longer refers to the activity.
        this.target = null;

        // Every field bound in the constructor is reset here; a field added there needs a matching
        // line here.
        target.cupSettingTvCentigrade = null;
        target.cupSettingTvFahrenheit = null;
        target.cupSettingTvMilliliter = null;
        target.cupSettingTvOunce = null;
        target.cupSettingTvCupName = null;
        target.cupSettingRlCupName = null;
        target.cupSettingTvGrouping = null;
        target.cupSettingRlGrouping = null;
        target.cupSettingTvCupNameNo = null;
        target.cupSettingTxt = null;
        target.cupSettingRl = null;
        target.cupSettingRlTemp = null;
        target.cupSettingViewTemp = null;
    }
}
