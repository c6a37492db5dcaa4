/*
 * Lists first-level complaint reasons by name and routes a tap by the item's children flag. A
 * reason with no children opens ComplaintDetailActivity with the module and reason id and no type.
 * Any other reason opens ComplaintTypeActivity to choose a second level.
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
 * 投诉原因的第一级选择
 */

class ComplaintReasonAdapter extends RecyclerView.Adapter<ComplaintReasonAdapter.ComplaintReasonViewHolder> {
    /**
     * Held by reference, not copied; getItemCount and binding read it directly.
     */
    private List<ComplaintReasonItem> mData;
    private String currentModule;

    static class ComplaintReasonViewHolder extends RecyclerView.ViewHolder {
        private TextView content;

        public ComplaintReasonViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.tv_content);
        }
    }

    public ComplaintReasonAdapter(List<ComplaintReasonItem> mData, String currentModule) {
        this.mData = mData;
        this.currentModule = currentModule;
    }

    @Override
    public ComplaintReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_complaint_reason,
                parent, false);
        return new ComplaintReasonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ComplaintReasonViewHolder holder, int position) {
        holder.content.setText(mData.get(position).getName());
        // Each bind overwrites the tag, and the click handler reads the item back from it, so a
        // recycled row always opens the item it currently shows.
        holder.itemView.setTag(mData.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComplaintReasonItem item = (ComplaintReasonItem)v.getTag();
                // 0 means the reason has no second level; any other value leads to the type list.
                if (item.getHasChildren() == 0) {
                    Intent intent = new Intent(v.getContext(), ComplaintDetailActivity.class);
                    intent.putExtra(ComplaintDetailActivity.MODULE, currentModule);
                    intent.putExtra(ComplaintDetailActivity.REASON_ID, item.getId());
                    v.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(v.getContext(), ComplaintTypeActivity.class);
                    intent.putExtra(ComplaintTypeActivity.REASON_ID, item.getId());
                    intent.putExtra(ComplaintTypeActivity.MODULE, currentModule);
                    v.getContext().startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
