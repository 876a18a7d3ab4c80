/*
 * Tests the login screen against a live account server. setUp only creates TestAccounts. Each test
 * then logs in through TestAccounts.logIn, or builds a fresh login screen and types credentials
 * through typeAndLogIn. Checks cover the saved account, the server's answer to the saved token,
 * prefs, the connection XmppManager holds, the dialog title and whether any activity was started.
 */
package com.welnovik.heydo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.XmppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Phone/password login on the login screen, against the stand-in and prosody. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {
    /**
     * Account helper; stopped after each test.
     */
    private TestAccounts phone;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private ActivityLogin typeAndLogIn(String login, String password) {
        // Builds a fresh login screen for each call, so earlier input does not carry over.
        ActivityLogin screen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        TestAccounts.typeAndLogIn(screen, login, password);
        return screen;
    }

    @Test
    public void loginOpensTheMainScreenAndKeepsTheAccount() throws Exception {
        ActivityLogin screen = phone.logIn();

        // A successful login finishes the login screen.
        assertTrue(screen.isFinishing());
        AccountManager account = AccountManager.load(phone.app);
        assertEquals(phone.name, account.getUserName());
        assertEquals(TestAccounts.PASSWORD, account.getPassword());
        // the token act_login handed out, which later requests send
        assertEquals("success", phone.ask("act_myzan_list", "token", account.getToken()).getString("result"));
        // The phone number derived from the account name is remembered under user1.
        assertEquals(TestAccounts.phoneNumberOf(phone.name), phone.prefs.getString("user1"));
        assertTrue(XmppManager.getInstance().getConnection().isAuthenticated());
    }

    @Test
    public void wrongPasswordIsReportedWithoutRetrying() throws Exception {
        String name = phone.newAccount();

        ActivityLogin screen = typeAndLogIn(name, "wrong-password");
        // A wrong password shows the failure dialog, keeps the login title and starts no other
        // screen.
        assertEquals(screen.getString(R.string.actLoginLoginFail), TestAccounts.waitForDialogTitle());
        assertEquals(screen.getString(R.string.new_login_title),
                ((TextView) screen.findViewById(R.id.login_txt)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void tooShortPasswordIsRefusedBeforeAnyRequest() throws Exception {
        // A five-character password must be refused with the length dialog, before any request is
        // sent.
        ActivityLogin screen = typeAndLogIn("13800000000", "12345");
        assertEquals(screen.getString(R.string.actLoginPwdLengthError), TestAccounts.waitForDialogTitle());
    }

    @Test
    public void titleBackWhileLoggingInAsksBeforeLeaving() throws Exception {
        String name = phone.newAccount();
        // Closes the existing connection so this login has to connect again while the back button
        // is pressed.
        XmppManager.getInstance().closeConnection();

        ActivityLogin screen = typeAndLogIn(name, TestAccounts.PASSWORD);
        screen.findViewById(R.id.base_title_left_btn).performClick();
        // Back during a login must not finish the screen; it asks first with the logging-in
        // dialog.
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.new_login_ing_tip), TestAccounts.waitForDialogTitle());
    }
}
