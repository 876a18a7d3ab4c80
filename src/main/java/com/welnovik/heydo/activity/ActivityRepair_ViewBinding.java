/*
 * Binds ActivityRepair's four repair rows from its layout into its fields and clears them again.
 * The constructor looks up each row under a root view, by default the window's decor view, and the
 * lookup throws if a row is missing or is not a RelativeLayout. unbind() works only once, then
 * nulls all four fields.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityRepair_ViewBinding implements Unbinder {
  private ActivityRepair target;

  @UiThread
  public ActivityRepair_ViewBinding(ActivityRepair target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityRepair_ViewBinding(ActivityRepair target, View source) {
    // ActivityRepair calls bind after setContentView, so the rows are already in the window when
    // this runs.
    this.target = target;

    target.repairRlCalibrationCup = Utils.findRequiredViewAsType(source, R.id.repair_rl_calibration_cup, "field 'repairRlCalibrationCup'", RelativeLayout.class);
    target.repairRlRestartCup = Utils.findRequiredViewAsType(source, R.id.repair_rl_restart_cup, "field 'repairRlRestartCup'", RelativeLayout.class);
    target.repairRlHelp = Utils.findRequiredViewAsType(source, R.id.repair_rl_help, "field 'repairRlHelp'", RelativeLayout.class);
    target.repairRlFactoryReset = Utils.findRequiredViewAsType(source, R.id.repair_rl_factory_reset, "field 'repairRlFactoryReset'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityRepair target = this.target;
    // The first unbind() clears target, so any later call throws here instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.repairRlCalibrationCup = null;
    target.repairRlRestartCup = null;
    target.repairRlHelp = null;
    target.repairRlFactoryReset = null;
  }
}
