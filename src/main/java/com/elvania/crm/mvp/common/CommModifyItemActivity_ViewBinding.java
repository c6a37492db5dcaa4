/*
 * Connects CommModifyItemActivity's three annotated view fields to views found by id and clears
 * them again on unbind; ButterKnife.bind in the activity relies on this class.
 */
package com.elvania.crm.mvp.common;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;

public class CommModifyItemActivity_ViewBinding implements Unbinder {
  private CommModifyItemActivity target;

  @UiThread
  public CommModifyItemActivity_ViewBinding(CommModifyItemActivity target) {
    // The window's decor view is the search root, so the activity's content view must already be
    // set when binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommModifyItemActivity_ViewBinding(CommModifyItemActivity target, View source) {
    this.target = target;

    // Each lookup requires the id to exist in source and the view to have the stated type, and the
    // description string names the field in any error.
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.comm_modify_item_et, "field 'mEditText'", EditText.class);
    target.mUnitTv = Utils.findRequiredViewAsType(source, R.id.comm_modify_item_right, "field 'mUnitTv'", TextView.class);
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.comm_modify_item_left_name, "field 'mTitleTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommModifyItemActivity target = this.target;
    // A second unbind is an error because the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mUnitTv = null;
    target.mTitleTv = null;
  }
}
