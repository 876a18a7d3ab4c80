/*
 * Robolectric tests of ActivitySeting's clear-cache and clear-chat rows, and of cancelling both.
 * Clearing the cache deletes a firmware file from the app directory and resets
 * lastUpdateDownLoadFin. Clearing chat empties tables a04 and a01, which screenWithCacheAndChat
 * fills with one row each for the logged-in account. A cancelled clear must leave the data in
 * place and must not stop the next dialog from opening and closing.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static com.welnovik.heydo.task.TestAccounts.confirm;
import static com.welnovik.heydo.task.TestAccounts.dialogTitle;
import static com.welnovik.heydo.task.TestAccounts.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.welnovik.heydo.R;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AppStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The old settings screen (ActivitySeting): its clear-cache and clear-chat rows. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySetingTest {
    /**
     * Harness for preferences and teardown; login happens only in screenWithCacheAndChat.
     */
    private TestAccounts phone;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        // Bluetooth is started without logging in; tests that need an account log in through
        // screenWithCacheAndChat.
        phone.startBluetooth();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void clearCacheDeletesDownloadedFirmware() throws Exception {
        File firmware = new File(AppStorage.getAppDir(), "fw_s1.bin");
        // The non-short-circuit | always calls createNewFile and passes whether the file is new or
        // already there.
        assertTrue(firmware.createNewFile() | firmware.exists());
        // Marks a download as finished so the test can see the clear reset this flag.
        phone.prefs.putBoolean("lastUpdateDownLoadFin", true);
        ActivitySeting screen = TestAccounts.open(ActivitySeting.class, null);

        tap(screen.findViewById(R.id.clearCash));
        // Confirms the clear-cache question.
        confirm(null);
        assertFalse(firmware.exists());
        assertFalse(phone.prefs.getBoolean("lastUpdateDownLoadFin"));
        // The success dialog follows the clear.
        assertEquals(screen.getString(R.string.str_clearcash_success), dialogTitle());
    }

    @Test
    public void clearChatDeletesTheAccountsHistory() throws Exception {
        ActivitySeting screen = screenWithCacheAndChat();

        tap(screen.findViewById(R.id.clearChat));
        confirm(null);
        // Both the table holding the message and the table holding the chat are emptied.
        assertTrue(rows("a04", null).isEmpty());
        assertTrue(rows("a01", null).isEmpty());
    }

    @Test
    public void cancelledClearsLeaveTheNextNoticesOkAlone() throws Exception {
        File firmware = new File(AppStorage.getAppDir(), "fw_s1.bin");
        assertTrue(firmware.createNewFile() | firmware.exists());
        ActivitySeting screen = screenWithCacheAndChat();

        // Each row is cancelled, then the msg row is tapped to check that a later dialog still
        // opens with its own title and can be dismissed.
        for (int row : new int[] {R.id.clearCash, R.id.clearChat}) {
            tap(screen.findViewById(row));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
            tap(screen.findViewById(R.id.msg));
            assertEquals("设置成功！", dialogTitle());
            confirm(null);
        }
        // After both cancels, the firmware file and both stored rows are still there.
        assertTrue(firmware.exists());
        assertFalse(rows("a04", null).isEmpty());
        assertFalse(rows("a01", null).isEmpty());
    }

    /** The screen, for an account with one chat and one message stored. */
    private ActivitySeting screenWithCacheAndChat() throws Exception {
        // Logs in first so the rows can carry the account's JID.
        phone.logIn();
        String me = AccountManager.getInstance(phone.app).getJid();
        ContentValues message = new ContentValues();
        message.put("a0401", me);
        // a0401 and a0101 get the account's JID, tying both rows to the logged-in account.
        message.put("a0402", "heydo");
        DatabaseManager.getInstance(phone.app).insert("a04", message);
        ContentValues chat = new ContentValues();
        chat.put("a0101", me);
        DatabaseManager.getInstance(phone.app).insert("a01", chat);
        return TestAccounts.open(ActivitySeting.class, null);
    }
}
