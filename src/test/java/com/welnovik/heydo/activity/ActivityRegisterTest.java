/*
 * Robolectric tests of ActivityRegister: a phone number is typed in, a code is requested, and the
 * code the test API recorded is sent back with a password to create the account. The tests cover
 * the normal path, a reply arriving while the screen is paused, the second step that picks a sex,
 * an already registered number, a wrong code followed by an XMPP rollback, a stopped API, and
 * choosing another country code. getCode has to run before create, because create submits the code
 * that getCode returns. setUp gives each test a new screen and a new number.
 */
package com.welnovik.heydo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.XmppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Registration with an SMS code on the register screen, against the stand-in and prosody. */
@RunWith(RobolectricTestRunner.class)
public class ActivityRegisterTest {
    /**
     * Harness giving the app, the preferences, the test API with its recorded SMS codes, and
     * server queries.
     */
    private TestAccounts phone;
    /**
     * Kept beside the activity so a test can drive its lifecycle, as the paused-reply test does.
     */
    private ActivityController<ActivityRegister> controller;
    private ActivityRegister screen;
    private String number;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        controller = TestAccounts.start(new Intent(phone.app, ActivityRegister.class));
        screen = controller.get();
        // The number is 15 followed by a freshly generated user name, typed into the phone field
        // below.
        number = "15" + TestAccounts.newUserName();
        ((EditText) screen.findViewById(R.id.register_phoneNumber)).setText(number);
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Asks for the code for what the server calls the phone; returns the code it sent. */
    private String getCode(String serverPhone) throws Exception {
        // The code is sent asynchronously, so the API is polled until it records one for that
        // number.
        screen.findViewById(R.id.register_getCheckBu).performClick();
        TestAccounts.waitFor("the SMS code", () -> phone.api.lastSmsCode(serverPhone) != null);
        // serverPhone can differ from the typed number, as with the #44 prefix in the country
        // test.
        return phone.api.lastSmsCode(serverPhone);
    }

    private void create(String code) {
        ((EditText) screen.findViewById(R.id.register_pwd1Et)).setText("secret7");
        ((EditText) screen.findViewById(R.id.register_checkEt)).setText(code);
        // Tapping register_rl submits, and the click reads the password and code fields, so both
        // must be set first.
        screen.findViewById(R.id.register_rl).performClick();
    }

    @Test
    public void registerWithTheSmsCodeLogsInAndOpensNewDevice() throws Exception {
        create(getCode(number));

        // Success shows as the next intent, which targets ActivityNewDevice, and as
        // ActivityRegister being stored under intent_to_activity.
        assertEquals(ActivityNewDevice.class.getName(), TestAccounts.next(screen).getComponent().getClassName());
        assertEquals("ActivityRegister", phone.prefs.getString("intent_to_activity"));
        // The stored account name differs from the phone number: the server login below uses the
        // number and password, while the XMPP user must start with that name followed by @.
        String name = AccountManager.load(phone.app).getUserName();
        assertEquals("success", phone.ask("act_login", "username", number, "password", "secret7",
                "lng", "0", "lat", "0").getString("result"));
        assertTrue(XmppManager.getInstance().getConnection().getUser().startsWith(name + "@"));
    }

    @Test
    public void replyWhileTheScreenIsPausedStillLogsInAndOpensNewDevice() throws Exception {
        create(getCode(number));
        // Pausing right after the submit makes the server's answer arrive while the screen is not
        // resumed; the screen must still move on to ActivityNewDevice.
        controller.pause();

        assertEquals(ActivityNewDevice.class.getName(), TestAccounts.next(screen).getComponent().getClassName());
    }

    @Test
    public void secondStepSavesTheChosenSexAndSkipLeavesWithoutIt() throws Exception {
        create(getCode(number));
        // Consumes the ActivityNewDevice intent so the second step can be opened directly.
        TestAccounts.next(screen);
        ActivityRegister2 step = TestAccounts.open(ActivityRegister2.class, null);
        step.findViewById(R.id.male).performClick();
        // Choosing male and then skipping closes the step without writing a sex to the server
        // vCard.
        step.findViewById(R.id.jump).performClick();
        assertTrue(step.isFinishing());
        assertNull(phone.serverVcard().getField("sex"));

        step = TestAccounts.open(ActivityRegister2.class, null);
        step.findViewById(R.id.male).performClick();
        // Tapping female after male checks that the last choice wins: the vCard gets f and the
        // preferences hold the localized female label.
        step.findViewById(R.id.female).performClick();
        step.findViewById(R.id.next).performClick();
        assertTrue(step.isFinishing());
        // The vCard update reaches the server later, so it is polled.
        TestAccounts.waitFor("the sex on the server", () -> "f".equals(phone.serverVcard().getField("sex")));
        assertEquals(step.getString(R.string.female), phone.prefs.getString("sex"));
    }

    @Test
    public void registeredPhoneIsMarkedAndGetsNoCode() throws Exception {
        // newAccount registers a user first, so that user's number is already taken on the server.
        String name = phone.newAccount();
        ((EditText) screen.findViewById(R.id.register_phoneNumber)).setText(TestAccounts.phoneNumberOf(name));

        screen.findViewById(R.id.register_getCheckBu).performClick();
        // The screen shows the register_phone_have mark, and the API never records a code for that
        // number.
        TestAccounts.waitFor("the mark", () -> screen.findViewById(R.id.register_phone_have).getVisibility() == View.VISIBLE);
        assertNull(phone.api.lastSmsCode(TestAccounts.phoneNumberOf(name)));
    }

    @Test
    public void wrongCodeIsReportedAndItsXmppAccountRemoved() throws Exception {
        String code = getCode(number);
        // Picks a six-digit code that cannot match: 000001 if the real code happens to be 000000,
        // otherwise 000000.
        create(code.equals("000000") ? "000001" : "000000");
        assertEquals(screen.getString(R.string.new_register_check_code_error), TestAccounts.waitForDialogTitle());
        // the rollback frees the name the XMPP server took first
        String name = ReflectionHelpers.getField(screen, "randomUserName");
        // The rollback counts as done once registering the same name again returns what 28929.
        TestAccounts.waitFor("the rollback", () -> TestAccounts.register(phone.api, name).what == 28929);
    }

    @Test
    public void failureWithoutAKnownReasonIsReportedAndEndsTheWait() throws Exception {
        String code = getCode(number);
        // Stopping the API after the code has been issued makes the create request fail without a
        // reason the screen recognizes.
        phone.api.stop();
        create(code);

        assertEquals(screen.getString(R.string.str_reg_fail), TestAccounts.waitForDialogTitle());
        // The submit label is back to new_register_create, showing the screen has left its waiting
        // state.
        assertEquals(screen.getString(R.string.new_register_create),
                ((TextView) screen.findViewById(R.id.register_txt)).getText().toString());
    }

    @Test
    public void otherCountryCodeIsPickedAndSentWithTheNumber() throws Exception {
        screen.findViewById(R.id.register_country).performClick();
        // The country row starts the picker for a result; the test launches that intent itself.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity picker = TestAccounts.start(pick).get();
        // The list fills asynchronously, so the filter is typed only after it has rows.
        TestAccounts.waitFor("the country list", () -> ((ListView) picker.findViewById(R.id.clCountry)).getCount() > 0);
        ((EditText) picker.findViewById(R.id.et_put_identify)).setText("united kingdom");
        ListView list = picker.findViewById(R.id.clCountry);
        // Clicks position 1 of the filtered list, after which the picker finishes with its result.
        shadowOf(list).performItemClick(1);
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to the register screen by hand.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("+44", ((TextView) screen.findViewById(R.id.register_countryNum)).getText().toString());

        // The server sees the number as #44 followed by the typed digits, so the code is looked up
        // under that key.
        assertNotNull(getCode("#44" + number));
    }
}
