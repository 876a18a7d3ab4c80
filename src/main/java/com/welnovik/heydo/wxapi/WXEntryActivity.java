/*
 * Receives WeChat SDK callbacks for login, account binding and sharing. When opened with an
 * "activity" extra naming the login or personal screen, onCreate sends an authorization request.
 * onResp then exchanges the returned code for an access token and open id, fetches the user
 * profile on a background executor, and either broadcasts the profile as a bind result or
 * registers a new account with generated credentials. The registration task reports back through
 * the handler, which broadcasts success or failure and finishes the activity.
 */
package com.welnovik.heydo.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welnovik.heydo.task.ThirdPartyRegisterTask;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Written on the background thread in onResp and read by the handler when it builds the
     * success broadcast.
     */
    private String unionId, nickName, userName, password, imageUrl, sex, city;
    /**
     * Value of the "activity" extra; it decides whether authorization is requested and whether a
     * response is treated as a bind or a registration.
     */
    private String sourceActivity;
    CacheStore preferences;
    private ViewDialogRegister registerDialog;
    boolean hasHandled = false;
    private static final String LOGIN_ACTIVITY = "ActivityLogin";

    /**
     * Templates for String.format: app id, secret and authorization code for the token exchange,
     * then access token and open id for the profile request.
     */
    private String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    private String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN";

    /**
     * Created with the activity on the main thread, so messages from the registration task and the
     * JSON error path are handled there; one code carries a map of the new username and password,
     * the other only signals failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 28929:
                    Log.d("test", "微信注册成功");
                    // Without a map, the credentials generated in onResp stay in place and are
                    // sent as they are.
                    if (msg.obj instanceof Map) {
                        Map<String, String> map = (Map<String, String>) msg.obj;
                        if (map != null) {
                            userName = map.get("username");
                            password = map.get("password");
                        }
                    }

                    Intent intent = new Intent("weixin:register:success");
                    // setPackage limits delivery of the credentials to receivers in this app's
                    // package.
                    intent.setPackage(getPackageName());
                    intent.putExtra("userName", userName);
                    intent.putExtra("passWord", password);
                    intent.putExtra("imageUrl", imageUrl);
                    intent.putExtra("nickName", nickName);
                    intent.putExtra("sex", sex);
                    sendBroadcast(intent);
                    finish();
                    Log.d("test", "微信注册成功==finish()后面");
                    break;
                case 28930:
                    Log.d("test", "微信注册失败");
                    Intent failIntent = new Intent("weixin:register:fail");
                    sendBroadcast(failIntent);
                    finish();
                    break;
            }
        }
    };
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent dispatches any response carried by the launching intent to onReq or onResp.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
        sourceActivity = getIntent().getStringExtra("activity");
        preferences = CacheStore.getInstance(this);
        // This instance, created with the check flag, is the one used by sendReq and onNewIntent.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // Only the login and personal screens start an authorization; other launches just process
        // the intent.
        if (LOGIN_ACTIVITY.equals(sourceActivity) || "ActivityPersonal".equals(sourceActivity)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            wxApi.sendReq(req);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery before the SDK parses it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq arg0) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.d("test", "resp.getType() = " + resp.getType());
                switch (resp.getType()) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        Log.d("test", "微信登录成功=");
                        // The code is exchanged on a background executor because both HTTP calls
                        // block.
                        String code = ((SendAuth.Resp) resp).code;
                        String url = String.format(accessTokenUrl, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET", code);
                        AsyncExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                String result = NetworkUtils.httpGet(url);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    String accessToken = jsonObject.getString("access_token");
                                    String openId = jsonObject.getString("openid");
                                    //根据access_token和openid获取用户信息
                                    String url = String.format(userInfoUrl, accessToken, openId);
                                    String userInfoResult = NetworkUtils.httpGet(url);
                                    Log.i("test", "result2=" + userInfoResult.toString());
                                    JSONObject userInfoJson = new JSONObject(userInfoResult);
                                    nickName = userInfoJson.getString("nickname");
                                    imageUrl = userInfoJson.getString("headimgurl");
                                    // Profile sex values 0 and 1 both map to "m"; any other value
                                    // maps to "f".
                                    if (userInfoJson.getInt("sex") == 0 || userInfoJson.getInt("sex") == 1) {
                                        sex = "m";
                                    } else {
                                        sex = "f";
                                    }
                                    unionId = userInfoJson.getString("unionid");
                                    city = userInfoJson.getString("city");
                                    // Bind flow: the profile and ids are returned by broadcast and
                                    // no account is created.
                                    if ("ActivityPersonal".equals(sourceActivity)) {
                                        Intent intent = new Intent("weixin:bind:success");
                                        intent.setPackage(getPackageName());
                                        intent.putExtra("openid", openId);
                                        intent.putExtra("unionid", unionId);
                                        intent.putExtra("nickName", nickName);
                                        intent.putExtra("imageUrl", imageUrl);
                                        intent.putExtra("sex", sex);
                                        intent.putExtra("city", city);
                                        sendBroadcast(intent);
                                        finish();
                                    } else {
                                        // (1 + r*9)*10^8 with r in [0, 1) lies in [10^8, 10^9), so
                                        // the user name always has nine digits, e.g. r = 0.5 gives
                                        // 550000000; the password is drawn the same way.
                                        SecureRandom random = new SecureRandom();
                                        //随机得到9位数
                                        long number = (long) ((1 + random.nextDouble() * 9) * 100000000);
                                        //得到随机数当用户名和密码
                                        userName = "" + number;
                                        password = "" + (long) ((1 + random.nextDouble() * 9) * 100000000);
                                        Log.i("test", "" + userName);
                                        //向服务器发送注册
                                        registerWechatUser(userName, password, openId, imageUrl, unionId, nickName, city);
                                    }
                                } catch (JSONException e) {
                                    // A missing field in either JSON reply lands here and reports
                                    // failure through the handler, which finishes the activity.
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(28930);
                                }

                            }
                        });

                        break;
                    // A completed share closes this activity at once.
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        Log.d("test", "微信分享成功=");
                        finish();
                        break;
                }

                break;
            // Denied authorization is only logged; the activity is not finished here.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.d("test", "ERR_AUTH_DENIED");
                break;
            // Cancellation is broadcast so the calling screen can react, then the activity closes.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d("test", "ERR_USER_CANCEL");
                Intent intent = new Intent("weixin:user:cancle:fail");
                sendBroadcast(intent);
                finish();
                break;

            default:
                break;
        }

    }


    //向服务器发送注册请求
    private void registerWechatUser(String userName, String password, String openId, String imageUrl, String unionId, String nickName, String city) {
        // Sends the generated credentials and WeChat profile to the server through
        // ThirdPartyRegisterTask, which reports its outcome to the handler.
        Log.d("test", "微信注册开始");
        //向服务器提交注册
        ThirdPartyRegisterTask task = new ThirdPartyRegisterTask(handler);
        task.setAction("act_register2");
        task.setUsername(userName);
        task.setPassword(password);
        task.setOpenId(openId);
        task.setUnionId(unionId);
        task.setNickname(nickName);
        task.setCity(city);
        task.setHeadImgUrl(imageUrl);
        AsyncExecutor.getInstance().executeRestarting(task, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both preference flags are set to true on every resume.
        preferences.putBoolean("isInLoginpage", true);
        preferences.putBoolean("enable", true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
