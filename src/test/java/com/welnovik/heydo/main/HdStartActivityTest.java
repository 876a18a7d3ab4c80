package com.welnovik.heydo.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import com.welnovik.heydo.R;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.tools.XmppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import apiserver.ApiServer;

/**
 * The start: the launcher activity and where it leads, against the HTTP stand-in and prosody
 * (stubs/prosody/prosody.sh start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HdStartActivityTest {
    private ApiServer api;
    private Application app;
    private AppLauncher launcher;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        api = ApiServer.start(0);
        TestAccounts.prepare(api);
        XmppManager.getInstance().closeConnection();
        launcher = new AppLauncher();
    }

    @After
    public void tearDown() {
        launcher.close();
        XmppManager.getInstance().closeConnection();
        MainActivity.blueConnected = false;
        System.clearProperty("heydo.server");
        api.stop();
    }

    @Test
    public void freshInstallShowsTheWelcomePageWithTheServersBanner() throws Exception {
        assertTrue(launcher.launch() instanceof HdStartActivity);
        Activity welcome = launcher.next();
        assertTrue(welcome instanceof HdJumpActivity);
        AppLauncher.await("the banner pictures", () -> AppLauncher.bannerShown(welcome));
    }

    /** The app ends and starts again (a new process) with what it saved. */
    private Activity restart() throws Exception {
        launcher.close();
        XmppManager.getInstance().closeConnection();
        TestAccounts.prepare(api);
        shadowOf(app).clearBroadcastIntents();
        launcher = new AppLauncher();
        launcher.launch();
        return launcher.next();
    }

    @Test
    public void savedAccountStartsAtTheMainScreenUntilLoggedOut() throws Exception {
        String name = TestAccounts.newUserName();
        TestAccounts.register(api, name);
        // first run: welcome page, login screen, main screen
        launcher.launch();
        launcher.next().findViewById(R.id.jump_login).performClick();
        Activity login = launcher.next();
        ((EditText) login.findViewById(R.id.login_phoneNumber)).setText("13" + name);
        ((EditText) login.findViewById(R.id.login_pwd1Et)).setText(TestAccounts.PASSWORD);
        login.findViewById(R.id.login_rl).performClick();
        assertTrue(launcher.next() instanceof MainActivity);

        Activity main = restart();
        assertTrue(main instanceof MainActivity);
        // the XMPP service the start started logs the saved account in
        AppLauncher.await("the login of the saved account", () -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "auto:login:success".equals(intent.getAction())));

        ((MainActivity) main).logout();
        assertTrue(launcher.next() instanceof HdJumpActivity);
        assertTrue(restart() instanceof HdJumpActivity);
    }
}
