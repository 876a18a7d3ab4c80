/*
 * Fills eleven view fields of the update activity from its layout and empties them all on unbind.
 * The fields are a custom round progress bar, an image, five text views, a restart button, an
 * instruction text and two linear layouts. Each lookup is required, so the activity's layout must
 * contain every id with a matching view type. Unbinding is allowed once only, and the target
 * reference is dropped before the fields are cleared.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;
import com.welnovik.heydo.view.ViewDroptRoundProgressBar;

public class ActivityHeydoUpdate_ViewBinding implements Unbinder {
  private ActivityHeydoUpdate target;

  @UiThread
  public ActivityHeydoUpdate_ViewBinding(ActivityHeydoUpdate target) {
    // The decor view is the root of the window's whole hierarchy, so ids set by setContentView are
    // reachable from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityHeydoUpdate_ViewBinding(ActivityHeydoUpdate target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view cannot be cast to the given
    // class, and uses the quoted field text to name the field in the error.
    target.updateProgressBar = Utils.findRequiredViewAsType(source, R.id.update_progress_bar, "field 'updateProgressBar'", ViewDroptRoundProgressBar.class);
    target.updateImgProgress = Utils.findRequiredViewAsType(source, R.id.update_img_progress, "field 'updateImgProgress'", ImageView.class);
    target.updateTvProgressTip = Utils.findRequiredViewAsType(source, R.id.update_tv_progress_tip, "field 'updateTvProgressTip'", TextView.class);
    target.updateTvTip = Utils.findRequiredViewAsType(source, R.id.update_tv_tip, "field 'updateTvTip'", TextView.class);
    target.updateTvTip1 = Utils.findRequiredViewAsType(source, R.id.update_tv_tip1, "field 'updateTvTip1'", TextView.class);
    target.updateTvTip2 = Utils.findRequiredViewAsType(source, R.id.update_tv_tip2, "field 'updateTvTip2'", TextView.class);
    target.updateTvTip3 = Utils.findRequiredViewAsType(source, R.id.update_tv_tip3, "field 'updateTvTip3'", TextView.class);
    target.updateBtnRestart = Utils.findRequiredViewAsType(source, R.id.update_btn_restart, "field 'updateBtnRestart'", Button.class);
    target.updateLlTip = Utils.findRequiredViewAsType(source, R.id.update_ll_tip, "field 'updateLlTip'", LinearLayout.class);
    target.updateTxtInstr = Utils.findRequiredViewAsType(source, R.id.update_txt_instr, "field 'updateTxtInstr'", TextView.class);
    target.updateLlInstr = Utils.findRequiredViewAsType(source, R.id.update_ll_instr, "field 'updateLlInstr'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local first lets the field be nulled at once while the copy is still
    // used to clear the views.
    ActivityHeydoUpdate target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting each view field to null stops the activity from keeping references to views after
    // unbinding.
    target.updateProgressBar = null;
    target.updateImgProgress = null;
    target.updateTvProgressTip = null;
    target.updateTvTip = null;
    target.updateTvTip1 = null;
    target.updateTvTip2 = null;
    target.updateTvTip3 = null;
    target.updateBtnRestart = null;
    target.updateLlTip = null;
    target.updateTxtInstr = null;
    target.updateLlInstr = null;
  }
}
