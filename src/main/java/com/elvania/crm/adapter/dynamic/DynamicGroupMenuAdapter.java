/*
 * Lists group menu entries (PopChild) by name in single-text rows. The adapter keeps its own copy
 * of the entries, so later changes to the caller's list reach the menu only when setItems runs
 * again. setItems does not notify the view.
 */
package com.elvania.crm.adapter.dynamic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.PopChild;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态分组菜单(部门/小组)列表
 */
public class DynamicGroupMenuAdapter extends BaseAdapter {

    private List<PopChild> items = new ArrayList<PopChild>();

    public DynamicGroupMenuAdapter(List<PopChild> items) {
        setItems(items);
    }

    /**
     * Copies the entries, so the caller may clear and refill its own list afterwards.
     */
    public void setItems(List<PopChild> items) {
        // A new list on every call, even for null input, so the old copy is dropped and null gives
        // an empty menu.
        this.items = new ArrayList<PopChild>();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PopChild getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_dynamic_group_menu_item, parent, false);
        }
        TextView nameTv = (TextView) convertView.findViewById(R.id.feed_group_name);
        nameTv.setText(getItem(position).getName());
        return convertView;
    }
}
