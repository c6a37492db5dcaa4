/*
 * Looks up four views of a CheckboxActivity by id and stores them in its fields, then clears those
 * fields again in unbind. The one-argument constructor searches the window's decor view and hands
 * off to the two-argument one. Each binding can be unbound only once.
 */
package com.elvania.crm.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;

public class CheckboxActivity_ViewBinding implements Unbinder {
    private CheckboxActivity target;

    @UiThread
    public CheckboxActivity_ViewBinding(CheckboxActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CheckboxActivity_ViewBinding(CheckboxActivity target, View source) {
        this.target = target;

        target.mList = Utils.findRequiredViewAsType(source, R.id.common_checkbox_list, "field 'mList'", RecyclerView.class);
        target.mTopTitle = Utils.findRequiredViewAsType(source, R.id.topbar_title, "field 'mTopTitle'", TextView.class);
        target.mAllSelectTv = Utils.findRequiredViewAsType(source, R.id.count_filter_reset, "field 'mAllSelectTv'", TextView.class);
        target.mConfirmTv = Utils.findRequiredViewAsType(source, R.id.count_filter_sure, "field 'mConfirmTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CheckboxActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is dropped before the fields are cleared, so a second unbind call fails the
        // null check above.
        this.target = null;

        target.mList = null;
        target.mTopTitle = null;
        target.mAllSelectTv = null;
        target.mConfirmTv = null;
    }
}
