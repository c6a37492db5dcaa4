/*
 * Fills each list row with a form view built from one CustomerBase record and makes child fields
 * depend on two yes/no parent fields. Every field the form view reports reaches one shared
 * listener. The listener records the id and latest value of the fields mapped as "needApply" and
 * "needCharge", collects the views whose parent id matches, and then recomputes which collected
 * views are visible and required. This state lives on the adapter, so every row shares it.
 */
package com.elvania.crm.mvp.market.adapter;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.listener.DataItemInfoListener;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.widget.customer.CustomDataView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MarketActDetailInfoAdapter extends BaseListAdapter<CustomerBase> {

    private FragmentActivity mActivity;

    /**
     * Views of fields whose parent is the "needApply" field. Because these are sets, a view
     * reported twice is held once, and views are never removed.
     */
    private HashSet<View> mApplyViews = new HashSet<View>();
    private HashSet<View> mIsChargeViews = new HashSet<View>();
    private long mApplyId = -1;
    private long mIsChargeId = -1;
    private String currentApplyState;
    private String currentIsChargeState;

    public MarketActDetailInfoAdapter(FragmentActivity activity, List<CustomerBase> items) {
        super(activity, items);
        this.mActivity = activity;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        CustomDataView customDataView = (CustomDataView) holder.getView(R.id.market_act_detail_info_list_item);
        CustomerBase base = getItem(position);

        customDataView.setDataItemInfoListener(dataItemInfoListener);

        customDataView.setUnit(UserInfoUtil.unit);
        customDataView.addFromItem(base.getItems(), base.getEntity(), mActivity, 3);
        return convertView;
    }

    DataItemInfoListener dataItemInfoListener = new DataItemInfoListener() {

        @Override
        public void itemInfo(View v, CustomItem item, String viewType, String state) {
            // The tag carries the field so displayCirculate and hiddenCirculate can later change
            // its required flag. Only views with a non-null item are collected, so every collected
            // view has this tag.
            v.setTag(item);
            if (item != null && "needApply".equals(item.getMappingName())) {
                mApplyId = item.getId();
                currentApplyState = state;
            }

            if (item != null && "needCharge".equals(item.getMappingName())) {
                mIsChargeId = item.getId();
                currentIsChargeState = state;
            }

            // A child is collected only if its parent was reported earlier. With parent id 7
            // already seen, a field with parent id 7 joins mApplyViews, but a field reported
            // before its parent is compared with -1 and skipped.
            if (item != null && mApplyId == item.getParentId() && mApplyId != -1) {
                mApplyViews.add(v);
            }

            if (item != null && mIsChargeId != -1 && mIsChargeId == item.getParentId()) {
                mIsChargeViews.add(v);
            }

            handleFirstShowAndHiddenForApply();

        }

    };

    private void handleFirstShowAndHiddenForApply() {
        // If apply is "是", the apply children are shown and the charge value decides the charge
        // children. If apply is "否", both sets are hidden. Any other value, including null before
        // the field has been reported, changes nothing.
        if ("是".equals(currentApplyState)) {

            displayCirculate(mApplyViews);

            if ("是".equals(currentIsChargeState)) {
                displayCirculate(mIsChargeViews);
            } else if ("否".equals(currentIsChargeState)) {
                hiddenCirculate(mIsChargeViews);
            }
        } else if ("否".equals(currentApplyState)) {
            hiddenCirculate(mApplyViews);
            hiddenCirculate(mIsChargeViews);
        }
    }

    private void displayCirculate(Set<View> applyViews) {
        for (View mView : applyViews) {
            CustomItem mItem = (CustomItem) mView.getTag();

            mView.setVisibility(View.VISIBLE);
            // A shown child becomes required, and hiddenCirculate clears the same flag when it
            // hides a child.
            mItem.setMust(true);
        }
    }

    private void hiddenCirculate(Set<View> applyViews) {
        for (View mView : applyViews) {
            mView.setVisibility(View.GONE);

            CustomItem mItem = (CustomItem) mView.getTag();
            mItem.setMust(false);
        }
    }

    @Override
    public int getItemResource() {
        return R.layout.market_act_detail_info_list_item;
    }
}
