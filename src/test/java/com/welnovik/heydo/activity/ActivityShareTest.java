/*
 * Robolectric tests of ActivityShare, opened with drink, date and rank extras. open starts the
 * screen, advances the main looper past the delay before the share choices pop up, and settles
 * pending work. The tests then read the filled labels and press a choice in the popup. With the
 * target package installed, a share ends in a toast; without it the screen shows the
 * new_share_no_exit dialog.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.task.ChatPhones;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The share screen as the drink data screen opens it (drink, date, rank), sharing through the Umeng
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityShareTest {
    /**
     * Supplies the app, the logged-in user alice and teardown.
     */
    private ChatPhones phones;

    @Before
    public void setUp() throws Exception {
        phones = ChatPhones.start();
    }

    @After
    public void tearDown() {
        phones.stop();
    }

    /** Opened as ActivityDrinkDataNew's share button does; the share choices pop up after 500 ms. */
    private ActivityShare open() throws Exception {
        Intent intent = new Intent(phones.app, ActivityShare.class);
        // 1250 with date and rank 3, which the labels must show as plain text.
        intent.putExtra("drink", 1250);
        intent.putExtra("date", "2024-05-06");
        intent.putExtra("rank", 3);
        ActivityShare share = TestAccounts.<ActivityShare>start(intent).get();
        // Advancing 600 ms passes the 500 ms delay so the popup exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Runs any work queued after the popup appears.
        settle();
        return share;
    }

    private static String text(ActivityShare share, int id) {
        return ((TextView) share.findViewById(id)).getText().toString();
    }

    @Test
    public void drinkIsSharedToWeChat() throws Exception {
        PackageInfo weChat = new PackageInfo();
        // Installing a package with this name on the shadow package manager makes the target app
        // count as present.
        weChat.packageName = "com.tencent.mm";
        shadowOf(phones.app.getPackageManager()).installPackage(weChat);
        ActivityShare share = open();
        assertEquals("1250", text(share, R.id.share_tv_drink));
        assertEquals("ml", text(share, R.id.share_tv_unit));
        assertEquals("2024-05-06", text(share, R.id.share_tv_date));
        assertEquals("3", text(share, R.id.share_tv_rank));
        // The user name label shows the logged-in user.
        assertEquals(phones.alice, text(share, R.id.share_tv_username));

        // The share choices are the app's latest PopupWindow, not a view of the activity.
        PopupWindow choices = shadowOf(phones.app).getLatestPopupWindow();
        choices.getContentView().findViewById(R.id.weiXin).performClick();
        settle();
        assertEquals("成功了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWeChatItSaysSo() throws Exception {
        open();
        // No package is installed in this test, so tapping pengYou shows the not-installed dialog
        // instead of sharing.
        shadowOf(phones.app).getLatestPopupWindow().getContentView().findViewById(R.id.pengYou).performClick();
        assertEquals(phones.app.getString(R.string.new_share_no_exit), dialogTitle());
    }
}
