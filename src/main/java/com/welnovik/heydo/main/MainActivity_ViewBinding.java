/*
 * Binds MainActivity's view fields to views found by resource id under a root view, and clears
 * them again. The constructor looks up each of the sixteen ids and assigns the typed view to the
 * matching field. unbind nulls every one of those fields and may be called only once per binding.
 */
package com.welnovik.heydo.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;
import com.welnovik.heydo.view.DragLayout;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * Uses the window's decor view as the search root, so the activity's content view must already
     * be set before binding.
     */
    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Each lookup throws, naming the field, if the id is missing under source or the view has a
     * different type. A layout change that drops or retypes one of these ids therefore fails here
     * at bind time rather than later on first use.
     */
    @UiThread
    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;
        target.mainImgNail = Utils.findRequiredViewAsType(source, R.id.main_img_nail, "field 'mainImgNail'", Button.class);
        target.mainTxtCupName = Utils.findRequiredViewAsType(source, R.id.main_txt_cup_name, "field 'mainTxtCupName'", TextView.class);
        target.mainDateTitle = Utils.findRequiredViewAsType(source, R.id.main_date_title, "field 'mainDateTitle'", TextView.class);
        target.mainLlCupName = Utils.findRequiredViewAsType(source, R.id.main_ll_cup_name, "field 'mainLlCupName'", LinearLayout.class);
        target.droplet = Utils.findRequiredViewAsType(source, R.id.droplet, "field 'droplet'", ImageView.class);
        target.trophy = Utils.findRequiredViewAsType(source, R.id.trophy, "field 'trophy'", ImageView.class);
        target.chat = Utils.findRequiredViewAsType(source, R.id.chat, "field 'chat'", ImageView.class);
        target.mainDragRoot = Utils.findRequiredViewAsType(source, R.id.main_drag_root, "field 'mainDragRoot'", DragLayout.class);
        target.dropletLinLa = Utils.findRequiredViewAsType(source, R.id.droplet_linLa, "field 'dropletLinLa'", LinearLayout.class);
        target.trophyLinLa = Utils.findRequiredViewAsType(source, R.id.trophy_linLa, "field 'trophyLinLa'", RelativeLayout.class);
        target.chatRelaLa = Utils.findRequiredViewAsType(source, R.id.chat_relaLa, "field 'chatRelaLa'", RelativeLayout.class);
        target.mainIvMsgTip = Utils.findRequiredViewAsType(source, R.id.main_iv_msg_tip, "field 'mainIvMsgTip'", ImageView.class);
        target.actCusMsg = Utils.findRequiredViewAsType(source, R.id.act_cus_msg, "field 'actCusMsg'", TextView.class);
        target.actCusNear = Utils.findRequiredViewAsType(source, R.id.act_cus_near, "field 'actCusNear'", TextView.class);
        target.actCusChat = Utils.findRequiredViewAsType(source, R.id.act_cus_chat, "field 'actCusChat'", LinearLayout.class);
        target.sideExpList = Utils.findRequiredViewAsType(source, R.id.sideExpList, "field 'sideExpList'", ExpandableListView.class);
    }

    /**
     * The target reference is cleared before the fields, so a second call finds it null and
     * throws. Nulling every field stops the activity from holding its views after unbinding.
     */
    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mainImgNail = null;
        target.mainTxtCupName = null;
        target.mainDateTitle = null;
        target.mainLlCupName = null;
        target.droplet = null;
        target.trophy = null;
        target.chat = null;
        target.mainDragRoot = null;
        target.dropletLinLa = null;
        target.trophyLinLa = null;
        target.chatRelaLa = null;
        target.mainIvMsgTip = null;
        target.actCusMsg = null;
        target.actCusNear = null;
        target.actCusChat = null;
        target.sideExpList = null;
    }
}
