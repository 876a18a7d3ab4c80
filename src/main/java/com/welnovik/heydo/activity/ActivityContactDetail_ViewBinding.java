/*
 * Binds the contact detail page's views to fields of an ActivityContactDetail and clears them
 * again, following the Butter Knife Unbinder pattern. The one-argument constructor searches the
 * activity window's decor view; the two-argument one searches any root it is given. Each field is
 * found by id and cast to its type through Utils.findRequiredViewAsType, which throws when a view
 * is missing or of another type. unbind nulls the same seventeen fields and the target, and may
 * run only once.
 */
package com.welnovik.heydo.activity;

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

/**
 * 联系人信息详情
 */

public class ActivityContactDetail_ViewBinding implements Unbinder {
    /**
     * Null after unbind, which is how a second unbind is detected.
     */
    private ActivityContactDetail target;

    @UiThread
    public ActivityContactDetail_ViewBinding(ActivityContactDetail target) {
        // The decor view is the root of the whole window, so every id in the activity's content
        // layout is in reach.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityContactDetail_ViewBinding(ActivityContactDetail target, View source) {
        this.target = target;
        // The quoted field name is used only in the error message when the lookup fails.
        target.detailImvHead = Utils.findRequiredViewAsType(source, R.id.detail_imv_head, "field 'detailImvHead'", CircleImageView.class);
        target.detailTvNickname = Utils.findRequiredViewAsType(source, R.id.detail_tv_nickname, "field 'detailTvNickname'", TextView.class);
        target.detailImvSex = Utils.findRequiredViewAsType(source, R.id.detail_imv_sex, "field 'detailImvSex'", ImageView.class);
        target.detailTvUsername = Utils.findRequiredViewAsType(source, R.id.detail_tv_username, "field 'detailTvUsername'", TextView.class);
        target.detailImvRemind = Utils.findRequiredViewAsType(source, R.id.detail_imv_remind, "field 'detailImvRemind'", ImageView.class);
        target.detailImvCheers = Utils.findRequiredViewAsType(source, R.id.detail_imv_cheers, "field 'detailImvCheers'", ImageView.class);
        target.detailImvEmoji = Utils.findRequiredViewAsType(source, R.id.detail_imv_emoji, "field 'detailImvEmoji'", ImageView.class);
        target.detailImvMessage = Utils.findRequiredViewAsType(source, R.id.detail_imv_message, "field 'detailImvMessage'", ImageView.class);
        target.detailLlChoose = Utils.findRequiredViewAsType(source, R.id.detail_ll_choose, "field 'detailLlChoose'", LinearLayout.class);
        target.detailTvWeekRank = Utils.findRequiredViewAsType(source, R.id.detail_tv_week_rank, "field 'detailTvWeekRank'", TextView.class);
        target.detailBtnAddFriend = Utils.findRequiredViewAsType(source, R.id.detail_btn_add_friend, "field 'detailBtnAddFriend'", Button.class);
        target.detailTvWeekRankImv = Utils.findRequiredViewAsType(source, R.id.detail_tv_week_rank_imv, "field 'detailTvWeekRankImv'", ImageView.class);
        target.detailDrinkWater = Utils.findRequiredViewAsType(source, R.id.detail_drink_water, "field 'detailDrinkWater'", TextView.class);
        target.detailDrinkWaterImv = Utils.findRequiredViewAsType(source, R.id.detail_drink_water_imv, "field 'detailDrinkWaterImv'", ImageView.class);
        target.detailCupUseTimes = Utils.findRequiredViewAsType(source, R.id.detail_cup_use_times, "field 'detailCupUseTimes'", TextView.class);
        target.detailCupUseTimesImv = Utils.findRequiredViewAsType(source, R.id.detail_cup_use_times_imv, "field 'detailCupUseTimesImv'", ImageView.class);
        target.detailDrinkWaterRl = Utils.findRequiredViewAsType(source, R.id.detail_drink_water_rl, "field 'detailDrinkWaterRl'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActivityContactDetail target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so the binding keeps no reference to the activity from here on.
        this.target = null;

        // Every field bound in the constructor is set back to null here; a field added there needs
        // a matching line here.
        target.detailImvHead = null;
        target.detailTvNickname = null;
        target.detailImvSex = null;
        target.detailTvUsername = null;
        target.detailImvRemind = null;
        target.detailImvCheers = null;
        target.detailImvEmoji = null;
        target.detailImvMessage = null;
        target.detailLlChoose = null;
        target.detailTvWeekRank = null;
        target.detailBtnAddFriend = null;
        target.detailTvWeekRankImv = null;
        target.detailDrinkWater = null;
        target.detailDrinkWaterImv = null;
        target.detailCupUseTimes = null;
        target.detailCupUseTimesImv = null;
        target.detailDrinkWaterRl = null;
    }
}
