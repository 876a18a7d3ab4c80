package com.welnovik.heydo.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.welnovik.heydo.R;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the launcher activity and where it leads, against the HTTP stand-in and prosody
 * (stubs/prosody/prosody.sh start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HdStartActivityTest {
    private TestAccounts phone;
    private AppLauncher launcher;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        launcher = new AppLauncher();
    }

    @After
    public void tearDown() {
        launcher.close();
        phone.stop();
    }

    @Test
    public void freshInstallShowsTheWelcomePageWithTheServersBanner() throws Exception {
        assertTrue(launcher.launch() instanceof HdStartActivity);
        Activity welcome = launcher.next();
        assertTrue(welcome instanceof HdJumpActivity);
        TestAccounts.waitFor("the banner pictures", () -> AppLauncher.bannerShown(welcome));
    }

    /** The app ends and starts again (a new process) with what it saved. */
    private Activity restart() throws Exception {
        launcher.close();
        TestAccounts.resetStatics();
        shadowOf(phone.app).clearBroadcastIntents();
        launcher = new AppLauncher();
        launcher.launch();
        return launcher.next();
    }

    @Test
    public void savedAccountStartsAtTheMainScreenUntilLoggedOut() throws Exception {
        String name = phone.newAccount();
        // first run: welcome page, login screen, main screen
        launcher.launch();
        launcher.next().findViewById(R.id.jump_login).performClick();
        TestAccounts.typeAndLogIn(launcher.next(), TestAccounts.phoneNumberOf(name), TestAccounts.PASSWORD);
        assertTrue(launcher.next() instanceof MainActivity);

        Activity main = restart();
        assertTrue(main instanceof MainActivity);
        // the XMPP service the start started logs the saved account in
        TestAccounts.waitFor("the login of the saved account", () -> shadowOf(phone.app).getBroadcastIntents().stream()
                .anyMatch(intent -> "auto:login:success".equals(intent.getAction())));

        ((MainActivity) main).logout();
        assertTrue(launcher.next() instanceof HdJumpActivity);
        assertTrue(restart() instanceof HdJumpActivity);
    }
}
