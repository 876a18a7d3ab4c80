package com.welnovik.heydo.main;

import com.welnovik.heydo.task.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (./start; not one of the tests): the app on a fresh install, launched as the launcher
 * launches it, against the HTTP stand-in started here and prosody. Prints each screen it reaches
 * and writes its picture into the folder heydo.screens names.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestAccounts phone = new TestAccounts();
        AppLauncher launcher = new AppLauncher();
        try {
            launcher.show(launcher.launch());
            // HdStartActivity moves on by itself after a second: the welcome page on a fresh install
            HdJumpActivity welcome = (HdJumpActivity) launcher.next();
            TestAccounts.waitFor("the banner pictures", () -> AppLauncher.bannerShown(welcome));
            launcher.show(welcome);
        } finally {
            launcher.close();
            phone.stop();
        }
    }
}
