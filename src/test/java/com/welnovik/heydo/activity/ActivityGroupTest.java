/*
 * Exercises the group chooser for a bound cup on top of a running main screen. setUp logs in,
 * binds one S1S cup named Kitchen and starts the main screen. The two default group names are read
 * from string resources, so assertions follow whatever text the app uses. open starts the chooser
 * with the cup's current group from prefs. row forces a layout so the list binds its rows,
 * withText searches a row's view tree, and close leaves through the back button and tears the
 * chooser down. Tests then check shared prefs, the main screen's side list and, for a chosen
 * group, the server's device record.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.task.TestAccounts.dialogWithTitle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.TestCups;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.profile.DeviceInfo;
import com.welnovik.heydo.task.TestAccounts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cup.CupRadio;

/**
 * The group chooser of a bound cup (opened from the cup's page with the cup's group), over the
 * running main screen: choosing, adding and deleting groups.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityGroupTest {
    /**
     * Login, prefs and server access; stopped in tearDown.
     */
    private TestAccounts account;
    /**
     * Main screen controller, kept running so changes made in the chooser can be checked in its
     * side list.
     */
    private ActivityController<MainActivity> main;
    /**
     * Controller of the open chooser, set by open and torn down by close.
     */
    private ActivityController<ActivityGroup> screen;
    /**
     * First default group name, from new_group_1.
     */
    private String myCups;
    /**
     * Second default group name, from new_group_2.
     */
    private String family;

    @Before
    public void setUp() throws Exception {
        account = new TestAccounts();
        account.logIn();
        TestCups cups = account.startBluetooth();
        // Binds the cup with type 2 under the name Kitchen, which the first test looks for in the
        // main screen's list.
        cups.bindCup(CupRadio.MAC_S1S, 2, "Kitchen");
        myCups = account.app.getString(R.string.new_group_1);
        family = account.app.getString(R.string.new_group_2);
        main = cups.startMain();
    }

    @After
    public void tearDown() {
        account.stop();
    }

    private ActivityGroup open() throws Exception {
        screen = TestAccounts.start(new Intent(account.app, ActivityGroup.class)
                .putExtra("group", account.prefs.getString("device_group")));
        return screen.get();
    }

    /** The row of the group list at this position, laid out. */
    private View row(ActivityGroup activity, int position) {
        RecyclerView list = activity.findViewById(R.id.group_listView);
        // Measures and lays out the list at a fixed 600 by 1200 so it binds view holders. Without
        // a layout, findViewHolderForAdapterPosition can return null and reading itemView would
        // throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view showing this text inside the row (the row itself, or its delete button). */
    private static View withText(View view, String text) {
        // Depth-first search: a TextView whose text has the same characters as the wanted text
        // matches, whatever CharSequence type holds that text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in this subtree shows the text.
        return null;
    }

    private void close() {
        // Leaves through the title back button, then runs the lifecycle through destroy. The main
        // looper is idled so work posted on the way out has run before the test asserts.
        screen.get().findViewById(R.id.base_title_left_btn).performClick();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenGroupHoldsTheCupHereAndOnTheServer() throws Exception {
        ActivityGroup activity = open();
        // Row 1 is the second default group, family.
        row(activity, 1).performClick();
        close();

        assertEquals(family, account.prefs.getString("device_group"));
        MainActivity mainScreen = main.get();
        // The side list must now hold Kitchen as the first child of group 1, the family group.
        assertEquals("Kitchen", ((DeviceInfo) mainScreen.getSideAdapter().getChild(1, 0)).getDeviceName());
        // The server update is asynchronous, so this polls until the device list mentions family
        // and its first device_info entry has family as its device_group. The contains check comes
        // first, so the JSON is only parsed once the name is present.
        waitFor("the group on the server", () -> account.serverDevices().contains(family)
                && family.equals(new JSONArray(new JSONObject(account.serverDevices())
                .getString("device_info")).getJSONObject(0).getString("device_group")));
    }

    @Test
    public void newGroupIsAddedButATakenNameIsRefused() throws Exception {
        ActivityGroup activity = open();
        activity.findViewById(R.id.base_title_right_btn).performClick();
        // The title's right button starts the name editor for a result. The test builds the editor
        // from the recorded intent.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<ActivityGroupName> name = Robolectric.buildActivity(ActivityGroupName.class, request).setup();
        EditText field = name.get().findViewById(R.id.darkSummaryEt);

        // A name already in the list is refused with the taken-name tip, and the editor stays
        // open.
        field.setText(family);
        name.get().findViewById(R.id.base_title_right_btn).performClick();
        assertNotNull(dialogWithTitle(R.string.new_group_name_tip));
        field.setText("Garden");
        name.get().findViewById(R.id.base_title_right_btn).performClick();
        // A new name finishes the editor.
        assertTrue(name.get().isFinishing());
        // Hands the editor's result code and intent back to the chooser, which then adds the
        // group.
        shadowOf(activity).receiveResult(request, shadowOf(name.get()).getResultCode(),
                shadowOf(name.get()).getResultIntent());
        name.pause().stop().destroy();

        // The new name is appended after the two defaults in group_all and shows in row 2.
        assertEquals(new JSONArray().put(myCups).put(family).put("Garden").toString(),
                account.prefs.getString("group_all"));
        assertNotNull(withText(row(activity, 2), "Garden"));
    }

    @Test
    public void deletedGroupGivesItsCupToTheGroupBeforeIt() throws Exception {
        // Sets up three groups with the cup in Garden. This is written to device_group and also to
        // device_all, by renaming the first group in that record.
        account.prefs.putString("group_all", new JSONArray().put(myCups).put(family).put("Garden").toString());
        account.prefs.putString("device_group", "Garden");
        account.prefs.putString("device_all", account.prefs.getString("device_all").replace(myCups, "Garden"));
        ActivityGroup activity = open();
        String delete = account.app.getString(R.string.new_message_delete);

        // Deleting row 0, the first default group, is refused with the default-group dialog.
        withText(row(activity, 0), delete).performClick();
        assertNotNull(dialogWithTitle(R.string.new_group_default));
        // Deleting Garden at row 2 moves its cup to family, the group before it, in both
        // device_group and device_all.
        withText(row(activity, 2), delete).performClick();
        close();

        assertEquals(new JSONArray().put(myCups).put(family).toString(), account.prefs.getString("group_all"));
        assertEquals(family, account.prefs.getString("device_group"));
        assertEquals(family, new JSONArray(account.prefs.getString("device_all")).getJSONObject(0)
                .getString("device_group"));
    }
}
