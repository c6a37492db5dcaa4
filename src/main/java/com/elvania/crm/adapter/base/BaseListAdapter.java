/*
 * Base for list adapters whose rows are inflated from getItemResource and filled by getItemView.
 * getView creates a row and its ViewHolder once, keeps the holder as the row's tag and passes both
 * to getItemView on each bind. Subclasses therefore fetch child views only through the holder.
 * setListData swaps data without notifying, refreshListData swaps and notifies, and addListData
 * appends and notifies.
 */
package com.elvania.crm.adapter.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类给出行布局和填充方法，行内视图按id缓存在ViewHolder里
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected List<T> listData;

    protected LayoutInflater mInflater;

    public BaseListAdapter(Context context, List<T> data) {
        mContext = context;
        listData = data == null ? new ArrayList<T>() : data;
        mInflater = LayoutInflater.from(context);
    }

    /** 行布局 */
    public abstract int getItemResource();

    /** 填充一行，返回convertView */
    public abstract View getItemView(int position, View convertView, ViewHolder holder);

    public List<T> getData() {
        return listData;
    }

    /** 换数据，不刷新 */
    public void setListData(List<T> data) {
        listData = data == null ? new ArrayList<T>() : data;
    }

    /** 换数据并刷新 */
    public void refreshListData(List<T> data) {
        setListData(data);
        notifyDataSetChanged();
    }

    /** 追加数据并刷新 */
    public void addListData(List<T> data) {
        if (data != null) {
            // Appends to the list currently held, which can be the list the caller passed in, so
            // that list grows too.
            listData.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return listData == null ? 0 : listData.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        return listData != null && position >= 0 && position < listData.size() ? listData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(getItemResource(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Relies on every row having been inflated above, with its holder set as the tag.
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder);
    }

    /** 一行的视图缓存 */
    public class ViewHolder {

        private final SparseArray<View> views = new SparseArray<View>();

        private final View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // Looks a child up once and caches it; an id that is not found caches null and is
            // searched again on the next call.
            View v = views.get(id);
            if (v == null) {
                v = convertView.findViewById(id);
                views.put(id, v);
            }
            return (V) v;
        }
    }
}
