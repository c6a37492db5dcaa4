/*
 * Shows a drop-down with one line per PopModel, whose titleRes goes into the platform's one-line
 * row. refresh swaps the list and notifies. getModelList returns the held list itself.
 */
package com.elvania.crm.adapter.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.crm.data.model.PopModel;

import java.util.ArrayList;

/**
 * Rows of the task list's drop-down menu: one title per PopModel.
 */
public class ListPopupWindowAdapter extends BaseAdapter {

    private final Context context;

    private ArrayList<PopModel> modelList;

    public ListPopupWindowAdapter(Context context, ArrayList<PopModel> modelList) {
        this.context = context;
        this.modelList = modelList;
    }

    public ArrayList<PopModel> getModelList() {
        return modelList;
    }

    public void refresh(ArrayList<PopModel> list) {
        this.modelList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so refresh(null) shows an empty menu.
        return modelList == null ? 0 : modelList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the PopModel typed as Object, so callers cast it.
        return modelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is no convertView to reuse.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(modelList.get(position).titleRes);
        return convertView;
    }
}
