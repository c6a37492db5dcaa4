/*
 * Backs a grid or list of icon-and-title cells from PopModel items, inflating whichever row layout
 * id the caller passed. Each row looks up R.id.title and R.id.icon and fills only the ones it
 * finds, so layouts with or without an icon both work. A null list becomes an empty one in both
 * the constructor and setItems. setItems does not notify the view.
 */
package com.elvania.crm.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.PopModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 图标加标题的格子（弹出菜单、CRM入口）：行布局由调用方给，含R.id.icon与R.id.title
 */
public class PopWindowsAdapter extends BaseAdapter {

    private List<PopModel> items;

    /**
     * Inflated for each new row; it needs R.id.title or R.id.icon to show anything.
     */
    private final int layoutId;

    public PopWindowsAdapter(List<PopModel> items, int layoutId) {
        this.items = items == null ? new ArrayList<PopModel>() : items;
        this.layoutId = layoutId;
    }

    public void setItems(List<PopModel> items) {
        this.items = items == null ? new ArrayList<PopModel>() : items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PopModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }
        PopModel item = getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        if (title != null) {
            title.setText(item.getTitleRes());
        }
        // An icon resource of 0 leaves the image view as it is.
        if (icon != null && item.getIconRes() != 0) {
            icon.setImageResource(item.getIconRes());
        }
        return convertView;
    }
}
