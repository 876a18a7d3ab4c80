/*
 * Checks the crash path. An uncaught exception on a worker thread reaches the handler LogManager
 * registers, which writes a report and starts SendCrashActivity with that file's path. Agreeing in
 * its dialog uploads the file to the test server. setUp swaps the process-wide LogManager instance
 * by reflection, so the handler belongs to this test's application. tearDown unregisters it and
 * stops the account.
 */
package com.welnovik.heydo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.welnovik.heydo.application.log.ILogManager;
import com.welnovik.heydo.application.log.LogManager;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** A crash: the app's crash handler keeps a report and SendCrashActivity offers to upload it. */
@RunWith(RobolectricTestRunner.class)
public class SendCrashActivityTest {
    private TestAccounts phone;

    @Before
    public void setUp() throws Exception {
        phone = new TestAccounts();
        // LogManager keeps the handler made for the first test's application: make this test's,
        // as HdApplication.onCreate does.
        Field manager = LogManager.class.getDeclaredField("sManager");
        manager.setAccessible(true);
        ((ILogManager) manager.get(null)).unregisterCrashHandler();
        manager.set(null, null);
        LogManager.getManager(phone.app).registerCrashHandler();
    }

    @After
    public void tearDown() {
        LogManager.getManager(phone.app).unregisterCrashHandler();
        phone.stop();
    }

    @Test
    public void crashReportIsUploadedWhenTheUserAgrees() throws Exception {
        // The thread has no handler of its own, so its exception goes to the registered crash
        // handler; join waits until that has run.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("cup table missing");
        });
        worker.start();
        worker.join();

        // The handler starts the offer screen from the application, and crashFile names a report
        // that must contain the exception message.
        Intent offer = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(SendCrashActivity.class.getName(), offer.getComponent().getClassName());
        File report = new File(offer.getStringExtra("crashFile"));
        assertTrue(new String(Files.readAllBytes(report.toPath()), "UTF-8").contains("cup table missing"));
        SendCrashActivity screen = TestAccounts.<SendCrashActivity>start(offer).get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the upload start and the screen finish after the positive button.
        TestAccounts.settle();
        assertTrue(screen.isFinishing());

        // The test server keeps uploads under crash in its data directory; exactly one file must
        // appear, byte-identical to the report.
        File uploads = phone.api.getDataDir().resolve("crash").toFile();
        TestAccounts.waitFor("the upload", () -> uploads.list() != null && uploads.list().length == 1);
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(uploads.listFiles()[0].toPath()));
    }
}
