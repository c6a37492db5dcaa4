/*
 * Lists customer contacts for picking. Tapping a row puts that contact into the activity's result
 * intent under "data", as a one-element CombboxValue list, and finishes the activity. Each row's
 * name highlights the current search text. When a module is given, rows use a different action
 * layout, show the contact's title instead of the customer name, hide the date, and show a call
 * button only when a phone or mobile number is known. The item list is held by reference, and
 * setContactList swaps it without notifying the view.
 */
package com.elvania.crm.adapter.approval;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.customer.ContactMainActivity2;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.fragment.approval.ApprovalContactFragment;
import com.elvania.crm.listener.contact.OnContactClickListener;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApprovalContactsAdapter extends SwipeLayoutAdapter<CustomerContact> {

    String module;
    private Activity activity;
    private ApprovalContactFragment fragment;

    private boolean isSortCreatTime;
    Long employeeId;
    private String search = "";

    public ApprovalContactsAdapter(Activity mContext, ApprovalContactFragment fragment,
            List<CustomerContact> list, Long employeeId, String module) {
        // The second layout is the swipe action layout: frame_layout when a module is given,
        // customer_list_action otherwise. The screen width is passed to the base adapter.
        super(mContext, R.layout.approval_contacts_litem,
                module != null ? R.layout.frame_layout : R.layout.customer_list_action,
                DisplayUtil.getWindowWidth());
        activity = mContext;
        this.fragment = fragment;
        items = list;
        this.employeeId = employeeId;
        this.module = module;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public List<CustomerContact> getItems() {
        return items;
    }

    /**
     * Also replaces the employeeId used by the call listeners and the privilege check. The view is
     * not notified of the change here.
     */
    public void setContactList(List<CustomerContact> list, Long employeeId) {
        this.employeeId = employeeId;
        items = list;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public CustomerContact getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void setContentView(View contentView, int position, HorizontalScrollView parent) {
        // A new ViewHolder is built on every bind, so the views are looked up each time rather
        // than cached in a tag.
        ViewHolder viewHolder = new ViewHolder(contentView);
        final CustomerContact item = getItem(position);
        if (null != item) {
            // Only the first row shows the line view.
            if (position == 0) {
                viewHolder.line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.line.setVisibility(View.GONE);
            }
            String itemName = item.getName();
            SpannableString spanStr = new SpannableString(itemName);
            // When search is absent, indexOf gives -1, so start and end are both 0 and the span is
            // empty. An empty search gives index 0 and also an empty span. For example, search
            // "an" in "Joan" gives index 2, so the span covers 2 to 4.
            int index = itemName.indexOf(search);
            int start = index > 0 ? index : 0;
            int end = index >= 0 ? start + search.length() : start;
            spanStr.setSpan(new ForegroundColorSpan(Color.BLUE), start, end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            viewHolder.tvContactsName.setText(spanStr);
            viewHolder.tvCustomerName.setText(item.getCustomerName());
            String creatTime = item.getCreatedDate();
            // The created date is parsed and then reformatted as yyyy-MM-dd. When it is empty, the
            // field is cleared so a recycled row does not keep an old date.
            if (StringUtils.hasLength(creatTime)) {
                Date date = DateUtils.stringDateToDate(creatTime);
                String str = DateUtils.getDateString(date, "yyyy-MM-dd");
                viewHolder.tvTime.setText(str);
            } else {
                viewHolder.tvTime.setText("");
            }
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls the row's horizontal container back to its start before the result
                    // is returned.
                    parent.smoothScrollTo(0, 0);

                    ArrayList<CombboxValue> data = new ArrayList<CombboxValue>();
                    CombboxValue value = new CombboxValue();
                    value.setId(item.getId());
                    value.setLabel(item.getName());
                    data.add(value);
                    // Reuses the intent that launched this activity as the result intent and adds
                    // the selection to it.
                    Intent intent = activity.getIntent();
                    intent.putExtra("data", data);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
            // In module mode these settings override the customer name and date set above. ivCall
            // is touched only here, so without a module it keeps whatever the layout defines.
            if (module != null) {
                viewHolder.tvCustomerName.setText(item.getTitle());
                viewHolder.tvTime.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(item.getTel()) || !TextUtils.isEmpty(item.getMobile())) {
                    viewHolder.ivCall.setVisibility(View.VISIBLE);
                    viewHolder.ivCall.setOnClickListener(
                            new OnContactClickListener(activity, item, employeeId, 0, position));
                } else {
                    viewHolder.ivCall.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setActionView(View contentView, int position, HorizontalScrollView parent) {
        // Both action views are hidden for every row.
        View action0View = contentView.findViewById(R.id.action_0);
        action0View.setVisibility(View.GONE);
        View action1View = contentView.findViewById(R.id.action_1);
        action1View.setVisibility(View.GONE);

    }

    private void toContactDetail(int position) {
        // Opens the detail screen only when DataUtils.isPrivileged allows Contact detail for
        // employeeId; otherwise it shows a toast. The result goes to the fragment when one was
        // given, so that fragment's onActivityResult receives it, and to the activity otherwise.
        if (DataUtils.isPrivileged("Contact", "detail", employeeId)) {
            final CustomerContact item = getItem(position);
            if (null != item) {
                Intent intent = new Intent(activity, ContactMainActivity2.class);
                intent.putExtra("contactId", item.getId());
                intent.putExtra("module", module);
                if (fragment != null)
                    fragment.startActivityForResult(intent, 0);
                else
                    activity.startActivityForResult(intent, 0);
            }
        } else {
            Utils.showToast("没有查看详情权限");
        }
    }

    class ViewHolder {
        private TextView tvContactsName;
        private TextView tvCustomerName;
        private TextView tvTime;
        private ImageView ivCall;
        private View line;

        public ViewHolder(View convertView) {
            tvContactsName = (TextView)convertView.findViewById(R.id.tv_contacts_name);
            tvCustomerName = (TextView)convertView.findViewById(R.id.tv_customer_name);
            tvTime = (TextView)convertView.findViewById(R.id.tv_time);
            ivCall = (ImageView)convertView.findViewById(R.id.iv_call);
            line = convertView.findViewById(R.id.line);

        }
    }

    public void setSortCreatTime(boolean isSortCreatTime) {
        this.isSortCreatTime = isSortCreatTime;
    }

}
