/*
 * Fills the four view fields of ApprovalStateFragment from an inflated view, then clears them
 * again. The constructor looks up each id in the source view and fails if a view is missing or of
 * the wrong type. unbind nulls those fields and the stored fragment, and a second call throws.
 */
package com.elvania.crm.fragment.approval;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.widget.nest_full_listview.NestFullListView;

public class ApprovalStateFragment_ViewBinding implements Unbinder {
  private ApprovalStateFragment target;

  @UiThread
  public ApprovalStateFragment_ViewBinding(ApprovalStateFragment target, View source) {
    this.target = target;

    // The quoted field name goes into the error thrown when the view is missing or of another
    // type.
    target.nestFullListView = Utils.findRequiredViewAsType(source, R.id.approval_layout_state_nest_scrollview_first_node, "field 'nestFullListView'", NestFullListView.class);
    target.tvAttns = Utils.findRequiredViewAsType(source, R.id.approvl_state_value_attn, "field 'tvAttns'", TextView.class);
    target.tvCcs = Utils.findRequiredViewAsType(source, R.id.approvl_state_value_cc, "field 'tvCcs'", TextView.class);
    target.glStateBottom = Utils.findRequiredViewAsType(source, R.id.gl_state_bottom, "field 'glStateBottom'", GridLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApprovalStateFragment target = this.target;
    // The null target marks an earlier unbind, so unbinding twice is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nestFullListView = null;
    target.tvAttns = null;
    target.tvCcs = null;
    target.glStateBottom = null;
  }
}
