/*
 * List adapter for the address suggestion popup shown while writing mail: each row shows a
 * MailContact's name and mail address.
 */
package com.elvania.crm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.mail.MailContact;

import java.util.List;

/**
 * 写邮件时输入地址的联想列表: 姓名和邮箱地址
 */
public class AddressPopAdapter extends BaseAdapter {

    private List<MailContact> items;

    public AddressPopAdapter(List<MailContact> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so no item is requested then.
        return items == null ? 0 : items.size();
    }

    @Override
    public MailContact getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once and then reused; the text views are looked up again on every
            // bind because no holder is kept.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_address_pop_item, parent, false);
        }
        MailContact contact = getItem(position);
        ((TextView) convertView.findViewById(R.id.feed_address_name)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.feed_address_mail)).setText(contact.getMailAddress());
        return convertView;
    }
}
