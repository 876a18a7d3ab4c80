/*
 * Fills ActivityAboutLocal's annotated view fields by finding each id in a source view and
 * checking its type, then clears them again in unbind. The one-argument constructor uses the
 * activity window's decor view as the source, so it has to run after the content view is set, or
 * the lookups fail.
 */
package com.welnovik.heydo.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ActivityAboutLocal_ViewBinding implements Unbinder {
    private ActivityAboutLocal target;

    @UiThread
    public ActivityAboutLocal_ViewBinding(ActivityAboutLocal target) {
        // Delegates to the two-argument form with the whole window as the search root.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityAboutLocal_ViewBinding(ActivityAboutLocal target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException, naming the field in the message, if the id is
        // missing or the view is not of the given class.
        target.localTvCupName = Utils.findRequiredViewAsType(source, R.id.local_tv_cup_name, "field 'localTvCupName'", TextView.class);
        target.localRlCupName = Utils.findRequiredViewAsType(source, R.id.local_rl_cup_name, "field 'localRlCupName'", RelativeLayout.class);
        target.localTvSoftVersion = Utils.findRequiredViewAsType(source, R.id.local_tv_soft_version, "field 'localTvSoftVersion'", TextView.class);
        target.localTvCupMac = Utils.findRequiredViewAsType(source, R.id.local_tv_cup_mac, "field 'localTvCupMac'", TextView.class);
        target.localRlCupMac = Utils.findRequiredViewAsType(source, R.id.local_rl_cup_mac, "field 'localRlCupMac'", RelativeLayout.class);
        target.localRlUpdate = Utils.findRequiredViewAsType(source, R.id.local_rl_update, "field 'localRlUpdate'", RelativeLayout.class);
        target.localTvGrouping = Utils.findRequiredViewAsType(source, R.id.local_tv_grouping, "field 'localTvGrouping'", TextView.class);
        target.localRlGrouping = Utils.findRequiredViewAsType(source, R.id.local_rl_grouping, "field 'localRlGrouping'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActivityAboutLocal target = this.target;
        // A second unbind throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the activity's references to its views; using them after this
        // point gives a NullPointerException.
        target.localTvCupName = null;
        target.localRlCupName = null;
        target.localTvSoftVersion = null;
        target.localTvCupMac = null;
        target.localRlCupMac = null;
        target.localRlUpdate = null;
        target.localTvGrouping = null;
        target.localRlGrouping = null;
    }
}
