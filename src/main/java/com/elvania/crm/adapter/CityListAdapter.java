/*
 * Lists administrative regions through SortAdapter, which gets each region's name and pinyin from
 * the two overrides here. getView binds each row's index label and region name.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.AdministrativeRegion;
import com.elvania.crm.widget.sortlist.SortAdapter;

import java.util.List;

public class CityListAdapter extends SortAdapter<AdministrativeRegion> {

    private Context mContext;

    public CityListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void setItems(List<AdministrativeRegion> items) {
        super.setItems(items);
        // Redraws right after SortAdapter stores the new items.
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.select_city_item, null);
            holder = new ViewHolder();
            holder.tvIndex = (TextView) convertView.findViewById(R.id.select_city_index);
            holder.tvName = (TextView) convertView.findViewById(R.id.select_city_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        shouldIndexShow(holder.tvIndex, position, null);
        AdministrativeRegion info = getItem(position);
        if (info != null) {
            // A null name is shown as empty text; a null item leaves the row's previous name in
            // place.
            holder.tvName.setText(info.getName() == null ? "" : info.getName());
        }
        return convertView;
    }

    @Override
    protected String getName(AdministrativeRegion info) {
        return info.getName();
    }

    @Override
    protected String getPinYin(String name) {
        String name1 = name;
        // Names starting with 重庆 are converted as 冲庆市, so the polyphonic first character reads as
        // chong rather than zhong and the region sorts under C. The displayed name does not
        // change, since only the pinyin input is swapped.
        if (name.startsWith("重庆")) {
            name1 = "冲庆市";
        }
        return super.getPinYin(name1);
    }

    class ViewHolder {

        TextView tvIndex;

        TextView tvName;
    }
}
