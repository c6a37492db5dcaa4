/*
 * Shows a task's participants as a grid of employee icons and names, optionally followed by one
 * final button row whose text is titleRes. The adapter keeps its own copy of the employees, and a
 * non-null titleRes both adds that last row and turns on a remove button for each employee.
 * Tapping remove deletes the employee from the internal list, refreshes the grid and hands the
 * updated list to an optional listener, and getUserIds turns the current list into a
 * comma-separated id string.
 */
package com.elvania.crm.adapter.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务参与人列表的Adapter
 */
public class ParticpantAdapter extends BaseAdapter {
    /**
     * Owned by the adapter: setItems copies into it, so later changes to the caller's list do not
     * reach the grid.
     */
    private ArrayList<Employee> items = new ArrayList<Employee>();
    private Integer titleRes;
    private boolean hideTitle;
    private OnRemoveListener listener;

    public ParticpantAdapter(ArrayList<Employee> items, Integer titleRes) {
        setItems(items);
        this.titleRes = titleRes;
    }

    public ParticpantAdapter(ArrayList<Employee> items, Integer titleRes,
            OnRemoveListener listener) {
        setItems(items);
        this.titleRes = titleRes;
        this.listener = listener;
    }

    public void setHideTitle(boolean hideTitle){
        this.hideTitle = hideTitle;
    }

    /**
     * Returns the internal list itself, so changes made through it affect the grid.
     */
    public ArrayList<Employee> getItems() {
        return items;
    }

    public void setTitleRes(Integer titleRes) {
        this.titleRes = titleRes;
    }

    public void setItems(List<Employee> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        // The button row adds one to the count, so three employees with titleRes set give four
        // rows, and the button row is position 3.
        int result = 0;
        if (titleRes != null) {
            result++;
        }
        if (items != null) {
            result += items.size();
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Employee getItem(int position) {
        return items.get(position);
    }

    public String getUserIds() {
        StringBuilder userIds = new StringBuilder();
        // Each id is followed by a comma and only the last one is removed, so ids 5 and 9 give
        // "5,9,", then "5,9".
        for (Employee employee : items) {
            userIds.append(employee.getId()).append(",");
        }
        // Without this check an empty list would make deleteCharAt(-1) throw; with it an empty
        // list gives an empty string.
        if (userIds.indexOf(",") != -1) {
            userIds.deleteCharAt(userIds.lastIndexOf(","));
        }
        return userIds.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater()
                    .inflate(R.layout.task_detail_gridview_item, null);
            // These values are raw pixels, not dip.
            convertView.setPadding(0, 5, 0, 0);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The title text is hidden or shown on every row, both employee and button rows.
        if(hideTitle){
            holder.title.setVisibility(View.GONE);
        }else{
            holder.title.setVisibility(View.VISIBLE);
        }
        
        // Employee rows come first, so positions before the button row map directly to indexes in
        // items.
        if (titleRes != null && position == getCount() - 1) {
            // 最后一条显示按钮
            convertView.setBackgroundResource(R.drawable.emp_item_color);
            UserIconUtil.getUserIcon(null, null, null, holder.icon, holder.header, true);
            holder.title.setText(titleRes);
            // Remove visibility and its listener are reset in every branch because recycled views
            // may still hold them from an employee row.
            holder.remove.setVisibility(View.GONE);
            holder.remove.setOnClickListener(null);
        } else {
            // 显示用户
            Employee employee = getItem(position);
            if (employee != null) {
                convertView.setBackgroundResource(R.drawable.emp_item_color);
                holder.header.setBackgroundResource(R.drawable.bg_icon_portrait);
                Long userId = employee.getId();
                String name = employee.getDisplayName();
                if (userId != null && StringUtils.hasLength(name)) {
                    UserIconUtil.getUserIcon(userId, name, holder.icon, holder.header);
                }

                holder.title.setText(employee.getDisplayName());
                // Without a button row the grid is read-only, so employees get no remove button.
                if(titleRes == null){
                    holder.remove.setVisibility(View.GONE);
                    holder.remove.setOnClickListener(null);
                }else{
                    holder.remove.setVisibility(View.VISIBLE);
                    holder.remove.setOnClickListener(new OnRemoveBottonClicklistener(employee));
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        public ViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.icon);
            this.header = (TextView) view.findViewById(R.id.header);
            this.title = (TextView) view.findViewById(R.id.title);
            this.remove = (ImageView) view.findViewById(R.id.iv_remove);
        }

        ImageView icon;
        TextView header;
        TextView title;
        ImageView remove;
    }

    class OnRemoveBottonClicklistener implements View.OnClickListener {
        private Employee emp;

        public OnRemoveBottonClicklistener(Employee emp) {
            this.emp = emp;
        }

        @Override
        public void onClick(View v) {
            // Removal uses the list's equals check on Employee, and the listener receives the
            // adapter's own list, so changes it makes affect the grid.
            if (v.getId() == R.id.iv_remove && (emp != null)) {
                items.remove(emp);
                notifyDataSetChanged();
                if (listener != null) {
                    listener.afterRemove(items);
                }

            }
        }
    }

    public interface OnRemoveListener {
        void afterRemove(List<Employee> items);
    }
}
