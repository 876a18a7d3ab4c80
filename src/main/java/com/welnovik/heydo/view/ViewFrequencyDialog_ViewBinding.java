/*
 * Fills ViewFrequencyDialog's seven annotated fields with the matching views from the dialog's
 * layout and clears them on unbind. ButterKnife.bind in the dialog's onCreate reaches this class.
 * The one-argument constructor searches the window's decor view, so setContentView must already
 * have run.
 */
package com.welnovik.heydo.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ViewFrequencyDialog_ViewBinding implements Unbinder {
    private ViewFrequencyDialog target;

    @UiThread
    public ViewFrequencyDialog_ViewBinding(ViewFrequencyDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ViewFrequencyDialog_ViewBinding(ViewFrequencyDialog target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException naming the field when the id is missing or, for
        // typed lookups, the view has another class. frequencyTextView is not among these fields
        // and is left to the dialog.
        target.frequencyOnceRl = Utils.findRequiredViewAsType(source, R.id.frequency_once_rl, "field 'frequencyOnceRl'", RelativeLayout.class);
        target.frequencyEverydayRl = Utils.findRequiredViewAsType(source, R.id.frequency_everyday_rl, "field 'frequencyEverydayRl'", RelativeLayout.class);
        target.frequencyWorkdayRl = Utils.findRequiredViewAsType(source, R.id.frequency_workday_rl, "field 'frequencyWorkdayRl'", RelativeLayout.class);
        target.frequencyWorkdayView = Utils.findRequiredView(source, R.id.frequency_workday_view, "field 'frequencyWorkdayView'");
        target.frequencyOnceText = Utils.findRequiredViewAsType(source, R.id.frequency_once_text, "field 'frequencyOnceText'", TextView.class);
        target.frequencyWorkdayText = Utils.findRequiredViewAsType(source, R.id.frequency_workday_text, "field 'frequencyWorkdayText'", TextView.class);
        target.frequencyEverydayText = Utils.findRequiredViewAsType(source, R.id.frequency_everyday_text, "field 'frequencyEverydayText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ViewFrequencyDialog target = this.target;
        // Unbinding twice throws here. target is cleared first so this object drops the dialog,
        // and then the fields are nulled so the dialog releases the views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.frequencyOnceRl = null;
        target.frequencyEverydayRl = null;
        target.frequencyWorkdayRl = null;
        target.frequencyWorkdayView = null;
        target.frequencyOnceText = null;
        target.frequencyWorkdayText = null;
        target.frequencyEverydayText = null;
    }
}
