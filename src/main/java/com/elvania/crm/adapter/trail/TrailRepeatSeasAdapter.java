/*
 * Lists trail conflicts as read-only rows showing the field name, the matched content, the
 * customer name and the owner, with no click handling.
 */
package com.elvania.crm.adapter.trail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.trail.TrailConflictInfo;

import java.util.List;

public class TrailRepeatSeasAdapter extends BaseListAdapter {

    public TrailRepeatSeasAdapter(Context context, List mData){
        super(context,mData);
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TextView fieldName = (TextView) holder.getView(R.id.trail_repeat_seas_item_fieldName);
        TextView content = (TextView) holder.getView(R.id.trail_repeat_seas_item_content);
        TextView customerName = (TextView) holder.getView(R.id.trail_repeat_seas_item_customerName);
        TextView owner = (TextView) holder.getView(R.id.trail_repeat_seas_item_owner);
        // Unlike the other adapters there is no null check, so every element must be a non-null
        // TrailConflictInfo.
        TrailConflictInfo showData = (TrailConflictInfo) getItem(position);
        fieldName.setText(showData.getFieldName());
        content.setText(showData.getContent());
        customerName.setText(showData.getCustomerName());
        owner.setText(showData.getOwner());
        // Returns the view the base class passed in, after filling its four fields.
        return convertView;
    }

    @Override
    public int getItemResource() {
        return R.layout.trail_repeat_seas_item;
    }
}
