/*
 * Binds the registration screen's views into ActivityRegister's fields and clears them again. The
 * constructor finds each view by id under a root view, by default the window's decor view, casts
 * it to the declared widget type and stores it. A missing id or a mismatched type makes the lookup
 * throw. unbind() works only once: it forgets the activity, then nulls every field that was set.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityRegister_ViewBinding implements Unbinder {
  /**
   * Remembers which activity was filled in, so unbind() can clear the same fields; null after the
   * first unbind().
   */
  private ActivityRegister target;

  /**
   * Uses the decor view as the search root, so the content view must be in place before this runs.
   */
  @UiThread
  public ActivityRegister_ViewBinding(ActivityRegister target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each field is assigned straight into the activity, so those fields must not be private. The
   * quoted description appears in the exception when the view is absent.
   */
  @UiThread
  public ActivityRegister_ViewBinding(ActivityRegister target, View source) {
    this.target = target;

    target.registerCountry = Utils.findRequiredViewAsType(source, R.id.register_country, "field 'registerCountry'", LinearLayout.class);
    // The phone, password and check-code inputs are bound as EditText, so the layout must use
    // EditText (or a subclass) for these ids.
    target.registerPhoneNumber = Utils.findRequiredViewAsType(source, R.id.register_phoneNumber, "field 'registerPhoneNumber'", EditText.class);
    target.registerPhoneHave = Utils.findRequiredViewAsType(source, R.id.register_phone_have, "field 'registerPhoneHave'", TextView.class);
    target.registerPwd1Et = Utils.findRequiredViewAsType(source, R.id.register_pwd1Et, "field 'registerPwd1Et'", EditText.class);
    target.registerShowPwd = Utils.findRequiredViewAsType(source, R.id.register_show_pwd, "field 'registerShowPwd'", ImageView.class);
    target.registerCheckEt = Utils.findRequiredViewAsType(source, R.id.register_checkEt, "field 'registerCheckEt'", EditText.class);
    target.registerGetCheckBu = Utils.findRequiredViewAsType(source, R.id.register_getCheckBu, "field 'registerGetCheckBu'", Button.class);
    target.registerAccept = Utils.findRequiredViewAsType(source, R.id.register_accept, "field 'registerAccept'", ImageView.class);
    target.registerCountryNum = Utils.findRequiredViewAsType(source, R.id.register_countryNum, "field 'registerCountryNum'", TextView.class);
    target.registerPhoneDelete = Utils.findRequiredViewAsType(source, R.id.register_phone_delete, "field 'registerPhoneDelete'", ImageView.class);
    target.registerPasswordDelete = Utils.findRequiredViewAsType(source, R.id.register_password_delete, "field 'registerPasswordDelete'", ImageView.class);
    target.registerCheckDelete = Utils.findRequiredViewAsType(source, R.id.register_check_delete, "field 'registerCheckDelete'", ImageView.class);
    target.registerTvService = Utils.findRequiredViewAsType(source, R.id.register_tv_service, "field 'registerTvService'", TextView.class);
    target.registerTvPrivacy = Utils.findRequiredViewAsType(source, R.id.register_tv_privacy, "field 'registerTvPrivacy'", TextView.class);
    target.registerTxt = Utils.findRequiredViewAsType(source, R.id.register_txt, "field 'registerTxt'", TextView.class);
    // Container layouts are bound like the other views; any change to their widget class in the
    // layout must match the type given here.
    target.registerRl = Utils.findRequiredViewAsType(source, R.id.register_rl, "field 'registerRl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityRegister target = this.target;
    // Guards against a double unbind; the second call throws rather than clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so a new field added above also needs a
    // line in this list.
    target.registerCountry = null;
    target.registerPhoneNumber = null;
    target.registerPhoneHave = null;
    target.registerPwd1Et = null;
    target.registerShowPwd = null;
    target.registerCheckEt = null;
    target.registerGetCheckBu = null;
    target.registerAccept = null;
    target.registerCountryNum = null;
    target.registerPhoneDelete = null;
    target.registerPasswordDelete = null;
    target.registerCheckDelete = null;
    target.registerTvService = null;
    target.registerTvPrivacy = null;
    target.registerTxt = null;
    target.registerRl = null;
  }
}
