/*
 * Binds ActivityLogin's nine view fields to views found under a root view and clears them again on
 * unbind. Each lookup uses Utils.findRequiredViewAsType, which fails when a view is missing or of
 * another type, so a layout that drops or retypes one of these ids breaks binding at once instead
 * of leaving a null field.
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

public class ActivityLogin_ViewBinding implements Unbinder {
    private ActivityLogin target;

    @UiThread
    public ActivityLogin_ViewBinding(ActivityLogin target) {
        // Uses the window's decor view as root, so each id is searched across the whole activity
        // layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityLogin_ViewBinding(ActivityLogin target, View source) {
        this.target = target;

        // The quoted field names are used in the error message when a lookup fails.
        target.loginPhoneNumber = Utils.findRequiredViewAsType(source, R.id.login_phoneNumber, "field 'loginPhoneNumber'", EditText.class);
        target.loginPhoneDelete = Utils.findRequiredViewAsType(source, R.id.login_phone_delete, "field 'loginPhoneDelete'", ImageView.class);
        target.loginPasswordDelete = Utils.findRequiredViewAsType(source, R.id.login_password_delete, "field 'loginPasswordDelete'", ImageView.class);
        target.loginShowPwd = Utils.findRequiredViewAsType(source, R.id.login_show_pwd, "field 'loginShowPwd'", ImageView.class);
        target.loginPwd1Et = Utils.findRequiredViewAsType(source, R.id.login_pwd1Et, "field 'loginPwd1Et'", EditText.class);
        target.loginForgetPassword = Utils.findRequiredViewAsType(source, R.id.login_forget_password, "field 'loginForgetPassword'", TextView.class);
        target.loginWechat = Utils.findRequiredViewAsType(source, R.id.login_wechat, "field 'loginWechat'", ImageView.class);
        target.loginTxt = Utils.findRequiredViewAsType(source, R.id.login_txt, "field 'loginTxt'", TextView.class);
        target.loginRl = Utils.findRequiredViewAsType(source, R.id.login_rl, "field 'loginRl'", RelativeLayout.class);

    }

    @CallSuper
    @Override
    public void unbind() {
        ActivityLogin target = this.target;
        // target is copied to a local and cleared before the fields are nulled, so a second unbind
        // throws instead of running twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.loginPhoneNumber = null;
        target.loginPhoneDelete = null;
        target.loginPasswordDelete = null;
        target.loginShowPwd = null;
        target.loginPwd1Et = null;
        target.loginForgetPassword = null;
        target.loginWechat = null;
        target.loginTxt = null;
        target.loginRl = null;
    }
}
