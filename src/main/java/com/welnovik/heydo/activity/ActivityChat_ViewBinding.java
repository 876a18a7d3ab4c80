/*
 * Connects the nine @BindView fields of ActivityChat to views under a root view and clears them
 * again. ButterKnife.bind(activity) finds this class by the target's class name plus
 * "_ViewBinding" and runs the constructor, and unbind reverses it.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityChat_ViewBinding implements Unbinder {
  private ActivityChat target;

  /**
   * Uses the window's decor view as the root, so any view in the activity's layout can be found.
   */
  @UiThread
  public ActivityChat_ViewBinding(ActivityChat target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActivityChat_ViewBinding(ActivityChat target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, and
    // the message names the field, so a layout change fails at bind time rather than at first use.
    target.chatRl = Utils.findRequiredViewAsType(source, R.id.chat_rl, "field 'chatRl'", RelativeLayout.class);
    target.actChatSend = Utils.findRequiredViewAsType(source, R.id.actChatSend, "field 'actChatSend'", ImageView.class);
    target.actChatSendMsg = Utils.findRequiredViewAsType(source, R.id.actChatSendMsg, "field 'actChatSendMsg'", Button.class);
    target.baseTitleLeftBtn = Utils.findRequiredViewAsType(source, R.id.base_title_left_btn, "field 'baseTitleLeftBtn'", Button.class);
    target.baseTitleRightBtn = Utils.findRequiredViewAsType(source, R.id.base_title_right_btn, "field 'baseTitleRightBtn'", Button.class);
    target.actChatPlus = Utils.findRequiredViewAsType(source, R.id.actChatPlus, "field 'actChatPlus'", ImageView.class);
    target.actChatDrinkRemind = Utils.findRequiredViewAsType(source, R.id.actChatDrinkRemind, "field 'actChatDrinkRemind'", ImageView.class);
    target.actChatDrinkcheers = Utils.findRequiredViewAsType(source, R.id.actChatDrinkcheers, "field 'actChatDrinkcheers'", ImageView.class);
    target.actChatLlCheers = Utils.findRequiredViewAsType(source, R.id.actChatLlCheers, "field 'actChatLlCheers'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw. Afterwards every bound field is null, so
    // the activity must not touch them.
    ActivityChat target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatRl = null;
    target.actChatSend = null;
    target.actChatSendMsg = null;
    target.baseTitleLeftBtn = null;
    target.baseTitleRightBtn = null;
    target.actChatPlus = null;
    target.actChatDrinkRemind = null;
    target.actChatDrinkcheers = null;
    target.actChatLlCheers = null;
  }
}
