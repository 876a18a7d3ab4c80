/*
 * Binds ActivityAboutPpm's single close view from a source view and clears it in unbind; the
 * one-argument constructor searches the window's decor view.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityAboutPpm_ViewBinding implements Unbinder {
    private ActivityAboutPpm target;

    @UiThread
    public ActivityAboutPpm_ViewBinding(ActivityAboutPpm target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityAboutPpm_ViewBinding(ActivityAboutPpm target, View source) {
        this.target = target;

        // Throws IllegalStateException if the close id is missing or is not a TextView.
        target.ppmClose = Utils.findRequiredViewAsType(source, R.id.ppm_close, "field 'ppmClose'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActivityAboutPpm target = this.target;
        // A second unbind throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ppmClose = null;
    }
}
