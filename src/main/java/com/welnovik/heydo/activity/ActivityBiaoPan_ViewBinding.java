/*
 * ButterKnife binding that finds the required GridView in the activity's decor view and assigns it
 * to gridview; unbind clears that field and drops the target.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityBiaoPan_ViewBinding implements Unbinder {
  private ActivityBiaoPan target;

  @UiThread
  public ActivityBiaoPan_ViewBinding(ActivityBiaoPan target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityBiaoPan_ViewBinding(ActivityBiaoPan target, View source) {
    this.target = target;

    target.gridview = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'gridview'", GridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityBiaoPan target = this.target;
    // Unbinding twice throws, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridview = null;
  }
}
