/*
 * Binds ActivityShare's annotated view fields to the views with matching ids, and clears them
 * again on unbind. The one-argument constructor searches the activity's decor view. The
 * two-argument one looks up each of the thirteen views in the given source, failing with the field
 * description if a view is missing or has the wrong type.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;
import com.welnovik.heydo.view.CircleImageView;

public class ActivityShare_ViewBinding implements Unbinder {
  private ActivityShare target;

  @UiThread
  public ActivityShare_ViewBinding(ActivityShare target) {
    // Uses the whole window's decor view, so the layout must already be set when this runs;
    // ActivityShare calls ButterKnife.bind right after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityShare_ViewBinding(ActivityShare target, View source) {
    this.target = target;

    target.shareImgTitle = Utils.findRequiredViewAsType(source, R.id.share_img_title, "field 'shareImgTitle'", ImageView.class);
    target.shareImgHead = Utils.findRequiredViewAsType(source, R.id.share_img_head, "field 'shareImgHead'", CircleImageView.class);
    target.shareTvUsername = Utils.findRequiredViewAsType(source, R.id.share_tv_username, "field 'shareTvUsername'", TextView.class);
    target.shareTvDrink = Utils.findRequiredViewAsType(source, R.id.share_tv_drink, "field 'shareTvDrink'", TextView.class);
    target.shareTvUnit = Utils.findRequiredViewAsType(source, R.id.share_tv_unit, "field 'shareTvUnit'", TextView.class);
    target.shareTvDate = Utils.findRequiredViewAsType(source, R.id.share_tv_date, "field 'shareTvDate'", TextView.class);
    target.shareTvRank = Utils.findRequiredViewAsType(source, R.id.share_tv_rank, "field 'shareTvRank'", TextView.class);
    target.activityShare = Utils.findRequiredViewAsType(source, R.id.activity_share, "field 'activityShare'", LinearLayout.class);
    target.shareScroll = Utils.findRequiredViewAsType(source, R.id.share_scroll, "field 'shareScroll'", ScrollView.class);
    target.shareTvTitle = Utils.findRequiredViewAsType(source, R.id.share_tv_title, "field 'shareTvTitle'", TextView.class);
    target.shareTvTip1 = Utils.findRequiredViewAsType(source, R.id.share_tv_tip1, "field 'shareTvTip1'", TextView.class);
    target.shareTvTip2 = Utils.findRequiredViewAsType(source, R.id.share_tv_tip2, "field 'shareTvTip2'", TextView.class);
    target.shareTvTip3 = Utils.findRequiredViewAsType(source, R.id.share_tv_tip3, "field 'shareTvTip3'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityShare target = this.target;
    // A second unbind finds target already null and throws instead of clearing again, so each
    // instance unbinds only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so the binding no longer
    // holds the activity.
    this.target = null;

    target.shareImgTitle = null;
    target.shareImgHead = null;
    target.shareTvUsername = null;
    target.shareTvDrink = null;
    target.shareTvUnit = null;
    target.shareTvDate = null;
    target.shareTvRank = null;
    target.activityShare = null;
    target.shareScroll = null;
    target.shareTvTitle = null;
    target.shareTvTip1 = null;
    target.shareTvTip2 = null;
    target.shareTvTip3 = null;
  }
}
