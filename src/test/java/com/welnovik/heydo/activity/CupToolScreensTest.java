/*
 * Opens the monitor, factory test, Bluetooth test and scan screens directly through TestAccounts,
 * against a virtual cup. In each test, bound is either a connected TestCups or a fresh one with a
 * bound but unlinked cup, and tearDown closes it. rows turns the monitor's expandable list into
 * text, so two screens can be compared row by row.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleConstant;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.test.BluetoothTest;
import com.znq.zbarcode.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import cup.CupRadio;

/** The cup's monitor, test and scan screens, started by nothing in the app but by the system. */
@RunWith(RobolectricTestRunner.class)
public class CupToolScreensTest {
    /**
     * Set by each test; null if a test fails before setting it, hence the check in tearDown.
     */
    private TestCups bound;

    @After
    public void tearDown() {
        if (bound != null) {
            bound.close();
        }
    }

    /** Each row of both groups as the list shows it: its value and its time. */
    private static List<String> rows(ExpandableListView list) {
        // Reads only groups 0 and 1, building each child without a recycled view and joining its
        // ppm and time texts with a space.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<String>();
        for (int group = 0; group < 2; group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                View row = adapter.getChildView(group, child, false, null, list);
                rows.add(((TextView) row.findViewById(R.id.ppm)).getText() + " "
                        + ((TextView) row.findViewById(R.id.time)).getText());
            }
        }
        return rows;
    }

    @Test
    public void cupMonitorReadsBackWithoutBluetoothWhatItShowedWithIt() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        // Two drinks are logged on the cup before the monitor reads its records.
        bound.cup.drink(100);
        bound.cup.drink(50);
        // what the screen reads: the safety mode on, and whether Bluetooth is open
        bound.prefs.putBoolean("heighSafe", true);
        bound.prefs.putBoolean("bleIsOpen", true);
        ExpandableListView live = TestAccounts.open(ActivityCupMonitor.class, null).findViewById(R.id.listView);
        waitFor("the cup's records", () -> live.getVisibility() == View.VISIBLE);
        List<String> shown = rows(live);
        assertEquals(10, shown.size());
        // The second group must be expanded as the screen opens.
        assertTrue(live.isGroupExpanded(1));

        // With bleIsOpen false, a second monitor must show exactly the same rows as the first,
        // with the second group still expanded.
        bound.prefs.putBoolean("bleIsOpen", false);
        ExpandableListView saved = TestAccounts.open(ActivityCupMonitor.class, null).findViewById(R.id.listView);
        assertEquals(shown, rows(saved));
        assertTrue(saved.isGroupExpanded(1));
    }

    @Test
    public void factoryTestConnectsToTheCupAndReadsItsVersions() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_C1, 1);
        ActivityTest screen = TestAccounts.open(ActivityTest.class, null);
        screen.findViewById(R.id.test_connect_ble1).performClick();
        // Connect first asks the system to enable Bluetooth; answering RESULT_OK lets the screen
        // go on and link the cup.
        Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(screen).receiveResult(enable, Activity.RESULT_OK, null);

        TextView software = screen.findViewById(R.id.test_txt_software);
        // The software version arrives asynchronously; it is polled until non-empty, then compared
        // with the cup's firmware version.
        waitFor("the software version", () -> software.getText().length() > 0);
        assertEquals(bound.cup.getFirmwareVersion(), software.getText().toString());
        assertEquals("01.02.32100.05", ((TextView) screen.findViewById(R.id.test_txt_hardware)).getText().toString());
        // the light and voice steps follow by themselves, then the record step opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.test_ll_record).getVisibility());
    }

    @Test
    public void bluetoothTestInANewProcessShowsTheCupsModel() throws Exception {
        // A fresh TestCups with the cup only bound, not connected: the screen must link it itself.
        bound = new TestCups();
        bound.bindCup(CupRadio.MAC_S1, 0, TestCups.CUP_NAME);
        // a new process: no screen has loaded a command table yet
        BleConstant.commandTable = null;
        BluetoothTest screen = TestAccounts.open(BluetoothTest.class, null);
        TextView result = screen.findViewById(R.id.resultTv);
        // the layout's Connect button, first beside the results
        ((ViewGroup) result.getParent().getParent()).getChildAt(0).performClick();
        // Polls until the result text ends with model:S1-T.
        waitFor("the cup's model", () -> result.getText().toString().endsWith("model:S1-T"));
    }

    @Test
    public void scanOfAnotherCupsCodeMakesItTheCupToLink() throws Exception {
        bound = new TestCups();
        bound.bindCup(CupRadio.MAC_S1, 0, TestCups.CUP_NAME);
        // A nonzero record index, so the test can show that switching cups resets it to 0.
        bound.prefs.putInt("drinkRecords_index", 7);
        // Uses CupBindingTest's picture helper, written to the same qrcode.png file that its scans
        // use.
        ImageIO.write(CupBindingTest.image(new QRCodeWriter().encode("C8FD19000003", BarcodeFormat.QR_CODE, 300, 300)),
                "png", new File(bound.app.getFilesDir(), "qrcode.png"));
        MipcaActivityCapture scan = TestAccounts.open(MipcaActivityCapture.class, null);
        // The scan screen asks for CaptureActivity with a result as soon as it opens; that result
        // is passed back to it by hand.
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), camera.getComponent().getClassName());
        CaptureActivity scanner = TestAccounts.<CaptureActivity>start(camera).get();
        shadowOf(scan).receiveResult(camera, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertTrue(scan.isFinishing());
        // It finishes with result code 2. The scanned cup replaces the bound S1 as the stored MAC,
        // and the record index drops to 0.
        assertEquals(2, shadowOf(scan).getResultCode());
        assertEquals(CupRadio.MAC_S1S, bound.prefs.getString("BleMac"));
        assertEquals(0, bound.prefs.getInt("drinkRecords_index"));
    }
}
