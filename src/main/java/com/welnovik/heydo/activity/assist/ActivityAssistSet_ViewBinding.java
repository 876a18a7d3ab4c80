/*
 * Wires five fields of ActivityAssistSet to views found by ID under a source view, which defaults
 * to the activity's decor view. findRequiredViewAsType throws if a view is missing or has the
 * wrong type. unbind nulls the same five fields and drops the target, so a second call throws
 * IllegalStateException.
 */
package com.welnovik.heydo.activity.assist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;
import com.welnovik.heydo.view.NumberSeekBar;

public class ActivityAssistSet_ViewBinding implements Unbinder {
    private ActivityAssistSet target;

    @UiThread
    public ActivityAssistSet_ViewBinding(ActivityAssistSet target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ActivityAssistSet_ViewBinding(ActivityAssistSet target, View source) {
        this.target = target;
        target.timerTv = Utils.findRequiredViewAsType(source,R.id.timerTv, "field 'timerTv'", TextView.class);
        target.timerIv = Utils.findRequiredViewAsType(source,R.id.timerIv, "field 'timerIv'", ImageView.class);
        target.waterValue = Utils.findRequiredViewAsType(source,R.id.waterValue, "field 'waterValue'", NumberSeekBar.class);
        target.lvTime = Utils.findRequiredViewAsType(source,R.id.lvTime, "field 'lvTime'", ListView.class);
        target.timerTvTip = Utils.findRequiredViewAsType(source,R.id.timerTvTip, "field 'timerTvTip'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActivityAssistSet target = this.target;
        // Clearing target before nulling the fields makes any repeat call fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.timerTv = null;
        target.timerIv = null;
        target.waterValue = null;
        target.lvTime = null;
        target.timerTvTip = null;
    }
}
