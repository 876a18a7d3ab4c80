/*
 * Wires the group list view into its activity and clears it again. The one-argument constructor
 * searches the window's decor view. Its field is filled from the layout's swipe-menu RecyclerView,
 * and unbind sets it back to null.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class ActivityGroup_ViewBinding implements Unbinder {
  private ActivityGroup target;

  @UiThread
  public ActivityGroup_ViewBinding(ActivityGroup target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityGroup_ViewBinding(ActivityGroup target, View source) {
    this.target = target;

    target.mConversationListView = Utils.findRequiredViewAsType(source, R.id.group_listView, "field 'mConversationListView'", SwipeMenuRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityGroup target = this.target;
    // Because target is nulled before the field is cleared, a second unbind call fails here
    // instead of touching an activity it no longer holds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConversationListView = null;
  }
}
