/*
 * Adapts approval steps for a RecyclerView, where each position holds a list of
 * AprvFlowNodeItemsBean. Rows are inflated from approval_layout_state_item, and Butter Knife binds
 * their nine views in the ViewHolder constructor. Helpers map an operate type to a drawable and a
 * label through Common.OperateType, and supply an orange colour for the state badge.
 */
package com.elvania.crm.adapter.approval;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.approval.AprvFlowNodeItemsBean;

import java.util.List;

public class ApprovalStatePathAdapter extends RecyclerView.Adapter<ApprovalStatePathAdapter.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<List<AprvFlowNodeItemsBean>> items;

    public ApprovalStatePathAdapter(Context context, List<List<AprvFlowNodeItemsBean>> items) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public ApprovalStatePathAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row the parent's layout params
        // while leaving insertion to the RecyclerView.
        View view = mLayoutInflater.inflate(R.layout.approval_layout_state_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ApprovalStatePathAdapter.ViewHolder holder, int position) {
        // Returns without touching the holder when the list is unset or holds null at this
        // position.
        final List<AprvFlowNodeItemsBean> item = getItem(position);
        if (item == null) {
            return;
        }
    }

    private int getTvStateInfoBgCorlor(int position) {
        // The position is not consulted, so every row gets the same orange.
        return mContext.getResources().getColor(R.color.orange);
    }

    private Drawable getStutsDrawable(int operateType, int status) {
        int resId = R.drawable.approval_line_gray;
        // Operate types of 0 or below keep the gray line. A failure loading the resource yields
        // null.
        if (operateType > 0) {
            resId = Common.OperateType.getDrawableResByValue(operateType);
        }
        try {
            return mContext.getResources().getDrawable(resId);
        } catch (Exception e) {
        }
        return null;
    }

    private String getStutsText(int operateType, int status) {
        String text = null;
        if (operateType > 0) {
            text = Common.OperateType.getTextByValue(operateType);
        }
        return text;
    }

    @Override
    public int getItemCount() {
        // A null list means no rows, so getItem is not asked for a position.
        return items != null ? items.size() : 0;
    }

    public List<AprvFlowNodeItemsBean> getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.approval_iv_state_top_line)
        ImageView ivTopLine;
        @BindView(R.id.approval_iv_state_view)
        TextView TvStateInfo;
        @BindView(R.id.approval_state_bottom_line)
        ImageView ivBottomLine;
        @BindView(R.id.approval_tv_state_node_name)
        TextView tvNodeName;
        @BindView(R.id.approval_tv_state_node_state)
        TextView tvNodeState;
        @BindView(R.id.approval_tv_state_node_time)
        TextView tvNodeTime;
        @BindView(R.id.approval_tv_state_node_child_arrow)
        ImageView ivNodeChildArrow;
        @BindView(R.id.approval_state_split_line)
        View viewSplitLine;
        @BindView(R.id.approval_state_rv_child_path)
        RecyclerView childRecyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binds the annotated fields through the matching ViewBinding class, which throws if
            // any id is absent from the row layout.
            ButterKnife.bind(this, itemView);
        }
    }

}
