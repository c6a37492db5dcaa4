/*
 * Shows a list of market activity entries, each with a check box, and keeps a per-row Boolean list
 * of which rows are checked. The constructor copies each item's checked flag into that list. A tap
 * on a row flips its entry and redraws, and every bind writes the entry back onto the item, so the
 * items' flags follow the taps once rows have been shown. setAllCheckOrAllRemove sets the items
 * and the list together. When type is 2 the status text is made visible and shows a pay amount.
 */
package com.elvania.crm.mvp.market.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.mvp.market.bean.MarketActListInfo.DataBean.MarketActInfo;
import com.elvania.crm.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class MarketSignEditAdapter extends BaseAdapter {

    private final Context mContext;

    private LayoutInflater inflater = null;

    private List<MarketActInfo> items;

    /**
     * Display mode; only the value 2 is tested: it makes the status text visible and selects the
     * pay-amount text in handleDataInfo.
     */
    private final int type;
    /**
     * Check state per row, indexed like items; getView flips entries and handleDataInfo reads
     * them, so it needs an entry for every position that gets bound.
     */
    private List<Boolean> mCheckItemState;

    /**
     * initData calls items.size(), so a null list fails here even though getCount and getItem
     * accept null.
     */
    public MarketSignEditAdapter(Activity context, List<MarketActInfo> items, int type) {
        mContext = context;
        // The caller's list is kept by reference, so later clear and addAll calls also change the
        // caller's list.
        this.items = items;
        this.type = type;
        inflater = LayoutInflater.from(context);
        mCheckItemState = new ArrayList<Boolean>();
        initData();
    }

    /**
     * Appends each item's flag in list order; for example, items flagged true and false give
     * [true, false].
     */
    private void initData() {
        for (int i = 0; i < items.size(); i++) {
            mCheckItemState.add(i, items.get(i).isChecked());
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        final ViewHolder viewHolder;
        // Only a new row is inflated and searched for its child views; a recycled row reuses the
        // ViewHolder stored in its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.market_active_sign_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.itemView = view;
            viewHolder.mActNameTv =
                    (TextView) view.findViewById(R.id.market_act_list_item_name);
            viewHolder.mArrowIv =
                    (ImageView) view.findViewById(R.id.market_act_list_item_arrow);
            viewHolder.mCheckBox =
                    (ImageView) view.findViewById(R.id.comm_item_check);
            viewHolder.mActSelectStatus =
                    (TextView) view.findViewById(R.id.market_act_list_item_status);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        MarketActInfo info = items.get(position);

        handleDataInfo(viewHolder.mActNameTv, viewHolder.mArrowIv, viewHolder.mCheckBox, viewHolder.mActSelectStatus, info, position);
        // The listener is replaced on every bind so it captures the position the row now shows;
        // notifyDataSetChanged makes handleDataInfo repaint the box with the new state.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckItemState.set(position, !mCheckItemState.get(position));
                notifyDataSetChanged();
            }
        });
        return view;

    }

    public void addData(List<MarketActInfo> items) {
        this.items.addAll(items);
        initData();
        notifyDataSetChanged();
    }

    public void clearData() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder {
        public View itemView;
        public TextView mActNameTv;
        public ImageView mArrowIv;
        public ImageView mCheckBox;
        public TextView mActSelectStatus;

    }

    /**
     * A recycled row keeps whatever the last bind set, so every visual property is set again here
     * on each call.
     */
    private void handleDataInfo(TextView itemTv, ImageView mArrowIv, ImageView mCheckBox, TextView mActSelectStatus, MarketActInfo info, int position) {
        mActSelectStatus.setTextColor(mContext.getResources().getColor(R.color.call_dialing_system_pressed));
        mActSelectStatus.setClickable(false);
        mArrowIv.setVisibility(View.GONE);
        mCheckBox.setVisibility(View.VISIBLE);
        if (type == 2) {
            mActSelectStatus.setVisibility(View.VISIBLE);
        }
        // The row state list takes priority over the item's own flag and is copied onto the item.
        // For example, a tap that flips entry 3 to false clears item 3's flag on the next redraw.
        if (mCheckItemState.get(position)) {
            mCheckBox.setBackgroundResource(R.mipmap.checked);
            items.get(position).setChecked(true);
        } else {
            mCheckBox.setBackgroundResource(R.mipmap.unchecked);
            items.get(position).setChecked(false);
        }
        if (info != null) {
            if (info.getOriginName() != null) {
                itemTv.setText(info.getOriginName());
            } else {
                itemTv.setText("");
            }
            //如果是付费活动
            if (!TextUtils.isEmpty(info.getPayStandar() + "") && type == 2) {
                mActSelectStatus.setText(info.getPayStandar() + UserInfoUtil.unit);
            } else if (!TextUtils.isEmpty(info.getStatusVal())) {
                mActSelectStatus.setText(info.getStatusVal());
            } else {
                mActSelectStatus.setText("");
            }
        }
    }

    /**
     * Sets both stores for each index so the items and the drawn boxes agree; mCheckItemState
     * needs at least items.size() entries.
     */
    public void setAllCheckOrAllRemove(boolean checkAll) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(checkAll);
            mCheckItemState.set(i, checkAll);
        }
        notifyDataSetChanged();
    }
}
