/*
 * Lists second-level complaint types under one first-level reason. Tapping any row opens
 * ComplaintDetailActivity with the module, the shared reason id, and that row's type as TYPE_ID.
 */
package com.elvania.crm.activity.im;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytalin.saas.icrm.R;

import java.util.List;

/*
 * 投诉原因的第二级选择
 */

class ComplaintReasonAdapter2 extends
        RecyclerView.Adapter<ComplaintReasonAdapter2.ComplaintReasonViewHolder2> {
    private List<ComplaintReasonItem> mData;
    /**
     * The first-level reason, the same for every row; it is sent as REASON_ID on each tap.
     */
    private long reasonId;
    private String module;

    static class ComplaintReasonViewHolder2 extends RecyclerView.ViewHolder {
        private TextView content;

        public ComplaintReasonViewHolder2(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.tv_content);
        }
    }

    public ComplaintReasonAdapter2(List<ComplaintReasonItem> mData, long reasonId, String module) {
        this.mData = mData;
        this.reasonId = reasonId;
        this.module = module;
    }

    @Override
    public ComplaintReasonViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complaint_reason,
                parent, false);
        return new ComplaintReasonViewHolder2(v);
    }

    @Override
    public void onBindViewHolder(ComplaintReasonViewHolder2 holder, final int position) {
        holder.content.setText(mData.get(position).getName());
        // Captured at bind time in a final local so the anonymous listener can use it.
        final Long itemType = mData.get(position).getType();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ComplaintDetailActivity.class);
                intent.putExtra(ComplaintDetailActivity.MODULE, module);
                // ComplaintDetailActivity later sends this value as typeId.
                intent.putExtra(ComplaintDetailActivity.TYPE_ID, itemType);
                intent.putExtra(ComplaintDetailActivity.REASON_ID, reasonId);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
