package com.welnovik.heydo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.HdJumpActivity;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cup.CupRadio;
import cup.VirtualCup;

/** The batch tool behind the welcome page, run over cups it scanned. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest2ctivityTest {
    private TestAccounts phone;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        phone.startBluetooth();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** The tool, as the welcome page opens it. */
    private ActivityTest2ctivity openTool() throws Exception {
        // the cup type the add-device search found last (ActivitySerchDevice keeps it here)
        phone.prefs.putInt("temporary_style", 2);
        HdJumpActivity welcome = Robolectric.buildActivity(HdJumpActivity.class).setup().get();
        welcome.findViewById(R.id.jump_register).performLongClick();
        welcome.findViewById(R.id.jump_login).performLongClick();
        return TestAccounts.<ActivityTest2ctivity>start(TestAccounts.next(welcome)).get();
    }

    /** The code in front of the camera, as the scan screen hands it back. */
    private static void scan(ActivityTest2ctivity tool, String code) {
        tool.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(tool).getNextStartedActivityForResult().intent;
        shadowOf(tool).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("extra_string", code));
    }

    @Test
    public void scannedCupsRecordsAreCleared() throws Exception {
        ActivityTest2ctivity tool = openTool();
        VirtualCup second = CupRadio.add(new VirtualCup(VirtualCup.MODEL_S1S, "C8:FD:19:00:00:04", "HS1-S"));
        assertTrue(CupRadio.find(CupRadio.MAC_S1S).getRecords().size() > 0);
        assertTrue(second.getRecords().size() > 0);

        // a cup in range, one that is not, then another in range
        scan(tool, "C8FD19000003");
        scan(tool, "C8FD19000009");
        scan(tool, "C8FD19000004");
        tool.findViewById(R.id.re_delete).performClick();
        TextView count = tool.findViewById(R.id.count_text);
        TestAccounts.waitFor("the first cup", () -> CupRadio.find(CupRadio.MAC_S1S).getRecords().isEmpty());
        // the second never answers: the connect fails after FastBle's 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        TestAccounts.waitFor("the batch", () -> count.getText().toString().equals("2位检测失败"));
        assertEquals(0, second.getRecords().size());
    }

    @Test
    public void serialNumberTheServerDoesNotKnowIsNoCup() throws Exception {
        ActivityTest2ctivity tool = openTool();
        scan(tool, "HS1S-2024-0001");
        assertEquals("数据库里未有这个水杯!", TestAccounts.waitForDialogTitle());

        tool.findViewById(R.id.re_delete).performClick();
        assertEquals("未扫描或所有扫描设备已上传完成，请重新扫描",
                ((TextView) tool.findViewById(R.id.count_text)).getText().toString());
    }
}
