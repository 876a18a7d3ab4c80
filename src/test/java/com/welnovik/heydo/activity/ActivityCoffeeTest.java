package com.welnovik.heydo.activity;

import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static com.welnovik.heydo.task.TestAccounts.confirm;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cup.CupRadio;

/** The coffee screen: concentration and extraction rate, read from an S1 holding 300 g at 120 ppm. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCoffeeTest {
    private TestCups bound;
    private ActivityCoffee screen;

    @Before
    public void setUp() throws Exception {
        bound = TestCups.connect(CupRadio.MAC_S1, 0);
        screen = TestAccounts.open(ActivityCoffee.class, null);
    }

    @After
    public void tearDown() {
        bound.close();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The title of the coffee dialog while it shows, else null. */
    private static String dialogTip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(R.id.tipTv)).getText().toString();
    }

    @Test
    public void concentrationIsAskedOfTheCup() throws Exception {
        tap(screen.findViewById(R.id.concentration));
        waitFor(() -> "0.12%".equals(text(R.id.concentrationTv)));
    }

    @Test
    public void extractionRateFromTheWeighedCoffeeAndTheWater() throws Exception {
        // the empty cup last weighed 2 g; the 18 g typed are the coffee alone
        bound.prefs.putInt("watervolum", 2);
        tap(screen.findViewById(R.id.extractionRate));
        assertEquals(screen.getString(R.string.weighCoffee), dialogTip());
        confirm(null);
        // the cup weighs 300 g; the user corrects it to the 18 g of coffee
        waitFor(() -> screen.getString(R.string.writeByYourself).equals(dialogTip()));
        confirm("18");
        confirm(null);
        // 0.12 % of 300 g of water over 18 g of coffee
        waitFor(() -> "2.0%".equals(text(R.id.extractionRateTv)));
    }

    @Test
    public void coffeeWeightIsTypedWhenTheCupWeighsNothing() throws Exception {
        bound.cup.drink(300);
        tap(screen.findViewById(R.id.extractionRate));
        confirm(null);
        waitFor(() -> screen.getString(R.string.failGetWeight).equals(dialogTip()));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.back));
        confirm("18");
        assertEquals(screen.getString(R.string.coffeeWeight) + "18g", dialogTip());
    }
}
