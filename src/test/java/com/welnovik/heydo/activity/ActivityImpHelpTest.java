package com.welnovik.heydo.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cup.CupRadio;
import cup.VirtualCup;

/** The cup self-check, opened from the Mine tab's repair row and its help row. */
@RunWith(RobolectricTestRunner.class)
public class ActivityImpHelpTest {
    private MineAccount phone;
    private VirtualCup cup;
    private ActivityImpHelp check;

    @Before
    public void setUp() throws Exception {
        phone = new MineAccount();
        phone.logIn();
        phone.bindCup(CupRadio.MAC_S1S, 2);
        cup = CupRadio.find(CupRadio.MAC_S1S);
        MainActivity main = phone.openMine();
        main.findViewById(R.id.mine_rl_help).performClick();
        ActivityRepair repair = MineAccount.<ActivityRepair>start(MineAccount.next(main)).get();
        repair.findViewById(R.id.repair_rl_help).performClick();
        check = MineAccount.<ActivityImpHelp>start(MineAccount.next(repair)).get();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private String text(int id) {
        return ((TextView) check.findViewById(id)).getText().toString();
    }

    private void runCheck() throws Exception {
        check.findViewById(R.id.imp_help_btn_start).performClick();
        MineAccount.runFor(Duration.ofSeconds(25));
    }

    @Test
    public void emptyCupPassesEveryStep() throws Exception {
        cup.drink(cup.getWater());
        runCheck();

        assertEquals(check.getString(R.string.help_imp_end_bluetooth_good), text(R.id.ble_state_tv));
        assertEquals(check.getString(R.string.help_imp_end_version_normal), text(R.id.version_state_tv));
        assertEquals(check.getString(R.string.help_imp_end_bluetooth_good), text(R.id.cup_state_tv));
        assertEquals(check.getString(R.string.help_imp_end_re_check), text(R.id.imp_help_btn_start));
    }

    @Test
    public void cupWithWaterIsCalibratedBeforeTheResult() throws Exception {
        runCheck();
        ShadowDialog.getLatestDialog().findViewById(R.id.help_btn_sure).performClick();
        MineAccount.runFor(Duration.ofSeconds(2));

        assertEquals(check.getString(R.string.help_imp_end_bluetooth_good), text(R.id.cup_state_tv));
        assertEquals(check.getString(R.string.help_imp_end_re_check), text(R.id.imp_help_btn_start));
    }
}
