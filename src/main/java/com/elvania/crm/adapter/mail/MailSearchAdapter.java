/*
 * Lists mail contacts, each with a name and a checkbox. The checked state comes from each contact
 * itself, while a separate selected list is kept for callers to read or replace.
 */
package com.elvania.crm.adapter.mail;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.DataAdapter;
import com.elvania.crm.adapter.DataViewHolder;
import com.elvania.crm.data.model.mail.MailContact;

import java.util.ArrayList;

public class MailSearchAdapter extends DataAdapter<MailContact> {

    /**
     * renderData never reads or writes this list, because the checkboxes follow
     * MailContact.isChecked. Callers must keep this list and the items' checked flags in step
     * themselves.
     */
    ArrayList<MailContact> selectedItems = new ArrayList<MailContact>();

    public MailSearchAdapter(Context context, ArrayList<MailContact> items) {
        super(context, items);

    }

    public ArrayList<MailContact> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show through
     * getSelectedItems.
     */
    public void setSelectedItems(ArrayList<MailContact> selectedItems) {
        this.selectedItems = selectedItems;
    }

    @Override
    public int[] getFindViewByIDs() {
        return new int[] { R.id.contact_group_name, R.id.contact_checkbox };
    }

    @Override
    public View getLayout(int position, DataViewHolder holder) {
        return this.getResourceView(R.layout.mail_contact_group_item);
    }

    @Override
    public void renderData(int position, DataViewHolder holder, View view) {

        MailContact item = this.getItemT(position);
        if (item != null) {
            TextView groupName = holder.getView(TextView.class, R.id.contact_group_name);
            groupName.setText(item.getName());

            boolean itemChecked = item.isChecked();
            CheckBox checkBox = holder.getView(CheckBox.class, R.id.contact_checkbox);
            // The checkbox is set on every bind, including to false, so no row keeps an earlier
            // contact's tick.
            checkBox.setChecked(itemChecked);
        }
    }

}
