/*
 * Fills the three view fields ActivityDetailList reads, the Next button and the S1 and C1
 * sections, by id from a root view, and clears them again on unbind. The one-argument constructor
 * uses the window's decor view as that root, so setContentView must already have run.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityDetailList_ViewBinding implements Unbinder {
	private ActivityDetailList target;

	@UiThread
	public ActivityDetailList_ViewBinding(ActivityDetailList target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ActivityDetailList_ViewBinding(ActivityDetailList target, View source) {
		this.target = target;

		target.detailListBtnNext = Utils.findRequiredViewAsType(source, R.id.detail_list_btn_next, "field 'detailListBtnNext'", Button.class);
		target.detailListS1 = Utils.findRequiredViewAsType(source, R.id.detail_list_s1, "field 'detailListS1'", LinearLayout.class);
		target.detailListC1 = Utils.findRequiredViewAsType(source, R.id.detail_list_c1, "field 'detailListC1'", LinearLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		ActivityDetailList target = this.target;
		// A second unbind throws, because the first clears the target reference.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.detailListBtnNext = null;
		target.detailListS1 = null;
		target.detailListC1 = null;
	}
}
