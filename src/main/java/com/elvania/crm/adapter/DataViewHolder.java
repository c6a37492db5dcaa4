/*
 * Caches the views of one DataAdapter row by view id; setView stores them and either getView reads
 * them back by id.
 */
package com.elvania.crm.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * DataAdapter一行的视图缓存：按id存放行里找到的视图
 */
public class DataViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    public void setView(int id, View view) {
        views.put(id, view);
    }

    public View getView(int id) {
        // Returns null for an id that was never stored.
        return views.get(id);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(Class<V> clazz, int id) {
        return (V) views.get(id);
    }
}
