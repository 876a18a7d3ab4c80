/*
 * Drives the phone-number and password sign-in screen, plus a WeChat sign-in path that feeds the
 * same login request. A tap on the login row validates input, records the current account in
 * previousUser, sets loggingIn and calls requestLogin, which runs a LoginTask whose outcome is
 * handled in loginHandler. The WeChat button opens WXEntryActivity; WxRegisterReceiver then gets
 * an account and password by broadcast and calls requestLogin itself. On success the handler
 * stores the account in the cache and AccountManager and resets per-user device data when the
 * account changed. It then opens MainActivity, first saving the WeChat profile to the XMPP vCard
 * when isweixinlogin is 1.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.welnovik.heydo.R;
import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.task.LoginTask;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.service.LoginResponse;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.BitmapLoader;
import com.welnovik.heydo.tools.BitmapUtils;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.DeviceInfoSync;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.PrefsHelper;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.UserAccount;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.welnovik.heydo.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityLogin extends HdBaseTitleActivity {
    private static final String TAG = "ActivityLogin";

    @BindView(R.id.login_phoneNumber)  EditText loginPhoneNumber;
    @BindView(R.id.login_phone_delete)  ImageView loginPhoneDelete;
    @BindView(R.id.login_password_delete)  ImageView loginPasswordDelete;
    @BindView(R.id.login_show_pwd)  ImageView loginShowPwd;
    @BindView(R.id.login_pwd1Et)  EditText loginPwd1Et;
    @BindView(R.id.login_forget_password)  TextView loginForgetPassword;
    @BindView(R.id.login_txt)          TextView loginTxt;
    @BindView(R.id.login_rl)  RelativeLayout loginRl;
    @BindView(R.id.login_wechat)  ImageView loginWechat;
    /**
     * Key-value cache shared by every step: it holds the coordinates sent with each request, the
     * typed credentials, the user-switch flags and the WeChat login stage.
     */
    CacheStore prefs;
    /**
     * True from the moment a password or WeChat attempt starts until it fails or is cancelled;
     * success messages are ignored while it is false, and confirmExit uses it to decide whether
     * back needs confirmation.
     */
    private boolean loggingIn = false;
    /**
     * Account name AccountManager held when the attempt started; it stays "0" when there was none,
     * so on success any typed account counts as a different user.
     */
    private String previousUser = "0";
    boolean pendingFlag = false;

    private ViewDialogRegister dialog;
    private WxRegisterReceiver wxReceiver;
    /**
     * Profile details from the WeChat success broadcast, kept until login succeeds and
     * savePersonInfo writes them to the vCard.
     */
    private String nickName;
    private String sex;
    private String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title and the bound views are in place before super.onCreate runs.
        title = getString(R.string.new_login_title);
        setContentView(R.layout.dark_act_login);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        prefs = CacheStore.getInstance(this);
        dialog = new ViewDialogRegister(this, R.style.MyDialog);
        registerWxReceiver();
        AccountManager manager = AccountManager.getInstance(this);
        if (manager != null) {
            // PrefsHelper loads the saved account into the manager first, so both fields are
            // prefilled with the last stored credentials.
            PrefsHelper.load(this, manager);
            loginPhoneNumber.setText(manager.getUserName());
            loginPwd1Et.setText(manager.getPassword());
        }

        initLoadingDrawable();
        initListeners();
        initViewEffects();

    }

    private ThreeBounce loadingDrawable;

    public void initLoadingDrawable() {
        loadingDrawable = new ThreeBounce();
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
        // the dots would not appear beside the label; 100 by 100 pixels.
        loadingDrawable.setBounds(0, 0, 100, 100);
        loadingDrawable.setColor(getResources().getColor(R.color.new_droplet_nail));

    }

    /**
     * Switches the login label between busy (progress text, accent color, animated dots at its
     * right) and idle (title text, white, no drawable).
     */
    public void showLoading(boolean isShow) {
        if (isShow) {
            loginTxt.setText(getString(R.string.new_login_ing));
            loginTxt.setTextColor(getResources().getColor(R.color.new_droplet_nail));
            loginTxt.setCompoundDrawables(null, null, loadingDrawable, null);
            loadingDrawable.start();
        } else {
            loginTxt.setText(getString(R.string.new_login_title));
            loginTxt.setTextColor(getResources().getColor(R.color.white));
            loginTxt.setCompoundDrawables(null, null, null, null);
            loadingDrawable.stop();
        }
    }

    private void initListeners() {
        loginForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityLogin.this, ActivityForgetPwd.class);
                startActivity(intent);
            }
        });

        loginPhoneNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching either field hides the other field's clear icon and shows its own only
                // when the field has text; returning false lets the EditText still take focus and
                // place the cursor.
                loginPasswordDelete.setVisibility(View.GONE);
                if (loginPhoneNumber.getText().length() > 0) {
                    loginPhoneDelete.setVisibility(View.VISIBLE);
                } else {
                    loginPhoneDelete.setVisibility(View.GONE);
                }
                return false;
            }
        });

        loginPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear icon in step with every edit, including text set from code such
                // as the prefill and the WeChat credentials.
                if (s.length() > 0) {
                    loginPhoneDelete.setVisibility(View.VISIBLE);
                } else {
                    loginPhoneDelete.setVisibility(View.GONE);
                }
            }
        });

        loginPhoneDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPhoneNumber.setText("");
            }
        });

        loginPwd1Et.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                loginPhoneDelete.setVisibility(View.GONE);
                if (loginPwd1Et.getText().length() > 0) {
                    loginPasswordDelete.setVisibility(View.VISIBLE);
                } else {
                    loginPasswordDelete.setVisibility(View.GONE);
                }
                return false;
            }
        });

        loginPwd1Et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    loginPasswordDelete.setVisibility(View.VISIBLE);
                } else {
                    loginPasswordDelete.setVisibility(View.GONE);
                }
            }
        });

        loginPasswordDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginPwd1Et.setText("");
            }
        });

        loginShowPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // passwordHidden starts true, so the first tap shows plain text; each tap flips
                // the eye icon and the masking and puts the cursor back at the end of the text.
                if (passwordHidden) {
                    loginShowPwd.setImageResource(R.mipmap.register_password_btn_show_n);
                    loginPwd1Et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    loginPwd1Et.setSelection(loginPwd1Et.getText().length());
                    passwordHidden = false;
                } else {
                    loginShowPwd.setImageResource(R.mipmap.register_password_btn_not_show_n);
                    loginPwd1Et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    loginPwd1Et.setSelection(loginPwd1Et.getText().length());
                    passwordHidden = true;
                }
            }
        });

        loginRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is checked only when a network is available; without one the shared dialog
                // reports it and nothing is sent.
                if (NetworkUtils.isNetworkAvailable(ActivityLogin.this)) {
                    if (checkInput()) {
                        showLoading(true);
                        String lng = prefs.getString("lng");
                        String lat = prefs.getString("lat");
                        loggingIn = true;
                        // The current account is captured before the request so the success branch
                        // can tell whether a different user has signed in.
                        if (AccountManager.getInstance(ActivityLogin.this).getUserName() != null)
                            previousUser = AccountManager.getInstance(ActivityLogin.this).getUserName();
                        requestLogin(loginPhoneNumber.getText().toString(), loginPwd1Et.getText().toString(), lat, lng);
                    }
                } else {
                    dialog.setDialogTitle(getString(R.string.str_error_nonetwork))
                            .setChooseVisible(true).show();
                }
            }
        });

        // The WeChat button is made visible and wired only when the com.tencent.mm package is
        // installed; otherwise it keeps the visibility given by the layout.
        if (isPackageInstalled(this,"com.tencent.mm")&&"203.0.113.10".equals("203.0.113.10")) {
            loginWechat.setVisibility(View.VISIBLE);
            loginWechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(ActivityLogin.this)) {
                        loggingIn = true;
                        if (AccountManager.getInstance(ActivityLogin.this).getUserName() != null)
                            previousUser = AccountManager.getInstance(ActivityLogin.this).getUserName();
                        // Loading starts here, but the request is sent later by WxRegisterReceiver
                        // once WXEntryActivity broadcasts its result; the "activity" extra names
                        // this screen as the caller.
                        showLoading(true);
                        Intent intent = new Intent(ActivityLogin.this, WXEntryActivity.class);
                        intent.putExtra("activity", "ActivityLogin");
                        startActivity(intent);
                    } else {
                        dialog.setDialogTitle(getString(R.string.str_error_nonetwork))
                                .setChooseVisible(true).show();
                    }
                }
            });
        }

    }

    private void initViewEffects() {
        CommonUtils.addPressAlphaEffect(loginPhoneDelete);
        CommonUtils.addPressAlphaEffect(loginPasswordDelete);
        CommonUtils.addPressAlphaEffect(loginShowPwd);
        CommonUtils.addPressAlphaEffect(loginForgetPassword);
        CommonUtils.addPressAlphaEffect(loginWechat);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both cache flags are set to true on every resume; this class never sets them back to
        // false.
        prefs.putBoolean("isInLoginpage", true);
        prefs.putBoolean("enable", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerWxReceiver in onCreate, so the receiver stays registered for the
        // whole life of the activity.
        unregisterReceiver(wxReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the dots animation while the screen is not visible; showLoading(true) starts it
        // again.
        loadingDrawable.stop();
    }

    /**
     * Passes loginHandler to a LoginTask carrying the credentials and coordinates and runs it
     * through AsyncExecutor; the outcome is processed in loginHandler's handleMessage.
     */
    protected void requestLogin(String name, String pwd, String lat, String lon) {
        Handler handler = loginHandler;
        LoginTask loginTask = new LoginTask(handler);
        loginTask.setUsername(name);
        loginTask.setPassword(pwd);
        loginTask.setLongitude(lon);
        loginTask.setLatitude(lat);
        AsyncExecutor.getInstance().executeRestarting(loginTask, true);
    }

    /**
     * Created with the activity on the main thread, so handleMessage can update views even for
     * messages posted from the background runnable in savePersonInfo.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving while resumed is false are dropped without touching the loading
            // state or loggingIn.
            if (!resumed)
                return;
            switch (msg.what) {
                case Const.MSG_LOGIN_FAILED:
                    if (msg.obj != null) {
                        String result = (String) ((LoginResponse) msg.obj).result;
                        // A result of "failed", in any letter case, ends the attempt at once with
                        // the credentials dialog; any other result, null included, goes to the
                        // resend branch below.
                        if (result != null && result.equalsIgnoreCase("failed")) {
                            dialog.setDialogTitle(getString(R.string.actLoginLoginFail))
                                    .setChooseVisible(true).show();
                            showLoading(false);
                            loggingIn = false;
                        } else {
                            // retry up to three times before reporting a network failure
                            if (networkRetryCount >= 3) {
                                dialog.setDialogTitle(getString(R.string.actLoginLoginFailNetwork))
                                        .setChooseVisible(true).show();
                                showLoading(false);
                                loggingIn = false;
                                networkRetryCount = 0;
                            } else {
                                // Trace: the first network-type failure raises the count from 0 to
                                // 1 and resends with the current field text, and so on up to 3;
                                // the fourth failure shows the network dialog and resets the count
                                // to 0, so four requests are sent in all.
                                ++networkRetryCount;

                                String lng = prefs.getString("lng");
                                String lat = prefs.getString("lat");
                                requestLogin(loginPhoneNumber.getText().toString(),
                                        loginPwd1Et.getText().toString(), lat, lng);
                            }
                        }
                        Log.d(TAG, "MSG_LOGIN_FIANL ^^^^");
                        // Logged for both failure kinds whenever the message carries a response.
                        Logger.getInstance().info("ActivityLogin" + "login fail. reason is " + ((LoginResponse) msg.obj).result);
                    }
                    break;

                case Const.MSG_LOGIN_SUCCESS:
                    Log.d("test", "登录成功");
                    // Success is applied only while loggingIn is set, so a response arriving after
                    // the user cancelled in confirmExit is ignored.
                    if (loggingIn) {
                        getApp().setLoggedIn(true);

                        LoginResponse loginResponse = (LoginResponse) msg.obj;
                        // The server's username, not the typed text, becomes the stored account
                        // name; the typed account and password go to user1 and pass1.
                        String userName = loginResponse.data.getString("username");
                        String password = loginPwd1Et.getText().toString();

                        prefs.putString("user1", loginPhoneNumber.getText().toString());
                        prefs.putString("pass1", loginPwd1Et.getText().toString());

                        UserAccount.getInstance().setUserName(userName);
                        PrefsHelper.save(ActivityLogin.this, UserAccount.getInstance());
                        AccountManager manager = AccountManager.getInstance(ActivityLogin.this);
                        manager.setUserName(userName);
                        manager.setLoginResult((String) ((LoginResponse) msg.obj).result);
                        manager.setPassword(password);
                        manager.setLoggedIn(true);
                        manager.setLoggedOut(false);
                        Logger.getInstance().info("ActivityLogin" + manager.toString());
                        // Saved only after every manager field is set, so the stored copy matches
                        // this login.
                        PrefsHelper.save(ActivityLogin.this, manager);

                        int isBind = loginResponse.data.getInt("is_bind");
                        prefs.putInt("is_bind_wechat", isBind);

                        String device = loginResponse.data.getString("device");
                        Log.i(TAG, "device = " + device);
                        // device_all goes back to "0" on every success, before the device branch.
                        prefs.putString("device_all", "0");
                        // A device value other than null or "0" means the account already has one:
                        // its info is synced, and a change of user is flagged in switch_user.
                        if (device != null && !"0".equals(device)) {
                            DeviceInfoSync.syncDeviceInfo(ActivityLogin.this, device);
                            if (!previousUser.equals(prefs.getString("user1"))) {
                                // 记录切换了用户
                                prefs.putBoolean("switch_user", true);
                            }
                        } else {
                            if (!previousUser.equals(prefs.getString("user1"))) {
                                // With no device and a different user, group_all is seeded with a
                                // JSON array holding the two default group names at indexes 0 and
                                // 1.
                                List<String> defaultGroup = new ArrayList<>();
                                defaultGroup.add(getString(R.string.new_group_1));
                                defaultGroup.add(getString(R.string.new_group_2));
                                JSONArray jsonArray = new JSONArray();
                                try {
                                    for (int i = 0; i < defaultGroup.size(); i++) {
                                        jsonArray.put(i, defaultGroup.get(i));
                                    }
                                    prefs.putString("group_all", jsonArray.toString());
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                        /**
                         * 以前的用户和现在的用户不同,初始化本地缓存
                         */
                        if (!previousUser.equals(prefs.getString("user1"))) {
                            // Each per-user device key is set back to "0" or 0 so the new account
                            // does not inherit the previous account's device state.
                            prefs.putString("device_name", "0");
                            prefs.putString("BleMac", "0");
                            prefs.putInt("drinkRecords_index", 0);
                            prefs.putInt("device_update_package", 0);
                            prefs.putInt("device_add_water", 0);
                            prefs.putInt("device_type", 0);
                            prefs.putString("device_group", "0");
                        }
                        // isweixinlogin is 1 only after WxRegisterReceiver saw a success
                        // broadcast; setting it to 2 sends a later password login down the direct
                        // path, and here MainActivity opens only when savePersonInfo posts 36867.
                        if (prefs.getInt("isweixinlogin") == 1) {
                            savePersonInfo(sex, nickName, imageUrl);
                            prefs.putInt("isweixinlogin", 2);
                        } else {
                            // 登录账户
                            Intent intent = new Intent(ActivityLogin.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                    break;

                // Posted by savePersonInfo on both its success and exception paths, so the WeChat
                // flow reaches MainActivity even when the profile save fails.
                case 36867:
                    dismissProgressDialog();

                    Intent intent = new Intent(ActivityLogin.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;

            }
        }
    };

    /**
     * Checks in order and reports only the first failure: account 1 to 25 characters, password at
     * least 6; a 30-character account with a 3-character password gets only the account-length
     * dialog.
     */
    protected boolean checkInput() {
        if (loginPhoneNumber.getText().length() < 1) {
            Log.d(ActivityLogin.class.getSimpleName(), "check name error!");
            dialog.setDialogTitle(getString(R.string.actLoginUesrnameError))
                    .setChooseVisible(true).show();
        } else if (loginPhoneNumber.getText().length() > 25) {
            dialog.setDialogTitle(getString(R.string.actLoginUsernameLengthError))
                    .setChooseVisible(true).show();
        } else if (loginPwd1Et.getText().length() < 6) {
            dialog.setDialogTitle(getString(R.string.actLoginPwdLengthError))
                    .setChooseVisible(true).show();
        } else {
            return true;
        }

        return false;
    }

    private void savePersonInfo(final String sex, final String nickname, final String imgUrl) {
        // Runs on AsyncExecutor because it downloads the image and talks to the XMPP server; the
        // vCard for the account's JID is loaded before sex, nickname and avatar are set and saved.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    org.jivesoftware.smack.XMPPConnection connection = XmppManager.getInstance().getConnection();
                    Bitmap bitmap = BitmapUtils.getBitmapFromUrl(imgUrl);
                    XmppVcard vCard = new XmppVcard(ActivityLogin.this);
                    vCard.loadProfile(connection, AccountManager.getInstance(ActivityLogin.this).getJid());
                    // The avatar is replaced only when the download produced a bitmap: it is
                    // cached under the JID and encoded as JPEG at quality 100.
                    if (bitmap != null) {
                        BitmapLoader.putBitmap(AccountManager.getInstance(ActivityLogin.this).getJid(), bitmap);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        byte[] imgByte = stream.toByteArray();
                        vCard.setAvatar(imgByte);
                    }
                    vCard.setSex(sex);
                    vCard.setNickname(nickname);
                    vCard.saveVcard(connection);
                    loginHandler.obtainMessage(36867).sendToTarget();
                } catch (Exception e) {
                    Log.i(TAG, "savePersonInfo-->exception" + e.toString());
                    Log.i(TAG, "savePersonInfo-->exception" + e.getMessage());
                    Log.i(TAG, "savePersonInfo-->exception" + e.getCause());
                    e.printStackTrace();
                    loginHandler.obtainMessage(36867).sendToTarget();
                }
            }
        });
    }

    private void registerWxReceiver() {

        wxReceiver = new WxRegisterReceiver();
        // Listens for the three outcomes of the WeChat flow; on API 33 and up it is registered as
        // not exported, so other apps cannot deliver these broadcasts to it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("weixin:register:success");
        filter.addAction("weixin:register:fail");
        filter.addAction("weixin:user:cancle:fail");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxReceiver, filter);
        }
    }

    private class WxRegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "WXEntryActivity--MsgReceivedBroadcast--onReceive1");
            // On success the broadcast carries an account and password for a normal login; they
            // are shown in the fields and sent through requestLogin, and isweixinlogin is set to 1
            // so the success branch saves the profile.
            if (intent.getAction().equals("weixin:register:success")) {
                Log.i(TAG, "WXEntryActivity--MsgReceivedBroadcast--onReceive");
                prefs.putInt("is_bind_wechat", 1);
                prefs.putInt("isweixinlogin", 1);
                String userName = intent.getStringExtra("userName");
                String passWord = intent.getStringExtra("passWord");
                nickName = intent.getStringExtra("nickName");
                sex = intent.getStringExtra("sex");
                imageUrl = intent.getStringExtra("imageUrl");

                loginPhoneNumber.setText(userName);
                loginPwd1Et.setText(passWord);

                String lng = prefs.getString("lng");
                String lat = prefs.getString("lat");
                // Only the animation is restarted here; the label was switched to busy when the
                // WeChat button was tapped.
                loadingDrawable.start();
                requestLogin(userName, passWord, lat, lng);

            } else {
                // The fail and user-cancel actions both end the attempt, restore the idle label
                // and show the authorisation dialog.
                dismissProgressDialog();
                showLoading(false);
                loggingIn = false;
                dialog.setDialogTitle(getString(R.string.weixin_shouquan))
                        .setChooseVisible(true).show();
            }
        }
    }

    private int failCount = 0;
    /**
     * Number of resends made after network-type failures; it returns to 0 only when the network
     * dialog is shown.
     */
    private int networkRetryCount = 0;

    /**
     * Mirrors whether the password field is masked; it starts true, matching the field's initial
     * masking.
     */
    private boolean passwordHidden = true;

    private void confirmExit() {
        // While an attempt is running, leaving needs confirmation; otherwise the screen closes at
        // once.
        if (loggingIn) {
            dialog.setDialogTitle(getString(R.string.new_login_ing_tip))
                    .setChooseVisible(true)
                    .setCancelVisible(true)
                    .setCertainListener(new ViewDialogRegister.ClickListener() {
                        @Override
                        public void onClick(ViewDialogRegister dialog) {
                            // Confirming resets AsyncExecutor and clears loggingIn, so a late
                            // success message is ignored and the screen stays open.
                            AsyncExecutor.getInstance().reset();
                            dialog.dismiss();
                            showLoading(false);
                            loggingIn = false;
                        }
                    })
                    .setCancelListener(new ViewDialogRegister.ClickListener() {
                        @Override
                        public void onClick(ViewDialogRegister dialog) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Back is consumed on key down and routed to confirmExit, the same path as the title bar's
        // back action in onBackClick.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmExit();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    protected void onBackClick() {
        confirmExit();
    }
}
