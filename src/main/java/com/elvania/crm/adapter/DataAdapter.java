/*
 * Base list adapter. getView builds each new row through getLayout, caches the views named by
 * getFindViewByIDs in a DataViewHolder kept as the row's tag, and calls renderData on every bind,
 * whether the row is new or reused. Subclasses supply those three methods. The data list is held
 * as given, and a null list becomes an empty ArrayList.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：子类给出行布局、要找的视图id和填充方法，视图找到后缓存在DataViewHolder里
 */
public abstract class DataAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected List<T> mData;

    protected LayoutInflater mInflater;

    public DataAdapter(Context context, List<T> data) {
        mContext = context;
        // Null data becomes an empty list, so clear and getCount need no null checks.
        mData = data == null ? new ArrayList<T>() : data;
        mInflater = LayoutInflater.from(context);
    }

    /** 行里需要缓存的视图id */
    public abstract int[] getFindViewByIDs();

    /** 新建一行的视图 */
    public abstract View getLayout(int position, DataViewHolder viewHolder);

    /** 把第pos项的数据填进一行 */
    public abstract void renderData(int pos, DataViewHolder holder, View v);

    public View getResourceView(int layoutId) {
        // Inflates with no parent, so the root's layout_ attributes are not applied.
        return mInflater.inflate(layoutId, null);
    }

    public T getItemT(int position) {
        // Out-of-range positions give null instead of throwing; for example, position 5 of a
        // three-item list returns null.
        return mData != null && position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public List<T> getData() {
        return mData;
    }

    /** 换数据（调用方自行刷新） */
    public void setItems(List<T> data) {
        // Same null rule as the constructor; the adapter no longer holds the old list.
        mData = data == null ? new ArrayList<T>() : data;
    }

    public void clear() {
        // Empties the held list in place, so a list shared with the caller is emptied too.
        mData.clear();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemT(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataViewHolder holder;
        if (convertView == null) {
            holder = new DataViewHolder();
            // The holder reaches getLayout before the id lookups, so getLayout can already put
            // views into it.
            convertView = getLayout(position, holder);
            int[] ids = getFindViewByIDs();
            if (ids != null) {
                for (int id : ids) {
                    holder.setView(id, convertView.findViewById(id));
                }
            }
            // The tag carries the holder, so a reused row gets its cached views back without new
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (DataViewHolder) convertView.getTag();
        }
        // Runs on every bind, so renderData must set each view it uses, or a reused row keeps
        // values from its previous item.
        renderData(position, holder, convertView);
        return convertView;
    }
}
