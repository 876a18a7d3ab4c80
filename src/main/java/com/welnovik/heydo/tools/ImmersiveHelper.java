/*
 * Hides the action bar and makes the status bar translucent with the R.color.glassy tint, either
 * through static helpers or through an instance bound to one Activity. The translucent flag and
 * the tint are applied only on KitKat or later; on older releases only the action bar is hidden.
 * The instance methods share the bound activity and keep the last ActionBar they fetched.
 */
package com.welnovik.heydo.tools;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnovik.heydo.R;

public class ImmersiveHelper {
    private static final String TAG = "ToolHideGuideBarAndActionBar";
    private ActionBar actionBar;
    Activity activity;
    View guideView;

    public ImmersiveHelper(Activity activity) {
        this.activity = activity;
    }

    public static void hideSystemBars(Activity activity) {
        hideActionBar(activity);
        setActivityTranslucent(activity, true);
    }

    @TargetApi(19)
    public static void setActivityTranslucent(Activity activity, boolean enabled) {
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.KITKAT) {
            Window w = activity.getWindow();
            WindowManager.LayoutParams winParams = w.getAttributes();
            // OR sets FLAG_TRANSLUCENT_STATUS and AND-NOT clears it without touching the other
            // window flags. The call to setAttributes is what pushes the changed flags to the
            // window.
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (enabled) {
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            w.setAttributes(winParams);
            // A new SystemBarTint is created on every call and given the same enabled state and
            // the glassy colour resource id.
            SystemBarTint tintManager = new SystemBarTint(activity);
            tintManager.setTranslucent(enabled);
            tintManager.setBarColor(R.color.glassy);
        }
    }

    public static void hideActionBar(Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public void hideBars() {
        actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        applyImmersive();
    }

    /**
     * Does the same as hideBars, and also makes view visible, but only on KitKat or later; on
     * older releases view keeps its current visibility.
     */
    public void hideBarsAndShow(View view) {
        actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucent(true);
            // Unlike the static path, this tint only gets the colour and is not passed a
            // translucent setting.
            SystemBarTint tintManager = new SystemBarTint(activity);
            tintManager.setBarColor(R.color.glassy);
            view.setVisibility(View.VISIBLE);
            Log.d(TAG, "setVisibility is called ！");
        }
    }

    private void applyImmersive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucent(true);
            SystemBarTint tintManager = new SystemBarTint(activity);
            tintManager.setBarColor(R.color.glassy);
        }
    }

    @TargetApi(19)
    private void setTranslucent(boolean enabled) {
        Window w = activity.getWindow();
        WindowManager.LayoutParams winParams = w.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (enabled) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        w.setAttributes(winParams);
    }

    /**
     * Stores view in guideView, but makes it visible only on KitKat or later.
     */
    public void showGuideView(View view) {
        guideView = view;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
