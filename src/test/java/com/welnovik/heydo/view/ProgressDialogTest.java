package com.welnovik.heydo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.welnovik.heydo.R;
import com.welnovik.heydo.test.DatabaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tool chain: a screen of the build and the progress dialog inflated from their layouts and bound. */
@RunWith(RobolectricTestRunner.class)
public class ProgressDialogTest {

    @Test
    public void showsItsLayoutWithTheFormattedMessage() {
        DatabaseActivity activity = Robolectric.buildActivity(DatabaseActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.result) instanceof TextView);

        ProgressDialog dialog = new ProgressDialog(activity, R.style.progress_dialog);
        dialog.show();
        dialog.showFormattedMessage("50");

        TextView message = (TextView) dialog.findViewById(R.id.dialog_progress_tv);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(activity.getString(R.string.dialog_progress, "50"), message.getText().toString());
        assertTrue(dialog.findViewById(R.id.spin_kit) instanceof SpinKitView);
    }
}
