/*
 * Connects a FragmentDroplet to the widgets of its inflated layout. The constructor looks up each
 * widget by resource id inside a root view and stores it in a matching field of the fragment.
 * unbind later clears every one of those fields and drops the link to the fragment. The fragment
 * must build the binding once its view exists and call unbind exactly once when that view goes
 * away; a second call throws.
 */
package com.welnovik.heydo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements ButterKnife's Unbinder so the fragment can keep this object and release all of its
 * view references with one call. The only state is the fragment reference, which is non-null from
 * construction until the first unbind.
 */
public class FragmentDroplet_ViewBinding implements Unbinder {
  /**
   * Holds the fragment whose fields are filled in. It is nulled on unbind and doubles as the flag
   * that rejects a second unbind.
   */
  private FragmentDroplet target;

  /**
   * Must run on the main thread, as the annotation states, because it reads the view hierarchy.
   * source is the root view to search; every id below has to be found under it. For example,
   * passing a detached child view instead of the layout root makes the first lookup fail.
   */
  @UiThread
  public FragmentDroplet_ViewBinding(FragmentDroplet target, View source) {
    // Stored before any lookup, so a failing lookup further down still leaves this object pointing
    // at a partly filled fragment.
    this.target = target;

    // Each findRequiredViewAsType call runs findViewById on source and casts the result to the
    // given class. If the id is missing or the widget has a different type, ButterKnife throws
    // IllegalStateException, and the quoted description names the field so the message shows which
    // one failed.
    target.drinkGoalTv = Utils.findRequiredViewAsType(source, R.id.drinkGoalTv, "field 'drinkGoalTv'", TextView.class);
    target.dropletImgAddWater = Utils.findRequiredViewAsType(source, R.id.droplet_img_add_water, "field 'dropletImgAddWater'", ImageView.class);
    target.dropletWaterTemp = Utils.findRequiredViewAsType(source, R.id.droplet_water_temp, "field 'dropletWaterTemp'", TextView.class);
    target.dropletPpm = Utils.findRequiredViewAsType(source, R.id.droplet_ppm, "field 'dropletPpm'", TextView.class);
    target.dropletPpmTip = Utils.findRequiredViewAsType(source, R.id.droplet_ppm_tip, "field 'dropletPpmTip'", ImageView.class);
    target.dropletImgDisturb = Utils.findRequiredViewAsType(source, R.id.droplet_img_disturb, "field 'dropletImgDisturb'", ImageView.class);
    target.dropletDisturb = Utils.findRequiredViewAsType(source, R.id.droplet_disturb, "field 'dropletDisturb'", RelativeLayout.class);
    target.llDatas = Utils.findRequiredViewAsType(source, R.id.ll_datas, "field 'llDatas'", LinearLayout.class);
    target.dropletTxtName = Utils.findRequiredViewAsType(source, R.id.droplet_txt_name, "field 'dropletTxtName'", TextView.class);
    target.dropletTxtConnect = Utils.findRequiredViewAsType(source, R.id.droplet_txt_connect, "field 'dropletTxtConnect'", TextView.class);
    target.dropletImgConnectState = Utils.findRequiredViewAsType(source, R.id.droplet_img_connect_state, "field 'dropletImgConnectState'", ImageView.class);
    target.dropletTxtConnectState = Utils.findRequiredViewAsType(source, R.id.droplet_txt_connect_state, "field 'dropletTxtConnectState'", TextView.class);
    target.dropletBleRl = Utils.findRequiredViewAsType(source, R.id.droplet_ble_rl, "field 'dropletBleRl'", RelativeLayout.class);
    target.dropletDrinkWater = Utils.findRequiredViewAsType(source, R.id.droplet_drink_water, "field 'dropletDrinkWater'", TextView.class);
    target.dropletCupUseTimes = Utils.findRequiredViewAsType(source, R.id.droplet_cup_use_times, "field 'dropletCupUseTimes'", TextView.class);
    target.dropletDrinkWaterGoal = Utils.findRequiredViewAsType(source, R.id.droplet_drink_water_goal, "field 'dropletDrinkWaterGoal'", TextView.class);
    target.dropletScroll = Utils.findRequiredViewAsType(source, R.id.droplet_scroll, "field 'dropletScroll'", ScrollView.class);
    target.dropletTxtWaterProgress = Utils.findRequiredViewAsType(source, R.id.droplet_txt_water_progress, "field 'dropletTxtWaterProgress'", TextView.class);
    target.dropletTxtWaterUnit = Utils.findRequiredViewAsType(source, R.id.droplet_txt_water_unit, "field 'dropletTxtWaterUnit'", TextView.class);
    target.dropletWaterTempUnit = Utils.findRequiredViewAsType(source, R.id.droplet_water_temp_unit, "field 'dropletWaterTempUnit'", TextView.class);
    // The ViewFlipper and the SwipeRefreshLayout below are bound like any other widget. The
    // fragment gets the same instances that are in the hierarchy, so any listeners or child
    // changes it applies act on the views on screen.
    target.flipper1 = Utils.findRequiredViewAsType(source, R.id.flipper1, "field 'flipper1'", ViewFlipper.class);
    target.swipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefresh'", SwipeRefreshLayout.class);
    target.dropletImgLeft = Utils.findRequiredViewAsType(source, R.id.droplet_img_left, "field 'dropletImgLeft'", ImageView.class);
    target.dropletImgRight = Utils.findRequiredViewAsType(source, R.id.droplet_img_right, "field 'dropletImgRight'", ImageView.class);
    target.llDatasTwo = Utils.findRequiredViewAsType(source, R.id.ll_datas_two, "field 'llDatasTwo'", LinearLayout.class);
    target.dropletRlPpm = Utils.findRequiredViewAsType(source, R.id.droplet_rl_ppm, "field 'dropletRlPpm'", RelativeLayout.class);
    target.dropletRlAddDevice = Utils.findRequiredViewAsType(source, R.id.droplet_rl_add_device, "field 'dropletRlAddDevice'", RelativeLayout.class);
    target.dropletRlConnect = Utils.findRequiredViewAsType(source, R.id.droplet_rl_connect, "field 'dropletRlConnect'", RelativeLayout.class);
    // findRequiredView has no class argument, so the field receives a plain View and no cast can
    // fail. The other untyped bindings further down, the drink, use, ble and battery views, follow
    // the same rule.
    target.dropletView = Utils.findRequiredView(source, R.id.droplet_view, "field 'dropletView'");
    // The three cloud images and seven rainbow images are separate ids and separate fields. Adding
    // an eighth rainbow needs a new id, a new field, a line here and a matching clear in unbind.
    target.dropletImgCloud1 = Utils.findRequiredViewAsType(source, R.id.droplet_img_cloud1, "field 'dropletImgCloud1'", ImageView.class);
    target.dropletImgCloud2 = Utils.findRequiredViewAsType(source, R.id.droplet_img_cloud2, "field 'dropletImgCloud2'", ImageView.class);
    target.dropletImgCloud3 = Utils.findRequiredViewAsType(source, R.id.droplet_img_cloud3, "field 'dropletImgCloud3'", ImageView.class);
    target.dropletImgRainbow1 = Utils.findRequiredViewAsType(source, R.id.droplet_img_rainbow1, "field 'dropletImgRainbow1'", ImageView.class);
    target.dropletImgRainbow2 = Utils.findRequiredViewAsType(source, R.id.droplet_img_rainbow2, "field 'dropletImgRainbow2'", ImageView.class);
    target.dropletImgRainbow3 = Utils.findRequiredViewAsType(source, R.id.droplet_img_rainbow3, "field 'dropletImgRainbow3'", ImageView.class);
    target.dropletImgRainbow4 = Utils.findRequiredViewAsType(source, R.id.droplet_img_rainbow4, "field 'dropletImgRainbow4'", ImageView.class);
    target.dropletImgRainbow5 = Utils.findRequiredViewAsType(source, R.id.droplet_img_rainbow5, "field 'dropletImgRainbow5'", ImageView.class);
    target.dropletImgRainbow6 = Utils.findRequiredViewAsType(source, R.id.droplet_img_rainbow6, "field 'dropletImgRainbow6'", ImageView.class);
    target.dropletImgRainbow7 = Utils.findRequiredViewAsType(source, R.id.droplet_img_rainbow7, "field 'dropletImgRainbow7'", ImageView.class);
    // GifImageView comes from the android-gif-drawable library. The layout must declare that exact
    // class or a subclass of it, or the cast check fails.
    target.dropletGif = Utils.findRequiredViewAsType(source, R.id.droplet_gif, "field 'dropletGif'", GifImageView.class);
    // The child-suffixed widgets and both header containers are looked up every time. The layout
    // must therefore contain the child header and the adult header together, even if only one of
    // them is visible.
    target.dropletTxtWaterProgressChild = Utils.findRequiredViewAsType(source, R.id.droplet_txt_water_progress_child, "field 'dropletTxtWaterProgressChild'", TextView.class);
    target.dropletTxtWaterUnitChild = Utils.findRequiredViewAsType(source, R.id.droplet_txt_water_unit_child, "field 'dropletTxtWaterUnitChild'", TextView.class);
    target.dropletImgAddWaterChild = Utils.findRequiredViewAsType(source, R.id.droplet_img_add_water_child, "field 'dropletImgAddWaterChild'", ImageView.class);
    target.drinkGoalTvChild = Utils.findRequiredViewAsType(source, R.id.drinkGoalTv_child, "field 'drinkGoalTvChild'", TextView.class);
    target.dropletChildHeader = Utils.findRequiredViewAsType(source, R.id.droplet_child_header, "field 'dropletChildHeader'", LinearLayout.class);
    target.dropletAdultHeader = Utils.findRequiredViewAsType(source, R.id.droplet_adult_header, "field 'dropletAdultHeader'", RelativeLayout.class);
    target.dropletImgBle = Utils.findRequiredViewAsType(source, R.id.droplet_img_ble, "field 'dropletImgBle'", ImageView.class);
    target.dropletImgDrink = Utils.findRequiredViewAsType(source, R.id.droplet_img_drink, "field 'dropletImgDrink'", ImageView.class);
    target.dropletTxtDrink = Utils.findRequiredViewAsType(source, R.id.droplet_txt_drink, "field 'dropletTxtDrink'", TextView.class);
    target.dropletViewDrink = Utils.findRequiredView(source, R.id.droplet_view_drink, "field 'dropletViewDrink'");
    target.dropletImgUse = Utils.findRequiredViewAsType(source, R.id.droplet_img_use, "field 'dropletImgUse'", ImageView.class);
    target.dropletTxtUse = Utils.findRequiredViewAsType(source, R.id.droplet_txt_use, "field 'dropletTxtUse'", TextView.class);
    target.dropletViewUse = Utils.findRequiredView(source, R.id.droplet_view_use, "field 'dropletViewUse'");
    target.dropletImgHabit = Utils.findRequiredViewAsType(source, R.id.droplet_img_habit, "field 'dropletImgHabit'", ImageView.class);
    target.dropletTxtHabit = Utils.findRequiredViewAsType(source, R.id.droplet_txt_habit, "field 'dropletTxtHabit'", TextView.class);
    target.dropletMain = Utils.findRequiredViewAsType(source, R.id.droplet_main, "field 'dropletMain'", LinearLayout.class);
    target.dropletTxtAddDevice = Utils.findRequiredViewAsType(source, R.id.droplet_txt_add_device, "field 'dropletTxtAddDevice'", TextView.class);
    target.dropletViewBle = Utils.findRequiredView(source, R.id.droplet_view_ble, "field 'dropletViewBle'");
    target.dropletImgBattery = Utils.findRequiredViewAsType(source, R.id.droplet_img_battery, "field 'dropletImgBattery'", ImageView.class);
    target.dropletTxtBattery = Utils.findRequiredViewAsType(source, R.id.droplet_txt_battery, "field 'dropletTxtBattery'", TextView.class);
    target.dropletDrinkBattery = Utils.findRequiredViewAsType(source, R.id.droplet_drink_battery, "field 'dropletDrinkBattery'", TextView.class);
    target.dropletViewBattery = Utils.findRequiredView(source, R.id.droplet_view_battery, "field 'dropletViewBattery'");
    // Last lookup. If every call above returned, all fields on the fragment are non-null. A field
    // that is declared on the fragment but not listed here stays null.
    target.nextDrinkRemind = Utils.findRequiredViewAsType(source, R.id.next_drink_remind, "field 'nextDrinkRemind'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is needed because the field is cleared on the next lines while the fragment's
    // own fields still have to be reset.
    FragmentDroplet target = this.target;
    // Guards against a double call. The second unbind sees null and throws instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fragment fields are reset, so once this line runs the binding no longer
    // references the fragment at all.
    this.target = null;

    // Setting each field to null lets the destroyed view hierarchy be garbage-collected while the
    // fragment instance lives on, for example on the back stack. After this, any code in the
    // fragment that touches these fields before a new binding is built gets null.
    target.drinkGoalTv = null;
    target.dropletImgAddWater = null;
    target.dropletWaterTemp = null;
    target.dropletPpm = null;
    target.dropletPpmTip = null;
    target.dropletImgDisturb = null;
    target.dropletDisturb = null;
    target.llDatas = null;
    target.dropletTxtName = null;
    target.dropletTxtConnect = null;
    target.dropletImgConnectState = null;
    target.dropletTxtConnectState = null;
    target.dropletBleRl = null;
    target.dropletDrinkWater = null;
    target.dropletCupUseTimes = null;
    target.dropletDrinkWaterGoal = null;
    target.dropletScroll = null;
    target.dropletTxtWaterProgress = null;
    target.dropletTxtWaterUnit = null;
    target.dropletWaterTempUnit = null;
    target.flipper1 = null;
    target.swipeRefresh = null;
    target.dropletImgLeft = null;
    target.dropletImgRight = null;
    target.llDatasTwo = null;
    target.dropletRlPpm = null;
    target.dropletRlAddDevice = null;
    target.dropletRlConnect = null;
    target.dropletView = null;
    target.dropletImgCloud1 = null;
    target.dropletImgCloud2 = null;
    target.dropletImgCloud3 = null;
    target.dropletImgRainbow1 = null;
    target.dropletImgRainbow2 = null;
    target.dropletImgRainbow3 = null;
    target.dropletImgRainbow4 = null;
    target.dropletImgRainbow5 = null;
    target.dropletImgRainbow6 = null;
    target.dropletImgRainbow7 = null;
    target.dropletGif = null;
    target.dropletTxtWaterProgressChild = null;
    target.dropletTxtWaterUnitChild = null;
    target.dropletImgAddWaterChild = null;
    target.drinkGoalTvChild = null;
    target.dropletChildHeader = null;
    target.dropletAdultHeader = null;
    target.dropletImgBle = null;
    target.dropletImgDrink = null;
    target.dropletTxtDrink = null;
    target.dropletViewDrink = null;
    target.dropletImgUse = null;
    target.dropletTxtUse = null;
    target.dropletViewUse = null;
    target.dropletImgHabit = null;
    target.dropletTxtHabit = null;
    target.dropletMain = null;
    target.dropletTxtAddDevice = null;
    target.dropletViewBle = null;
    target.dropletImgBattery = null;
    target.dropletTxtBattery = null;
    target.dropletDrinkBattery = null;
    target.dropletViewBattery = null;
    // Last field cleared. The list mirrors the constructor one-to-one, so any field added to the
    // constructor must be cleared here as well, or its old view stays reachable from the fragment.
    target.nextDrinkRemind = null;
  }
}
