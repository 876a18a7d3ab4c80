/*
 * Looks up eleven views of ActivityDrinkDataNew by id from a root view and stores them into its
 * fields: text views, an image, a RelativeLayout container and a HorizontalScrollView. The
 * one-argument constructor takes the window's decor view as root. unbind sets every field back to
 * null and drops the target, and it throws if called a second time.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityDrinkDataNew_ViewBinding implements Unbinder {
	private ActivityDrinkDataNew target;

	@UiThread
	public ActivityDrinkDataNew_ViewBinding(ActivityDrinkDataNew target) {
		// The decor view is the root, so the content layout must be set before this runs.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ActivityDrinkDataNew_ViewBinding(ActivityDrinkDataNew target, View source) {
		this.target = target;

		// Each lookup fails with an exception naming the field if the id is missing or the view
		// has the wrong type, rather than leaving a null field.
		target.pillars = Utils.findRequiredViewAsType(source, R.id.pillars, "field 'pillars'", RelativeLayout.class);
		target.img2 = Utils.findRequiredViewAsType(source, R.id.img_2, "field 'img2'", ImageView.class);
		target.txt2 = Utils.findRequiredViewAsType(source, R.id.txt_2, "field 'txt2'", TextView.class);
		target.newDrinkDataDay = Utils.findRequiredViewAsType(source, R.id.new_drink_data_day, "field 'newDrinkDataDay'", TextView.class);
		target.newDrinkDataWeek = Utils.findRequiredViewAsType(source, R.id.new_drink_data_week, "field 'newDrinkDataWeek'", TextView.class);
		target.newDrinkDataMouth = Utils.findRequiredViewAsType(source, R.id.new_drink_data_mouth, "field 'newDrinkDataMouth'", TextView.class);
		target.newDrinkValue = Utils.findRequiredViewAsType(source, R.id.new_drink_value, "field 'newDrinkValue'", TextView.class);
		target.newDrinkGoal = Utils.findRequiredViewAsType(source, R.id.new_drink_goal, "field 'newDrinkGoal'", TextView.class);
		target.drinkDataHorizonScroll = Utils.findRequiredViewAsType(source, R.id.drink_data_horizon_scroll, "field 'drinkDataHorizonScroll'", HorizontalScrollView.class);
		target.baseTitleTv = Utils.findRequiredViewAsType(source, R.id.base_title_tv, "field 'baseTitleTv'", TextView.class);
		target.newDrinkTip = Utils.findRequiredViewAsType(source, R.id.new_drink_tip, "field 'newDrinkTip'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ActivityDrinkDataNew target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// The target is cleared before the fields, so a repeat call hits the check above.
		this.target = null;

		target.pillars = null;
		target.img2 = null;
		target.txt2 = null;
		target.newDrinkDataDay = null;
		target.newDrinkDataWeek = null;
		target.newDrinkDataMouth = null;
		target.newDrinkValue = null;
		target.newDrinkGoal = null;
		target.drinkDataHorizonScroll = null;
		target.baseTitleTv = null;
		target.newDrinkTip = null;
	}
}
