/*
 * Shows customer check items in swipeable rows, each with the customer name and a description
 * built from fields that depend on the item type. For type 3 items, and only when the dynamic-sign
 * flag is off, swiping reveals claim, allocate and move buttons that call back to an optional
 * ICheckingDataOperate with the position and item. Items come from setItems.
 */
package com.elvania.crm.adapter.customer;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.customer.CustomerCheckingItem;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.List;

public class CustomerCheckingAdapter extends SwipeLayoutAdapter<CustomerCheckingItem> {

    /**
     * When true, every row hides its action buttons, whatever its type.
     */
    private boolean isDynamicSigin;
    /**
     * This may stay null, in which case the action buttons do nothing when pressed.
     */
    private ICheckingDataOperate operater;

    public CustomerCheckingAdapter(FragmentActivity activity) {
        super(activity, R.layout.cust_checking_item, R.layout.customer_list_action2, DisplayUtil.getWindowWidth());
    }

    public void setOperater(ICheckingDataOperate operater) {
        this.operater = operater;
    }

    public void setItems(List<CustomerCheckingItem> items) {
        this.items = items;
    }

    @Override
    public void setContentView(View contentView, final int position, HorizontalScrollView parent) {
        super.setContentView(contentView, position, parent);
        // This reads the list directly rather than through getItem, so it assumes the list is
        // non-null and the position is valid.
        final CustomerCheckingItem item = this.items.get(position);
        TextView name = (TextView) contentView.findViewById(R.id.name);
        TextView describe = (TextView) contentView.findViewById(R.id.describe);
        name.setText(item.getCustomerName());
        // Type 1 shows describre alone; types 3 and 4 append the pool name, and other types prefix
        // the item name, both with no separator, so "X" and "Y" become "XY".
        if (item.getType() == 1) {
            describe.setText(item.getDescribre());
        } else if (item.getType() == 4
                || item.getType() == 3) {
            describe.setText(item.getDescribre() + item.getPoolName());
        } else {
            describe.setText(item.getName() + item.getDescribre());
        }
    }

    @Override
    public void setActionView(View contentView, final int position, HorizontalScrollView parent) {
        final CustomerCheckingItem item = this.getItem(position);
        TextView claimAction = (TextView) contentView.findViewById(R.id.action_0);
        TextView allocateAction = (TextView) contentView.findViewById(R.id.action_1);
        TextView moveAction = (TextView) contentView.findViewById(R.id.action_2);
        if (item.getType() == 3 && !isDynamicSigin) { // 非动态通知时显示菜单
            claimAction.setVisibility(View.VISIBLE);
            // Each button gets its label and background colour before its listener; position and
            // item are captured final for the callbacks.
            setActionProperty(claimAction, R.string.highSea_customer_operate_claim, R.color.swipe_action_0);
            claimAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operater != null) {
                        operater.onClaimCustomer(position, item);
                    }
                }
            });
            allocateAction.setVisibility(View.VISIBLE);
            setActionProperty(allocateAction, R.string.highSea_customer_operate_allocate, R.color.swipe_action_1);
            allocateAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operater != null) {
                        operater.onAllocateCustomer(position, item);
                    }
                }
            });
            moveAction.setVisibility(View.VISIBLE);
            setActionProperty(moveAction, R.string.highSea_customer_operate_move, R.color.swipe_action_2);
            moveAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (operater != null) {
                        operater.onMoveCustomer(position, item);
                    }
                }
            });
        } else {
            claimAction.setVisibility(View.GONE);
            allocateAction.setVisibility(View.GONE);
            moveAction.setVisibility(View.GONE);
        }

    }

    /**
     * Sets a button's label and background from resource ids.
     */
    private void setActionProperty(TextView action, int stringId, int bkgId) {
        action.setText(stringId);
        action.setBackgroundResource(bkgId);
    }

    @Override
    public int getCount() {
        if (null == items) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public CustomerCheckingItem getItem(int position) {
        if (this.getCount() == 0) {
            return null;
        } else {
            return items.get(position);
        }
    }

    /**
     * Takes effect on the next action binding.
     */
    public void setDynamicSigin(boolean isDynamicSigin) {
        this.isDynamicSigin = isDynamicSigin;
    }

    /**
     * Receives the user's choice for a type-3 row, together with its position and item.
     */
    public interface ICheckingDataOperate {
        void onClaimCustomer(int position, CustomerCheckingItem item);

        void onAllocateCustomer(int position, CustomerCheckingItem item);

        void onMoveCustomer(int position, CustomerCheckingItem item);
    }

}
