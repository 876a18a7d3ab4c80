package com.welnovik.heydo.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityLogin;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.XmppManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smackx.packet.VCard;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

/**
 * Test helper for the phone under test: the app pointed at a new HTTP stand-in and at prosody
 * (stubs/prosody/prosody.sh start) with its statics as a new process has them, accounts made as
 * the register screen makes them and logged in through the login screen, the phone's Bluetooth
 * side (TestCups) when a test starts it; and what the tests share for driving the app: screens
 * started as the system starts them, the main looper run until a condition holds, the app's
 * dialogs looked up.
 */
public class TestAccounts {
    public static final String PASSWORD = "secret1";
    private static int count = 0;
    /** The screens started by start and open, until closeScreens closes them. */
    private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    public final Application app = RuntimeEnvironment.getApplication();
    public final ApiServer api;
    public final CacheStore prefs;
    /** The account logged in; null until logIn. */
    public String name;
    private TestCups cups;

    /**
     * A fresh install: heydo.server to a new stand-in; heydo.xmpp to prosody, 127.0.0.1:15222
     * unless already set; the app's statics reset.
     */
    public TestAccounts() throws Exception {
        api = ApiServer.start(0);
        System.setProperty("heydo.server", "127.0.0.1:" + api.getPort());
        if (System.getProperty("heydo.xmpp") == null) {
            System.setProperty("heydo.xmpp", "127.0.0.1:15222");
        }
        resetStatics();
        prefs = CacheStore.getInstance(app);
    }

    /** Closes the screens started here and the Bluetooth side, and stops the stand-in. */
    public void stop() {
        closeScreens();
        if (cups != null) {
            cups.close();
        }
        resetStatics();
        System.clearProperty("heydo.server");
        api.stop();
    }

    /**
     * The app's statics as a new process has them: the singletons that keep the context of the
     * test that made them dropped, no XMPP connection, MainActivity's flags at their first values.
     */
    public static void resetStatics() {
        try {
            for (String name : new String[]{"com.welnovik.heydo.data2.DatabaseManager:instance",
                    "com.welnovik.heydo.tools.AccountManager:INSTANCE"}) {
                Field field = Class.forName(name.split(":")[0]).getDeclaredField(name.split(":")[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        XmppManager.getInstance().closeConnection();
        MainActivity.blueConnected = false;
        MainActivity.connectDialogEnabled = true;
        MainActivity.isFirstStart = true;
    }

    /** Bluetooth and location on and the BleHelper service running; closed at stop. */
    public TestCups startBluetooth() {
        cups = new TestCups();
        return cups;
    }

    /** A 9-digit user name, as the register screen makes them, not used by an earlier run. */
    public static synchronized String newUserName() {
        return String.valueOf(100000000 + (System.currentTimeMillis() / 10 + count++) % 900000000);
    }

    /** The phone register gives an account. */
    public static String phoneNumberOf(String name) {
        return "13" + name;
    }

    /** Registers name with PASSWORD and a phone of its own; returns RegisterTask's message. */
    public static Message register(ApiServer api, String name) {
        String phone = phoneNumberOf(name);
        post("act", "act_sendmsg", "mobile", phone);

        Recorder recorder = new Recorder();
        RegisterTask task = new RegisterTask(recorder);
        task.setAction("act_register1");
        task.setUsername(name);
        task.setPassword(PASSWORD);
        task.setMobilePhone(phone);
        task.setCode(api.lastSmsCode(phone));
        return recorder.run(task);
    }

    /** Registers a new account on the stand-in and prosody; returns its name. */
    public String newAccount() {
        String user = newUserName();
        assertEquals(28929, register(api, user).what);
        return user;
    }

    /** Registers a new account and logs it in on the login screen; returns the login screen. */
    public ActivityLogin logIn() throws Exception {
        return logIn(newAccount());
    }

    /**
     * Logs the account in on the login screen, which starts the main screen (for the test to start
     * when it needs it: the started screens are forgotten); returns the login screen.
     */
    public ActivityLogin logIn(String user) throws Exception {
        XmppManager.getInstance().closeConnection();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        typeAndLogIn(login, phoneNumberOf(user), PASSWORD);
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        shadowOf(login).clearNextStartedActivities();
        name = user;
        return login;
    }

    /** Types the login and password into the login screen and taps its login button. */
    public static void typeAndLogIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_phoneNumber)).setText(user);
        ((EditText) login.findViewById(R.id.login_pwd1Et)).setText(password);
        login.findViewById(R.id.login_rl).performClick();
    }

    /** An HTTP API call, as the app's NetworkUtils sends it; returns the stand-in's reply. */
    public static String post(String... keysAndValues) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
        }
        return NetworkUtils.post("http://www.server.example/api2.php", params);
    }

    /** The stand-in's reply to one request, as the app would send it. */
    public JSONObject ask(String act, String... keysAndValues) throws Exception {
        String[] request = new String[keysAndValues.length + 2];
        request[0] = "act";
        request[1] = act;
        System.arraycopy(keysAndValues, 0, request, 2, keysAndValues.length);
        return new JSONObject(post(request));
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

    /** The device list the stand-in keeps for the account logged in (the login reply's "device"). */
    public String serverDevices() throws Exception {
        return ask("act_login", "username", name, "password", PASSWORD).getString("device");
    }

    /** The logged-in account's vCard as prosody keeps it. */
    public VCard serverVcard() throws Exception {
        VCard card = new VCard();
        card.load(XmppManager.getInstance().getConnection(), AccountManager.getInstance(app).getJid());
        return card;
    }

    /** The rows of a table of the app's database that match where (all rows for null). */
    public static List<HashMap<String, String>> rows(String table, String where) {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).query(table, null, where, null, null);
    }

    /** Starts the activity an intent names, as the system would, and lets it settle; closed by closeScreens. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        settle();
        return screen;
    }

    /** Starts a screen as its starter does (the intent's extras; null for none) and lets it settle. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        Intent start = intent == null ? new Intent() : new Intent(intent);
        start.setClass(RuntimeEnvironment.getApplication(), screen);
        return TestAccounts.<T>start(start).get();
    }

    /** The user comes back to a screen that another one covered: it stops, then starts again. */
    public static void returnTo(Activity screen) throws Exception {
        for (ActivityController<?> controller : screens) {
            if (controller.get() == screen) {
                controller.pause().stop().restart().resume();
            }
        }
        settle();
    }

    /**
     * Lets the app's HTTP requests end and their replies be handled (a late one would run in the
     * next test's set-up), then closes the screens started here that are still open, the last one
     * first.
     */
    public static void closeScreens() {
        try {
            settleRequests();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        screens.clear();
    }

    /** The next activity the screen starts, waiting for the app's threads. */
    public static Intent next(Activity screen) throws Exception {
        return waitFor("a screen to start", () -> shadowOf(screen).getNextStartedActivity());
    }

    /**
     * Runs the main looper until check gives a value (not null, not false), while the app's
     * threads run; then lets what that posted be handled, and returns the value (20 s at most).
     */
    public static <T> T waitFor(String what, Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        T value;
        while ((value = check.call()) == null || Boolean.FALSE.equals(value)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return value;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor("the condition", condition);
    }

    /** Runs the main looper for a moment, so what was sent so far can be answered and handled. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until no HTTP request of the app is running, then handles the replies. */
    public static void settleRequests() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        okhttp3.Dispatcher requests = com.zhy.http.okhttp.OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        waitFor("the app's requests", () -> requests.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of the dialog shown last if it is a ViewDialogRegister and showing, else null. */
    public static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.titleTv);
        return title == null ? null : title.getText().toString();
    }

    /** The title of the message dialog (ViewDialogRegister) on top, once one shows. */
    public static String waitForDialogTitle() throws Exception {
        return waitFor("a dialog", TestAccounts::dialogTitle);
    }

    /** The showing ViewDialogRegister whose title is this string, or null. */
    public static Dialog dialogWithTitle(int title) {
        String text = RuntimeEnvironment.getApplication().getString(title);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView titleView = dialog.findViewById(R.id.titleTv);
            if (dialog.isShowing() && titleView != null && text.contentEquals(titleView.getText())) {
                return dialog;
            }
        }
        return null;
    }

    /** The text of the dialog shown last, under its title. */
    public static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.contentTv)).getText().toString();
    }

    /** Types into the input dialog shown last, if text is not null, and presses its confirm button. */
    public static void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((TextView) dialog.findViewById(R.id.contentEt)).setText(text);
        }
        dialog.findViewById(R.id.certain).performClick();
    }

    /** A handler on the main looper that keeps the messages a task sends it. */
    public static class Recorder extends Handler {
        public final List<Message> messages = new ArrayList<Message>();

        public Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }

        /** Runs the task on this thread and returns the last message it sent. */
        public Message run(Runnable task) {
            task.run();
            shadowOf(Looper.getMainLooper()).idle();
            return messages.get(messages.size() - 1);
        }
    }
}
