/*
 * Holds the editable steps of a flow path, each a RoleAndUser, and shows them in the platform's
 * one-line rows numbered from 1. addFlowPathItem appends a blank step and deleteFlowPathItem
 * removes one by index, and both refresh the list. getList returns the same list object, so the
 * caller reads the chosen approvers from it after they are set in place.
 */
package com.elvania.crm.adapter.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvania.crm.data.model.approval.RoleAndUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of a custom flow path, one approver (role or user) each; a new step is empty until an
 * approver is chosen for it.
 */
public class AddFlowPathAdapter extends BaseAdapter {

    private final Context context;

    private final List<RoleAndUser> list;

    public AddFlowPathAdapter(Context context) {
        this(context, new ArrayList<RoleAndUser>());
    }

    public AddFlowPathAdapter(Context context, List<RoleAndUser> list) {
        this.context = context;
        // A null list becomes a fresh empty one, so add and delete never meet null.
        this.list = list == null ? new ArrayList<RoleAndUser>() : list;
    }

    public List<RoleAndUser> getList() {
        return list;
    }

    public void addFlowPathItem() {
        list.add(new RoleAndUser());
        notifyDataSetChanged();
    }

    public void deleteFlowPathItem(int index) {
        // An out-of-range index is ignored and nothing is refreshed.
        if (index >= 0 && index < list.size()) {
            list.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        RoleAndUser item = list.get(position);
        // Roles show name and users show userName. Null text shows as empty, so a step at position
        // 2 with no approver reads "3. ".
        String text = item.isRole ? item.name : item.userName;
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((position + 1) + ". " + (text == null ? "" : text));
        return convertView;
    }
}
