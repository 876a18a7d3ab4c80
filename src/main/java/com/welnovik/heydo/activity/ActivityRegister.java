/*
 * Drives a phone-number sign-up screen: the user picks a country code, requests a check code and
 * submits, after which the new account logs in and the user moves to ActivityNewDevice. Blocking
 * work runs off the UI thread, on a plain Thread for the code request and on AsyncExecutor for
 * register, login and profile saving, and results return as Messages to one main-thread handler
 * whose what-codes choose the next step. The fields canGetCode and registering gate repeat code
 * requests and the back key, while userName and password carry credentials from registration or
 * from the "weixin:register:success" broadcast into the login-success case.
 */
package com.welnovik.heydo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.welnovik.heydo.R;
import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.network.NetworkClient;
import com.welnovik.heydo.task.LoginTask;
import com.welnovik.heydo.task.RegisterTask;
import com.welnovik.heydo.profile.ApiParam;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.service.LoginResponse;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.ApiParams;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.BitmapLoader;
import com.welnovik.heydo.tools.BitmapUtils;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.PrefsHelper;
import com.welnovik.heydo.tools.UserAccount;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.io.ByteArrayOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends HdBaseTitleActivity {
    private static final String TAG = "ActivityRegister";
    @BindView(R.id.register_txt)
    TextView registerTxt;
    @BindView(R.id.register_countryNum)
    TextView registerCountryNum;
    @BindView(R.id.register_country)
    LinearLayout registerCountry;
    @BindView(R.id.register_getCheckBu)
    Button registerGetCheckBu;
    @BindView(R.id.register_tv_service)
    TextView registerTvService;
    @BindView(R.id.register_tv_privacy)
    TextView registerTvPrivacy;
    @BindView(R.id.register_accept)
    ImageView registerAccept;
    @BindView(R.id.register_rl)
    RelativeLayout registerRl;
    @BindView(R.id.register_phone_have)
    TextView registerPhoneHave;
    @BindView(R.id.register_phoneNumber)
    EditText registerPhoneNumber;
    @BindView(R.id.register_pwd1Et)
    EditText registerPwd1Et;
    @BindView(R.id.register_checkEt)
    EditText registerCheckEt;
    @BindView(R.id.register_show_pwd)
    ImageView registerShowPwd;
    @BindView(R.id.register_phone_delete)
    ImageView registerPhoneDelete;
    @BindView(R.id.register_password_delete)
    ImageView registerPasswordDelete;
    @BindView(R.id.register_check_delete)
    ImageView registerCheckDelete;
    /**
     * Key-value store used throughout the flow: the code writes the country code, credentials,
     * device defaults and the "isweixinlogin" flag here, and reads "lng" and "lat" when logging
     * in.
     */
    CacheStore prefs;
    private ViewDialogRegister dialog;
    /**
     * Request code that onActivityResult matches to recognise the country picker's reply; any
     * other request code is ignored there.
     */
    private static final int REQUEST_CODE_COUNTRY = 0x5f;
    /**
     * Inputs by index: 0 is the password, 1 the phone number, 2 the check code, as built in
     * onCreate; the click handlers, checkInput and the handler read them by these indexes.
     */
    private EditText[] inputs;
    /**
     * Nine-digit account name generated on each submit; the case that logs in after registration
     * copies it into userName, so it must not change between submit and reply.
     */
    private String randomUserName;
    /**
     * Starts true, so the clause counts as accepted until the user taps the checkbox image;
     * checkInput refuses submission while it is false.
     */
    private boolean acceptClause = true;
    /**
     * Gate for the get-code button: cleared when a request starts and set again when the number is
     * already registered, when a request fails, when the 60-second countdown ends, or when
     * registration replies.
     */
    private boolean canGetCode = true;
    private boolean passwordHidden = true;
    private ThreeBounce progressDrawable;
    /**
     * True from submit until the flow ends or is cancelled; handleBack asks for confirmation while
     * it is set.
     */
    private boolean registering = false;
    /**
     * userName and password are filled either after registration (random name and typed password)
     * or from the broadcast extras; sex, nickName and imageUrl only feed saveUserProfile.
     */
    private String userName;
    private String password;
    private String sex;
    private String nickName;
    private String imageUrl;
    /**
     * Counts profile-save completions in the 36867 case; the first completion triggers a second
     * save and the second moves on.
     */
    private int retryCount = 0;
    private NetworkClient dataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        title = getString(R.string.new_register_title);
        setContentView(R.layout.dark_act_register);
        // Binding comes after setContentView because BindView lookups need the inflated layout.
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        prefs = CacheStore.getInstance(this);
        // Installs a process-wide default cookie store, which java.net HTTP connections consult,
        // so cookies set by one request can be sent on later requests in the same process.
        CookieHandler.setDefault(new CookieManager());
        dialog = new ViewDialogRegister(ActivityRegister.this, R.style.MyDialog);
        // This order fixes the index meanings used everywhere else; reordering would make the code
        // read the phone where it expects the password.
        inputs = new EditText[]{registerPwd1Et, registerPhoneNumber, registerCheckEt};
        registerWeixinReceiver();
        initProgressDrawable();
        bindListeners();
        applyTouchEffects();
    }

    /**
     * Bounds must be set because setCompoundDrawables draws the drawable with its existing bounds,
     * here 100 by 100 pixels, rather than its intrinsic size.
     */
    public void initProgressDrawable() {
        progressDrawable = new ThreeBounce();
        progressDrawable.setBounds(0, 0, 100, 100);
        progressDrawable.setColor(getResources().getColor(R.color.new_droplet_nail));
    }

    /**
     * Only changes the submit label, colour and spinner; it does not touch the registering field,
     * so callers set that separately.
     */
    public void setRegistering(boolean registering) {
        if (registering) {
            registerTxt.setText(getString(R.string.new_register_ing));
            registerTxt.setTextColor(getResources().getColor(R.color.new_droplet_nail));
            registerTxt.setCompoundDrawables(null, null, progressDrawable, null);
            progressDrawable.start();
        } else {
            registerTxt.setText(getString(R.string.new_register_create));
            registerTxt.setTextColor(getResources().getColor(R.color.white));
            registerTxt.setCompoundDrawables(null, null, null, null);
            progressDrawable.stop();
        }
    }

    private void bindListeners() {
        // The default "+86" is the one code the number formatting treats specially, sending the
        // digits without any prefix.
        registerCountryNum.setText("+86");
        // Opens the country picker for a result; onActivityResult writes the chosen code back into
        // registerCountryNum.
        registerCountry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityRegister.this, CountryNumSelect.class);
                // 请求码: 为不同控件的监听设置不同的identifier
                ActivityRegister.this.startActivityForResult(intent, REQUEST_CODE_COUNTRY);
            }
        });
        // Touching a field hides the other two clear icons and shows this field's icon only if it
        // has text; returning false lets the EditText still take focus and place its cursor.
        registerPhoneNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                registerPasswordDelete.setVisibility(View.GONE);
                registerCheckDelete.setVisibility(View.GONE);
                if (registerPhoneNumber.getText().length() > 0) {
                    registerPhoneDelete.setVisibility(View.VISIBLE);
                } else {
                    registerPhoneDelete.setVisibility(View.GONE);
                }
                return false;
            }
        });
        // Keeps the clear icon in step with the text, including the setText("") from the clear
        // icon, which hides the icon again.
        registerPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    registerPhoneDelete.setVisibility(View.VISIBLE);
                } else {
                    registerPhoneDelete.setVisibility(View.GONE);
                }
            }
        });
        registerPhoneDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerPhoneNumber.setText("");
            }
        });
        // The password and check-code fields repeat the phone field's touch and text rules, each
        // hiding the other two clear icons.
        registerPwd1Et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                registerPhoneDelete.setVisibility(View.GONE);
                registerCheckDelete.setVisibility(View.GONE);
                if (registerPwd1Et.getText().length() > 0) {
                    registerPasswordDelete.setVisibility(View.VISIBLE);
                } else {
                    registerPasswordDelete.setVisibility(View.GONE);
                }
                return false;
            }
        });
        registerPwd1Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    registerPasswordDelete.setVisibility(View.VISIBLE);
                } else {
                    registerPasswordDelete.setVisibility(View.GONE);
                }
            }
        });
        registerPasswordDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerPwd1Et.setText("");
            }
        });
        registerCheckEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                registerPhoneDelete.setVisibility(View.GONE);
                registerPasswordDelete.setVisibility(View.GONE);
                if (registerCheckEt.getText().length() > 0) {
                    registerCheckDelete.setVisibility(View.VISIBLE);
                } else {
                    registerCheckDelete.setVisibility(View.GONE);
                }
                return false;
            }
        });
        registerCheckEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    registerCheckDelete.setVisibility(View.VISIBLE);
                } else {
                    registerCheckDelete.setVisibility(View.GONE);
                }
            }
        });
        registerCheckDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerCheckEt.setText("");
            }
        });
        // Toggles between plain and masked password text and swaps the eye icon; setSelection then
        // places the cursor at the end of the text in both branches.
        registerShowPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordHidden) {
                    registerShowPwd.setImageResource(R.mipmap.register_password_btn_show_n);
                    registerPwd1Et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    registerPwd1Et.setSelection(registerPwd1Et.getText().length());
                    passwordHidden = false;
                } else {
                    registerShowPwd.setImageResource(R.mipmap.register_password_btn_not_show_n);
                    registerPwd1Et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    registerPwd1Et.setSelection(registerPwd1Et.getText().length());
                    passwordHidden = true;
                }
            }
        });
        // Opens ActivityWebShow with the page address, title and back label passed as extras.
        registerTvService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityRegister.this, ActivityWebShow.class);
                intent.putExtra("url", "http://www.company.example/xawl.php?22");
                intent.putExtra("title", getString(R.string.licenseAgreement));
                intent.putExtra("back", getString(R.string.back));
                startActivity(intent);
            }
        });
        // Opens the same page and title as the service link.
        registerTvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityRegister.this, ActivityWebShow.class);
                intent.putExtra("url", "http://www.company.example/xawl.php?22");
                intent.putExtra("title", getString(R.string.licenseAgreement));
                intent.putExtra("back", getString(R.string.back));
                startActivity(intent);
            }
        });
        registerGetCheckBu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Prefixing with "" turns the CharSequence into a String; the code is stored as
                // "countrycode" before the phone check, so it is saved even when the phone field
                // is empty.
                String countryCode = "" + registerCountryNum.getText();
                prefs.putString("countrycode", countryCode);
                if (inputs[1].getText().length() == 0) {
                    dialog.setDialogTitle(getString(R.string.actRegisterPhoNumLenError)).
                            setChooseVisible(true).show();
                } else if (canGetCode) {
                    canGetCode = false;
                    // Slot 1 of this parameter array carries the formatted number, and
                    // checkRegistration reads only that slot. Example: code "+44" with digits
                    // "7700" gives "#447700", since substring drops the leading "+", while "+86"
                    // with "7700" gives "7700".
                    ApiParam[] tempParams = ApiParams.IS_REGISTERED_PARAMS;//已注册接口的参数
                    if ("+86".equals(countryCode)) {
                        tempParams[1].setValue(inputs[1].getText().toString());
                    } else {
                        tempParams[1].setValue(
                                "#" + countryCode.substring(1, countryCode.length())
                                        + inputs[1].getText().toString());
                    }
                    Log.i(TAG, "tempParams = " + tempParams[1].getValue());
                    checkRegistration(tempParams);
                }
            }

            // Runs the lookup on a new thread because the post blocks; results reach the UI only
            // as handler messages: 6 when "is_reg" is "1", 7 otherwise followed by the code
            // request, and 8 when the result is not "success" or the reply does not parse.
            private void checkRegistration(final ApiParam[] params) {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                        postParams.add(new BasicNameValuePair("act", "act_isreg"));
                        postParams.add(new BasicNameValuePair("mobile", params[1].getValue()));
                        String ret = NetworkUtils.post("http://www.company.example/api2.php", postParams);
                        try {
                            JSONObject tempJson = new JSONObject(ret);
                            if (tempJson.getString("result").equalsIgnoreCase("success")) {
                                JSONObject msg = tempJson.getJSONObject("msg");
                                Log.i(TAG, "tempJson.getString(is_reg) = " + msg.getString("is_reg"));
                                if (msg.getString("is_reg").equalsIgnoreCase("1")) {
                                    handler.obtainMessage(6).sendToTarget();
                                } else {
                                    handler.obtainMessage(7).sendToTarget();
                                    // The code request runs on this same background thread, so its
                                    // countdown sleeps here rather than on the UI thread.
                                    sendVerificationCode(params[1].getValue());
                                }
                            } else {
                                handler.obtainMessage(8).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            canGetCode = true;
                            handler.obtainMessage(8).sendToTarget();
                        }
                    }

                    // Posts the "act_sendmsg" request; on a "success" result it runs the countdown
                    // and then sends message 3, while a non-success or unparsable reply sends
                    // message 1.
                    private void sendVerificationCode(final String mobile) {
                        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
                        postParams.add(new BasicNameValuePair("act", "act_sendmsg"));
                        postParams.add(new BasicNameValuePair("mobile", mobile));
                        String ret = NetworkUtils.post("http://www.company.example/api2.php", postParams);
                        Log.d(TAG, "获取验证码---" + ret);
                        try {
                            JSONObject jsonObject = new JSONObject(ret);
                            if (jsonObject.getString("result").equalsIgnoreCase("success")) {
                                // Sends sixty messages one second apart with arg1 running from 60
                                // down to 1, so the button shows the label followed by 60, then
                                // 59, down to 1; an interrupted sleep is only logged and the loop
                                // continues.
                                for (int i = 60; i > 0; i--) {
                                    handler.obtainMessage(2, i, 0).sendToTarget();
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                handler.obtainMessage(3).sendToTarget();
                            } else {
                                handler.obtainMessage(1).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.obtainMessage(1).sendToTarget();
                        }
                    }
                }.start();
            }
        });
        registerRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes before input validation, so with no connection this
                // dialog appears even when the form is incomplete.
                if (!NetworkUtils.isNetworkAvailable(ActivityRegister.this)) {
                    dialog.setDialogTitle(getString(R.string.str_error_nonetwork)).
                            setChooseVisible(true).show();
                    return;
                }
                // checkInput returns the literal "SUCCESS" or the message text to show; only the
                // check code and the clause are checked there.
                String checkResult = checkInput();
                if (checkResult.equals("SUCCESS")) {
                    registering = true;
                    setRegistering(true);
                    // Math.random() lies in [0,1), so the factor lies in [1,10) and the product in
                    // [100000000, 1000000000); the cast truncates to 100000000..999999999. For 0.5
                    // the name is 550000000.
                    randomUserName = "" + (long) ((Math.random() * 9 + 1) * 100000000);//随机字符
                    String countryCode = "" + registerCountryNum.getText();
                    String phoneNumber;
                    // Same country-code formatting as the get-code click, so the number sent with
                    // the registration matches the one the code was requested for.
                    if ("+86".equals(countryCode)) {
                        phoneNumber = inputs[1].getText().toString();
                    } else {
                        phoneNumber = "#" + countryCode.substring(1, countryCode.length())
                                + inputs[1].getText().toString();
                    }
                    // Argument order is name, password, phone, code, matching submitRegister's
                    // parameters and the indexes of inputs.
                    submitRegister(randomUserName, inputs[0].getText().toString(), phoneNumber, inputs[2].getText().toString());
                } else {
                    dialog.setDialogTitle(checkResult).
                            setChooseVisible(true).show();
                }
            }
        });
        // Toggles the clause flag and swaps the checkbox image between its chosen and not-chosen
        // states.
        registerAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!acceptClause) {
                    acceptClause = true;
                    registerAccept.setImageResource(R.mipmap.register_clause_btn_choose_s);
                } else {
                    acceptClause = false;
                    registerAccept.setImageResource(R.mipmap.register_clause_btn_choose_n);
                }
            }
        });
    }

    /**
     * Adds the pressed-alpha effect to the tappable views; the submit area and the clause image
     * are not included.
     */
    private void applyTouchEffects() {
        CommonUtils.addPressAlphaEffect(registerCountry);
        CommonUtils.addPressAlphaEffect(registerGetCheckBu);
        CommonUtils.addPressAlphaEffect(registerShowPwd);
        CommonUtils.addPressAlphaEffect(registerPhoneDelete);
        CommonUtils.addPressAlphaEffect(registerPasswordDelete);
        CommonUtils.addPressAlphaEffect(registerCheckDelete);
        CommonUtils.addPressAlphaEffect(registerTvService);
        CommonUtils.addPressAlphaEffect(registerTvPrivacy);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_COUNTRY:
                // A cancelled picker leaves the current code in place; the chosen number is stored
                // with a "+" prefix, so "44" becomes "+44", which the formatting code later strips
                // again.
                if (resultCode == RESULT_OK) {
                    String countryNum = data.getStringExtra("countryNum");
                    registerCountryNum.setText("+" + countryNum);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Registration runs as a RegisterTask on AsyncExecutor with the activity handler passed in;
     * the handler's 28929 case logs in with the random name, and its 28930 case shows failure
     * dialogs.
     */
    private void submitRegister(String name, String repwd, String num, String code) {
        RegisterTask registerTask = new RegisterTask(handler);
        registerTask.setAction("act_register1");
        registerTask.setUsername(name);
        registerTask.setPassword(repwd);
        registerTask.setMobilePhone(num);
        registerTask.setCode(code);
        AsyncExecutor.getInstance().executeRestarting(registerTask, true);
    }

    protected String checkInput() {
        if (inputs[2].getText().length() == 0) {
            return getString(R.string.actRegisterVertifyNullError);
        }
        if (!acceptClause) {
            return getString(R.string.actRegisterProtocolError);
        }
        return "SUCCESS";
    }

    /**
     * Only restyles the button; it stays clickable, and canGetCode decides whether a click starts
     * a request.
     */
    private void setCodeButtonEnabled(boolean enabled) {
        if (enabled) {
            registerGetCheckBu.setBackgroundResource(R.mipmap.register_btn_verification_code_n);
            registerGetCheckBu.setTextColor(getResources().getColor(R.color.new_main_color));
        } else {
            registerGetCheckBu.setBackgroundResource(R.mipmap.register_btn_verification_code_dis);
            registerGetCheckBu.setTextColor(getResources().getColor(R.color.new_droplet_text_color2));
        }
    }

    /**
     * Created in a field initialiser while the activity is constructed on the main thread, so this
     * Handler runs on the main looper and its cases may touch views; the destroyed check drops
     * messages that arrive after the activity is gone.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isActivityDestroyed())
                return;
            switch (msg.what) {
                // Stores the credentials in prefs, UserAccount and AccountManager, taking the
                // login result from the LoginResponse in msg.obj. When "isweixinlogin" is 1 the
                // profile is saved and navigation waits for the 36867 case; otherwise device prefs
                // are reset and ActivityNewDevice starts right away.
                case Const.MSG_LOGIN_SUCCESS: {//登录成功
                    Log.d("test", "登录成功");
                    getApp().setLoggedIn(true);
                    prefs.putString("user1", userName);
                    prefs.putString("pass1", password);
                    UserAccount account = UserAccount.getInstance();
                    account.setUserName(userName);
                    PrefsHelper.save(ActivityRegister.this, account);

                    AccountManager comAccountManager = AccountManager.getInstance(ActivityRegister.this);
                    comAccountManager.setUserName(userName);
                    comAccountManager.setLoginResult((String) ((LoginResponse) msg.obj).result);
                    comAccountManager.setPassword(password);
                    comAccountManager.setRemembered(true);
                    comAccountManager.setLoggedOut(false);
                    Logger.getInstance().info(comAccountManager.toString());
                    PrefsHelper.save(ActivityRegister.this, comAccountManager);
                    //保存微信账户信息
                    if (prefs.getInt("isweixinlogin") == 1) {
                        saveUserProfile(sex, nickName, imageUrl);
                        prefs.putInt("isweixinlogin", 2);
                    } else {
                        prefs.putString("device_all", "0");//列表设备默认为0
                        List<String> mList = new ArrayList<String>();
                        mList.add(getString(R.string.new_group_1));
                        mList.add(getString(R.string.new_group_2));
                        // The default groups become a JSON array of the two resource strings, such
                        // as ["first","second"], saved under "group_all".
                        JSONArray jsonArray = new JSONArray();
                        try {
                            for (int i = 0; i < mList.size(); i++) {
                                jsonArray.put(i, mList.get(i));
                            }
                            prefs.putString("group_all", jsonArray.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //设备分组数据清除
                        prefs.putString("device_name", "0");//列表设备默认为0
                        prefs.putString("BleMac", "0");
                        prefs.putInt("drinkRecords_index", 0);
                        prefs.putInt("device_update_package", 0);
                        prefs.putInt("device_type", 0);
                        prefs.putString("device_group", "0");
                        Log.d(TAG, "直接跳转到新设备");
                        registering = false;
                        // Records this activity as the origin in the "intent_to_activity" pref
                        // before the next screen starts and this one finishes.
                        prefs.putString("intent_to_activity", "ActivityRegister");
                        startActivity(new Intent(ActivityRegister.this, ActivityNewDevice.class));
                        finish();
                    }
                    break;
                }
                // A null msg.obj, as sent by saveUserProfile on error, or any result other than
                // "failed" shows the network-failure text; only "failed" shows the login-failure
                // text.
                case Const.MSG_LOGIN_FAILED: {//登录失败
                    registering = false;
                    XmppManager.getInstance().setLoggedIn(false);
                    String response = msg.obj != null ? (String) ((LoginResponse) msg.obj).result : null;
                    if (response != null && response.equalsIgnoreCase("failed")) {
                        dialog.setDialogTitle(getString(R.string.actLoginLoginFail)).
                                setChooseVisible(true).show();
                    } else {
                        dialog.setDialogTitle(getString(R.string.actLoginLoginFailNetwork)).
                                setChooseVisible(true).show();
                    }
                    break;
                }
                // For a registered number the notice is shown and requests are re-enabled; no code
                // is sent.
                case 6: {//手机号已注册
                    canGetCode = true;
                    registerPhoneHave.setVisibility(View.VISIBLE);
                    break;
                }
                // The code request follows this message on the background thread; canGetCode stays
                // false, so the countdown governs the button.
                case 7: {//手机号未注册
                    registerPhoneHave.setVisibility(View.GONE);
                    break;
                }
                case 1: {//获取验证码失败
                    canGetCode = true;
                    dialog.setDialogTitle(getString(R.string.new_forget_code_get_fail)).
                            setChooseVisible(true).show();
                    break;
                }
                // Also reached when the registration-check reply does not parse; the thread has
                // already reset canGetCode in that case.
                case 8: {//请求异常
                    canGetCode = true;
                    dialog.setDialogTitle(getString(R.string.new_register_abnormal)).
                            setChooseVisible(true).show();
                    break;
                }
                // arg1 holds the seconds left, appended to the button label.
                case 2: {//开始计时
                    setCodeButtonEnabled(false);
                    registerGetCheckBu.setText(getString(R.string.actRegisterVertifyCode) + msg.arg1);
                    break;
                }
                case 3: {//结束计时
                    // Restores the gate, the button style and the plain label after the
                    // countdown's last message.
                    canGetCode = true;
                    setCodeButtonEnabled(true);
                    registerGetCheckBu.setText(getString(R.string.actRegisterVertifyCode));
                    break;
                }
                // Treats msg.obj as text: "conflict(409)" shows the user-name-exists dialog, two
                // other exact texts map to the check-code-error and no-match dialogs, and anything
                // else or null shows the generic failure; each branch also restores the button and
                // calls setRegistering(false).
                case 28930: {//注册失败
                    canGetCode = true;
                    setCodeButtonEnabled(true);
                    registerGetCheckBu.setText(getString(R.string.actRegisterVertifyCode));
                    if (msg.obj != null) {
                        if (msg.obj.equals("conflict(409)")) {
                            dialog.setDialogTitle(getString(R.string.userNameExists)).
                                    setChooseVisible(true).show();
                            setRegistering(false);
                            break;
                        }
                        Log.i(TAG, (String) msg.obj);
                        if (msg.obj.equals("验证码错误")) {
                            dialog.setDialogTitle(getString(R.string.new_register_check_code_error)).
                                    setChooseVisible(true).show();
                            setRegistering(false);
                        } else if (msg.obj.equals("电话号码和验证码不匹配")) {
                            dialog.setDialogTitle(getString(R.string.new_register_no_match)).
                                    setChooseVisible(true).show();
                            setRegistering(false);
                        } else {
                            // any other failure (network, server text): say so and end the wait
                            dialog.setDialogTitle(getString(R.string.str_reg_fail)).
                                    setChooseVisible(true).show();
                            setRegistering(false);
                        }
                    } else {
                        dialog.setDialogTitle(getString(R.string.str_reg_fail)).
                                setChooseVisible(true).show();
                        setRegistering(false);
                    }
                    break;
                }
                // Uses the random name and the typed password as credentials; setting
                // "isweixinlogin" to 2 first makes the login-success case take the device-setup
                // branch instead of the profile save.
                case 28929: {//注册成功
                    canGetCode = true;
                    setCodeButtonEnabled(true);
                    registerGetCheckBu.setText(getString(R.string.actRegisterVertifyCode));
                    Toast.makeText(ActivityRegister.this, R.string.str_reg_success, Toast.LENGTH_SHORT).show();
                    userName = randomUserName;
                    password = inputs[0].getText().toString();
                    prefs.putInt("isweixinlogin", 2);
                    submitLogin(userName, password, prefs.getString("lng"), prefs.getString("lat"));
                    break;
                }

                // Trace: the first completion raises retryCount to 1, below 2, so the profile is
                // saved again; the second raises it to 2 and the user moves to ActivityNewDevice.
                // retryCount is only ever incremented, so later completions also navigate.
                case 36867: {//保存头像等信息成功
                    retryCount++;
                    if (retryCount < 2) {
                        saveUserProfile(sex, nickName, imageUrl);
                    } else {
                        registering = false;
                        Log.d(TAG, "保存头像等信息成功");
                        startActivity(new Intent(ActivityRegister.this, ActivityNewDevice.class));
                        finish();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Runs on AsyncExecutor: downloads the image, loads the current vCard for the account's JID,
     * attaches the image as a quality-100 JPEG avatar when it was decoded, sets sex and nickname
     * and saves. Success posts 36867; any exception posts MSG_LOGIN_FAILED with no obj, which the
     * handler shows as a network failure.
     */
    private void saveUserProfile(final String sex, final String nickName, final String imageUrl) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d(TAG, "保存头像等信息");
                    org.jivesoftware.smack.XMPPConnection chatJid = XmppManager.getInstance().getConnection();

                    Bitmap mp = BitmapUtils.getBitmapFromUrl(imageUrl);
                    XmppVcard v = new XmppVcard(ActivityRegister.this);
                    v.loadProfile(chatJid, AccountManager.getInstance(ActivityRegister.this).getJid());

                    if (mp != null) {
                        // The decoded bitmap is also cached in BitmapLoader under the account JID.
                        BitmapLoader.putBitmap(AccountManager.getInstance(ActivityRegister.this).getJid(), mp);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        mp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] b = baos.toByteArray();
                        v.setAvatar(b);
                    }

                    v.setSex(sex);
                    v.setNickname(nickName);
                    Log.d(TAG, "sex = " + sex);
                    Log.d(TAG, "nickName = " + nickName);

                    v.saveVcard(XmppManager.getInstance().getConnection());

                    handler.obtainMessage(36867).sendToTarget();
                } catch (Exception e) {
                    Log.d(TAG, "保存头像等信息失败");
                    handler.obtainMessage(Const.MSG_LOGIN_FAILED).sendToTarget();
                }
            }
        });
    }

    /**
     * Created and registered in onCreate and unregistered in onDestroy.
     */
    private WeixinReceiver weixinReceiver;

    private void registerWeixinReceiver() {
        weixinReceiver = new WeixinReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("weixin:register:success");
        filter.addAction("weixin:register:fail");
        filter.addAction("weixin:user:cancle:fail");
        // From API level 33 (TIRAMISU) the register call carries RECEIVER_NOT_EXPORTED, so only
        // broadcasts from this app reach the receiver; older levels use the overload without
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(weixinReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(weixinReceiver, filter);
        }
    }

    /**
     * Parameter order is name, password, longitude, latitude, and callers pass prefs "lng" before
     * "lat"; the handler's MSG_LOGIN_SUCCESS and MSG_LOGIN_FAILED cases handle the outcome.
     */
    private void submitLogin(String name, String pwd, String lon, String lan) {
        LoginTask loginTask = new LoginTask(handler);
        loginTask.setUsername(name);
        loginTask.setPassword(pwd);
        loginTask.setLatitude(lan);
        loginTask.setLongitude(lon);
        AsyncExecutor.getInstance().executeRestarting(loginTask, true);
    }

    private class WeixinReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "WXEntryActivity--MsgReceivedBroadcast--onReceive1");
            if (intent.getAction().equals("weixin:register:success")) {
                Log.i(TAG, "WXEntryActivity--MsgReceivedBroadcast--onReceive");
                prefs.putInt("isweixinlogin", 1);
                userName = intent.getStringExtra("userName");
                password = intent.getStringExtra("passWord");
                nickName = intent.getStringExtra("nickName");
                sex = intent.getStringExtra("sex");
                imageUrl = intent.getStringExtra("imageUrl");
                submitLogin(userName, password, prefs.getString("lng"), prefs.getString("lat"));
            } else {
                dismissProgressDialog();
                dialog.setDialogTitle(getString(R.string.weixin_shouquan)).
                        setChooseVisible(true).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the system stops delivering these broadcasts
        // to the destroyed activity.
        unregisterReceiver(weixinReceiver);
    }

    /**
     * 处理返回事件，如果正在注册中，弹出提示框是否取消，否则直接关闭页面
     */
    private void handleBack() {
        if (registering) {
            // The confirm button resets AsyncExecutor, restores the submit label and clears
            // registering; the page stays open rather than finishing, and cancel only closes the
            // dialog.
            dialog.setDialogTitle(getString(R.string.new_register_ing_tip)).
                    setChooseVisible(true).setCancelVisible(true).
                    setCertainListener(new ViewDialogRegister.ClickListener() {
                        @Override
                        public void onClick(ViewDialogRegister dialogBase) {
                            AsyncExecutor.getInstance().reset();
                            dialogBase.dismiss();
                            setRegistering(false);
                            registering = false;
                        }
                    }).setCancelListener(new ViewDialogRegister.ClickListener() {
                @Override
                public void onClick(ViewDialogRegister dialogBase) {
                    dialogBase.dismiss();
                }
            }).show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key-down, so the default back handling does not finish the
        // activity and handleBack decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onBackClick() {
        // The title-bar back button goes through the same confirmation as the hardware back key.
        handleBack();
    }
}
