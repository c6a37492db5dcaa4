/*
 * Shows a list of filter values by their labels and reports a tap on one to the OnItemClick
 * callback by its position. The caller can read the value at that position back through getItems.
 */
package com.elvania.crm.adapter.customer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.customer.FilterItemValue;

import java.util.List;

public class FilterItemRecyclerAdapter extends RecyclerView.Adapter<FilterItemRecyclerAdapter.MyViewHolder> {
    private Context mContext;

    private OnItemClick onItemClickListener;

    private List<FilterItemValue> items;

    public FilterItemRecyclerAdapter(Context context, OnItemClick onItemClickListener) {
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void setItems(List<FilterItemValue> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<FilterItemValue> getItems() {
        return items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.layout_filter_item_checkeditem, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // A null entry returns early, leaving the row's text and listener as they were last bound.
        FilterItemValue value = items.get(position);
        if (value == null) {
            return;
        }
        TextView tv = (TextView) holder.itemView.findViewById(R.id.filter_item_value);
        tv.setText(value.getLabel());
        // The listener captures the position at bind time, and that is the value the callback
        // receives.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Having no list set yet means zero rows.
        return items == null ? 0 : items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }
}
