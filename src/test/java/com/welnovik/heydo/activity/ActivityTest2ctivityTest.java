package com.welnovik.heydo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import cup.CupRadio;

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

    @Test
    public void scannedCupsRecordsAreCleared() throws Exception {
        // the cup type the add-device search found last (ActivitySerchDevice keeps it here)
        phone.prefs.putInt("temporary_style", 2);
        HdJumpActivity welcome = Robolectric.buildActivity(HdJumpActivity.class).setup().get();
        welcome.findViewById(R.id.jump_register).performLongClick();
        welcome.findViewById(R.id.jump_login).performLongClick();
        ActivityTest2ctivity tool = TestAccounts.<ActivityTest2ctivity>start(TestAccounts.next(welcome)).get();
        assertTrue(CupRadio.find(CupRadio.MAC_S1S).getRecords().size() > 0);

        tool.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(tool).getNextStartedActivityForResult().intent;
        shadowOf(tool).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("extra_string", "C8FD19000003"));
        tool.findViewById(R.id.re_delete).performClick();

        TextView count = tool.findViewById(R.id.count_text);
        TestAccounts.waitFor("the batch", () -> count.getText().toString().equals("所有设备完成"));
        assertEquals(0, CupRadio.find(CupRadio.MAC_S1S).getRecords().size());
    }
}
