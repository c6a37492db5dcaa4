/*
 * Shows a RecyclerView list of labelled items, each with a checked or unchecked image. The check
 * state is kept in a Boolean list parallel to the data, seeded from each item's isChecked at
 * construction. Tapping a row flips only that list entry, while setAllCheckOrAllRemove writes both
 * the items and the list. When the host is CheckboxActivity, each tap also reports through
 * handleBtnText whether every row is now checked.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CheckboxActivity;
import com.elvania.crm.data.model.CheckboxItem;

import java.util.ArrayList;
import java.util.List;

public class CheckboxAdapter extends RecyclerView.Adapter<CheckboxAdapter.ViewHolder> {

    private Context mContext;

    private List<CheckboxItem> mData;

    /**
     * Has the same size and order as mData from construction on, so one position indexes both
     * lists.
     */
    private List<Boolean> mCheckItemState;

    public CheckboxAdapter(Context context, List<CheckboxItem> data) {
        mContext = context;
        mData = data;
        mCheckItemState = new ArrayList<Boolean>();
        initCheckedState(mData);
    }

    private void initCheckedState(List<CheckboxItem> data) {
        for (int i = 0; i < data.size(); i++) {
            mCheckItemState.add(data.get(i).isChecked());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_checkbox_item_layout, null);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewholder, int position) {
        CheckboxItem item = mData.get(position);
        // Appending "" turns a null label into the text "null" instead of throwing.
        viewholder.mTitleName.setText(item.getLabel() + "");
        if (mCheckItemState.get(position)) {
            viewholder.mCheckIv.setBackgroundResource(R.mipmap.checked);
        } else {
            viewholder.mCheckIv.setBackgroundResource(R.mipmap.unchecked);
        }
        // The row's position, read back by the shared itemClick listener.
        viewholder.itemView.setTag(position);
        viewholder.itemView.setOnClickListener(itemClick);
    }

    View.OnClickListener itemClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // 当前position对应的状态取反
            mCheckItemState.set(position, !mCheckItemState.get(position));
            // Only under CheckboxActivity is the host button updated and the row redrawn; in any
            // other context the state flips without a redraw.
            if (mContext instanceof CheckboxActivity) {
                CheckboxActivity activity = (CheckboxActivity) mContext;
                activity.handleBtnText(isAllCheck());
                notifyItemChanged(position);
            }
        }
    };

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitleName;

        private ImageView mCheckIv;

        public ViewHolder(View root) {
            super(root);
            mTitleName = (TextView) root.findViewById(R.id.common_item_title);
            mCheckIv = (ImageView) root.findViewById(R.id.comm_item_check);
        }
    }

    // 获取当前各项的选择状态
    public List<Boolean> getBooleanState() {
        // Returns the live list, so callers see later taps.
        return mCheckItemState;
    }

    public void setAllCheckOrAllRemove(boolean isChecked) {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setChecked(isChecked);
            mCheckItemState.set(i, isChecked);
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list counts as all checked.
     */
    public boolean isAllCheck() {
        for (int i = 0; i < mCheckItemState.size(); i++) {
            if (!mCheckItemState.get(i)) {
                return false;
            }
        }
        return true;
    }

}
