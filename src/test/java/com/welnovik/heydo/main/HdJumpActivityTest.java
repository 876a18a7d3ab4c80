/*
 * Exercises the buttons of HdJumpActivity, built directly with Robolectric on a TestAccounts phone
 * that never logs in. Plain clicks on login and register start their screens. A long press on
 * register followed by one on login starts ActivityTest2ctivity and finishes the welcome page.
 */
package com.welnovik.heydo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityLogin;
import com.welnovik.heydo.activity.ActivityRegister;
import com.welnovik.heydo.activity.ActivityTest2ctivity;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The welcome page's buttons on a fresh install. */
@RunWith(RobolectricTestRunner.class)
public class HdJumpActivityTest {
    private TestAccounts phone;
    private HdJumpActivity welcome;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        // Built straight from the class with no intent, the way a fresh install would show it.
        welcome = Robolectric.buildActivity(HdJumpActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void buttonsOpenLoginAndRegister() throws Exception {
        welcome.findViewById(R.id.jump_login).performClick();
        assertEquals(ActivityLogin.class.getName(), TestAccounts.next(welcome).getComponent().getClassName());
        welcome.findViewById(R.id.jump_register).performClick();
        assertEquals(ActivityRegister.class.getName(), TestAccounts.next(welcome).getComponent().getClassName());
    }

    @Test
    public void longPressOnRegisterThenOnLoginOpensTheBatchTool() throws Exception {
        // A long press on login alone does not finish the page.
        welcome.findViewById(R.id.jump_login).performLongClick();
        assertFalse(welcome.isFinishing());

        // The order matters: register first, then login.
        welcome.findViewById(R.id.jump_register).performLongClick();
        welcome.findViewById(R.id.jump_login).performLongClick();
        assertEquals(ActivityTest2ctivity.class.getName(), TestAccounts.next(welcome).getComponent().getClassName());
        // The welcome page finishes once the tool starts.
        assertTrue(welcome.isFinishing());
    }
}
