/*
 * Lists customers with name, address and creation date, and allows several to be chosen by
 * building on MultiChoiceAdapter, whose isChecked and getCheckedItemCount are queried by position.
 * Rows show checkboxes only once at least one item is checked. getSelectedItems turns the checked
 * positions back into customers.
 */
package com.elvania.crm.adapter.customer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.multichoice.MultiChoiceAdapter;

import java.util.ArrayList;
import java.util.List;

public class HighSeaCustomerListAdapter extends MultiChoiceAdapter {

    private Context mContext;

    /**
     * Starts empty, but setItems may replace it with null, which getCount treats as no rows.
     */
    List<Customer> items = new ArrayList<Customer>();

    @SuppressLint("UseSparseArrays")
    public HighSeaCustomerListAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<Customer> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * 获取所选择的项目
     */
    public List<Customer> getSelectedItems() {
        // Returns null when no list is set; otherwise it returns a new list of the customers at
        // checked positions, in list order.
        if (items == null) {
            return null;
        }

        List<Customer> customers = new ArrayList<Customer>();
        for (int i = 0; i < items.size(); i++) {
            if (isChecked(i)) {
                customers.add(items.get(i));
            }
        }
        return customers;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Customer getItem(int location) {
        // Positions past the end give null instead of an exception.
        return location < items.size() ? items.get(location) : null;
    }

    @Override
    public long getItemId(int location) {
        return location;
    }

    @Override
    protected View getViewImpl(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.customer_list_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.cust_item_name);
            holder.type = (TextView) convertView.findViewById(R.id.cust_item_address);
            holder.time = (TextView) convertView.findViewById(R.id.cust_item_time);
            holder.layout = convertView.findViewById(R.id.cust_item_layout);
            holder.cb = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Customer cust = items.get(position);
        if (cust != null) {
            String name = cust.getName();
            holder.name.setText(name);
            String address = cust.getAddr();
            // A missing or empty address is replaced by a placeholder string resource.
            if (!StringUtils.hasLength(address)) {
                Resources res = mContext.getResources();
                address = res.getString(R.string.customer_no_address);
            }

            holder.type.setText(address);

            String createdDate = cust.getCreatedDate();
            String dateStr = "";
            // The creation date is parsed and reformatted as yyyy-MM-dd; a missing date leaves the
            // field blank.
            if (StringUtils.hasLength(createdDate)) {
                dateStr = DateUtils.getDateString(DateUtils.stringDateToDate(createdDate),
                        "yyyy-MM-dd");
            }
            holder.time.setText(dateStr);
            // Checkboxes appear on every row once any item is checked and disappear when none is,
            // so the same rows switch between plain browsing and choosing.
            if (getCheckedItemCount() > 0) {
                holder.cb.setVisibility(View.VISIBLE);
                holder.cb.setChecked(isChecked(position));
            }
            else {
                holder.cb.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    class ViewHolder {

        /**
         * type holds the address text, not a customer type.
         */
        TextView name, type, time;

        View layout;

        CheckBox cb;
    }

}
