/*
 * Binds ActivityForgetPwd2's six view fields to the views with matching ids, and sets those fields
 * back to null on unbind.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityForgetPwd2_ViewBinding implements Unbinder {
  private ActivityForgetPwd2 target;

  @UiThread
  public ActivityForgetPwd2_ViewBinding(ActivityForgetPwd2 target) {
    // Uses the activity window's decor view as the search root, so any view in the inflated layout
    // can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityForgetPwd2_ViewBinding(ActivityForgetPwd2 target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, naming the field in the message, when the id is
    // absent or the view is not of the given type.
    target.forget2ShowNewPassword = Utils.findRequiredViewAsType(source, R.id.forget2_show_new_password, "field 'forget2ShowNewPassword'", ImageView.class);
    target.forget2NewPassword = Utils.findRequiredViewAsType(source, R.id.forget2_new_password, "field 'forget2NewPassword'", EditText.class);
    target.forget2SurePasswordDelete = Utils.findRequiredViewAsType(source, R.id.forget2_sure_password_delete, "field 'forget2SurePasswordDelete'", ImageView.class);
    target.forget2SurePassword = Utils.findRequiredViewAsType(source, R.id.forget2_sure_password, "field 'forget2SurePassword'", EditText.class);
    target.forget2Txt = Utils.findRequiredViewAsType(source, R.id.forget2_txt, "field 'forget2Txt'", TextView.class);
    target.forget2Rl = Utils.findRequiredViewAsType(source, R.id.forget2_rl, "field 'forget2Rl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityForgetPwd2 target = this.target;
    // A second unbind fails at once; target is set to null first so this object no longer
    // references the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.forget2ShowNewPassword = null;
    target.forget2NewPassword = null;
    target.forget2SurePasswordDelete = null;
    target.forget2SurePassword = null;
    target.forget2Txt = null;
    target.forget2Rl = null;
  }
}
