/*
 * Drives the password-reset flow end to end. setUp creates a fresh account through TestAccounts,
 * opens the login screen, follows its forgot-password link and starts the first reset page from
 * the intent the login screen fired. secondPage fills in the registered phone number and asks for
 * an SMS code. It polls phone.api until the code arrives, types that code or a different one, and
 * starts the second page. type fills both password fields and submits. login checks the outcome by
 * calling act_login directly and reading the server's result field, so each test can tell which
 * password the server now accepts.
 */
package com.welnovik.heydo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Password reset from the login screen's link: the SMS code page, then the new password page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityForgetPwdTest {
    /**
     * Holds the account and the server access; tearDown stops it after each test.
     */
    private TestAccounts phone;
    /**
     * Phone number derived from the account name made in setUp, typed into the UI and sent in
     * direct server calls.
     */
    private String number;
    /**
     * First reset page, shared by every test and reused by the one that reopens the flow.
     */
    private ActivityForgetPwd first;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        String name = phone.newAccount();
        number = TestAccounts.phoneNumberOf(name);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.login_forget_password).performClick();
        first = TestAccounts.<ActivityForgetPwd>start(TestAccounts.next(login)).get();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Gets the code for the phone, types it (or another) and goes on to the second page. */
    private ActivityForgetPwd2 secondPage(boolean rightCode) throws Exception {
        ((EditText) first.findViewById(R.id.forget_phoneNumber)).setText(number);
        first.findViewById(R.id.forget_getCheckBu).performClick();
        // The code is sent in the background, so this polls until phone.api has recorded one for
        // this number. Reading it any earlier gives null, and code.equals on the next line would
        // then throw.
        TestAccounts.waitFor("the SMS code", () -> phone.api.lastSmsCode(number) != null);
        String code = phone.api.lastSmsCode(number);
        ((EditText) first.findViewById(R.id.forget_checkEt)).setText(rightCode ? code : code.equals("000000") ? "000001" : "000000");
        first.findViewById(R.id.forget_create).performClick();
        // The second page is started from the intent the first page fired on submit.
        return TestAccounts.<ActivityForgetPwd2>start(TestAccounts.next(first)).get();
    }

    private static void type(ActivityForgetPwd2 page, String password, String again) {
        ((EditText) page.findViewById(R.id.forget2_new_password)).setText(password);
        ((EditText) page.findViewById(R.id.forget2_sure_password)).setText(again);
        // forget2_rl is the submit control, so clicking it sends both typed passwords.
        page.findViewById(R.id.forget2_rl).performClick();
    }

    private String login(String password) throws Exception {
        // Logs in straight against the server with zero coordinates, bypassing the UI. The result,
        // "success" or "fail", shows which password is valid at that moment.
        return phone.ask("act_login", "username", number, "password", password, "lng", "0", "lat", "0")
                .getString("result");
    }

    @Test
    public void newPasswordReplacesTheOldOneAndLoginOpens() throws Exception {
        ActivityForgetPwd2 page = secondPage(true);
        type(page, "fresh22", "fresh22");

        Intent back = TestAccounts.next(page);
        assertEquals(ActivityLogin.class.getName(), back.getComponent().getClassName());
        ActivityLogin login = TestAccounts.<ActivityLogin>start(back).get();
        TestAccounts.typeAndLogIn(login, number, "fresh22");
        assertEquals(MainActivity.class.getName(), TestAccounts.next(login).getComponent().getClassName());
        // After a reset the account's original password must be refused.
        assertEquals("fail", login(TestAccounts.PASSWORD));
    }

    @Test
    public void newPasswordIsSetAsTyped() throws Exception {
        ActivityForgetPwd2 page = secondPage(true);
        type(page, "tea+22", "tea+22");

        assertEquals(ActivityLogin.class.getName(), TestAccounts.next(page).getComponent().getClassName());
        // A password containing a plus sign must reach the server exactly as typed.
        assertEquals("success", login("tea+22"));
    }

    @Test
    public void aServerThatDoesNotAnswerAfterAResetFailsTheNextCheck() throws Exception {
        ActivityForgetPwd2 page = secondPage(true);
        type(page, "fresh22", "fresh22");
        TestAccounts.next(page);
        // Reopens the first reset page directly, after a finished reset, so the next request
        // starts from a fresh screen.
        ActivityForgetPwd again = TestAccounts.<ActivityForgetPwd>start(new Intent(first, ActivityForgetPwd.class)).get();

        // Points the app at a local port where nothing answers, so the code request that follows
        // cannot reach a server.
        System.setProperty("heydo.server", "127.0.0.1:1");
        ((EditText) again.findViewById(R.id.forget_phoneNumber)).setText(number);
        again.findViewById(R.id.forget_getCheckBu).performClick();
        // The failed request must surface as the request-failed dialog.
        assertEquals(again.getString(R.string.requestFail), TestAccounts.waitForDialogTitle());
    }

    @Test
    public void wrongCodeShowsTheServersReason() throws Exception {
        ActivityForgetPwd2 page = secondPage(false);
        type(page, "fresh22", "fresh22");

        // The dialog title is the reason text the server returned for the wrong code, and the old
        // password must still be accepted.
        assertEquals("验证码错误", TestAccounts.waitForDialogTitle());
        assertEquals("success", login(TestAccounts.PASSWORD));
    }

    @Test
    public void confirmationThatDiffersIsRefused() throws Exception {
        ActivityForgetPwd2 page = secondPage(true);
        type(page, "fresh22", "fresh23");

        // Mismatched passwords are refused with the confirm-error dialog, and the old password
        // stays valid.
        assertEquals(page.getString(R.string.actRegisterPwdConfirmError), TestAccounts.waitForDialogTitle());
        assertEquals("success", login(TestAccounts.PASSWORD));
    }

    @Test
    public void unregisteredPhoneGetsNoCode() throws Exception {
        ((EditText) first.findViewById(R.id.forget_phoneNumber)).setText("13999999999");
        first.findViewById(R.id.forget_getCheckBu).performClick();

        assertEquals(first.getString(R.string.phoneNotReg), TestAccounts.waitForDialogTitle());
        // No SMS code may have been recorded for a number that has no account.
        assertNull(phone.api.lastSmsCode("13999999999"));
    }
}
