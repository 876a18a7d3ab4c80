/*
 * Drives BleHelper through BleConnector against CupRadio's virtual cups. Each test builds a fresh
 * TestCups, whose registered service binding is what BleConnector binds to, and TestCups.close
 * resets the cups afterwards. A Recorder plays a screen's BleCallback and keeps each reply it
 * gets. Tests send a query through the helper, poll with waitFor until the matching Recorder field
 * is filled, then compare it with the VirtualCup's own state. connectTo is the usual start: the
 * MAC saved under BleMac, auto-connect on, and a wait for onConnected(true).
 */
package com.welnovik.heydo.bluetooth;

import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.welnovik.heydo.bluetooth.message.BleByteUtil;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.tools.BleConnector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cup.CupRadio;
import cup.VirtualCup;

/**
 * BleHelper and BleConnector as the screens use them, against the cup stand-in behind the FastBle
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BleHelperTest {

    private TestCups cups;
    private Application app;
    private Recorder callback;
    private BleConnector connector;

    /** A screen's callback: keeps what arrives, loads the command table on link-up. */
    private static class Recorder extends BleCallback {
        /**
         * Boxed, so null means onLinkChanged was never called, which the not-found test checks,
         * while false means the link went down.
         */
        Boolean link;
        boolean ready;
        boolean notFound;
        int frames;
        BleProtocol.StatusMessage status;
        BleProtocol.DrinkRecord record;
        BleMessage goalAck;
        BleMessage goal;
        List<BleProtocol.SendFileAnswer> fileAnswers = new ArrayList<>();

        @Override
        protected void onLinkChanged(boolean isLink) {
            link = isLink;
            if (isLink) {
                // Loads the command table for device type 2 at link-up, before any reply is
                // parsed; every query in these tests passes the same type 2.
                BleConstant.initCommandTable(2);
            }
        }

        @Override
        protected void onConnected(boolean success) {
            ready = success;
        }

        @Override
        protected void onDeviceNotFound() {
            notFound = true;
        }

        @Override
        protected void onDebugMessage(String frame) {
            // Counts every raw frame, a corrupt one included, so a test can tell that a reply
            // arrived even when no answer callback fired.
            frames++;
        }

        @Override
        protected void answerStatus(BleProtocol.StatusMessage status) {
            this.status = status;
        }

        @Override
        protected void answerDrinkRecord(BleProtocol.DrinkRecord record) {
            this.record = record;
        }

        @Override
        protected void onDrinkGoalAnswer(BleMessage message) {
            goalAck = message;
        }

        @Override
        protected void answerDrinkGoal(BleMessage message) {
            goal = message;
        }

        @Override
        protected void answerSendFile(BleProtocol.SendFileAnswer answer) {
            // A list rather than a single field, because a file send gets one answer per packet.
            fileAnswers.add(answer);
        }
    }

    @Before
    public void setUp() {
        cups = new TestCups();
        app = cups.app;
        callback = new Recorder();
        connector = new BleConnector();
    }

    @After
    public void tearDown() {
        cups.close();
    }

    @Test
    public void connectsToScannedCupReadsStatusAndRecordAndWritesGoal() throws Exception {
        final String[] found = new String[1];
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice device) {
                // Reads the scan record's bytes as a string; a device whose record contains this
                // text gives the MAC.
                if (new String(device.getScanRecord()).contains("HS1-S")) {
                    found[0] = device.getMac();
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
            }
        });
        waitFor(() -> found[0] != null);
        // Scanning stops before connecting; the MAC found is then saved as the bound cup, which
        // connect reads when auto-connect is on.
        BleManager.getInstance().cancelScan();
        VirtualCup cup = CupRadio.find(found[0]);
        cups.prefs.putString("BleMac", found[0]);

        connector.setAutoConnect(true);
        connector.connect(app, callback);
        waitFor(() -> callback.ready);
        assertTrue(callback.link);
        BleHelper helper = connector.getBleHelper();
        assertTrue(helper.isConnected());

        // A second screen bound alongside gets the same replies.
        Recorder screen = new Recorder();
        // Idling the main looper lets this second binding complete before the queries go out, so
        // its Recorder also receives the status.
        new BleConnector().connect(app, screen, null);
        shadowOf(Looper.getMainLooper()).idle();

        helper.queryStatus(2);
        helper.queryLatestRecord(2);
        // Waits on both Recorders, because the replies reach every bound callback and not only the
        // one whose connector sent the query.
        waitFor(() -> callback.status != null && callback.record != null && screen.status != null);
        assertEquals(cup.getBattery(), callback.status.battery);
        assertEquals(cup.getWater(), callback.status.toJson().getDouble("WaterVolum"), 0.01);
        // The latest record is the last one in the cup's list, so its number and millilitres must
        // match what queryLatestRecord returned.
        VirtualCup.DrinkRecord latest = cup.getRecords().get(cup.getRecords().size() - 1);
        assertTrue(callback.record.valid);
        assertEquals(latest.number, callback.record.recordNum);
        assertEquals(latest.ml, callback.record.water);

        helper.setDrinkGoal(1800, 2);
        helper.queryDeviceSettings(2);
        // Only goal is awaited and goalAck is read straight after, so the test relies on the
        // write's reply having come in first, with 0 as its first data byte.
        waitFor(() -> callback.goal != null);
        assertEquals(0, callback.goalAck.data[0]);
        assertEquals(1800, BleByteUtil.bytesToInt(callback.goal.data, false));
        assertEquals(1800, cup.getGoal());
    }

    @Test
    public void replyWithBadCrcIsNotDelivered() throws Exception {
        BleHelper helper = connectTo(CupRadio.MAC_S1S);
        // Only the next reply is corrupted; the one after it is sent intact.
        CupRadio.find(CupRadio.MAC_S1S).corruptNextReply();

        helper.queryStatus(2);
        // frames > 0 shows the corrupt reply arrived, and idling the main looper runs anything it
        // posted, so a null status means the answer was dropped rather than still pending.
        waitFor(() -> callback.frames > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(callback.status);

        // A second query must succeed, showing that the bad frame left the link usable.
        helper.queryStatus(2);
        waitFor(() -> callback.status != null);
    }

    @Test
    public void fileIsSentInPacketsOfTheTypeAndEachPacketIsAnswered() throws Exception {
        BleHelper helper = connectTo(CupRadio.MAC_S1S);
        // Each byte holds its index cut to 8 bits, so a lost or misplaced packet changes what the
        // cup stores.
        byte[] file = new byte[1200];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) i;
        }

        helper.sendFile(0x70000, file, 2);
        // The 1200 bytes are expected as three packets, each answered with index 50, its packet
        // number 0, 1 or 2 in order, and success.
        waitFor(() -> callback.fileAnswers.size() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(50, callback.fileAnswers.get(i).index);
            assertEquals(i, callback.fileAnswers.get(i).packageNum);
            assertTrue(callback.fileAnswers.get(i).isSuccess);
        }
        assertArrayEquals(file, CupRadio.find(CupRadio.MAC_S1S).getFile(0x70000));
    }

    @Test
    public void noBoundCupIsNotFoundAndCupOutOfRangeDropsTheLink() throws Exception {
        // A MAC of "0" matches no cup, so connect ends in onDeviceNotFound without ever calling
        // onLinkChanged.
        cups.prefs.putString("BleMac", "0");
        connector.setAutoConnect(true);
        connector.connect(app, callback);
        waitFor(() -> callback.notFound);
        assertNull(callback.link);

        BleHelper helper = connectTo(CupRadio.MAC_S1S);
        // Removing the cup from CupRadio takes it out of range; the callback must then report the
        // link false and the helper must be disconnected.
        CupRadio.remove(CupRadio.MAC_S1S);
        waitFor(() -> !callback.link);
        assertFalse(helper.isConnected());
    }

    @Test
    public void alarmWeekdaysAreSentWhateverDigitsTheLocaleWrites() throws Exception {
        BleHelper helper = connectTo(CupRadio.MAC_S1S);
        ContentValues mondays = new ContentValues();
        mondays.put("a0901", 1);
        mondays.put("a0906", 1);
        DatabaseManager.getInstance(app).insert("a09", mondays);
        // The Arabic locale formats numbers with non-ASCII digits; the finally block restores US
        // so later tests are unaffected.
        Locale.setDefault(new Locale("ar"));
        try {
            helper.syncAlarms(app, 2);
            // One a09 row gives one alarm of four bytes on the cup, and its second byte must be
            // 0x02 whatever digits the locale produced.
            waitFor(() -> CupRadio.find(CupRadio.MAC_S1S).getAlarms().length == 4);
        } finally {
            Locale.setDefault(Locale.US);
        }
        assertEquals(0x02, CupRadio.find(CupRadio.MAC_S1S).getAlarms()[1]);
    }

    /**
     * Reuses the callback and connector fields, so a test that calls this after another connect
     * shares those objects.
     */
    private BleHelper connectTo(String mac) throws Exception {
        cups.prefs.putString("BleMac", mac);
        connector.setAutoConnect(true);
        connector.connect(app, callback);
        waitFor(() -> callback.ready);
        return connector.getBleHelper();
    }
}
