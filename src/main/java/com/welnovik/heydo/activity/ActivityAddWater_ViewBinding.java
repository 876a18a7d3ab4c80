/*
 * Binds ActivityAddWater's eleven view fields by id and clears them again in unbind. The
 * one-argument constructor looks views up in the activity's decor view, so it can only succeed
 * after setContentView has inflated the layout. Each lookup throws if its id is missing. All but
 * addWaterView also throw if the view is not of the field's type, while addWaterView is bound as a
 * plain View. unbind clears target before nulling the fields, so a second call throws
 * IllegalStateException instead of running twice.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;
import com.welnovik.heydo.view.NumberSeekBar;

public class ActivityAddWater_ViewBinding implements Unbinder {
  private ActivityAddWater target;

  @UiThread
  public ActivityAddWater_ViewBinding(ActivityAddWater target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAddWater_ViewBinding(ActivityAddWater target, View source) {
    this.target = target;

    // bar1 is looked up as a NumberSeekBar, so the layout must use that class for R.id.bar1 or
    // binding throws.
    target.bar1 = Utils.findRequiredViewAsType(source, R.id.bar1, "field 'bar1'", NumberSeekBar.class);
    target.addWaterBtn = Utils.findRequiredViewAsType(source, R.id.add_water_btn, "field 'addWaterBtn'", Button.class);
    target.addWaterLl250 = Utils.findRequiredViewAsType(source, R.id.add_water_ll_250, "field 'addWaterLl250'", LinearLayout.class);
    target.addWaterLl300 = Utils.findRequiredViewAsType(source, R.id.add_water_ll_300, "field 'addWaterLl300'", LinearLayout.class);
    target.addWaterLl500 = Utils.findRequiredViewAsType(source, R.id.add_water_ll_500, "field 'addWaterLl500'", LinearLayout.class);
    target.addWaterClose = Utils.findRequiredViewAsType(source, R.id.add_water_close, "field 'addWaterClose'", TextView.class);
    target.addWaterView = Utils.findRequiredView(source, R.id.add_water_view, "field 'addWaterView'");
    target.addWaterScroll = Utils.findRequiredViewAsType(source, R.id.add_water_scroll, "field 'addWaterScroll'", ScrollView.class);
    target.addWaterTxt250 = Utils.findRequiredViewAsType(source, R.id.add_water_txt_250, "field 'addWaterTxt250'", TextView.class);
    target.addWaterTxt300 = Utils.findRequiredViewAsType(source, R.id.add_water_txt_300, "field 'addWaterTxt300'", TextView.class);
    target.addWaterTxt500 = Utils.findRequiredViewAsType(source, R.id.add_water_txt_500, "field 'addWaterTxt500'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAddWater target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bar1 = null;
    target.addWaterBtn = null;
    target.addWaterLl250 = null;
    target.addWaterLl300 = null;
    target.addWaterLl500 = null;
    target.addWaterClose = null;
    target.addWaterView = null;
    target.addWaterScroll = null;
    target.addWaterTxt250 = null;
    target.addWaterTxt300 = null;
    target.addWaterTxt500 = null;
  }
}
