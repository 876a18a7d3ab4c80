/*
 * Runs MainActivity under Robolectric with a logged-in TestAccounts account and the TestCups
 * Bluetooth layer; the VirtualCup objects found by CupRadio address play the cups. Each test binds
 * a cup (address, type number, name) into the saved preferences and starts the screen, connected
 * or not. It then acts through clicks, broadcasts or direct calls and checks the shown texts,
 * local table rows read through rows, saved preferences, the cup's settings and the server's
 * answers. Most checks poll with waitFor, while idle or idleFor on the main looper runs queued and
 * delayed main-thread work. MainActivity.blueConnected is a static flag that several tests read.
 */
package com.welnovik.heydo.main;

import static com.welnovik.heydo.task.TestAccounts.dialogWithTitle;
import static com.welnovik.heydo.task.TestAccounts.rows;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityDrinkDataNew;
import com.welnovik.heydo.activity.ActivityHeydoUpdate;
import com.welnovik.heydo.activity.ActivityLogin;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.DeviceInfoSync;
import com.welnovik.heydo.tools.PrefsHelper;
import com.welnovik.heydo.tools.FirmwareUpdater;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cup.CupRadio;
import cup.VirtualCup;

/**
 * The main screen with a logged-in account and a bound cup: connecting, the live status, the
 * drink records from the cup to the server, and the buttons that act on the cup or the account.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TestAccounts account;
    private TestCups cups;
    /**
     * Each test assigns it, so the text helper can read its views; it is null until then.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        account = new TestAccounts();
        account.logIn();
        // Every test starts with Bluetooth on and the account logged in.
        cups = account.startBluetooth();
    }

    @After
    public void tearDown() {
        account.stop();
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    @Test
    public void connectsToTheBoundCupAndShowsItsStatus() throws Exception {
        // A battery of 25 gives the low-battery text; 80 later gives the high one.
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        CupRadio.find(CupRadio.MAC_S1S).setBattery(25);
        main = cups.startMainConnected();

        String low = account.app.getString(R.string.help_imp_end_battery_low);
        // Waited for because the status comes from the cup after the link is up; the same status
        // fills the fields asserted right after.
        waitFor("the status", () -> low.equals(text(R.id.droplet_drink_battery)));
        // the three drinks the cup recorded earlier today, and its water at 45.5 °C
        assertEquals("600", text(R.id.droplet_txt_water_progress));
        assertEquals("46", text(R.id.droplet_water_temp));
        assertEquals("Kitchen", text(R.id.main_txt_cup_name));
        assertEquals(account.app.getString(R.string.new_main_connect), text(R.id.droplet_txt_connect));

        // yesterday, with nothing drunk, keeps its amount when the next status comes
        main.get().findViewById(R.id.droplet_img_left).performClick();
        // Stepping back one day shows yesterday's 0.
        assertEquals("0", text(R.id.droplet_txt_water_progress));
        CupRadio.find(CupRadio.MAC_S1S).setBattery(80);
        // Asks the cup for a new status. The battery text switching to high proves the status
        // arrived, and the day shown must still read 0, not today's 600.
        main.get().requestDeviceData();
        String high = account.app.getString(R.string.help_imp_end_battery_high);
        waitFor("the next status", () -> high.equals(text(R.id.droplet_drink_battery)));
        assertEquals("0", text(R.id.droplet_txt_water_progress));
    }

    @Test
    public void cupOutOfRangeIsReported() throws Exception {
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        // With the cup gone from the radio, the connect attempt cannot succeed.
        CupRadio.remove(CupRadio.MAC_S1S);
        main = cups.startMain();

        waitFor("the connect attempt", () -> dialogWithTitle(R.string.blueConnecting) != null);
        // Moves the main looper's clock on by 11 seconds, so delayed work such as the end of the
        // connect attempt runs without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor("the failure dialog", () -> dialogWithTitle(R.string.test_detail_connect_fail2) != null);
        assertFalse(MainActivity.blueConnected);
        assertEquals(account.app.getString(R.string.new_main_no_connect), text(R.id.droplet_txt_connect));
    }

    @Test
    public void drinkFromTheCupIsStoredUploadedAndCounted() throws Exception {
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        // One 120 ml drink on top of the three recorded earlier today.
        CupRadio.find(CupRadio.MAC_S1S).drink(120);
        main = cups.startMainConnected();

        // Three earlier records plus the new one make four uploaded, and none is left unsent.
        waitFor("the uploaded records", () -> rows("a10", "re_updated=1").size() == 4);
        assertTrue(rows("a10", "re_updated=0").isEmpty());
        // The row with drink_id 3 holds the new drink.
        assertEquals("120", rows("a10", "drink_id=3").get(0).get("drink_water"));
        // 600 earlier plus 120 gives the server's 720 for today.
        assertEquals(720, account.serverToday().getJSONArray("water_log").getJSONObject(0).getInt("yinshuiliang"));
        waitFor("the totals", () -> "720ml".equals(text(R.id.droplet_drink_water)));
    }

    @Test
    public void moreThanFiftyWaitingRecordsAreAllFetched() throws Exception {
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        VirtualCup cup = CupRadio.find(CupRadio.MAC_S1S);
        // 57 new drinks plus the three from earlier give the 60 waiting records.
        for (int i = 0; i < 57; i++) {
            cup.drink(10);
        }
        main = cups.startMainConnected();

        // 60 records wait: the oldest 50 now, the rest at the next harvest
        waitFor("the first 50", () -> rows("a10", null).size() == 50);
        // The saved index counts the records fetched so far: 50 after the first batch.
        assertEquals(50, account.prefs.getInt("drinkRecords_index"));
        // A pause of five real seconds, not looper time, before the cup is asked again.
        Thread.sleep(5000);
        main.get().requestDeviceData();
        // 50 + 10 = 60 rows, and the index moves to 60.
        waitFor("the other 10", () -> rows("a10", null).size() == 60);
        assertEquals(60, account.prefs.getInt("drinkRecords_index"));
    }

    @Test
    public void goalReportedByAnS1IsShownAndSentToTheServer() throws Exception {
        cups.bindCup(CupRadio.MAC_S1, 0, "Desk");
        // 1500 is saved first, so the wait below shows that the cup's goal replaced it.
        account.prefs.putInt("actDrinkGoal", 1500);
        main = cups.startMainConnected();

        // an S1 keeps its goal in tenths of a ml
        waitFor("the goal", () -> account.prefs.getInt("actDrinkGoal") == 2000);
        // After saving, the goal is also sent: the server's water_goal reaches 2000 too.
        waitFor("the goal on the server", () -> account.serverToday().getInt("water_goal") == 2000);
        // drink_water_goal_ml is a format string; the label is that string filled in with 2000.
        assertEquals(String.format(account.app.getString(R.string.drink_water_goal_ml), "2000"),
                text(R.id.drinkGoalTv));
    }

    @Test
    public void newerFirmwareIsOfferedOnceConnected() throws Exception {
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        // Checks for and downloads the firmware before the screen starts, so the offer can come as
        // soon as the cup connects.
        FirmwareUpdater.checkForUpdates(account.app, new Handler(Looper.getMainLooper()));
        waitFor("the download", () -> account.prefs.getBoolean("lastUpdateDownLoadFinS1S"));
        main = cups.startMainConnected();

        waitFor("the offer", () -> dialogWithTitle(R.string.main_new_version) != null);
        // certain is the dialog's confirm button; pressing it starts the update screen.
        dialogWithTitle(R.string.main_new_version).findViewById(R.id.certain).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ActivityHeydoUpdate.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void silentModeButtonSwitchesTheCupsDoNotDisturb() throws Exception {
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        main = cups.startMainConnected();
        VirtualCup cup = CupRadio.find(CupRadio.MAC_S1S);

        main.get().findViewById(R.id.droplet_disturb).performClick();
        // The cup's own flag is polled, since the command travels to it asynchronously.
        waitFor("do not disturb on", cup::isDisturbOn);
        // Turning quiet mode on also shows a confirmation dialog.
        assertNotNull(dialogWithTitle(R.string.new_main_open_disturb));
        main.get().findViewById(R.id.droplet_disturb).performClick();
        waitFor("do not disturb off", () -> !cup.isDisturbOn());
    }

    @Test
    public void silentModeOnAnS1IsTheWholeDay() throws Exception {
        cups.bindCup(CupRadio.MAC_S1, 0, "Desk");
        main = cups.startMainConnected();
        VirtualCup cup = CupRadio.find(CupRadio.MAC_S1);

        main.get().findViewById(R.id.droplet_disturb).performClick();
        // 0 to 1439 minutes covers 00:00 to 23:59, the whole day; the end is also saved as
        // "23:59".
        waitFor("the quiet hours", () -> cup.getDisturbTimes()[1] == 1439);
        assertArrayEquals(new int[]{0, 1439}, cup.getDisturbTimes());
        assertEquals("23:59", account.prefs.getString("the_disturb_end_time"));
    }

    @Test
    public void scaldGuardSwitchIsSentWithTheCupsOtherDisplaySettings() throws Exception {
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        main = cups.startMainConnected();
        VirtualCup cup = CupRadio.find(CupRadio.MAC_S1S);
        // Waits until the cup's status has saved lightScreen, so the settings sent later carry the
        // cup's own values.
        waitFor("the status", () -> account.prefs.getBoolean("lightScreen"));

        // chat_relaLa switches to the tab that holds mine_high_safe_switch; idle lets the fragment
        // change run.
        main.get().findViewById(R.id.chat_relaLa).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.mine_high_safe_switch).performClick();
        waitFor("the scald guard", () -> cup.getHeightSafe() == 1);
        // Light screen, Celsius and millilitres travel in the same write and keep their values.
        assertTrue(cup.isLightScreen());
        assertTrue(cup.isCelsius());
        assertTrue(cup.isMillilitre());
    }

    /** The S1S "Kitchen" bound and connected, and a C1 "Kid" in the same group. */
    private ExpandableListView startWithTwoCups() throws Exception {
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        // A C1 named Kid, type number 1, is added to the device_all JSON in the first group, so
        // the side list shows the group, Kitchen, then Kid.
        JSONArray devices = new JSONArray(account.prefs.getString("device_all"));
        devices.put(new JSONObject().put("device_group", account.app.getString(R.string.new_group_1)).put("device_name", "Kid")
                .put("BleMac", CupRadio.MAC_C1).put("device_type", 1)
                .put("drinkRecords_index", 0).put("device_add_water", 0));
        account.prefs.putString("device_all", devices.toString());
        main = cups.startMainConnected();
        return main.get().findViewById(R.id.sideExpList);
    }

    /** The row at this flat position of the side list (0: first group's name, 1: its first cup). */
    private View row(ExpandableListView list, int position) {
        // Measuring and laying out at 600×1200 makes the list create its children; getChildAt
        // counts from the first visible position, hence the subtraction.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void choosingAnotherCupInTheSidePanelConnectsToIt() throws Exception {
        ExpandableListView list = startWithTwoCups();
        // Position 2 is Kid: the group header is at 0 and Kitchen at 1.
        assertEquals("Kid", ((TextView) row(list, 2).findViewById(R.id.sideTipTv)).getText().toString());

        list.performItemClick(row(list, 2), 2, list.getItemIdAtPosition(2));
        // 600 ms of looper time lets the work that the click posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("the C1 link", () -> MainActivity.blueConnected);
        // Choosing a cup saves its address and type number as the current cup.
        assertEquals(CupRadio.MAC_C1, account.prefs.getString("BleMac"));
        assertEquals(1, account.prefs.getInt("device_type"));
        assertEquals("Kid", text(R.id.main_txt_cup_name));
    }

    @Test
    public void longPressDeletesTheCupHereAndOnTheServer() throws Exception {
        ExpandableListView list = startWithTwoCups();

        // Calls the long-click listener directly, for Kitchen at position 1; the delete dialog
        // follows.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, list.getItemIdAtPosition(1));
        dialogWithTitle(R.string.new_group_delete).findViewById(R.id.certain).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // BleMac "0" means no cup is chosen, as the new-phone test also expects.
        assertEquals("0", account.prefs.getString("BleMac"));
        assertFalse(MainActivity.blueConnected);
        JSONArray left = new JSONArray(account.prefs.getString("device_all"));
        assertEquals(1, left.length());
        assertEquals("Kid", left.getJSONObject(0).getString("device_name"));
        // The server list changes later, so it is polled; Kid must remain on it.
        waitFor("the list on the server", () -> !account.serverDevices().contains("Kitchen"));
        assertTrue(account.serverDevices().contains("Kid"));
    }

    @Test
    public void cupsKeptOnTheServerComeBackOnANewPhone() throws Exception {
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        // The device list is uploaded and confirmed on the server before the local data is wiped.
        DeviceInfoSync.uploadDeviceInfo(account.app);
        waitFor("the list on the server", () -> account.serverDevices().contains("Kitchen"));
        // another phone: nothing saved
        account.app.getSharedPreferences("BleCache", 0).edit().clear().commit();
        // Together with the cleared BleCache and the static reset, this leaves the app as it is on
        // a new install.
        PrefsHelper.clear(account.app, AccountManager.getInstance(account.app));
        TestAccounts.resetStatics();

        ActivityController<ActivityLogin> login = Robolectric.buildActivity(ActivityLogin.class).setup();
        TestAccounts.typeAndLogIn(login.get(), account.name, TestAccounts.PASSWORD);
        // The screen that login starts becomes main; the login screen is ended after that.
        main = TestAccounts.start(TestAccounts.next(login.get()));
        login.pause().stop().destroy();

        ExpandableListView list = main.get().findViewById(R.id.sideExpList);
        assertEquals("Kitchen", ((TextView) row(list, 1).findViewById(R.id.sideTipTv)).getText().toString());
        // The cup comes back into the side list but is not chosen: BleMac stays "0" until it is
        // clicked.
        assertEquals("0", account.prefs.getString("BleMac"));
        list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor("the link", () -> MainActivity.blueConnected);
        assertEquals(CupRadio.MAC_S1S, account.prefs.getString("BleMac"));
    }

    /** The guide's overlay in the window, or null. */
    private static TapTargetView guide(View view) {
        // Depth-first search of the view tree; returns the first overlay found.
        if (view instanceof TapTargetView) {
            return (TapTargetView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TapTargetView found = guide(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void featureGuideAfterAnUpdateWalksThroughFiveButtonsOnce() throws Exception {
        // Set before the screen starts, so this start shows the guide.
        account.prefs.putBoolean("is_show_guide", true);
        main = cups.startMain();
        View window = main.get().getWindow().getDecorView();
        // Two seconds of looper time for the first overlay to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The five targets in the order the guide shows them; each tap has to land on the current
        // target.
        for (int id : new int[]{R.id.droplet_linLa, R.id.trophy_linLa, R.id.chat_relaLa, R.id.main_ll_cup_name, R.id.share1}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TapTargetView overlay = guide(window);
            int[] at = new int[2];
            int[] origin = new int[2];
            View target = main.get().findViewById(id);
            target.getLocationOnScreen(at);
            overlay.getLocationOnScreen(origin);
            // The target's centre in overlay coordinates: the on-screen difference plus half the
            // size. A target at (100, 300) of 80×40, with the overlay at (0, 50), gives (140,
            // 270).
            float x = at[0] - origin[0] + target.getWidth() / 2f;
            float y = at[1] - origin[1] + target.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            // A down and an up 50 ms later at the same point make one tap.
            overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the fifth tap the overlay is gone, and the flag is cleared so the guide shows only
        // once.
        assertNull(guide(window));
        assertFalse(account.prefs.getBoolean("is_show_guide"));
    }

    @Test
    public void messageFromAnotherAccountShowsTheUnreadMark() throws Exception {
        main = cups.startMain();
        View mark = main.get().findViewById(R.id.main_iv_msg_tip);
        account.app.sendBroadcast(new Intent("notify:update:msg:recv:or:sent"));
        shadowOf(Looper.getMainLooper()).idle();

        String me = AccountManager.getInstance(account.app).getAccount();
        // A message from the logged-in account itself leaves the mark hidden.
        account.app.sendBroadcast(new Intent("notify:update:msg:recv:or:sent").putExtra("from", me));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mark.getVisibility());
        account.app.sendBroadcast(new Intent("notify:update:msg:recv:or:sent").putExtra("from", "friend@x"));
        shadowOf(Looper.getMainLooper()).idle();
        // A message from any other address shows it.
        assertEquals(View.VISIBLE, mark.getVisibility());
    }

    @Test
    public void logoutDropsTheCupAndTheAccount() throws Exception {
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        main = cups.startMainConnected();

        main.get().findViewById(R.id.chat_relaLa).performClick();
        // the dashboard, now hidden, asks the server for the bound cup once more: the reply first
        TestAccounts.settleRequests();
        // Logout is clicked only after the pending server reply has been handled.
        main.get().findViewById(R.id.mine_btn_log).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.get().isFinishing());
        assertEquals(HdJumpActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // Logout drops the link, clears the account and broadcasts the action that stops the chat
        // service.
        assertFalse(MainActivity.blueConnected);
        assertNull(AccountManager.getInstance(account.app).getAccount());
        assertTrue(shadowOf(account.app).getBroadcastIntents().stream()
                .anyMatch(i -> "notify:stop:xmpp:service".equals(i.getAction())));
    }

    @Test
    public void tabsShareButtonsAndBackKey() throws Exception {
        main = cups.startMain();
        MainActivity activity = main.get();

        activity.findViewById(R.id.trophy_linLa).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tabs are fragments found by tag; switching hides one and shows the other.
        assertTrue(activity.getFragmentManager().findFragmentByTag("trophy").isVisible());
        assertTrue(activity.getFragmentManager().findFragmentByTag("droplet").isHidden());
        activity.findViewById(R.id.droplet_linLa).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getFragmentManager().findFragmentByTag("droplet").isVisible());

        activity.findViewById(R.id.share1).performClick();
        // share1 opens the drink data screen from the dashboard tab.
        assertEquals(ActivityDrinkDataNew.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // back twice: home, the screen stays
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second back press starts the home screen, and the activity stays alive.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }
}
