package com.welnovik.heydo.application;

import android.os.Environment;

import com.welnovik.heydo.tools.AppStorage;

import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/**
 * The app as every test runs it (robolectric.properties): each test is a new process with its
 * external storage mounted, so AppStorage's folder is the test's own and not the host's /data.
 */
public class TestHdApplication extends HdApplication {

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            Field cachedPath = AppStorage.class.getDeclaredField("cachedPath");
            cachedPath.setAccessible(true);
            cachedPath.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
