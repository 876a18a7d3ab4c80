/*
 * Binds the seven views of ActivityAssistS1S by their layout IDs and clears them again;
 * ButterKnife.bind(this) in that activity's onCreate reaches this class through ButterKnife's
 * naming rule. The one-argument constructor looks views up in the window's decor view, the
 * two-argument one in any given root. Each lookup throws if its ID is absent or, for typed fields,
 * the view has another type.
 */
package com.welnovik.heydo.activity.assist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityAssistS1S_ViewBinding implements Unbinder {
  private ActivityAssistS1S target;

  @UiThread
  public ActivityAssistS1S_ViewBinding(ActivityAssistS1S target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAssistS1S_ViewBinding(ActivityAssistS1S target, View source) {
    this.target = target;

    target.assistNormal = Utils.findRequiredViewAsType(source, R.id.assist_normal, "field 'assistNormal'", RelativeLayout.class);
    target.assistSlimming = Utils.findRequiredViewAsType(source, R.id.assist_slimming, "field 'assistSlimming'", RelativeLayout.class);
    target.assistTakePills = Utils.findRequiredViewAsType(source, R.id.assist_takePills, "field 'assistTakePills'", RelativeLayout.class);
    target.assistTakeTemp = Utils.findRequiredViewAsType(source, R.id.assist_takeTemp, "field 'assistTakeTemp'", RelativeLayout.class);
    target.assistTakeTempView = Utils.findRequiredView(source, R.id.assist_takeTemp_view, "field 'assistTakeTempView'");
    target.remindText = Utils.findRequiredViewAsType(source, R.id.remind_text, "field 'remindText'", TextView.class);
    target.timerIv = Utils.findRequiredViewAsType(source, R.id.timerIv, "field 'timerIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAssistS1S target = this.target;
    // A second unbind throws, since target is dropped on the first call; afterwards the activity's
    // view fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.assistNormal = null;
    target.assistSlimming = null;
    target.assistTakePills = null;
    target.assistTakeTemp = null;
    target.assistTakeTempView = null;
    target.remindText = null;
    target.timerIv = null;
  }
}
