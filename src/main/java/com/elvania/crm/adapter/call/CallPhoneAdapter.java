/*
 * Lists CallContact search results for a dialer, one row per contact with a number, a name, a
 * customer name and a type label. setCallContacts copies the given results into the adapter's own
 * list and redraws. setSearchKey stores the typed key formatted the same way as the row numbers.
 * getView then colors the first place that key appears in each row's number. getSearchKey returns
 * the key with formatting stripped through getCleanNumber.
 */
package com.elvania.crm.adapter.call;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CallPhoneAdapter extends BaseAdapter {

    /**
     * The adapter owns this list and it is never null. Callers' lists are copied into it, never
     * kept.
     */
    private List<CallContact> callContacts = new ArrayList<CallContact>();
    /**
     * Holds the key in the formatted form set by setSearchKey; hightKeyWord matches against this
     * form.
     */
    public String searchKey = "";
    private Context mContext;

    public CallPhoneAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setCallContacts(List<CallContact> callContacts) {
        // Clearing first means a null or empty argument leaves no rows rather than the previous
        // ones.
        this.callContacts.clear();
        if (callContacts != null && callContacts.size() > 0) {
            this.callContacts.addAll(callContacts);
        }
        notifyDataSetChanged();
    }
    /**
     * @return the searchKey
     */
    public String getSearchKey() {
        return StringUtils.getCleanNumber(searchKey);
    }

    /**
     * @param searchKey the searchKey to set
     */
    public void setSearchKey(String searchKey) {
        // The key is formatted with formatTelephoneNumber(…, false), the same call applied to row
        // numbers, so a typed key can match inside a formatted number.
        this.searchKey = StringUtils.formatTelephoneNumber(searchKey, false);
    }

    @Override
    public int getCount() {
        return callContacts.size();
    }

    @Override
    public CallContact getItem(int position) {
        return this.callContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.call_phone_item, null);
            holder = new ViewHolder();
            holder.tvContactName = (TextView)convertView.findViewById(R.id.tv_contacts_name);
            holder.tvMobile = (TextView)convertView.findViewById(R.id.tv_call_contact_number);
            holder.tvCustomerName = (TextView)convertView.findViewById(R.id.tv_customer_name);
            holder.tvContactType = (TextView)convertView.findViewById(R.id.tv_call_contact_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        CallContact callContact = this.getItem(position);
        // The number shown is compTel if it has length, otherwise phone, otherwise tel, and is
        // then formatted for display.
        String tel = StringUtils.formatTelephoneNumber(StringUtils.hasLength(callContact.getCompTel()) ?
                                                       callContact.getCompTel() :
                                                           (StringUtils.hasLength(callContact.getPhone()) ? callContact.getPhone() : callContact.getTel()),
                                                           false);
        //高亮显示手机号码搜索关键字
        this.hightKeyWord(tel, holder.tvMobile);

        // custName becomes the row name for every flag except contact, which shows the contact's
        // own name with custName below it. Each flag test maps a null flag to "", so contentEquals
        // is never given null.
        String custName = callContact.getCustName();


        // Flag chooses the labels. An empty or unknown flag matches no named branch, so this row's name
        // and type views are cleared.
        if ("contact".contentEquals(StringUtils.hasLength(callContact.getFlag()) ? callContact.getFlag() : "")) {
            holder.tvContactType.setText(R.string.call_display_contact);
            holder.tvContactName.setText(callContact.getName());
            holder.tvCustomerName.setText(custName);
        } else if ("leads".contentEquals(StringUtils.hasLength(callContact.getFlag()) ? callContact.getFlag() : "")) {
            holder.tvContactType.setText(R.string.call_display_lead);
            holder.tvContactName.setText(custName);
            holder.tvCustomerName.setText("");
        } else if ("customer".contentEquals(StringUtils.hasLength(callContact.getFlag()) ? callContact.getFlag() : "")) {
            holder.tvContactType.setText(R.string.call_display_customer);
            holder.tvContactName.setText(custName);
            holder.tvCustomerName.setText("");
        } else if ("localPhone".contentEquals(StringUtils.hasLength(callContact.getFlag()) ? callContact.getFlag() : "")) {
            holder.tvContactType.setText(R.string.call_display_local);
            holder.tvContactName.setText(custName);
            holder.tvCustomerName.setText("");
        } else if ("companyPhone".contentEquals(StringUtils.hasLength(callContact.getFlag()) ? callContact.getFlag() : "")) {
            holder.tvContactType.setText(R.string.call_display_company);
            holder.tvContactName.setText(custName);
            holder.tvCustomerName.setText("");
        } else {
            holder.tvContactType.setText("");
            holder.tvContactName.setText("");
            holder.tvCustomerName.setText("");
        }
        return convertView;
    }

    /**
     * 高亮 name 中的 searchKey
     * 
     * @param name
     * @param tvName
     */
    private void hightKeyWord(String name, TextView tvName) {
        // The builder always holds the full text, so the view gets the string even when there is
        // no key or no match. Only the first occurrence of searchKey is colored.
        SpannableStringBuilder builder = new SpannableStringBuilder(name);
        if (StringUtils.hasLength(searchKey) && StringUtils.hasLength(name)) {
            int redColor = Color.parseColor("#e54b4b");
            if (name.contains(searchKey)) {
                ForegroundColorSpan redSpan = null;
                int firstIdx = -1;
                firstIdx = name.indexOf(searchKey);
                if (firstIdx != -1) {
                    // lastIdx is exclusive. Example: name 13800138000 and key 0013 give firstIdx 3
                    // and lastIdx 7, so characters 3 to 6 turn red.
                    int lastIdx = firstIdx + searchKey.length();
                    redSpan = new ForegroundColorSpan(redColor);
                    // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the span's end takes the
                    // color and text inserted at its start does not.
                    builder.setSpan(redSpan, firstIdx, lastIdx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
        tvName.setText(builder);
    }

    /**
     * Caches the row's four text views so each bind skips the findViewById lookups.
     */
    class ViewHolder {
        TextView tvContactName;
        TextView tvMobile;
        TextView tvCustomerName;
        TextView tvContactType;
    }
}
