/*
 * Checks the drink statistics screens against drinks uploaded to the server. setUp logs in, starts
 * Bluetooth and uploads 600 ml at the current minute; tests add 100 ml at 00:30 on the 1st, a
 * drink on the last day of last month, or a friend's drink, and compare the value view with the
 * sums. When today is the 1st the extra 100 ml also falls on today, so expected totals switch
 * between 600, 100 and 700 on that case. open keeps the activity in screen, which text and swipe
 * read from.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.XmppManager;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * The drink statistics screen (bar charts by day, week and month) over the drinks the server
 * keeps, as MainActivity's data button and a contact's page open it; and the older line-chart
 * screen, as the old side menu (ListenerMainOnChildClick) opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityDrinkDataNewTest {
    private TestAccounts account;
    private ActivityDrinkDataNew screen;
    private final LocalDate today = LocalDate.now();

    @Before
    public void setUp() throws Exception {
        account = new TestAccounts();
        account.logIn();
        account.startBluetooth();
        // Seconds and nanos are cut, so the upload is at a whole minute.
        account.uploadDrink(account.name, LocalDateTime.now().withSecond(0).withNano(0), 600);
    }

    @After
    public void tearDown() {
        account.stop();
    }

    private ActivityDrinkDataNew open(Intent intent) throws Exception {
        screen = TestAccounts.open(ActivityDrinkDataNew.class, intent);
        return screen;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A finger put down at x and lifted at toX on the chart's scroll view. */
    private void swipe(float x, float toX) {
        HorizontalScrollView scroll = screen.findViewById(R.id.drink_data_horizon_scroll);
        long now = SystemClock.uptimeMillis();
        // Both events share the down time and y 300; only x differs, so 100 to 400 is a 300-pixel
        // swipe right and 200 to 200 a tap.
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 300, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void dayWeekAndMonthTabsShowTheNewestTotals() throws Exception {
        account.uploadDrink(account.name, today.withDayOfMonth(1).atTime(0, 30), 100);
        // On the 1st the 00:30 drink is today's too: 600 + 100 = 700.
        int todayTotal = today.getDayOfMonth() == 1 ? 700 : 600;
        ActivityDrinkDataNew activity = open(new Intent(account.app, ActivityDrinkDataNew.class));

        waitFor("today", () -> (todayTotal + " ml").equals(text(R.id.new_drink_value)));
        assertEquals(account.serverToday().getInt("water_goal") + " ml", text(R.id.new_drink_goal));
        assertEquals("" + today.getYear(), text(R.id.base_title_tv));
        activity.findViewById(R.id.new_drink_data_mouth).performClick();
        // Both uploads fall in this month, so the month shows 600 + 100 = 700 on any day.
        waitFor("this month", () -> "700 ml".equals(text(R.id.new_drink_value)));
        activity.findViewById(R.id.new_drink_data_week).performClick();
        // This week's total is read from the last entry of the server's weekly_drink answer, since
        // whether the 1st is in this week depends on the date.
        JSONArray weeks = account.ask("weekly_drink", "username", account.name, "time", "" + today.getYear())
                .getJSONObject("msg").getJSONArray("water_log");
        int thisWeek = weeks.getJSONObject(weeks.length() - 1).getInt("yinshuiliang");
        waitFor("this week", () -> (thisWeek + " ml").equals(text(R.id.new_drink_value)));
    }

    @Test
    public void tappedBarIsWhatTheShareButtonShares() throws Exception {
        account.uploadDrink(account.name, today.withDayOfMonth(1).atTime(0, 30), 100);
        int firstDay = today.getDayOfMonth() == 1 ? 700 : 100;
        ActivityDrinkDataNew activity = open(new Intent(account.app, ActivityDrinkDataNew.class));
        // The bars live in one chart view, the only child of pillars.
        waitFor("the bars", () -> ((ViewGroup) activity.findViewById(R.id.pillars)).getChildCount() == 1);
        View chart = ((ViewGroup) activity.findViewById(R.id.pillars)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();
        // a frame on the display: the chart measures its bars while drawing
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));

        long now = SystemClock.uptimeMillis();
        // x 2 falls on the first bar, the 1st of the month, and the value view switches to that
        // day at once.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 100, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 2, 100, 0));
        assertEquals(firstDay + " ml", text(R.id.new_drink_value));
        // The wait and the idle let posted work finish before the share button reads the
        // selection.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.base_title_right_btn).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
        assertEquals(firstDay, share.getIntExtra("drink", 0));
        // The date extra is month and day in Chinese form, here always the 1st; rank 1 follows
        // from this single account.
        assertEquals(String.format("%02d月01日", today.getMonthValue()), share.getStringExtra("date"));
        assertEquals(1, share.getIntExtra("rank", 0));
    }

    @Test
    public void friendsDataIsShownWithoutTheShareButton() throws Exception {
        XmppManager.getInstance().closeConnection();
        String friend = account.newAccount();
        account.uploadDrink(friend, LocalDateTime.now().withSecond(0).withNano(0), 333);
        // The user extra is the friend's full address; for it the screen shows that account's
        // drinks and hides the share button.
        ActivityDrinkDataNew activity = open(new Intent(account.app, ActivityDrinkDataNew.class)
                .putExtra("user", friend + "@" + XmppManager.getServerName()));

        waitFor("the friend's day", () -> "333 ml".equals(text(R.id.new_drink_value)));
        assertEquals(View.GONE, activity.findViewById(R.id.base_title_right_btn).getVisibility());
    }

    @Test
    public void swipeAtTheChartsEdgesPagesMonthsButATapDoesNot() throws Exception {
        LocalDate lastMonth = today.minusMonths(1);
        account.uploadDrink(account.name, lastMonth.withDayOfMonth(lastMonth.lengthOfMonth()).atTime(12, 0), 444);
        account.uploadDrink(account.name, today.withDayOfMonth(1).atTime(0, 30), 100);
        int firstDay = today.getDayOfMonth() == 1 ? 700 : 100;
        int todayTotal = today.getDayOfMonth() == 1 ? 700 : 600;
        ActivityDrinkDataNew activity = open(new Intent(account.app, ActivityDrinkDataNew.class));
        HorizontalScrollView scroll = activity.findViewById(R.id.drink_data_horizon_scroll);
        waitFor("today", () -> (todayTotal + " ml").equals(text(R.id.new_drink_value)));

        scroll.scrollTo(0, 0);
        // At the left edge but with no movement, this is only a tap, and today stays selected.
        swipe(200, 200);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(todayTotal + " ml", text(R.id.new_drink_value));
        // right at the left edge: the month before, its last day selected
        swipe(100, 400);
        waitFor("last month", () -> "444 ml".equals(text(R.id.new_drink_value)));
        // left at the right edge, 2 s later: back to this month, its first day selected
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idle();
        // Content width minus view width is the largest scroll x, the right edge.
        scroll.scrollTo(scroll.getChildAt(0).getWidth() - scroll.getWidth(), 0);
        swipe(400, 100);
        waitFor("this month", () -> (firstDay + " ml").equals(text(R.id.new_drink_value)));
    }

    @Test
    public void oldLineChartsAverageTodaysDrinksThenThisMonthsDays() throws Exception {
        ActivityDrinkData old = TestAccounts.open(ActivityDrinkData.class, null);
        TextView water = old.findViewById(R.id.drink_data_tv_average_drinkdata);
        // Today holds only the 600 ml drink, so its per-time average is 600.
        waitFor("today", () -> old.getString(R.string.average_drinkdata, "次", "600")
                .equals(water.getText().toString()));
        assertEquals(old.getString(R.string.average_ppm, "次", "100"),
                ((TextView) old.findViewById(R.id.drink_data_tv_average_ppm)).getText().toString());
        assertEquals(account.name, ((TextView) old.findViewById(R.id.drink_data_tv_name)).getText().toString());

        old.findViewById(R.id.monthTv).performClick();
        // The month average is today's 600 over the days so far, by integer division: on the 7th,
        // 600 / 7 = 85.
        String perDay = "" + 600 / today.getDayOfMonth();
        waitFor("this month", () -> old.getString(R.string.average_drinkdata, "日", perDay)
                .equals(water.getText().toString()));
    }
}
