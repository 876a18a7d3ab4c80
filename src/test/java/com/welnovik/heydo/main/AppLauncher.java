package com.welnovik.heydo.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.task.TestAccounts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test helper: launches the app as the launcher does and follows the screens it starts as the host
 * would: each activity a screen starts (taken from the shadow application) is built with that
 * intent, and each service a screen starts is created, started and its binder registered. With
 * the system property heydo.screens (a folder), show() prints a screen (its class and the texts
 * it shows) and draws it into NN-Name.png there.
 */
public final class AppLauncher {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<String, ServiceController<?>> services = new LinkedHashMap<>();
    private int shown = 0;

    /** Starts the manifest's launcher activity. */
    public Activity launch() throws Exception {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Waits for the screen on top to start another one, and starts it. */
    public Activity next() throws Exception {
        return start(TestAccounts.waitFor("the next screen", () -> shadowOf(app).getNextStartedActivity()));
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null) {
            below.pause();
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        startServices();
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) {
                below.destroy();
                screens.remove(below);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** Creates each service the screens started that is not running yet, and registers its binder. */
    private void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                ServiceController<?> service = buildService(name, intent);
                services.put(name, service);
                Intent bind = new Intent().setComponent(new ComponentName(app, name));
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                        service.get().onBind(intent));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<?> buildService(String name, Intent intent) {
        try {
            return Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent)
                    .create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the screens and services still running. */
    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> screen = screens.get(i);
            if (i == screens.size() - 1) {
                screen.pause().stop();
            }
            screen.destroy();
        }
        screens.clear();
        for (ServiceController<?> service : services.values()) {
            service.destroy();
        }
        services.clear();
    }

    /** Whether the welcome page's banner shows its pictures (each page built so far holds one). */
    public static boolean bannerShown(Activity welcome) {
        List<ImageView> pages = new ArrayList<>();
        collect(welcome.findViewById(R.id.jump_banner), ImageView.class, pages);
        for (ImageView page : pages) {
            if (!(page.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return !pages.isEmpty();
    }

    /** With heydo.screens set: prints the screen's class and texts, and writes its picture. */
    public void show(Activity screen) throws IOException {
        String folder = System.getProperty("heydo.screens");
        if (folder == null) {
            return;
        }
        View decor = screen.getWindow().getDecorView();
        List<TextView> views = new ArrayList<>();
        collect(decor, TextView.class, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File file = new File(folder, String.format("%02d-%s.png", ++shown, screen.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + shown + ": " + screen.getClass().getName() + "\n  texts: " + texts
                + "\n  picture: " + file.getAbsolutePath());
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
