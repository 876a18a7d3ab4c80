/*
 * Binds ActivityWaterDrink's goal text and button by id, searching the decor view unless a root
 * view is passed, and throws if either id is missing or has another type. unbind clears both
 * fields and the target, and throws IllegalStateException if called twice.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityWaterDrink_ViewBinding implements Unbinder {
  private ActivityWaterDrink target;

  @UiThread
  public ActivityWaterDrink_ViewBinding(ActivityWaterDrink target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityWaterDrink_ViewBinding(ActivityWaterDrink target, View source) {
    this.target = target;

    target.waterDrinkTvWater = Utils.findRequiredViewAsType(source, R.id.water_drink_tv_water, "field 'waterDrinkTvWater'", TextView.class);
    target.waterDrinkBtnUse = Utils.findRequiredViewAsType(source, R.id.water_drink_btn_use, "field 'waterDrinkBtnUse'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityWaterDrink target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.waterDrinkTvWater = null;
    target.waterDrinkBtnUse = null;
  }
}
