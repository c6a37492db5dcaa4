/*
 * Binds the nine views of an ApprovalStatePathAdapter.ViewHolder from a row view by id, and
 * releases them on unbind. The constructor fills each holder field through Butter Knife's required
 * lookups. unbind clears the same fields so the holder no longer keeps the views. unbind may run
 * only once per binding.
 */
package com.elvania.crm.adapter.approval;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sytalin.saas.icrm.R;

public class ApprovalStatePathAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ApprovalStatePathAdapter.ViewHolder target;

    @UiThread
    public ApprovalStatePathAdapter$ViewHolder_ViewBinding(ApprovalStatePathAdapter.ViewHolder target, View source) {
        this.target = target;

        // Each lookup throws an exception naming the quoted field when the id is missing or the
        // view has another type. The layout and the holder fields must therefore stay in step.
        target.ivTopLine = Utils.findRequiredViewAsType(source, R.id.approval_iv_state_top_line, "field 'ivTopLine'", ImageView.class);
        target.TvStateInfo = Utils.findRequiredViewAsType(source, R.id.approval_iv_state_view, "field 'TvStateInfo'", TextView.class);
        target.ivBottomLine = Utils.findRequiredViewAsType(source, R.id.approval_state_bottom_line, "field 'ivBottomLine'", ImageView.class);
        target.tvNodeName = Utils.findRequiredViewAsType(source, R.id.approval_tv_state_node_name, "field 'tvNodeName'", TextView.class);
        target.tvNodeState = Utils.findRequiredViewAsType(source, R.id.approval_tv_state_node_state, "field 'tvNodeState'", TextView.class);
        target.tvNodeTime = Utils.findRequiredViewAsType(source, R.id.approval_tv_state_node_time, "field 'tvNodeTime'", TextView.class);
        target.ivNodeChildArrow = Utils.findRequiredViewAsType(source, R.id.approval_tv_state_node_child_arrow, "field 'ivNodeChildArrow'", ImageView.class);
        // The split line is looked up without a type check because its field is a plain View.
        target.viewSplitLine = Utils.findRequiredView(source, R.id.approval_state_split_line, "field 'viewSplitLine'");
        target.childRecyclerView = Utils.findRequiredViewAsType(source, R.id.approval_state_rv_child_path, "field 'childRecyclerView'", RecyclerView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ApprovalStatePathAdapter.ViewHolder target = this.target;
        // A second unbind throws instead of passing silently, because the first unbind already set
        // the target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivTopLine = null;
        target.TvStateInfo = null;
        target.ivBottomLine = null;
        target.tvNodeName = null;
        target.tvNodeState = null;
        target.tvNodeTime = null;
        target.ivNodeChildArrow = null;
        target.viewSplitLine = null;
        target.childRecyclerView = null;
    }
}
