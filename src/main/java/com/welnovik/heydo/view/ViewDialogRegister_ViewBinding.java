/*
 * Connects a ViewDialogRegister to its child views through ButterKnife. The constructor looks up
 * each required view by id and stores it in the dialog field of the same name, and unbind clears
 * those fields again. The one-argument constructor searches the dialog window's decor view, so the
 * dialog's content must be set before it runs.
 */
package com.welnovik.heydo.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.welnovik.heydo.R;

public class ViewDialogRegister_ViewBinding implements Unbinder {
    private ViewDialogRegister target;

    @UiThread
    public ViewDialogRegister_ViewBinding(ViewDialogRegister target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ViewDialogRegister_ViewBinding(ViewDialogRegister target, View source) {
        this.target = target;

        // Utils.findRequiredViewAsType throws IllegalStateException naming the field when the id
        // is absent from source or the view is of another class, so the layout must contain every
        // id listed here.
        target.titleTv = Utils.findRequiredViewAsType(source, R.id.titleTv, "field 'titleTv'", TextView.class);
        target.contentTv = Utils.findRequiredViewAsType(source, R.id.contentTv, "field 'contentTv'", TextView.class);
        target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
        target.chooseLl = Utils.findRequiredViewAsType(source, R.id.choose_ll, "field 'chooseLl'", LinearLayout.class);
        target.cancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'cancel'", TextView.class);
        target.chooseView = Utils.findRequiredView(source, R.id.choose_view, "field 'chooseView'");
        target.certain = Utils.findRequiredViewAsType(source, R.id.certain, "field 'certain'", TextView.class);
        target.contentEt = Utils.findRequiredViewAsType(source, R.id.contentEt, "field 'contentEt'", EditText.class);
        target.tempUnit = Utils.findRequiredViewAsType(source, R.id.temp_unit, "field 'tempUnit'", TextView.class);
        target.editLl = Utils.findRequiredViewAsType(source, R.id.edit_ll, "field 'editLl'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ViewDialogRegister target = this.target;
        // A second unbind fails here. target is cleared before the fields, so this object stops
        // referring to the dialog, and the fields are then nulled so the dialog releases its
        // views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTv = null;
        target.contentTv = null;
        target.view = null;
        target.chooseLl = null;
        target.cancel = null;
        target.chooseView = null;
        target.certain = null;
        target.contentEt = null;
        target.tempUnit = null;
        target.editLl = null;
    }
}
