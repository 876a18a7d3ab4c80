/*
 * Connects the twelve widget fields of ActivityTest2ctivity to their views by id and clears them
 * again on unbind. The one-argument constructor searches the window's decor view, and the
 * two-argument one searches any given root. Either fails at once if a required id is absent or of
 * the wrong type. unbind may run only once after construction, because a second call throws.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityTest2ctivity_ViewBinding implements Unbinder {
    /**
     * Set only between construction and unbind and null afterwards, which is how unbind detects a
     * repeat call.
     */
    private ActivityTest2ctivity target;

    @UiThread
    public ActivityTest2ctivity_ViewBinding(ActivityTest2ctivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityTest2ctivity_ViewBinding(ActivityTest2ctivity target,View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException when the id is missing or the view
        // is not the stated class; the quoted string only names the field in that message.
        target.btnUpdate = Utils.findRequiredViewAsType(source,R.id.btn_update,"field 'btnUpdate'", Button.class);
        target.tipText = Utils.findRequiredViewAsType(source,R.id.tip_text,"field 'tipText'",TextView.class);
        target.btnUploadPic = Utils.findRequiredViewAsType(source,R.id.btn_upload_pic,"field 'btnUploadPic'", Button.class);
        target.btnIamge = Utils.findRequiredViewAsType(source,R.id.btn_iamge,"field 'btnIamge'", ImageView.class);
        target.countText = Utils.findRequiredViewAsType(source,R.id.count_text,"field 'countText'",TextView.class);
        target.rePingbao = Utils.findRequiredViewAsType(source,R.id.re_pingbao,"field 'rePingbao'", Button.class);
        target.reBiaoqing = Utils.findRequiredViewAsType(source,R.id.re_biaoqing,"field 'reBiaoqing'", Button.class);
        target.reDelete = Utils.findRequiredViewAsType(source,R.id.re_delete,"field 'reDelete'", Button.class);
        target.btnScan = Utils.findRequiredViewAsType(source,R.id.btn_scan,"field 'btnScan'", Button.class);
        target.btnSend = Utils.findRequiredViewAsType(source,R.id.btn_send,"field 'btnSend'", Button.class);
        target.btnSys = Utils.findRequiredViewAsType(source,R.id.btn_sys,"field 'btnSys'", Button.class);
        target.btnGif = Utils.findRequiredViewAsType(source,R.id.btn_gif,"field 'btnGif'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActivityTest2ctivity target = this.target;
        // A second unbind finds target null and throws, so each binding must be unbound exactly
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field removes the activity's references to the released views.
        target.btnUpdate = null;
        target.tipText = null;
        target.btnUploadPic = null;
        target.btnIamge = null;
        target.countText = null;
        target.rePingbao = null;
        target.reBiaoqing = null;
        target.reDelete = null;
        target.btnScan = null;
        target.btnSend = null;
        target.btnSys = null;
        target.btnGif = null;
    }
}
