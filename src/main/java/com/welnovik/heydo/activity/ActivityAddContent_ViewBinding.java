/*
 * Binds ActivityAddContent's three view fields to their views by id and clears them again in
 * unbind. The one-argument constructor searches the activity's decor view, and a missing id or a
 * view of the wrong type makes the lookup throw. unbind may run only once: a second call throws
 * IllegalStateException because target is already null.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityAddContent_ViewBinding implements Unbinder {
  private ActivityAddContent target;

  @UiThread
  public ActivityAddContent_ViewBinding(ActivityAddContent target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityAddContent_ViewBinding(ActivityAddContent target, View source) {
    this.target = target;

    target.addFriendNotFound = Utils.findRequiredViewAsType(source, R.id.add_friend_not_found, "field 'addFriendNotFound'", TextView.class);
    target.addFriendNear = Utils.findRequiredViewAsType(source, R.id.add_friend_near, "field 'addFriendNear'", ListView.class);
    target.addFriendNearNo = Utils.findRequiredViewAsType(source, R.id.add_friend_near_no, "field 'addFriendNearNo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityAddContent target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail fast.
    this.target = null;

    target.addFriendNotFound = null;
    target.addFriendNear = null;
    target.addFriendNearNo = null;
  }
}
