/*
 * Binds ActivityVolumeLight's two seek bars by id and clears them again. The one-argument
 * constructor searches the decor view, and findRequiredViewAsType throws if an id is missing or is
 * not a BubbleSeekBar. unbind nulls both fields and the target, so a second call throws
 * IllegalStateException.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;
import com.xw.repo.BubbleSeekBar;

public class ActivityVolumeLight_ViewBinding implements Unbinder {
  private ActivityVolumeLight target;

  @UiThread
  public ActivityVolumeLight_ViewBinding(ActivityVolumeLight target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityVolumeLight_ViewBinding(ActivityVolumeLight target, View source) {
    this.target = target;

    target.seekBarVolume = Utils.findRequiredViewAsType(source, R.id.seek_bar_volume, "field 'seekBarVolume'", BubbleSeekBar.class);
    target.seekBarLight = Utils.findRequiredViewAsType(source, R.id.seek_bar_light, "field 'seekBarLight'", BubbleSeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityVolumeLight target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.seekBarVolume = null;
    target.seekBarLight = null;
  }
}
