/*
 * Assigns FragmentTrophy's list and swipe-refresh fields from its inflated layout and clears both
 * in unbind. A missing or wrongly typed view fails in the constructor, and a second unbind throws.
 */
package com.welnovik.heydo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class FragmentTrophy_ViewBinding implements Unbinder {
  private FragmentTrophy target;

  @UiThread
  public FragmentTrophy_ViewBinding(FragmentTrophy target, View source) {
    this.target = target;

    target.lv = Utils.findRequiredViewAsType(source, R.id.listView_rank, "field 'lv'", ListView.class);
    target.trophySwipeRefresh = Utils.findRequiredViewAsType(source, R.id.trophy_swipe_refresh, "field 'trophySwipeRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentTrophy target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing trophySwipeRefresh below is why setRefreshing's delayed runnables check it for
    // null.
    this.target = null;

    target.lv = null;
    target.trophySwipeRefresh = null;
  }
}
