/*
 * Binds ActivityForgetPwd's eight view fields, which its listeners use, to the views with matching
 * ids, and sets them back to null on unbind.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityForgetPwd_ViewBinding implements Unbinder {
  private ActivityForgetPwd target;

  @UiThread
  public ActivityForgetPwd_ViewBinding(ActivityForgetPwd target) {
    // Searches from the window's decor view, covering the whole layout set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityForgetPwd_ViewBinding(ActivityForgetPwd target, View source) {
    this.target = target;

    // Each required lookup throws IllegalStateException naming the field if the id is missing or
    // the view has another type, so a layout change that drops one of these ids fails at bind
    // time.
    target.forgetCountry = Utils.findRequiredViewAsType(source, R.id.forget_country, "field 'forgetCountry'", LinearLayout.class);
    target.forgetCountryNum = Utils.findRequiredViewAsType(source, R.id.forget_countryNum, "field 'forgetCountryNum'", TextView.class);
    target.forgetPhoneNumber = Utils.findRequiredViewAsType(source, R.id.forget_phoneNumber, "field 'forgetPhoneNumber'", EditText.class);
    target.forgetPhoneDelete = Utils.findRequiredViewAsType(source, R.id.forget_phone_delete, "field 'forgetPhoneDelete'", ImageView.class);
    target.forgetCheckEt = Utils.findRequiredViewAsType(source, R.id.forget_checkEt, "field 'forgetCheckEt'", EditText.class);
    target.forgetCheckDelete = Utils.findRequiredViewAsType(source, R.id.forget_check_delete, "field 'forgetCheckDelete'", ImageView.class);
    target.forgetGetCheckBu = Utils.findRequiredViewAsType(source, R.id.forget_getCheckBu, "field 'forgetGetCheckBu'", Button.class);
    target.forgetCreate = Utils.findRequiredViewAsType(source, R.id.forget_create, "field 'forgetCreate'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityForgetPwd target = this.target;
    // Calling unbind twice throws; after the first call every bound field is null, so listeners
    // must not run after unbinding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.forgetCountry = null;
    target.forgetCountryNum = null;
    target.forgetPhoneNumber = null;
    target.forgetPhoneDelete = null;
    target.forgetCheckEt = null;
    target.forgetCheckDelete = null;
    target.forgetGetCheckBu = null;
    target.forgetCreate = null;
  }
}
