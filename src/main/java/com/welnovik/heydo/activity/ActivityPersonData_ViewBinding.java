/*
 * Binds the person data screen's views into ActivityPersonData's fields and clears them again. The
 * constructor looks up each view by id under a root view, by default the window's decor view, and
 * assigns it to the matching field. The lookup throws at once if a view is missing or has the
 * wrong type. unbind() may run only once after construction: it drops the activity reference, then
 * nulls every field the constructor set so the activity no longer holds the views.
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
import com.welnovik.heydo.view.NumberSeekBar;

public class ActivityPersonData_ViewBinding implements Unbinder {
  /**
   * The activity whose fields were filled in; unbind() reads it to know what to clear, and a null
   * here means the bindings are already gone.
   */
  private ActivityPersonData target;

  /**
   * Searches the whole window, so the activity's layout must already be set when this runs, or
   * every required lookup fails and throws.
   */
  @UiThread
  public ActivityPersonData_ViewBinding(ActivityPersonData target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lets a caller pass a narrower root than the window. The quoted text given with each id names
   * the field in the error raised when that view cannot be found or cast.
   */
  @UiThread
  public ActivityPersonData_ViewBinding(ActivityPersonData target, View source) {
    this.target = target;

    target.personDataTvSex = Utils.findRequiredViewAsType(source, R.id.person_data_tv_sex, "field 'personDataTvSex'", TextView.class);
    target.personDataRlSex = Utils.findRequiredViewAsType(source, R.id.person_data_rl_sex, "field 'personDataRlSex'", RelativeLayout.class);
    target.personDataTvBirth = Utils.findRequiredViewAsType(source, R.id.person_data_tv_birth, "field 'personDataTvBirth'", TextView.class);
    target.personDataRlBirth = Utils.findRequiredViewAsType(source, R.id.person_data_rl_birth, "field 'personDataRlBirth'", RelativeLayout.class);
    target.personDataTvHeight = Utils.findRequiredViewAsType(source, R.id.person_data_tv_height, "field 'personDataTvHeight'", TextView.class);
    target.personDataRlHeight = Utils.findRequiredViewAsType(source, R.id.person_data_rl_height, "field 'personDataRlHeight'", RelativeLayout.class);
    target.personDataTvWeight = Utils.findRequiredViewAsType(source, R.id.person_data_tv_weight, "field 'personDataTvWeight'", TextView.class);
    target.personDataRlWeight = Utils.findRequiredViewAsType(source, R.id.person_data_rl_weight, "field 'personDataRlWeight'", RelativeLayout.class);
    target.personDataTvLifeStyle = Utils.findRequiredViewAsType(source, R.id.person_data_tv_life_style, "field 'personDataTvLifeStyle'", TextView.class);
    target.personDataRlLifeStyle = Utils.findRequiredViewAsType(source, R.id.person_data_rl_life_style, "field 'personDataRlLifeStyle'", RelativeLayout.class);
    target.personDataBtnNext = Utils.findRequiredViewAsType(source, R.id.person_data_btn_next, "field 'personDataBtnNext'", Button.class);
    // The seek bar is cast to the app's own NumberSeekBar, so the view under this id must be that
    // class or a subclass of it, not a plain seek bar.
    target.personDataBarCustom = Utils.findRequiredViewAsType(source, R.id.person_data_bar_custom, "field 'personDataBarCustom'", NumberSeekBar.class);
    target.personDataRlCustom = Utils.findRequiredViewAsType(source, R.id.person_data_rl_custom, "field 'personDataRlCustom'", RelativeLayout.class);
    // The second group of text views has ids of its own, separate from the first group, so the
    // layout must contain both groups for binding to succeed.
    target.personDataTvSex2 = Utils.findRequiredViewAsType(source, R.id.person_data_tv_sex2, "field 'personDataTvSex2'", TextView.class);
    target.personDataTvBirth2 = Utils.findRequiredViewAsType(source, R.id.person_data_tv_birth2, "field 'personDataTvBirth2'", TextView.class);
    target.personDataTvHeight2 = Utils.findRequiredViewAsType(source, R.id.person_data_tv_height2, "field 'personDataTvHeight2'", TextView.class);
    target.personDataTvWeight2 = Utils.findRequiredViewAsType(source, R.id.person_data_tv_weight2, "field 'personDataTvWeight2'", TextView.class);
    target.personDataTvLifestyle2 = Utils.findRequiredViewAsType(source, R.id.person_data_tv_lifestyle2, "field 'personDataTvLifestyle2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityPersonData target = this.target;
    // A second call throws instead of silently doing nothing, because the first call already set
    // target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so this binder stops holding the activity even
    // though the fields are nulled afterwards.
    this.target = null;

    target.personDataTvSex = null;
    target.personDataRlSex = null;
    target.personDataTvBirth = null;
    target.personDataRlBirth = null;
    target.personDataTvHeight = null;
    target.personDataRlHeight = null;
    target.personDataTvWeight = null;
    target.personDataRlWeight = null;
    target.personDataTvLifeStyle = null;
    target.personDataRlLifeStyle = null;
    target.personDataBtnNext = null;
    target.personDataBarCustom = null;
    target.personDataRlCustom = null;
    target.personDataTvSex2 = null;
    target.personDataTvBirth2 = null;
    target.personDataTvHeight2 = null;
    target.personDataTvWeight2 = null;
    target.personDataTvLifestyle2 = null;
  }
}
