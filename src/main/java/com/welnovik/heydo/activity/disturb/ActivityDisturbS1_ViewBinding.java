/*
 * Binds the eight views of ActivityDisturbS1's layout to the activity's fields and clears them
 * again. The one-argument constructor searches the whole window; the two-argument one takes any
 * root view that holds the ids. Each lookup throws when its id is missing or has another type, so
 * a binding either fills every field or fails.
 */
package com.welnovik.heydo.activity.disturb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

/**
 * ActivityDisturbS1 Bind
 */
public class ActivityDisturbS1_ViewBinding implements Unbinder {
	private ActivityDisturbS1 target;

	@UiThread
	public ActivityDisturbS1_ViewBinding(ActivityDisturbS1 target) {
		// The decor view is the window's whole tree, so the activity's content view must already
		// be set.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ActivityDisturbS1_ViewBinding(ActivityDisturbS1 target, View source) {
		// Kept so unbind can clear this same activity's fields.
		this.target = target;

		target.ivDisturbSwitch = Utils.findRequiredViewAsType(source, R.id.iv_disturb_switch, "field 'ivDisturbSwitch'", ImageView.class);
		target.tvDisturbTime = Utils.findRequiredViewAsType(source, R.id.tv_disturb_time, "field 'tvDisturbTime'", TextView.class);
		// Bound as TextView, so the layout may use an EditText or any other TextView subclass
		// here.
		target.etCustomTime1 = Utils.findRequiredViewAsType(source, R.id.et_custom_time1, "field 'etCustomTime1'", TextView.class);
		target.etCustomTime2 = Utils.findRequiredViewAsType(source, R.id.et_custom_time2, "field 'etCustomTime2'", TextView.class);
		target.rlCustomTime = Utils.findRequiredViewAsType(source, R.id.rl_custom_time, "field 'rlCustomTime'", RelativeLayout.class);
		target.disturbTxtDefault = Utils.findRequiredViewAsType(source, R.id.disturb_txt_default, "field 'disturbTxtDefault'", TextView.class);
		target.disturbTxtSimple = Utils.findRequiredViewAsType(source, R.id.disturb_txt_simple, "field 'disturbTxtSimple'", TextView.class);
		target.disturbLlVoice = Utils.findRequiredViewAsType(source, R.id.disturb_ll_voice, "field 'disturbLlVoice'", LinearLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ActivityDisturbS1 target = this.target;
		// Clearing target first makes a second unbind throw.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.ivDisturbSwitch = null;
		target.tvDisturbTime = null;
		target.etCustomTime1 = null;
		target.etCustomTime2 = null;
		target.rlCustomTime = null;
		target.disturbTxtDefault = null;
		target.disturbTxtSimple = null;
		target.disturbLlVoice = null;
	}
}
