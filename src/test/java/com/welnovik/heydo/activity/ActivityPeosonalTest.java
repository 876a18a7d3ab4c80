/*
 * Tests the personal profile screen reached from the Mine tab with an S1S cup bound. edit drives
 * editors that are opened for a result. It clicks the row, starts the recorded intent and lets an
 * EditorAction work on the editor. It then waits for the editor to finish and hands its result
 * code back to the profile screen before settling. Changes are checked on the server's vcard
 * through field or serverVcard, on the screen's labels, and, for the avatar, on the bytes the cup
 * receives. Sex and birthday are also checked on a freshly started screen.
 */
package com.welnovik.heydo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.AppStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Calendar;

import cup.CupRadio;

/** The personal profile screen, opened from the Mine tab's profile row. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPeosonalTest {
    private TestAccounts phone;
    /**
     * Kept so a test can destroy the screen and open it again.
     */
    private ActivityController<ActivityPeosonal> controller;
    private ActivityPeosonal profile;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        phone.logIn();
        MainActivity main = phone.startBluetooth().openMine(CupRadio.MAC_S1S, 2);
        main.findViewById(R.id.mine_ll_person_info).performClick();
        controller = TestAccounts.start(TestAccounts.next(main));
        profile = controller.get();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    /** Opens the row's editor, lets act edit it, and hands its result back to this screen. */
    private void edit(int row, EditorAction act) throws Exception {
        profile.findViewById(row).performClick();
        // The editor is started from the intent the row click recorded.
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        Activity editor = TestAccounts.start(started.intent).get();
        act.on(editor);
        TestAccounts.waitFor("the editor to close", editor::isFinishing);
        // Only the result code is handed back, with no data intent.
        shadowOf(profile).receiveResult(started.intent, shadowOf(editor).getResultCode(), null);
        TestAccounts.settle();
    }

    /**
     * Lets editor actions throw checked exceptions and use JUnit asserts inside the lambda.
     */
    private interface EditorAction {
        void on(Activity editor) throws Exception;
    }

    private static void typeAndSave(Activity editor, String text) {
        ((EditText) editor.findViewById(R.id.darkSummaryEt)).setText(text);
        editor.findViewById(R.id.base_title_right_btn).performClick();
    }

    @Test
    public void chosenSexIsSavedAndStillShownNextTime() throws Exception {
        assertEquals(phone.name, text(R.id.person_tv_id));
        profile.findViewById(R.id.person_rl_sex).performClick();
        // In this dialog, btn_take_photo picks female, as the wait on the next line shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
        TestAccounts.waitFor("the sex", () -> text(R.id.person_tv_sex).equals(profile.getString(R.string.female)));
        // The server's vcard stores female as f.
        assertEquals("f", field("sex"));

        // Destroys the screen and starts a new one, so the shown sex must come from saved data.
        controller.pause().stop().destroy();
        profile = TestAccounts.<ActivityPeosonal>start(new Intent(phone.app, ActivityPeosonal.class)).get();
        assertEquals(profile.getString(R.string.female), text(R.id.person_tv_sex));
    }

    private String field(String name) {
        // Any failure reading the vcard or the field becomes null.
        try {
            return phone.serverVcard().getField(name);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void nicknameIsEditedFromTheShownOne() throws Exception {
        // The editor opens with the current nickname, which at this point is the account name.
        edit(R.id.person_rl_nickname, editor -> {
            assertEquals(phone.name, ((EditText) editor.findViewById(R.id.darkSummaryEt)).getText().toString());
            typeAndSave(editor, "Alice");
        });
        assertEquals("Alice", phone.serverVcard().getNickName());
        assertEquals("Alice", text(R.id.person_tv_name));
    }

    @Test
    public void signatureIsWrittenWithoutAnEarlierOne() throws Exception {
        edit(R.id.person_rl_sign, editor -> typeAndSave(editor, "Water first"));
        assertEquals("Water first", field("sign"));
    }

    @Test
    public void pickedBirthdayIsSavedAndShownNextTime() throws Exception {
        edit(R.id.person_rl_birth, editor -> {
            ((View) editor.findViewById(R.id.actBirthDate).getParent()).performClick();
            ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.actBirthDatePicker)).updateDate(1990, 4, 17);
            ShadowDialog.getLatestDialog().findViewById(R.id.datepicker_btn_ok).performClick();
        });
        Calendar saved = Calendar.getInstance();
        // The birthday field holds epoch milliseconds.
        saved.setTimeInMillis(Long.parseLong(field("birthday")));
        assertEquals(1990, saved.get(Calendar.YEAR));
        assertEquals(17, saved.get(Calendar.DAY_OF_MONTH));

        // Reopening the birth editor must show the saved date with a one-based month, 1990-5-17.
        Activity again = TestAccounts.start(new Intent(phone.app, ActivityBirth.class)).get();
        assertEquals("1990-5-17", ((TextView) again.findViewById(R.id.actBirthDate)).getText().toString());
    }

    @Test
    public void galleryPictureBecomesTheAvatarAndGoesToTheCup() throws Exception {
        profile.findViewById(R.id.person_rl_head).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back a picked gallery image URI, after which the screen asks for a crop.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // the crop screen writes its picture where the app asked
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Writes a 150 by 150 single-colour JPEG where EXTRA_OUTPUT points, creating its directory
        // first, so the crop result has a file to read.
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        cropped.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2288CC);
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());

        // The send-image dialog appears, and the server vcard already holds a non-empty avatar.
        assertEquals(profile.getString(R.string.str_tip_sendimg), TestAccounts.waitForDialogTitle());
        assertTrue(phone.serverVcard().getAvatar().length > 0);
        // Confirming the dialog sends the picture to the cup.
        ShadowDialog.getLatestDialog().findViewById(R.id.certain).performClick();
        // Polls until the cup holds a file under 0x60000 and is_update_head is false.
        TestAccounts.waitFor("the picture on the cup", () -> CupRadio.find(CupRadio.MAC_S1S).getFile(0x60000) != null
                && !phone.prefs.getBoolean("is_update_head"));
        // The cup's copy must match the app's saved heydo_img_tem.jpg byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(AppStorage.getAppDir(), "heydo_img_tem.jpg").toPath()),
                CupRadio.find(CupRadio.MAC_S1S).getFile(0x60000));
    }
}
