/*
 * Looks up the five views of the reminder settings screen by id in a given view tree and stores
 * them in ActivityAssistC1's fields; unbind sets them back to null and can run only once.
 */
package com.welnovik.heydo.activity.assist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;
import com.welnovik.heydo.view.NumberSeekBar;

public class ActivityAssistC1_ViewBinding implements Unbinder {
  private ActivityAssistC1 target;

  @UiThread
  public ActivityAssistC1_ViewBinding(ActivityAssistC1 target) {
    // Without a source view, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAssistC1_ViewBinding(ActivityAssistC1 target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type fails the binding instead of
    // leaving the field null.
    target.timerTv = Utils.findRequiredViewAsType(source, R.id.timerTv, "field 'timerTv'", TextView.class);
    target.timerIv = Utils.findRequiredViewAsType(source, R.id.timerIv, "field 'timerIv'", ImageView.class);
    target.waterValue = Utils.findRequiredViewAsType(source, R.id.waterValue, "field 'waterValue'", NumberSeekBar.class);
    target.lvTime = Utils.findRequiredViewAsType(source, R.id.lvTime, "field 'lvTime'", ListView.class);
    target.timerTvTip = Utils.findRequiredViewAsType(source, R.id.timerTvTip, "field 'timerTvTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAssistC1 target = this.target;
    // The target reference is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timerTv = null;
    target.timerIv = null;
    target.waterValue = null;
    target.lvTime = null;
    target.timerTvTip = null;
  }
}
