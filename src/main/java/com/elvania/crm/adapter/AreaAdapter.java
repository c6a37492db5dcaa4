/*
 * List adapter for the phone area code dialog: it inflates a row layout chosen by the caller and
 * fills its tv_area_name and tv_area_code from each PhoneAreaCode.
 */
package com.elvania.crm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.PhoneAreaCode;
import com.elvania.crm.storage.MainApplication;

import java.util.List;

/**
 * Rows of the phone area code dialog: the country or region name and its code, in the given row
 * layout.
 */
public class AreaAdapter extends BaseAdapter {

    private List<PhoneAreaCode> items;

    /**
     * Any layout given here must contain both tv_area_name and tv_area_code, because getView looks
     * up both.
     */
    private int layoutId;

    public AreaAdapter(List<PhoneAreaCode> items, int layoutId) {
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public PhoneAreaCode getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates through the application's shared inflater, passing the parent for layout
            // params without attaching; reused rows skip this step.
            convertView = MainApplication.getInstance().getInflater().inflate(layoutId, parent, false);
        }
        PhoneAreaCode item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_area_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.tv_area_code)).setText(item.getCode());
        return convertView;
    }
}
