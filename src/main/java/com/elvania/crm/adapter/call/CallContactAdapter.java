/*
 * Binds a list of call contacts into rows that show a formatted phone number, a type label and one
 * or two names. The constructor and setItems copy the given list into the adapter's own list, and
 * setItems also asks the list to redraw. getView reuses rows through a holder kept in the view
 * tag, picks which phone field to show, and chooses the name layout from the contact's flag.
 */
package com.elvania.crm.adapter.call;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CallContactAdapter extends BaseAdapter {
    /**
     * Owned list: callers' lists are copied in, so later changes to the caller's list do not reach
     * the adapter. The constructor needs a non-null list, unlike setItems.
     */
    private List<CallContact> items = new ArrayList<CallContact>();
    private int               layoutId;

    public CallContactAdapter(List<CallContact> items, int layoutId) {
        this.items.addAll(items);
        this.layoutId = layoutId;
    }

    /**
     * Returns the internal list itself, so edits made through it change what the adapter shows,
     * but only after the list is told to redraw.
     */
    public List<CallContact> getItems() {
        return items;
    }

    public void setItems(List<CallContact> items) {
        // Clearing before the null check means passing null leaves an empty list rather than the
        // old items.
        this.items.clear();
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CallContact getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = MainApplication.getInstance().getInflater().inflate(layoutId, null);
            holder = new ViewHolder();
            holder.tvContactName = (TextView) view.findViewById(R.id.tv_contacts_name);
            holder.tvMobile = (TextView) view.findViewById(R.id.tv_call_contact_number);
            holder.tvCustomerName = (TextView) view.findViewById(R.id.tv_customer_name);
            holder.tvContactType = (TextView) view.findViewById(R.id.tv_call_contact_type);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        CallContact item = items.get(position);
        // Phone precedence is company phone, then phone, then tel. For example, an empty compTel
        // with a set phone shows phone.
        String phone = null;
        if (StringUtils.hasLength(item.getCompTel()))
            phone = item.getCompTel();
        else if (StringUtils.hasLength(item.getPhone()))
            phone = item.getPhone();
        else
            phone = item.getTel();
        // If all three fields are empty, the number view is cleared so a recycled row does not
        // keep another contact's number.
        if (StringUtils.hasLength(phone)) holder.tvMobile.setText(StringUtils.formatPhoneNumber(phone));
        else holder.tvMobile.setText("");
        String contactName = item.getCustName();
        String contactType = "";
        // An empty flag stays "", which matches none of the named types below, so the text views
        // are cleared.
        if (StringUtils.hasLength(item.getFlag())) {
            contactType = item.getFlag();
        }
        // Contact rows show the contact's own name with the customer name beneath it. Every other
        // known type shows the customer name as the main name and blanks the second line, which
        // recycled contact rows may still hold.
        if ("contact".contentEquals(contactType)) {
            holder.tvContactType.setText(R.string.call_display_contact);
            holder.tvContactName.setText(item.getName());
            holder.tvCustomerName.setText(contactName);
        } else if ("leads".contentEquals(contactType)) {
            holder.tvContactType.setText(R.string.call_display_lead);
            holder.tvContactName.setText(contactName);
            holder.tvCustomerName.setText("");
        } else if ("customer".contentEquals(contactType)) {
            holder.tvContactType.setText(R.string.call_display_customer);
            holder.tvContactName.setText(contactName);
            holder.tvCustomerName.setText("");
        } else if ("localPhone".contentEquals(contactType)) {
            holder.tvContactType.setText(R.string.call_display_local);
            holder.tvContactName.setText(contactName);
            holder.tvCustomerName.setText("");
        } else if ("companyPhone".contentEquals(contactType)) {
            holder.tvContactType.setText(R.string.call_display_company);
            holder.tvContactName.setText(contactName);
            holder.tvCustomerName.setText("");
        } else {
            holder.tvContactType.setText("");
            holder.tvContactName.setText("");
            holder.tvCustomerName.setText("");
        }
        return view;
    }

    /**
     * Caches the four text views, looked up once per inflated row.
     */
    class ViewHolder {
        TextView tvContactName;
        TextView tvMobile;
        TextView tvCustomerName;
        TextView tvContactType;
    }

}
