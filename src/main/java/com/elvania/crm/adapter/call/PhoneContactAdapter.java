/*
 * Shows CallContact entries in a sorted list with a floating header. SortAdapter holds the
 * contacts and their SortModel wrappers. This class supplies each item's name, the row view and
 * the header text. The caller picks the row layout through layoutId. Each row shows the contact's
 * name and formatted phone, and shouldIndexShow handles the index letter and its line per
 * position.
 */
package com.elvania.crm.adapter.call;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.sortlist.SortAdapter;
import com.elvania.crm.widget.sortlist.SortModel;
import com.elvania.crm.widget.sortlist.SuspendingHeaderListView;

import java.util.List;

public class PhoneContactAdapter extends SortAdapter<CallContact> implements
        SuspendingHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

    private int layoutId;
    private int headCount = 1;
    private int mLocationPosition = -1;

    /**
     * The layout behind layoutId must contain item_data, tv_index, tv_call_contact_number,
     * tv_contacts_name and img_index_line, because getView looks up each of them.
     */
    public PhoneContactAdapter(List<CallContact> items, int layoutId) {
        this.layoutId = layoutId;
        super.setItems(items);
    }

    public List<CallContact> getItems() {
        return items;
    }

    @Override
    public void setItems(List<CallContact> items) {
        super.setItems(items);
    }

    @Override
    protected String getName(CallContact t) {
        // The contact's name is the text SortAdapter receives for each item.
        return t.getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h = null;
        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater().inflate(this.layoutId, null);
            h = new ViewHolder();
            h.data = convertView.findViewById(R.id.item_data);
            h.tvName_index = (TextView)convertView.findViewById(R.id.tv_index);
            h.tvMobile = (TextView)convertView.findViewById(R.id.tv_call_contact_number);
            h.tvCustomerName = (TextView)convertView.findViewById(R.id.tv_contacts_name);
            h.imagLine = (ImageView)convertView.findViewById(R.id.img_index_line);
            convertView.setTag(h);
        } else {
            h = (ViewHolder)convertView.getTag();
        }

        // Runs on every bind, recycled rows included, with the index view and its divider image
        // for this position.
        shouldIndexShow(h.tvName_index, position, h.imagLine);

        CallContact call = this.getItem(position);
        h.tvCustomerName.setText(call.getName());

        // An empty phone clears tvMobile.
        if (StringUtils.hasLength(call.getPhone())) {
            h.tvMobile.setText(StringUtils.formatPhoneNumber(call.getPhone()));
        } else {
            h.tvMobile.setText("");
        }
        return convertView;
    }

    @Override
    public String getSuspendingText(int position) {
        // Returns the sort letters of the modelItems entry at this position, or null when that
        // entry is null. The position must be within modelItems.
        SortModel<CallContact> sortModel = modelItems.get(position);
        if (sortModel != null)
            return sortModel.getSortLetters();
        else
            return null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    class ViewHolder {
        View data;
        TextView tvName_index;
        TextView tvMobile;
        TextView tvCustomerName;
        ImageView imagLine;
    }
}
