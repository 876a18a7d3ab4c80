/*
 * Second step of password recovery: the user types a new password twice, and the screen checks it
 * and sends it through NetworkClient. Tapping forget2Rl runs validateInputs. If the checks pass,
 * the button label switches to a loading state, the password is written into the shared parameter
 * array, and presenter.login() is called. Messages arriving on handler, which NetworkClient
 * receives in onCreate, finish the flow. What 4 updates the stored account and opens the login
 * screen; what 5 shows the returned message and restores the button.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.welnovik.heydo.R;
import com.welnovik.heydo.network.NetworkClient;
import com.welnovik.heydo.profile.ApiParam;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.ApiParams;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.PrefsHelper;
import com.welnovik.heydo.view.ViewDialogRegister;

public class ActivityForgetPwd2 extends HdBaseTitleActivity {


    /**
     * One dialog instance is reused for every validation error and for the failure message; each
     * use sets its title before showing it.
     */
    private ViewDialogRegister registerDialog;
    private NetworkClient presenter;
    /**
     * Three-dot animation drawn at the right of forget2Txt while a request is pending. It is
     * created in initLoadingDrawable, started and stopped by setLoading, and stopped again in
     * onStop.
     */
    private ThreeBounce loadingDrawable;

    @BindView(R.id.forget2_new_password)
    EditText forget2NewPassword;
    @BindView(R.id.forget2_show_new_password)
    ImageView forget2ShowNewPassword;
    @BindView(R.id.forget2_sure_password_delete)
    ImageView forget2SurePasswordDelete;
    @BindView(R.id.forget2_txt)
    TextView forget2Txt;
    @BindView(R.id.forget2_sure_password)
    EditText forget2SurePassword;
    @BindView(R.id.forget2_rl)
    RelativeLayout forget2Rl;
    /**
     * True while the new-password field masks its text; it flips on each tap of
     * forget2ShowNewPassword. Only the new-password field is toggled, not the confirm field.
     */
    private boolean passwordHidden = true;

    @Override
    protected void onCreate(Bundle bundle) {
        title = getString(R.string.new_forget2_title);
        setContentView(R.layout.dark_act_forget_pwd2);
        ButterKnife.bind(this);
        super.onCreate(bundle);
        registerDialog = new ViewDialogRegister(this, R.style.MyDialog);
        // The handler field is initialised with the object, before onCreate runs, so it is already
        // non-null when passed here.
        presenter = new NetworkClient(handler);
        // Must run before any setLoading call, since setLoading dereferences loadingDrawable.
        initLoadingDrawable();
        setClickListeners();
    }


    public void initLoadingDrawable() {
        loadingDrawable = new ThreeBounce();
        // setCompoundDrawables draws a drawable at its own bounds, so these 100 by 100 bounds give
        // it its size beside the text; with empty bounds nothing would show.
        loadingDrawable.setBounds(0, 0, 100, 100);
        loadingDrawable.setColor(getResources().getColor(R.color.new_droplet_nail));
    }

    /**
     * True swaps the label to the in-progress text in the accent colour and attaches the running
     * animation. False restores the title text in white and removes the drawable, so the user can
     * tap again.
     */
    public void setLoading(boolean b) {
        if (b) {
            forget2Txt.setText(getString(R.string.new_forget2_ing));
            forget2Txt.setTextColor(getResources().getColor(R.color.new_droplet_nail));
            forget2Txt.setCompoundDrawables(null, null, loadingDrawable, null);
            loadingDrawable.start();
        } else {
            forget2Txt.setText(getString(R.string.new_forget2_title));
            forget2Txt.setTextColor(getResources().getColor(R.color.white));
            forget2Txt.setCompoundDrawables(null, null, null, null);
            loadingDrawable.stop();
        }
    }

    private void setClickListeners() {
        forget2Rl.setOnClickListener(new View.OnClickListener() {
            // params refers to the shared ApiParams.PASSWORD_PARAMS array rather than a copy, so
            // writing an element changes it for every holder of that array.
            ApiParam[] params = ApiParams.PASSWORD_PARAMS;



            @Override
            public void onClick(View view) {
                // 输入数据是否有效
                if (validateInputs()) {
                    // 显示正在修改状态
                    setLoading(true);
                    // 密码
                    params[2].setValue(forget2NewPassword.getText().toString());
                    // No result is returned here; the outcome comes back later as a message
                    // handled by handler.
                    presenter.login();
                }
            }
        });
        // 点击显示或隐藏密码
        forget2ShowNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordHidden) {
                    // 如果密码隐藏，点击后设置文本可视
                    forget2ShowNewPassword.setImageResource(R.mipmap.register_password_btn_show_n);
                    // HideReturnsTransformationMethod shows the characters as plain text.
                    forget2NewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moves the cursor back to the end after the transformation switch, so further
                    // typing appends.
                    forget2NewPassword.setSelection(forget2NewPassword.getText().length());
                    passwordHidden = false;
                } else {
                    // 如果密码可视，点击后设置文本不可视
                    forget2ShowNewPassword.setImageResource(R.mipmap.register_password_btn_not_show_n);
                    forget2NewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    forget2NewPassword.setSelection(forget2NewPassword.getText().length());
                    passwordHidden = true;
                }
            }
        });
        // 修改确认密码监听器，显隐清除按钮
        forget2SurePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The delete icon acts as a match marker: it is visible only when the confirm text
                // equals the new password exactly. That includes both fields being empty. Editing
                // only the new-password field does not re-run this check.
                if (editable.toString().equals(forget2NewPassword.getText().toString())) {
                    forget2SurePasswordDelete.setVisibility(View.VISIBLE);
                } else {
                    forget2SurePasswordDelete.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and only the first failure shows its dialog: empty, then fewer
     * than 6 characters, then a mismatch with the confirm field. Only when none apply does it
     * return true.
     */
    protected boolean validateInputs() {
        boolean success = false;
        if (forget2NewPassword.getText().toString().equals("")) {
            registerDialog.setDialogTitle(getString(R.string.actLoginPwdLengthError)).setChooseVisible(true).show();
        } else if(forget2NewPassword.getText().length()<6){
            registerDialog.setDialogTitle(getString(R.string.new_forget_new_password_below)).setChooseVisible(true).show();
        } else if (!forget2NewPassword.getText().toString().equals(forget2SurePassword.getText().toString())) {
            registerDialog.setDialogTitle(getString(R.string.actRegisterPwdConfirmError)).setChooseVisible(true).show();
        } else {
            success = true;
        }
        return success;
    }

    /**
     * Receives the request outcome. Only what values 4 and 5 are acted on; any other value is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                // 修改密码成功
                case 4:
                    Toast.makeText(ActivityForgetPwd2.this, R.string.str_change_pass_success_tip,
                            Toast.LENGTH_SHORT).show();
                    // The password is read from the field when the message arrives, not from
                    // params.
                    String newPass = forget2NewPassword.getText().toString();
                    AccountManager account = AccountManager.load(ActivityForgetPwd2.this);
                    // Without a saved account, the update is skipped, but the login screen still
                    // opens.
                    if (account != null) {
                        account.setPassword(newPass);
                        Logger.getInstance().info(account.toString());
                        PrefsHelper.save(ActivityForgetPwd2.this, account);
                    }
                    ActivityForgetPwd2.this.startActivity(new Intent(ActivityForgetPwd2.this, ActivityLogin.class));
                    break;
                // 修改失败，显示返回的信息
                case 5:
                    // The failure text is taken from element 2 of the shared
                    // ApiParams.RESULT_PARAMS, which must already hold the reply when this message
                    // arrives.
                    Log.i("ActivityForgetPwd2", "" + ApiParams.RESULT_PARAMS[2].getValue());
                    registerDialog.setDialogTitle(ApiParams.RESULT_PARAMS[2].getValue()).setChooseVisible(true).show();
                    setLoading(false);
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the animation while the screen is not visible; the next setLoading(true) starts it
        // again.
        loadingDrawable.stop();
    }
}
