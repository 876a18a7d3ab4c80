package com.welnovik.heydo.activity.disturb;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

/**
 * ActivityDisturbS1S Bind
 */
public class ActivityDisturbS1S_ViewBinding implements Unbinder {
	/**
	 * Set by the constructor and cleared by unbind. Null marks the binding as released.
	 */
	private ActivityDisturbS1S target;

	@UiThread
	public ActivityDisturbS1S_ViewBinding(ActivityDisturbS1S target) {
		// Binds against the activity's decor view, so setContentView must have run first.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ActivityDisturbS1S_ViewBinding(ActivityDisturbS1S target, View source) {
		this.target = target;

		// Throws if the id is missing or the view has another type, naming the field.
		target.ivDisturbSwitch = Utils.findRequiredViewAsType(source, R.id.iv_disturb_switch, "field 'ivDisturbSwitch'", ImageView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ActivityDisturbS1S target = this.target;
		// A second unbind throws instead of passing silently, because target is cleared before the
		// field.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.ivDisturbSwitch = null;
	}
}
