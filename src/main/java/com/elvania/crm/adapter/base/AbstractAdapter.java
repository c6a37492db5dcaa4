/*
 * Base for list adapters whose rows live in items, with the position as the row id. Subclasses
 * write getView using the context and inflater set up here. refreshItems swaps the list and
 * notifies in one step, and a null list becomes empty.
 */
package com.elvania.crm.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据items，refreshItems换数据并刷新
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected LayoutInflater mInflater;

    protected List<T> items = new ArrayList<T>();

    public AbstractAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public AbstractAdapter(Context context, List<T> items) {
        this(context);
        // A null list keeps the empty list created at the field.
        if (items != null) {
            this.items = items;
        }
    }

    /** 换成新数据并刷新 */
    public void refreshItems(List<T> newItems) {
        items = newItems == null ? new ArrayList<T>() : newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
