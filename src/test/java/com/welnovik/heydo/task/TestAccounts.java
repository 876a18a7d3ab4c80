package com.welnovik.heydo.task;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welnovik.heydo.tools.NetworkUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

/**
 * Test helper: points the app at the HTTP stand-in and at prosody, and makes accounts as the
 * register screen does (SMS code, then RegisterTask).
 */
public final class TestAccounts {
    public static final String PASSWORD = "secret1";
    private static int count = 0;

    private TestAccounts() {
    }

    /**
     * heydo.server to the stand-in; heydo.xmpp to prosody, 127.0.0.1:15222 unless already set;
     * drops the app's singletons, which keep the context of the test that made them.
     */
    public static void prepare(ApiServer api) throws Exception {
        System.setProperty("heydo.server", "127.0.0.1:" + api.getPort());
        if (System.getProperty("heydo.xmpp") == null) {
            System.setProperty("heydo.xmpp", "127.0.0.1:15222");
        }
        for (String name : new String[]{"com.welnovik.heydo.data2.DatabaseManager:instance",
                "com.welnovik.heydo.tools.AccountManager:INSTANCE"}) {
            Field field = Class.forName(name.split(":")[0]).getDeclaredField(name.split(":")[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A 9-digit user name, as the register screen makes them, not used by an earlier run. */
    public static synchronized String newUserName() {
        return String.valueOf(100000000 + (System.currentTimeMillis() / 10 + count++) % 900000000);
    }

    /** Registers name with PASSWORD and a phone of its own; returns RegisterTask's message. */
    public static Message register(ApiServer api, String name) {
        String phone = "13" + name;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("act", "act_sendmsg"));
        params.add(new BasicNameValuePair("mobile", phone));
        NetworkUtils.post("http://www.company.example/api2.php", params);

        Recorder recorder = new Recorder();
        RegisterTask task = new RegisterTask(recorder);
        task.setAction("act_register1");
        task.setUsername(name);
        task.setPassword(PASSWORD);
        task.setMobilePhone(phone);
        task.setCode(api.lastSmsCode(phone));
        return recorder.run(task);
    }

    /** A handler on the main looper that keeps the messages a task sends it. */
    public static class Recorder extends Handler {
        public final List<Message> messages = new ArrayList<Message>();

        public Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }

        /** Runs the task on this thread and returns the last message it sent. */
        public Message run(Runnable task) {
            task.run();
            shadowOf(Looper.getMainLooper()).idle();
            return messages.get(messages.size() - 1);
        }
    }
}
