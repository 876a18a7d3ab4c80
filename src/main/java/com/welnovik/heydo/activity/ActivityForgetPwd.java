/*
 * Runs the first step of password recovery: the user picks a country code, types a phone number,
 * asks for an SMS code, then types the code and moves on. Tapping the get-code button starts a
 * worker thread that checks whether the number is registered. Only then does it fill the SMS
 * parameters and start codeRequester. Results reach the UI thread as messages to handler, which
 * releases the canRequestCode lock, restyles the button and shows dialogs. The ApiParams arrays
 * are shared static state: this screen writes values into them and leaves PASSWORD_PARAMS filled
 * before starting ActivityForgetPwd2.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.network.NetworkClient;
import com.welnovik.heydo.profile.ApiParam;
import com.welnovik.heydo.tools.ApiParams;
import com.welnovik.heydo.tools.ApiRequest;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码页面 ：输入 注册手机号， 验证码
 */

public class ActivityForgetPwd extends HdBaseTitleActivity {
    private static final String LOG_TAG = "ActivityForgetPwd";
    @BindView(R.id.forget_country)
    LinearLayout forgetCountry;
    @BindView(R.id.forget_countryNum)
    TextView forgetCountryNum;
    @BindView(R.id.forget_phoneNumber)
    EditText forgetPhoneNumber;
    @BindView(R.id.forget_phone_delete)
    ImageView forgetPhoneDelete;
    @BindView(R.id.forget_checkEt)
    EditText forgetCheckEt;
    @BindView(R.id.forget_check_delete)
    ImageView forgetCheckDelete;
    @BindView(R.id.forget_getCheckBu)
    Button forgetGetCheckBu;
    @BindView(R.id.forget_create)
    Button forgetCreate;
    /**
     * Matches the country picker's result in onActivityResult with the request that opened it.
     */
    private static final int REQUEST_CODE_COUNTRY = 0x60;
    CacheStore prefs;
    ViewDialogRegister dialog;
    /**
     * Stops code requests from overlapping: a tap clears it when a check starts, and it is set
     * again only by handler messages 1, 3 and 4 or by a JSON parse failure.
     */
    boolean canRequestCode = true;
    /**
     * Built around handler and started only after the number is confirmed as registered.
     */
    NetworkClient codeRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getString(R.string.new_forget_title);
        setContentView(R.layout.dark_act_forget_pwd);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        prefs = CacheStore.getInstance(this);
        // Installs a process-wide CookieManager as the default cookie handler, so java.net URL
        // connections in this process keep cookies between requests.
        CookieHandler.setDefault(new CookieManager());
        codeRequester = new NetworkClient(handler);
        // A stored value of "0" counts as no saved country code, so the field falls back to +86.
        if (!"0".equals(prefs.getString("countrycode"))) {
            forgetCountryNum.setText(prefs.getString("countrycode"));
        } else {
            forgetCountryNum.setText("+86");
        }
        initListeners();
        bindDeleteIcons();
    }

    private void initListeners() {
        forgetCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityForgetPwd.this, CountryNumSelect.class);
                startActivityForResult(intent, REQUEST_CODE_COUNTRY);
            }
        });

        // Returning false lets the EditText still take focus and place the cursor; the listener
        // only decides which clear icon shows, hiding the code field's one.
        forgetPhoneNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                forgetCheckDelete.setVisibility(View.GONE);
                if (forgetPhoneNumber.getText().length() > 0) {
                    forgetPhoneDelete.setVisibility(View.VISIBLE);
                } else {
                    forgetPhoneDelete.setVisibility(View.GONE);
                }
                return false;
            }
        });
        forgetPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Keeps the clear icon in step with the text: shown for any content, hidden once the
            // field is empty.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    forgetPhoneDelete.setVisibility(View.VISIBLE);
                } else {
                    forgetPhoneDelete.setVisibility(View.GONE);
                }
            }
        });
        forgetPhoneDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetPhoneNumber.setText("");
            }
        });
        // Mirrors the phone field's touch handling, hiding the phone clear icon so only the
        // touched field shows one.
        forgetCheckEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                forgetPhoneDelete.setVisibility(View.GONE);
                if (forgetCheckEt.getText().length() > 0) {
                    forgetCheckDelete.setVisibility(View.VISIBLE);
                } else {
                    forgetCheckDelete.setVisibility(View.GONE);
                }
                return false;
            }
        });
        forgetCheckEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    forgetCheckDelete.setVisibility(View.VISIBLE);
                } else {
                    forgetCheckDelete.setVisibility(View.GONE);
                }
            }
        });
        forgetCheckDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetCheckEt.setText("");
            }
        });
        //获取验证码
        forgetGetCheckBu.setOnClickListener(new View.OnClickListener() {

            // Holds a reference to the static SEND_SMS_PARAMS array itself, so values written
            // through it are what forgetCreate later reads from ApiParams.
            ApiParam[] phoneParams = ApiParams.SEND_SMS_PARAMS;

            @Override
            public void onClick(View view) {
                if (forgetCountryNum.getText() != null) {
                    String countryNum = "" + forgetCountryNum.getText();
                    if (!forgetPhoneNumber.getText().toString().equals("")) {
                        // Repeated taps while a check or a countdown is pending do nothing.
                        if (canRequestCode) {
                            canRequestCode = false;
                            // Index 1 of the shared IS_REGISTERED_PARAMS array holds the phone
                            // number; the same array is overwritten on every tap.
                            ApiParam[] params = ApiParams.IS_REGISTERED_PARAMS;
                            // Number format: for +86 the bare number is sent, otherwise "#" plus
                            // the country digits without "+" plus the number, e.g. "+1" and
                            // "5550100" give "#15550100".
                            if ("+86".equals(countryNum)) {
                                params[1].setValue(forgetPhoneNumber.getText().toString());
                            } else {
                                params[1].setValue("#" + countryNum.substring(1, countryNum.length()) + forgetPhoneNumber.getText().toString());
                                Log.i("checkPwd", "#" + countryNum.substring(1, countryNum.length()) + forgetPhoneNumber.getText().toString());
                            }
                            checkPhoneRegistered(params);
                        }
                    } else {
                        dialog.setDialogTitle(getString(R.string.phoneNull)).setChooseVisible(true).show();
                    }
                }
            }

            // Does the registration check off the UI thread because sendRequest is called inline
            // here. The reply is read from ApiParams.RESULT_PARAMS: index 0 is the status and
            // index 1 is a JSON body whose "is_reg" field decides the next step.
            private void checkPhoneRegistered(final ApiParam[] params) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // 建立当前线程的消息队列
                            Looper.prepare();
                            Log.d(LOG_TAG, "isReg is called !");
                            // The outcome is read from RESULT_PARAMS right after this call
                            // returns, not from a return value.
                            ApiRequest.sendRequest(ApiRequest.encodeParams(params));
                            ApiParam[] result = ApiParams.RESULT_PARAMS;
                            if (result[0].getValue().equalsIgnoreCase("SUCCESS")) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result[1].getValue());
                                    Log.d(LOG_TAG, "msg:" + result[1].getValue() + " isReg:" + jsonObject.getString("is_reg"));
                                    // An "is_reg" of "1" means the number is registered. The SMS
                                    // parameters are then built in the same number format as the
                                    // check, and codeRequester is started. Any other value ends
                                    // with message 4 and the not-registered text.
                                    if (jsonObject.getString("is_reg").equalsIgnoreCase("1")) {
                                        if ("+86".equals("" + forgetCountryNum.getText())) {
                                            phoneParams[1].setValue(forgetPhoneNumber.getText().toString());
                                        } else {
                                            phoneParams[1].setValue("#" + ("" + forgetCountryNum.getText()).substring(1, ("" + forgetCountryNum.getText()).length()) + forgetPhoneNumber.getText().toString());
                                        }
                                        codeRequester.start();
                                    } else {
                                        // Message 4 carries the string resource id in arg2; its
                                        // handler case does not read arg1.
                                        handler.obtainMessage(4, 0, R.string.phoneNotReg).sendToTarget();
                                    }
                                } catch (JSONException e) {
                                    // A malformed body reopens requests directly here, without
                                    // showing a dialog.
                                    canRequestCode = true;
                                    Log.d(LOG_TAG, "Json 数据异常");
                                    e.printStackTrace();
                                }
                            } else {
                                handler.obtainMessage(4, 0, R.string.requestFail).sendToTarget();
                            }
                            // Clears the status so that the next check does not read this reply's
                            // value from the shared array.
                            result[0].setValue("");
                        } catch (UnsupportedEncodingException e) {
                            // An UnsupportedEncodingException thrown while encoding or sending
                            // reports paramError through message 4, which also reopens requests.
                            handler.obtainMessage(4, 0, R.string.paramError).sendToTarget();
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        });
        // The code is not checked here. The number the code was sent to (in the same format as the
        // SMS request) and the entered code go into the shared PASSWORD_PARAMS at indexes 1 and 3
        // for the next screen.
        forgetCreate.setOnClickListener(new View.OnClickListener() {
            ApiParam[] params;
            Intent intent;

            @Override
            public void onClick(View view) {
                if (checkInput()) {
                    params = ApiParams.PASSWORD_PARAMS;
                    params[1].setValue(ApiParams.SEND_SMS_PARAMS[1].getValue());
                    params[3].setValue(forgetCheckEt.getText().toString());
                    intent = new Intent(ActivityForgetPwd.this, ActivityForgetPwd2.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void bindDeleteIcons() {
        CommonUtils.addPressAlphaEffect(forgetPhoneDelete);
        CommonUtils.addPressAlphaEffect(forgetCheckDelete);
        CommonUtils.addPressAlphaEffect(forgetGetCheckBu);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates it, here
     * the UI thread during activity construction, so worker threads can safely post view updates
     * through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code request failed: allows a new request and shows the failure dialog.
                case 1:
                    canRequestCode = true;
                    dialog.setDialogTitle(getString(R.string.new_forget_code_get_fail)).setChooseVisible(true).show();
                    break;
                // Countdown tick: keeps the button greyed and appends arg1 to the resend label.
                case 2:
                    setGetCodeButtonState(false);
                    forgetGetCheckBu.setText("重发验证码" + msg.arg1);
                    break;
                // Countdown over: allows a new request and restores the button's look and plain
                // resend label.
                case 3:
                    canRequestCode = true;
                    setGetCodeButtonState(true);
                    forgetGetCheckBu.setText("重发验证码");
                    break;
                // Error from the check: allows a new request, restores the button and shows the
                // string whose resource id is in arg2.
                case 4:
                    canRequestCode = true;
                    setGetCodeButtonState(true);
                    dialog.setDialogTitle(getString(msg.arg2)).setChooseVisible(true).show();
                    break;
            }
        }
    };


    /**
     * Changes only background and text colour; the button stays clickable, and canRequestCode is
     * what actually holds back taps.
     */
    private void setGetCodeButtonState(boolean enable) {
        if (enable) {
            forgetGetCheckBu.setBackgroundResource(R.mipmap.register_btn_verification_code_n);
            forgetGetCheckBu.setTextColor(getResources().getColor(R.color.new_main_color));
        } else {
            forgetGetCheckBu.setBackgroundResource(R.mipmap.register_btn_verification_code_dis);
            forgetGetCheckBu.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
        }
    }


    /**
     * 检查 输入数据是否合法
     */
    protected boolean checkInput() {
        boolean isInputCorrect = false;
        // The phone is checked before the code, so only the first missing value is reported.
        if (forgetPhoneNumber.getText().toString().equals("")) {
            dialog.setDialogTitle(getString(R.string.new_forget_phone_number_null)).setChooseVisible(true).show();
        } else if (forgetCheckEt.getText().toString().equals("")) {
            dialog.setDialogTitle(getString(R.string.new_forget_code_null)).setChooseVisible(true).show();
        } else {
            isInputCorrect = true;
        }
        return isInputCorrect;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns bare digits in "countryNum"; "+" is added here so the number
        // formatting above can strip it again.
        if (requestCode == REQUEST_CODE_COUNTRY && resultCode == RESULT_OK) {
            forgetCountryNum.setText("+" + data.getStringExtra("countryNum"));
        }
    }
}
