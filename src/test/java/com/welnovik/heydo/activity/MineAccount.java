package com.welnovik.heydo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.XmppManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smackx.packet.VCard;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import cup.CupRadio;

/**
 * Test helper for the account screens and the Mine tab: the HTTP stand-in, prosody
 * (stubs/prosody/prosody.sh start), a fresh install, or an account registered and logged in
 * through the login screen, with a cup bound as the bind flow leaves it and the BleHelper service
 * built and its binder registered as the host would.
 */
public final class MineAccount {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ApiServer api;
    public final CacheStore prefs;
    /** The account name the server gave at login; null until logIn. */
    public String name;
    private ServiceController<BleHelper> ble;

    /** A fresh install pointed at a new HTTP stand-in and at prosody. */
    public MineAccount() throws Exception {
        api = ApiServer.start(0);
        TestAccounts.prepare(api);
        XmppManager.getInstance().closeConnection();
        MainActivity.blueConnected = false;
        MainActivity.connectDialogEnabled = true;
        MainActivity.isFirstStart = true;
        CupRadio.reset();
        prefs = CacheStore.getInstance(app);
    }

    public void stop() {
        MainActivity.blueConnected = false;
        MainActivity.connectDialogEnabled = true;
        if (ble != null) {
            ble.destroy();
        }
        CupRadio.reset();
        XmppManager.getInstance().closeConnection();
        System.clearProperty("heydo.server");
        api.stop();
    }

    /** The phone TestAccounts.register gives an account. */
    public static String phoneOf(String name) {
        return "13" + name;
    }

    /** Registers a new account and logs it in on the login screen; returns the login screen. */
    public ActivityLogin logIn() throws Exception {
        String user = TestAccounts.newUserName();
        assertEquals(28929, TestAccounts.register(api, user).what);
        XmppManager.getInstance().closeConnection();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phoneNumber)).setText(phoneOf(user));
        ((EditText) login.findViewById(R.id.login_pwd1Et)).setText(TestAccounts.PASSWORD);
        login.findViewById(R.id.login_rl).performClick();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        name = user;
        return login;
    }

    /**
     * The cup as ActivityCupSetting.saveSyncResult leaves it (DeviceInfoSync's device list
     * included), and the BleHelper service running with its binder registered.
     */
    public void bindCup(String mac, int type) throws Exception {
        prefs.putString("BleMac", mac);
        prefs.putInt("device_type", type);
        prefs.putString("device_name", "My cup");
        prefs.putString("device_group", "Home");
        prefs.putInt("actDrinkGoal", 2000);
        prefs.putString("heydoSoftVersion", CupRadio.find(mac).getFirmwareVersion());
        prefs.putString("device_all", new JSONArray().put(new JSONObject().put("device_group", "Home")
                .put("device_name", "My cup").put("BleMac", mac).put("device_type", type)
                .put("drinkRecords_index", 0).put("device_add_water", 0)).toString());
        startBluetooth();
    }

    /** Bluetooth and location on, and the BleHelper service running as the host runs it. */
    public void startBluetooth() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ble = Robolectric.buildService(BleHelper.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleHelper.class),
                ble.get().onBind(null));
    }

    /** The main screen, connected to the bound cup, showing the Mine tab. */
    public MainActivity openMine() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the cup's connection", () -> MainActivity.blueConnected);
        main.findViewById(R.id.chat_relaLa).performClick();
        settle();
        return main;
    }

    /** The stand-in's reply to one request, as the app would send it. */
    public JSONObject ask(String act, String... keysAndValues) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("act", act));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
        }
        return new JSONObject(NetworkUtils.post("http://www.server.example/api2.php", params));
    }

    /** The logged-in account's vCard as prosody keeps it. */
    public VCard serverVcard() throws Exception {
        VCard card = new VCard();
        card.load(XmppManager.getInstance().getConnection(), AccountManager.getInstance(app).getJid());
        return card;
    }

    /** The WeChat app on the phone (its part of the sign-in is wechatReply). */
    public void installWechat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature("3082")};
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /**
     * What the WeChat app hands back to WXEntryActivity after the user answers the sign-in
     * request: the SendAuth reply with its auth code, in the form the SDK checks.
     */
    public static Intent wechatReply(int errCode, String code) {
        SendAuth.Resp reply = new SendAuth.Resp();
        reply.errCode = errCode;
        reply.code = code;
        reply.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        reply.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = Build.VERSION.SDK_INT;
        Intent intent = new Intent().setClassName("com.welnovik.heydo", "com.welnovik.heydo.wxapi.WXEntryActivity");
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum",
                com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        intent.putExtra("_wxapi_command_type", 1);
        return intent;
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller;
    }

    /** The next activity the screen starts, waiting for the app's threads. */
    public static Intent next(Activity screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor("a screen to start", () -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return started[0];
    }

    /** The title of the message dialog (ViewDialogRegister) on top, once one shows. */
    public static String dialogTitle() throws Exception {
        waitFor("a dialog", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.titleTv) != null;
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTv)).getText().toString();
    }

    /** Runs the main looper until the condition holds; the app's threads run meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets what was sent so far be answered and handled. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Moves the main looper's clock on by the given time while the app's threads run. */
    public static void runFor(Duration time) throws InterruptedException {
        for (long ms = 0; ms < time.toMillis(); ms += 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
    }
}
