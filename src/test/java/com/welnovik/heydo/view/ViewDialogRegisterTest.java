/*
 * Checks the text colour of ViewDialogRegister's content: the layout's colour when none is set,
 * and the set colour otherwise.
 */
package com.welnovik.heydo.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.welnovik.heydo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's message dialog. */
@RunWith(RobolectricTestRunner.class)
public class ViewDialogRegisterTest {

    /**
     * Shows the dialog before looking up contentTv, then returns that view's current text colour.
     */
    private static int contentColour(ViewDialogRegister dialog) {
        dialog.show();
        return ((TextView) dialog.findViewById(R.id.contentTv)).getCurrentTextColor();
    }

    @Test
    public void messageKeepsTheLayoutsColourUnlessOneIsSet() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        // With no colour set, 0xFF616161 is expected, the colour as the layout gives it.
        assertEquals(0xFF616161, contentColour(new ViewDialogRegister(screen, R.style.MyDialog)
                .setDialogTitle("Restore factory settings?").setContent("All settings are lost.")));
        assertEquals(Color.RED, contentColour(new ViewDialogRegister(screen, R.style.MyDialog)
                .setDialogTitle("Too cold").setContent("Below 10°C").setContentColor(Color.RED)));
    }
}
