// Stand-in for AndroidEventBus (org.simple.eventbus), written from this project's callers.
// Not the real library. post(event, tag) calls, on the main thread, every @Subscriber method of
// the registered objects whose tag matches and whose single parameter accepts the event
// (primitive parameters accept their boxed type).
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    private static final String TAG = "EventBus";
    private static volatile EventBus sDefault;

    private final List<Object> mSubscribers = new CopyOnWriteArrayList<>();
    private Handler mMainHandler;

    public static EventBus getDefault() {
        if (sDefault == null) {
            synchronized (EventBus.class) {
                if (sDefault == null) {
                    sDefault = new EventBus();
                }
            }
        }
        return sDefault;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        for (Object o : mSubscribers) {
            if (o == subscriber) {
                return;
            }
        }
        mSubscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        for (Object o : mSubscribers) {
            if (o == subscriber) {
                mSubscribers.remove(o);
            }
        }
    }

    public void post(final Object event, final String tag) {
        if (event == null) {
            return;
        }
        // This stub always delivers on the main thread, unlike AndroidEventBus, where each
        // subscriber runs on the thread its ThreadMode selects; this stub's Subscriber annotation
        // has no mode to choose one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            synchronized (this) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        for (Object subscriber : mSubscribers) {
            // Re-check: an earlier subscriber may have unregistered this one.
            if (!mSubscribers.contains(subscriber)) {
                continue;
            }
            for (Method m : findSubscriberMethods(subscriber.getClass(), event, tag)) {
                try {
                    m.invoke(subscriber, event);
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "subscriber " + m + " threw", e.getCause());
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "cannot call " + m, e);
                }
            }
        }
    }

    private static List<Method> findSubscriberMethods(Class<?> cls, Object event, String tag) {
        List<Method> found = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (Class<?> c = cls; c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscriber s = m.getAnnotation(Subscriber.class);
                if (s == null || !s.tag().equals(tag)) {
                    continue;
                }
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1 || !box(params[0]).isInstance(event)) {
                    continue;
                }
                // An override in a subclass is called once, not once per class.
                String key = m.getName() + "(" + params[0].getName() + ")";
                if (seen.contains(key)) {
                    continue;
                }
                seen.add(key);
                m.setAccessible(true);
                found.add(m);
            }
        }
        return found;
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String n = c.getName();
        return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("android.");
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) return t;
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == boolean.class) return Boolean.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        if (t == char.class) return Character.class;
        return t;
    }
}
