/*
 * Binds TwoRowActivity's start and end EditText fields from a view tree by resource id, and clears
 * them again on unbind. The two-argument constructor does the lookups, and the one-argument
 * constructor uses the activity window's decor view as the source.
 */
package com.elvania.crm.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;

public class TwoRowActivity_ViewBinding implements Unbinder {
    private TwoRowActivity target;

    @UiThread
    public TwoRowActivity_ViewBinding(TwoRowActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TwoRowActivity_ViewBinding(TwoRowActivity target, View source) {
        this.target = target;

        target.mStartEt = Utils.findRequiredViewAsType(source, R.id.filter_two_row_start_et, "field 'mStartEt'", EditText.class);
        target.mEndEt = Utils.findRequiredViewAsType(source, R.id.filter_two_row_end_et, "field 'mEndEt'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TwoRowActivity target = this.target;
        // target is set to null by the first unbind, so a second call throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mStartEt = null;
        target.mEndEt = null;
    }
}
