/*
 * Fills FragmentChat's three @BindView fields from the inflated view on the UI thread, and clears
 * them on unbind. Each lookup is required, so a missing id or a wrong view type makes binding fail
 * with the field's name in the message.
 */
package com.welnovik.heydo.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class FragmentChat_ViewBinding implements Unbinder {
  private FragmentChat target;

  @UiThread
  public FragmentChat_ViewBinding(FragmentChat target, View source) {
    this.target = target;

    target.chatHaveMsg = Utils.findRequiredViewAsType(source, R.id.chat_have_msg, "field 'chatHaveMsg'", LinearLayout.class);
    target.chatNoMessage = Utils.findRequiredViewAsType(source, R.id.chat_no_message, "field 'chatNoMessage'", LinearLayout.class);
    target.chatDouHua = Utils.findRequiredViewAsType(source, R.id.chatDouHua, "field 'chatDouHua'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentChat target = this.target;
    // Unbinding works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatHaveMsg = null;
    target.chatNoMessage = null;
    target.chatDouHua = null;
  }
}
