/*
 * Connects FragmentMine's view fields to the views of its inflated layout and later lets them go.
 * The constructor looks up each layout id under the given root view and assigns the typed result
 * to the matching field of the target fragment. unbind clears every one of those fields and
 * forgets the target. The binder must therefore be built after the layout exists and before the
 * fragment reads any of these fields, and unbind may run only once per binder.
 */
package com.welnovik.heydo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;
import com.welnovik.heydo.view.CircleImageView;

public class FragmentMine_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this binder fills. It is set in the constructor and nulled by unbind,
   * which uses the null value to detect a repeated call.
   */
  private FragmentMine target;

  /**
   * Must run on the UI thread because it reads the view hierarchy. source is the root of the
   * fragment's layout, and every lookup below searches beneath it.
   */
  @UiThread
  public FragmentMine_ViewBinding(FragmentMine target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view found is not of the
    // requested class, and the quoted field text is used in that error. A layout that drops or
    // retypes one of these views therefore fails here rather than later with a null field.
    target.mineImvHead = Utils.findRequiredViewAsType(source, R.id.mine_imv_head, "field 'mineImvHead'", CircleImageView.class);
    target.mineTvNickname = Utils.findRequiredViewAsType(source, R.id.mine_tv_nickname, "field 'mineTvNickname'", TextView.class);
    target.mineImvSex = Utils.findRequiredViewAsType(source, R.id.mine_imv_sex, "field 'mineImvSex'", ImageView.class);
    target.mineTvDeviceName = Utils.findRequiredViewAsType(source, R.id.mine_tv_device_name, "field 'mineTvDeviceName'", TextView.class);
    target.mineRlDevice = Utils.findRequiredViewAsType(source, R.id.mine_rl_device, "field 'mineRlDevice'", RelativeLayout.class);
    target.mineRlAddDevice = Utils.findRequiredViewAsType(source, R.id.mine_rl_add_device, "field 'mineRlAddDevice'", RelativeLayout.class);
    target.mineGoalTv = Utils.findRequiredViewAsType(source, R.id.mine_goal_tv, "field 'mineGoalTv'", TextView.class);
    target.mineRlGoal = Utils.findRequiredViewAsType(source, R.id.mine_rl_goal, "field 'mineRlGoal'", RelativeLayout.class);
    target.mineRlRemind = Utils.findRequiredViewAsType(source, R.id.mine_rl_remind, "field 'mineRlRemind'", RelativeLayout.class);
    target.mineRlDisturb = Utils.findRequiredViewAsType(source, R.id.mine_rl_disturb, "field 'mineRlDisturb'", RelativeLayout.class);
    // Bound as an ImageView, not as a compound button, so the fragment can only use ImageView
    // methods on this switch.
    target.mineHighSafeSwitch = Utils.findRequiredViewAsType(source, R.id.mine_high_safe_switch, "field 'mineHighSafeSwitch'", ImageView.class);
    target.mineRlOther = Utils.findRequiredViewAsType(source, R.id.mine_rl_other, "field 'mineRlOther'", RelativeLayout.class);
    target.mineRlQa = Utils.findRequiredViewAsType(source, R.id.mine_rl_qa, "field 'mineRlQa'", RelativeLayout.class);
    target.mineRlAboutHeydo = Utils.findRequiredViewAsType(source, R.id.mine_rl_about_heydo, "field 'mineRlAboutHeydo'", RelativeLayout.class);
    target.mineRlHelp = Utils.findRequiredViewAsType(source, R.id.mine_rl_help, "field 'mineRlHelp'", RelativeLayout.class);
    target.mineBtnLog = Utils.findRequiredViewAsType(source, R.id.mine_btn_log, "field 'mineBtnLog'", Button.class);
    target.mineLlPersonInfo = Utils.findRequiredViewAsType(source, R.id.mine_ll_person_info, "field 'mineLlPersonInfo'", LinearLayout.class);
    target.mineDisturbTimeTv = Utils.findRequiredViewAsType(source, R.id.mine_disturb_time_tv, "field 'mineDisturbTimeTv'", TextView.class);
    target.mineImgHaveUpdate = Utils.findRequiredViewAsType(source, R.id.mine_img_have_update, "field 'mineImgHaveUpdate'", ImageView.class);
    target.mineRlHighTemp = Utils.findRequiredViewAsType(source, R.id.mine_rl_high_temp, "field 'mineRlHighTemp'", RelativeLayout.class);
    target.mineRlNormal = Utils.findRequiredViewAsType(source, R.id.mine_rl_normal, "field 'mineRlNormal'", RelativeLayout.class);
    target.mineHighSafeRl = Utils.findRequiredViewAsType(source, R.id.mine_high_safe_rl, "field 'mineHighSafeRl'", RelativeLayout.class);
    target.mineIvIcon = Utils.findRequiredViewAsType(source, R.id.mine_iv_icon, "field 'mineIvIcon'", ImageView.class);
    target.mineRlScan = Utils.findRequiredViewAsType(source, R.id.mine_rl_scan, "field 'mineRlScan'", RelativeLayout.class);
    target.mineRlVolumeLight = Utils.findRequiredViewAsType(source, R.id.mine_rl_volume_light, "field 'mineRlVolumeLight'", RelativeLayout.class);
    target.mineRlLocation = Utils.findRequiredViewAsType(source, R.id.mine_rl_location, "field 'mineRlLocation'", RelativeLayout.class);
    target.mineTxtOther = Utils.findRequiredViewAsType(source, R.id.mine_txt_other, "field 'mineTxtOther'", TextView.class);
    target.mineTipRemind = Utils.findRequiredViewAsType(source, R.id.mine_tip_remind, "field 'mineTipRemind'", TextView.class);
    target.mineRlVoiceChange = Utils.findRequiredViewAsType(source, R.id.mine_rl_voice_change, "field 'mineRlVoiceChange'", RelativeLayout.class);
    target.mineRlBiaoPan = Utils.findRequiredViewAsType(source, R.id.mine_rl_biao_pan, "field 'mineRlBiaoPan'", RelativeLayout.class);
  }

  /**
   * Releases the bindings. CallSuper requires any override to call through to this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    FragmentMine target = this.target;
    // A second call finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, and that null is what the check above reads on any later call.
    this.target = null;

    // Nulling each field drops the fragment's references to views of the old layout. A new binding
    // must be made before these fields are used again.
    target.mineImvHead = null;
    target.mineTvNickname = null;
    target.mineImvSex = null;
    target.mineTvDeviceName = null;
    target.mineRlDevice = null;
    target.mineRlAddDevice = null;
    target.mineGoalTv = null;
    target.mineRlGoal = null;
    target.mineRlRemind = null;
    target.mineRlDisturb = null;
    target.mineHighSafeSwitch = null;
    target.mineRlOther = null;
    target.mineRlQa = null;
    target.mineRlAboutHeydo = null;
    target.mineRlHelp = null;
    target.mineBtnLog = null;
    target.mineLlPersonInfo = null;
    target.mineDisturbTimeTv = null;
    target.mineImgHaveUpdate = null;
    target.mineRlHighTemp = null;
    target.mineRlNormal = null;
    target.mineHighSafeRl = null;
    target.mineIvIcon = null;
    target.mineRlScan = null;
    target.mineRlVolumeLight = null;
    target.mineRlLocation = null;
    target.mineTxtOther = null;
    target.mineTipRemind = null;
    target.mineRlVoiceChange = null;
    target.mineRlBiaoPan = null;
  }
}
