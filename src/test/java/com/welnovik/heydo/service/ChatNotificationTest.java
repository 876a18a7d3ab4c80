/*
 * Checks the notification Alice's phone posts when a chat message arrives over XMPP, reading it
 * back through Robolectric's shadow of the NotificationManager. Each test builds a ChatPhones,
 * which registers three accounts, logs Alice in and leaves her XmppService running, and stops it
 * afterwards. The first test follows a notification into the chat Intent it opens, then switches
 * sound off and checks the next notification. The second shows that an open chat screen keeps any
 * notification from being posted.
 */
package com.welnovik.heydo.service;

import static com.welnovik.heydo.task.ChatPhones.jid;
import static com.welnovik.heydo.task.TestAccounts.rows;
import static com.welnovik.heydo.task.TestAccounts.settle;
import static com.welnovik.heydo.task.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityChat;
import com.welnovik.heydo.activity.ActivityNormal;
import com.welnovik.heydo.task.ChatPhones;
import com.welnovik.heydo.task.TestAccounts;
import com.welnovik.heydo.task.TestAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The chat notification XmppService shows when a message arrives (NotificationHelper), against
 * prosody.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatNotificationTest {
    private ChatPhones phones;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        phones = ChatPhones.start();
        // The shadow comes from the same application the service posts through, so size() and
        // getNotification see its posts.
        notifications = shadowOf((NotificationManager) phones.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        phones.stop();
    }

    @Test
    public void messageShowsANotificationThatOpensTheChat() throws Exception {
        phones.says(phones.bob, "Time for water");
        // The message travels through prosody on other threads, so the test polls instead of
        // checking at once.
        waitFor("the notification", () -> notifications.size() == 1);

        // Notifications are looked up by id 1; the second message below is expected under that
        // same id.
        Notification shown = notifications.getNotification(1);
        assertEquals(phones.bob, shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time for water", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent chat = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(jid(phones.bob), chat.getStringExtra("user"));
        assertEquals(phones.bob, chat.getStringExtra("showName"));
        assertEquals("NotificationManager", chat.getStringExtra("from"));
        assertEquals(Notification.DEFAULT_SOUND, shown.defaults & Notification.DEFAULT_SOUND);

        // the sound switched off in the general settings; then a message from a second friend
        ActivityNormal settings = TestAccounts.open(ActivityNormal.class, null);
        settings.findViewById(R.id.normal_img_sound).performClick();
        phones.says(phones.carol, "Tea later?");
        // Polls the text under id 1 rather than the count, because Carol's notification is
        // expected to replace Bob's under that id, so the count gives no signal.
        waitFor("Carol's notification", () -> "Tea later?".equals(notifications.getNotification(1)
                .extras.getString(Notification.EXTRA_TEXT)));
        shown = notifications.getNotification(1);
        assertEquals(phones.carol, shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(jid(phones.carol), shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("user"));
        // The sound bit of defaults must now be clear, the click in the settings screen having
        // switched it off.
        assertEquals(0, shown.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void noNotificationWhileAChatIsOpen() throws Exception {
        Intent intent = new Intent(phones.app, ActivityChat.class);
        // The chat is opened with Carol while the message comes from Bob, so the test expects any
        // open chat to suppress notifications, not only the sender's.
        intent.putExtra("user", jid(phones.carol));
        intent.putExtra("showName", phones.carol);
        intent.putExtra("from", "fragmentChat");
        TestAccounts.start(intent);

        phones.says(phones.bob, "Time for water");
        // A stored a04 row proves the service has handled the message before the absence of a
        // notification means anything.
        waitFor("the message", () -> rows("a04", null).size() == 1);
        // Lets the remaining queued work run, so a notification posted late would still be caught
        // by the assertion.
        settle();
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
