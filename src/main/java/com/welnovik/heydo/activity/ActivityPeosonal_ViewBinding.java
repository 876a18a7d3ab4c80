/*
 * Looks up the profile screen's rows, avatar, text labels and bind button under a root view and
 * stores them in the matching ActivityPeosonal fields. unbind nulls all of them again.
 * Construction fills every field before the activity uses them. After unbind the activity's fields
 * are null, and the binding refuses a second unbind.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;
import com.welnovik.heydo.view.CircleImageView;

public class ActivityPeosonal_ViewBinding implements Unbinder {
  private ActivityPeosonal target;

  @UiThread
  public ActivityPeosonal_ViewBinding(ActivityPeosonal target) {
    // Uses the window's decor view as the root, so the activity's content view must already be set
    // when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityPeosonal_ViewBinding(ActivityPeosonal target, View source) {
    this.target = target;

    target.personRlHead = Utils.findRequiredViewAsType(source, R.id.person_rl_head, "field 'personRlHead'", RelativeLayout.class);
    target.personRlNickname = Utils.findRequiredViewAsType(source, R.id.person_rl_nickname, "field 'personRlNickname'", RelativeLayout.class);
    target.personRlSex = Utils.findRequiredViewAsType(source, R.id.person_rl_sex, "field 'personRlSex'", RelativeLayout.class);
    // The avatar is looked up as CircleImageView, so the layout must declare that class at this id
    // or the lookup fails.
    target.personImvHead = Utils.findRequiredViewAsType(source, R.id.person_imv_head, "field 'personImvHead'", CircleImageView.class);
    target.personTvName = Utils.findRequiredViewAsType(source, R.id.person_tv_name, "field 'personTvName'", TextView.class);
    target.personTvId = Utils.findRequiredViewAsType(source, R.id.person_tv_id, "field 'personTvId'", TextView.class);
    target.personTvSex = Utils.findRequiredViewAsType(source, R.id.person_tv_sex, "field 'personTvSex'", TextView.class);
    target.btnBind = Utils.findRequiredViewAsType(source, R.id.btn_bind, "field 'btnBind'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityPeosonal target = this.target;
    // A second call throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.personRlHead = null;
    target.personRlNickname = null;
    target.personRlSex = null;
    target.personImvHead = null;
    target.personTvName = null;
    target.personTvId = null;
    target.personTvSex = null;
    target.btnBind = null;
  }
}
