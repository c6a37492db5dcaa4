/*
 * Binds customer contacts into swipeable rows that show the contact name, customer name and a
 * yyyy-MM-dd date, and opens the contact detail screen when a row is tapped or long-pressed. A
 * non-null module switches the row into a second mode: a different action layout is used, the
 * title replaces the customer name, the date is hidden, a call icon appears when the contact has a
 * phone number, and no swipe actions are bound. setContactList replaces the list and employee id
 * together, and setSortCreatTime picks which date later binds show.
 */
package com.elvania.crm.adapter.customer;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.customer.ContactMainActivity2;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.fragment.ContactFragment;
import com.elvania.crm.listener.contact.OnContactClickListener;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.Date;
import java.util.List;

public class ContactsAdapter extends SwipeLayoutAdapter<CustomerContact> {

    private Activity activity;
    private ContactFragment fragment;
    /**
     * Null or non-null selects one of the two display modes, and it is fixed at construction
     * because no setter exists.
     */
    String module;
    Long employeeId;
    /**
     * Defaults to false, so rows show the updated date until setSortCreatTime(true) is called.
     */
    private boolean isSortCreatTime;

    public ContactsAdapter(Activity activity, ContactFragment fragment, List<CustomerContact> customerList, Long employeeId,
                           String module) {
        // The action layout is chosen here once, from whether module is null.
        super(activity, R.layout.contacts_litem,
                module != null ? R.layout.frame_layout : R.layout.customer_list_action,
                DisplayUtil.getWindowWidth());
        this.activity = activity;
        this.fragment = fragment;
        this.items = customerList;
        this.employeeId = employeeId;
        this.module = module;
    }

    public List<CustomerContact> getItems() {
        return items;
    }

    /**
     * Only swaps the fields and triggers no redraw itself; the employee id is stored alongside
     * because the privilege check and the click listeners use it.
     */
    public void setContactList(List<CustomerContact> customerList, Long employeeId) {
        this.employeeId = employeeId;
        this.items = customerList;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CustomerContact getItem(int position) {
        return items.get(position);
    }

    @Override
    public void setContentView(View contentView, final int position, final HorizontalScrollView parent) {
        // A fresh holder is built on every bind, so the view lookups run each time.
        ViewHolder holder = new ViewHolder(contentView);

        CustomerContact customer = getItem(position);

        if (customer != null) {
            // The divider is shown only above the first row.
            if (position == 0) {
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.line.setVisibility(View.GONE);
            }

            holder.tvContactsName.setText(customer.getName());
            holder.tvCustomerName.setText(customer.getCustomerName());
            String sortTime = customer.getCreatedDate();
            // For example, with the flag false, a contact created on one day and updated on a
            // later day shows the later date.
            if (!isSortCreatTime) {
                sortTime = customer.getUpdatedDate();
            }

            // A null or empty date sets the text to empty rather than leaving whatever the view
            // already showed.
            if (StringUtils.hasLength(sortTime)) {
                Date time = DateUtils.stringDateToDate(sortTime);
                holder.tvTime.setText(DateUtils.getDateString(time, "yyyy-MM-dd"));
            } else {
                holder.tvTime.setText("");
            }

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolling the row back to x=0 hides any swiped-out actions before the detail
                    // screen opens.
                    parent.smoothScrollTo(0, 0);
                    toContactDetail(position);
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    parent.smoothScrollTo(0, 0);
                    toContactDetail(position);
                    // Returning true consumes the long press, so it does not also fire a click.
                    return true;
                }
            });

            // This overrides the customer name set above with the contact's title.
            if (module != null) {
                holder.tvCustomerName.setText(customer.getTitle());
                holder.tvTime.setVisibility(View.GONE);
                // The icon is shown if either field is non-empty; for example, an empty tel with a
                // filled mobile still shows it.
                if (TextUtils.isEmpty(customer.getTel()) && TextUtils.isEmpty(customer.getMobile())) {
                    holder.ivCall.setVisibility(View.GONE);
                } else {
                    holder.ivCall.setVisibility(View.VISIBLE);
                    // Code 0 matches the one given to swipe action_1 in setActionView.
                    holder.ivCall.setOnClickListener(new OnContactClickListener(activity, customer, employeeId, 0, position));
                }
            }
        }
    }

    @Override
    public void setActionView(View convertView, int position, HorizontalScrollView parent) {
        // In module mode the action layout is a plain frame, so no buttons are looked up.
        if (module != null) {
            return;
        }

        CustomerContact customer = getItem(position);
        // action_0 gets listener code 2 and action_1 gets code 0, both with the same contact and
        // position.
        convertView.findViewById(R.id.action_0).setOnClickListener(
                new OnContactClickListener(activity, customer, employeeId, 2, position));

        convertView.findViewById(R.id.action_1).setOnClickListener(
                new OnContactClickListener(activity, customer, employeeId, 0, position));

    }

    /**
     * Checks the "Contact"/"detail" privilege for the stored employee id, then starts the detail
     * screen with request code 0, passing the contact id, module and data source.
     */
    private void toContactDetail(int position) {
        if (DataUtils.isPrivileged("Contact", "detail", employeeId)) {
            CustomerContact customer = getItem(position);

            if (customer != null) {
                Intent intent = new Intent(activity, ContactMainActivity2.class);

                intent.putExtra("contactId", customer.getId());
                intent.putExtra("module", module);
                intent.putExtra("dataSource", getItem(position).getDataSource());

                // When a fragment was given, it starts the screen so that the result goes back to
                // that fragment rather than to the activity.
                if (fragment != null) {
                    fragment.startActivityForResult(intent, 0);
                } else {
                    activity.startActivityForResult(intent, 0);
                }
            }
        } else {
            // Shows a toast instead of opening anything when the privilege is missing.
            Utils.showToast("没有查看详情权限");
        }
    }

    class ViewHolder {
        private TextView tvContactsName, tvCustomerName, tvTime;
        private ImageView ivCall;
        private View line;

        public ViewHolder(View convertView) {
            tvContactsName = (TextView) convertView.findViewById(R.id.tv_contacts_name);
            tvCustomerName = (TextView) convertView.findViewById(R.id.tv_customer_name);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            ivCall = (ImageView) convertView.findViewById(R.id.iv_call);
            line = convertView.findViewById(R.id.line);
        }
    }

    /**
     * Takes effect on the next bind; rows that are already drawn keep their date.
     */
    public void setSortCreatTime(boolean isSortCreatTime) {
        this.isSortCreatTime = isSortCreatTime;
    }
}
