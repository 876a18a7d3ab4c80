/*
 * Binds the two switch images and the two clear buttons of the general settings screen to their
 * fields, searching from the window's decor view unless another root is given.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityNormal_ViewBinding implements Unbinder {
  private ActivityNormal target;

  @UiThread
  public ActivityNormal_ViewBinding(ActivityNormal target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityNormal_ViewBinding(ActivityNormal target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing or the view is not of the stated class, naming the
    // field, so a layout mismatch surfaces at bind time.
    target.normalImgMsg = Utils.findRequiredViewAsType(source, R.id.normal_img_msg, "field 'normalImgMsg'", ImageView.class);
    target.normalImgSound = Utils.findRequiredViewAsType(source, R.id.normal_img_sound, "field 'normalImgSound'", ImageView.class);
    target.normalRlClearCache = Utils.findRequiredViewAsType(source, R.id.normal_rl_clear_cache, "field 'normalRlClearCache'", Button.class);
    target.normalRlClearChat = Utils.findRequiredViewAsType(source, R.id.normal_rl_clear_chat, "field 'normalRlClearChat'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityNormal target = this.target;
    // Clearing the target first makes a repeated unbind throw instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.normalImgMsg = null;
    target.normalImgSound = null;
    target.normalRlClearCache = null;
    target.normalRlClearChat = null;
  }
}
