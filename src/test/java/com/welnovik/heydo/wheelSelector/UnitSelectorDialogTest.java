/*
 * Opens the goal screen with a value already stored, taps a picker row and confirms the picker at
 * once. The stored value must come back unchanged, which holds only if the picker opens at that
 * value.
 */
package com.welnovik.heydo.wheelSelector;

import static com.welnovik.heydo.bluetooth.TestCups.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityPersonData;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cup.CupRadio;

/** The height, weight and lifestyle pickers of the goal screen (Mine tab, goal row). */
@RunWith(RobolectricTestRunner.class)
public class UnitSelectorDialogTest {
    /**
     * Bluetooth side connected for each test; tearDown closes it when a test set it.
     */
    private TestCups bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.close();
        }
    }

    /** Opens the goal screen with the stored value, taps the row and confirms the picker as it opens. */
    private String confirmAsOpened(String key, String stored, int row) throws Exception {
        // Connects an S1S cup before the screen opens; its prefs are where the screen reads and
        // writes the value.
        bound = TestCups.connect(CupRadio.MAC_S1S, 2);
        bound.prefs.putString(key, stored);
        ActivityPersonData screen = TestAccounts.open(ActivityPersonData.class, new Intent().putExtra("from", "fragmentMine"));

        tap(screen.findViewById(row));
        // Confirms the dialog the tap opened, without turning its wheel.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_select));
        return bound.prefs.getString(key);
    }

    @Test
    public void heightPickerStartsAtTheStoredHeight() throws Exception {
        assertEquals("175cm", confirmAsOpened("height", "175cm", R.id.person_data_rl_height));
    }

    @Test
    public void lifestylePickerStartsAtTheStoredLifestyle() throws Exception {
        // The lifestyle is stored as the app's own display text, so the expected value is read
        // from resources.
        String moderate = RuntimeEnvironment.getApplication().getString(R.string.new_person_data_moderately);
        assertEquals(moderate, confirmAsOpened("lifestyle", moderate, R.id.person_data_rl_life_style));
    }
}
