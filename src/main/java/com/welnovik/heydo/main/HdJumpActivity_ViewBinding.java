/*
 * Looks the banner and both buttons up under the window's decor view and stores them in
 * HdJumpActivity's fields. unbind nulls those fields so the activity stops holding the views.
 */
package com.welnovik.heydo.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.welnovik.heydo.R;

/**
 * Assigns the three views of HdJumpActivity and clears them again in unbind().
 */
public class HdJumpActivity_ViewBinding implements Unbinder {
    private HdJumpActivity target;

    @UiThread
    public HdJumpActivity_ViewBinding(HdJumpActivity target) {
        // Uses the decor view as the lookup root, so setContentView must run before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HdJumpActivity_ViewBinding(HdJumpActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the id is absent or the view has
        // another type.
        target.jumpBanner = Utils.findRequiredViewAsType(source, R.id.jump_banner, "field 'jumpBanner'", ConvenientBanner.class);
        target.jumpRegister = Utils.findRequiredViewAsType(source, R.id.jump_register, "field 'jumpRegister'", Button.class);
        target.jumpLogin = Utils.findRequiredViewAsType(source, R.id.jump_login, "field 'jumpLogin'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        HdJumpActivity target = this.target;
        // A second unbind() call throws, because target is set to null the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.jumpBanner = null;
        target.jumpRegister = null;
        target.jumpLogin = null;
    }
}
