package com.welnovik.heydo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.service.LoginResponse;
import com.welnovik.heydo.task.LoginTask;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.PrefsHelper;
import com.welnovik.heydo.tools.XmppManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import cup.CupRadio;

/**
 * Test helper for the main screen and the cup screens: the HTTP stand-in, an account registered
 * and logged in as the register and login screens do (prosody must run), Bluetooth on, location
 * granted, the BleHelper service built with its binder registered as the host would, and a cup
 * bound as the bind flow (ActivityCupSetting) leaves it.
 */
public final class CupAccount {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ApiServer api;
    public final String name;
    public final CacheStore prefs;
    private final ServiceController<BleHelper> ble;

    public CupAccount() throws Exception {
        api = ApiServer.start(0);
        TestAccounts.prepare(api);
        XmppManager.getInstance().closeConnection();
        MainActivity.blueConnected = false;
        MainActivity.connectDialogEnabled = true;
        MainActivity.isFirstStart = true;
        CupRadio.reset();
        name = TestAccounts.newUserName();
        assertEquals(28929, TestAccounts.register(api, name).what);
        TestAccounts.Recorder recorder = new TestAccounts.Recorder();
        LoginTask login = new LoginTask(recorder);
        login.setUsername(name);
        login.setPassword(TestAccounts.PASSWORD);
        login.setLongitude("0");
        login.setLatitude("0");
        Message done = recorder.run(login);
        assertEquals(28673, done.what);
        AccountManager account = AccountManager.getInstance(app);
        account.setUserName(((LoginResponse) done.obj).data.getString("username"));
        account.setLoginResult((String) ((LoginResponse) done.obj).result);
        account.setPassword(TestAccounts.PASSWORD);
        account.setLoggedIn(true);
        account.setLoggedOut(false);
        PrefsHelper.save(app, account);
        prefs = CacheStore.getInstance(app);
        prefs.putString("device_all", "0");
        prefs.putString("BleMac", "0");
        prefs.putString("device_name", "0");
        prefs.putString("device_group", "0");
        // the two groups the login screen stores for a new account
        prefs.putString("group_all", new JSONArray().put(app.getString(R.string.new_group_1))
                .put(app.getString(R.string.new_group_2)).toString());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ble = Robolectric.buildService(BleHelper.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleHelper.class),
                ble.get().onBind(null));
    }

    /** The cup as ActivityCupSetting.saveSyncResult and DeviceInfoSync.addDevice leave it (first group). */
    public void bindCup(String mac, int type, String cupName) throws Exception {
        prefs.putBoolean("is_syschronization", true);
        prefs.putString("BleMac", mac);
        prefs.putInt("device_type", type);
        prefs.putString("device_name", cupName);
        prefs.putString("device_group", app.getString(R.string.new_group_1));
        prefs.putInt("drinkRecords_index", 0);
        prefs.putInt("device_add_water", 0);
        prefs.putInt("today_water_drink", 0);
        prefs.putInt("actDrinkGoal", 2000);
        prefs.putString("device_all", new JSONArray().put(new JSONObject()
                .put("device_group", app.getString(R.string.new_group_1)).put("device_name", cupName)
                .put("BleMac", mac).put("device_type", type)
                .put("drinkRecords_index", 0).put("device_add_water", 0)).toString());
    }

    public void stop() {
        MainActivity.blueConnected = false;
        MainActivity.connectDialogEnabled = true;
        ble.destroy();
        CupRadio.reset();
        XmppManager.getInstance().closeConnection();
        System.clearProperty("heydo.server");
        api.stop();
    }

    /** The stand-in's reply to one request of this account, as the app would send it. */
    public JSONObject ask(String act, String... keysAndValues) throws Exception {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("act", act));
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
        }
        return new JSONObject(NetworkUtils.post("http://www.vendor.example/api2.php", params));
    }

    /** The stand-in's reply to daily_drink for today: water_log[0] is today, with water_goal. */
    public JSONObject serverToday() throws Exception {
        return ask("daily_drink", "username", name, "time",
                new SimpleDateFormat("yyyy-M-d", Locale.US).format(new Date())).getJSONObject("msg");
    }

    /** A drink the user's phone uploaded earlier, as DrinkRecordSync uploads one (upinfo). */
    public void uploadDrink(String user, LocalDateTime time, int ml) throws Exception {
        long seconds = time.atZone(ZoneId.systemDefault()).toEpochSecond();
        JSONObject row = new JSONObject().put("_id", "1").put("drink_ppm", "100").put("drink_temperature", "40")
                .put("drink_time", "" + seconds).put("drink_water", "" + ml).put("mac", "C8FD19000003").put("ertong", "2");
        assertEquals("success", ask("upinfo", "data", new JSONObject().put("user", user)
                .put("data", new JSONArray().put(row)).put("drink_local_start_db_id", "1").toString())
                .getString("result"));
    }

    /** The device list the stand-in keeps for this account (the login reply's "device"). */
    public String serverDevices() throws Exception {
        return ask("act_login", "username", name, "password", TestAccounts.PASSWORD).getString("device");
    }

    /** MainActivity started as the start screen starts it, once its cup link is up. */
    public ActivityController<MainActivity> startMainConnected() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the cup link", () -> MainActivity.blueConnected);
        return main;
    }

    /** The showing ViewDialogRegister whose title is this string, or null. */
    public Dialog dialog(int title) {
        String text = app.getString(title);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = dialog.findViewById(R.id.titleTv);
            if (dialog.isShowing() && titleView != null && text.contentEquals(titleView.getText())) {
                return dialog;
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds; the app's threads run meanwhile. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
