/*
 * Shows the statistics menu: each row is a CountMenuInfo with a title and an icon loaded from the
 * current user's image server. Rows whose module is activity_sign are hidden unless the adapter
 * was built with needApply set to true. Every other row is made visible again, which matters
 * because row views are recycled.
 */
package com.elvania.crm.adapter.Count;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;

import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.Count.CountMenuInfo;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ImageUtil;

import java.util.List;

public class CountListAdapter extends BaseListAdapter {
    
    /**
     * Set only through the three-argument constructor; false hides the activity_sign entry.
     */
    private boolean mNeedApply = false;

    public CountListAdapter(Context context, List list) {
        super(context, list);
    }
    
    public CountListAdapter(Context context, List list, boolean needApply) {
        super(context, list);
        this.mNeedApply = needApply;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TextView tvTitle = (TextView) holder.getView(R.id.title);
        ImageView ivIcon = (ImageView) holder.getView(R.id.icon);
        CountMenuInfo info = (CountMenuInfo) getItem(position);

        // Visibility is set on each bind in both directions, so a recycled view that was hidden
        // for activity_sign becomes visible again when it shows another module.
        if ("activity_sign".equals(info.getModule())) {
            if (!mNeedApply) {
                convertView.setVisibility(View.GONE);
            }else {
                convertView.setVisibility(View.VISIBLE);
            }
        } else {
            convertView.setVisibility(View.VISIBLE);
        }
        // The icon URL is the user's image server base joined directly to the item's relative
        // picture path; the same default icon is passed for each fallback image.
        String url = DataUtils.getImageServer(DataUtils.getUserId()) + info.getPicUrl();
        ImageUtil.loadImage(url, ivIcon, 0, com.sytalin.saas.icrm.R.mipmap.count_list_icon_default,
                com.sytalin.saas.icrm.R.mipmap.count_list_icon_default,
                com.sytalin.saas.icrm.R.mipmap.count_list_icon_default, null);
        tvTitle.setText(info.getName());
        return convertView;
    }

    @Override
    public int getItemResource() {
        return com.sytalin.saas.icrm.R.layout.crm_item;
    }
}
