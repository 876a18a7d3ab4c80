/*
 * Checks the HdSplashActivity guide pages. One test pages the ViewPager to its third page and
 * checks that this page's GIF view is shown and running, with the drawable the page fragment hands
 * out. It then checks that the page button starts the welcome page and finishes the guide. A
 * second test recreates the activity while it shows the second page, to check that the pages are
 * rebuilt from saved state and the button still works.
 */
package com.welnovik.heydo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnovik.heydo.R;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import pl.droidsonroids.gif.GifDrawable;

/** The guide pages, as their manifest entry starts them (nothing in the app does any more). */
@RunWith(RobolectricTestRunner.class)
public class HdSplashActivityTest {

    @After
    public void tearDown() {
        // Ends the screens that TestAccounts opened, after each test.
        TestAccounts.closeScreens();
    }

    @Test
    public void pagesPlayTheirGifsAndTheLastLeadsToTheWelcomePage() throws Exception {
        HdSplashActivity guide = TestAccounts.open(HdSplashActivity.class, null);
        ViewPager pager = guide.findViewById(R.id.splash_pager);
        // Moves to pages 1 and 2 in turn, settling after each so the page change runs before the
        // next one.
        for (int page = 1; page < 3; page++) {
            pager.setCurrentItem(page);
            TestAccounts.settle();
        }
        View last = guide.findViewById(R.id.mygifview_lash);
        assertTrue(last.isShown());
        GifDrawable gif = (GifDrawable) last.getBackground();
        // assertSame: the background is the very GifDrawable that the third fragment returns for
        // index 2.
        assertSame(guide.fragments[2].getSplashGif(2), gif);
        assertTrue(gif.isRunning());

        guide.findViewById(R.id.splash_btn).performClick();
        assertEquals(HdJumpActivity.class.getName(), TestAccounts.next(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void pagesComeBackWhenTheScreenIsMadeAgain() throws Exception {
        ActivityController<HdSplashActivity> screen = TestAccounts.start(
                new Intent(RuntimeEnvironment.getApplication(), HdSplashActivity.class));
        ((ViewPager) screen.get().findViewById(R.id.splash_pager)).setCurrentItem(1);
        TestAccounts.settle();
        // e.g. the phone is turned: the pages are made again from their saved state
        HdSplashActivity guide = screen.recreate().get();
        TestAccounts.settle();
        ((ViewPager) guide.findViewById(R.id.splash_pager)).setCurrentItem(2);
        TestAccounts.settle();
        // The button on the last page still works after the rebuild.
        guide.findViewById(R.id.splash_btn).performClick();
        assertEquals(HdJumpActivity.class.getName(), TestAccounts.next(guide).getComponent().getClassName());
    }
}
