/*
 * Generic list adapter that shows a title and an address for each place result. It accepts
 * point-of-interest objects from three map search libraries, even mixed in one list. getView
 * checks each item's runtime type and reads the matching fields, and setItems copies the given
 * items into the adapter's own list and then refreshes.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.sytalin.saas.icrm.R;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用的用于显示POI信息的Adapter
 */
public class PoiInfoAdapter<T> extends BaseAdapter {
    private List<T> mDatas;
    private Context mContext;

    public PoiInfoAdapter(Context context) {
        this.mContext = context;
        this.mDatas = new ArrayList<T>();
    }

    /**
     * Clears and refills the adapter's own list instead of keeping the caller's list, then
     * notifies the view; a null argument leaves the list empty.
     */
    public void setItems(List<T> items) {
        if (this.mDatas == null) {
            this.mDatas = new ArrayList<T>();
        }
        this.mDatas.clear();

        if (items != null) {
            mDatas.addAll(items);
        }

        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled, and each new row keeps its two text views in a ViewHolder stored as
        // its tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.dynamic_location_item, null);
            holder = new ViewHolder();
            holder.name = (TextView)convertView.findViewById(R.id.location_name);
            holder.address = (TextView)convertView.findViewById(R.id.location_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        // Both strings start empty, so an item of any other type shows blank text rather than a
        // recycled row's old text.
        String title = "";
        String address = "";

        // A position outside the list leaves the row's existing text as it was.
        if (position >= 0 && position < mDatas.size()) {
            T t = mDatas.get(position);
            // PoiItem exposes its title and snippet through getters, while the other two types
            // expose public fields named name or title, and address.
            if (t instanceof PoiItem) {
                PoiItem tmp = (PoiItem)t;
                title = tmp.getTitle();
                address = tmp.getSnippet();
            } else if (t instanceof com.baidu.mapapi.search.core.PoiInfo) {
                com.baidu.mapapi.search.core.PoiInfo tmp = (com.baidu.mapapi.search.core.PoiInfo)t;
                title = tmp.name;
                address = tmp.address;
            } else if (t instanceof Geo2AddressResultObject.ReverseAddressResult.Poi) {
                Geo2AddressResultObject.ReverseAddressResult.Poi tmp = (Geo2AddressResultObject.ReverseAddressResult.Poi)t;
                title = tmp.title;
                address = tmp.address;
            }

            holder.name.setText(title);
            holder.address.setText(address);
        }

        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView address;
    }
}
