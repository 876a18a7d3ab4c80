/*
 * Copies views from a root view into ActivityOtherSetting's view fields by resource id, and clears
 * those fields again on unbind. The one-argument constructor searches under the activity window's
 * decor view. The two-argument one accepts any root view. unbind may run at most once per binding.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityOtherSetting_ViewBinding implements Unbinder {
  private ActivityOtherSetting target;

  @UiThread
  public ActivityOtherSetting_ViewBinding(ActivityOtherSetting target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityOtherSetting_ViewBinding(ActivityOtherSetting target, View source) {
    this.target = target;

    // Each lookup fails at once, naming the field in its message, if the id is absent under source
    // or the view is not of the given class. A layout change therefore shows up here rather than
    // as a later null.
    target.otherImgLight = Utils.findRequiredViewAsType(source, R.id.other_img_light, "field 'otherImgLight'", ImageView.class);
    target.otherTvHighTemp = Utils.findRequiredViewAsType(source, R.id.other_tv_high_temp, "field 'otherTvHighTemp'", TextView.class);
    target.otherRlHighTemp = Utils.findRequiredViewAsType(source, R.id.other_rl_high_temp, "field 'otherRlHighTemp'", RelativeLayout.class);
    target.otherRlLight = Utils.findRequiredViewAsType(source, R.id.other_rl_light, "field 'otherRlLight'", RelativeLayout.class);
    target.otherRlUnit = Utils.findRequiredViewAsType(source, R.id.other_rl_unit, "field 'otherRlUnit'", RelativeLayout.class);
    target.lightScreenS1STip = Utils.findRequiredViewAsType(source, R.id.light_Screen_S1S_tip, "field 'lightScreenS1STip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityOtherSetting target = this.target;
    // target is cleared before the fields, so a second unbind finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.otherImgLight = null;
    target.otherTvHighTemp = null;
    target.otherRlHighTemp = null;
    target.otherRlLight = null;
    target.otherRlUnit = null;
    target.lightScreenS1STip = null;
  }
}
