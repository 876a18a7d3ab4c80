package com.welnovik.heydo.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.welnovik.heydo.service.LoginResponse;
import com.welnovik.heydo.tools.XmppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Registration and login as the register and login screens run them: the HTTP part against the
 * stand-in, the XMPP part against prosody (stubs/prosody/prosody.sh start).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterLoginTest {
    private TestAccounts phone;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    private static Message login(String name, String password) {
        TestAccounts.Recorder recorder = new TestAccounts.Recorder();
        LoginTask task = new LoginTask(recorder);
        task.setUsername(name);
        task.setPassword(password);
        task.setLongitude("0");
        task.setLatitude("0");
        return recorder.run(task);
    }

    @Test
    public void newUserRegistersAndLogsIn() {
        String name = TestAccounts.newUserName();
        assertEquals(28929, TestAccounts.register(phone.api, name).what);

        Message done = login(name, TestAccounts.PASSWORD);
        assertEquals(28673, done.what);
        LoginResponse response = (LoginResponse) done.obj;
        // what ActivityLogin keeps: the token and the server's user name
        String token = (String) response.result;
        assertNotNull(token);
        assertNotEquals("failed", token);
        assertEquals(name, response.data.getString("username"));
        assertTrue(XmppManager.getInstance().getConnection().isAuthenticated());
        assertTrue(XmppManager.getInstance().getConnection().getUser()
                .startsWith(name + "@" + XmppManager.getServerName() + "/"));
    }

    @Test
    public void wrongPasswordIsReportedAsFailed() {
        String name = phone.newAccount();

        Message done = login(name, "wrong-password");
        assertEquals(28672, done.what);
        // the text ActivityLogin compares to show "wrong name or password" instead of retrying
        assertEquals("failed", ((LoginResponse) done.obj).result);
        assertEquals(LoginResponse.ResultCode.FAILED, ((LoginResponse) done.obj).resultCode);
    }

    @Test
    public void nameTakenOnTheXmppServerIsAConflict() {
        String name = phone.newAccount();

        // the same name again: prosody refuses it before the HTTP registration is tried
        Message again = TestAccounts.register(phone.api, name);
        assertEquals(28930, again.what);
        assertEquals("conflict(409)", again.obj);
    }
}
