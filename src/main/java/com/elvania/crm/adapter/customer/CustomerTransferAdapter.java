/*
 * Shows departments and their employees in an expandable list from which at most one employee can
 * be chosen. Choosing works by object reference: handleClick sets or clears selectedItem and that
 * employee's checked flag, then redraws, and getChildView highlights the row whose employee is
 * that same object. Department rows show only a name; their checkbox is hidden.
 */
package com.elvania.crm.adapter.customer;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;

import java.util.List;

public class CustomerTransferAdapter extends BaseExpandableListAdapter {

    private List<Department> depts;

    /**
     * The chosen employee, or null when there is none. Rows compare against it by reference, not
     * by id.
     */
    private Employee selectedItem;

    public Employee getSelectedItem() {
        return selectedItem;
    }

    public CustomerTransferAdapter(List<Department> depts) {
        this.depts = depts;
    }

    @Override
    public Employee getChild(int groupPosition, int childPosition) {
        List<Employee> emps = depts.get(groupPosition).getUserList();
        if (emps != null) {
            return emps.get(childPosition);
        }
        return null;
    }

    /**
     * Swaps the departments without a refresh and leaves selectedItem as it is.
     */
    public void setItems(List<Department> items) {
        depts = items;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions serve as ids, so ids do not stay stable across data changes.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater()
                    .inflate(R.layout.select_organization_list_emps_item, null);

            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.recevier_icon);
            holder.tvIcon = (TextView) convertView.findViewById(R.id.tv_recevier_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.recevier_name);
            holder.ivLock = (ImageView) convertView.findViewById(R.id.iv_lock);
            holder.chkChecked = (CheckBox) convertView.findViewById(R.id.recevier_check);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        List<Employee> emps = depts.get(groupPosition).getUserList();
        if (emps != null) {
            final Employee emp = emps.get(childPosition);
            if (emp != null) {
                Long empId = emp.getId();

                String empName = emp.getDisplayName();
                if (StringUtils.hasLength(empName)) {
                    UserIconUtil.getUserIcon(empId, empName, holder.ivIcon, holder.tvIcon);
                }

                holder.tvName.setText(empName);
                // This is an identity comparison: only the exact object stored in selectedItem is
                // highlighted, not another object with the same id.
                if (selectedItem != null && selectedItem == emp) {
                    holder.ivLock.setVisibility(View.VISIBLE);
                    convertView.setBackgroundResource(R.color.common_list_selected);
                }
                else {
                    holder.ivLock.setVisibility(View.GONE);
                    convertView.setBackgroundResource(R.drawable.bg_list_active);
                }
                // The listener is rebound on each bind so it carries the row's current positions.
                convertView.setOnClickListener(new Child_CheckBox_Click(groupPosition,
                        childPosition));
            }
        }

        return convertView;
    }

    class Child_CheckBox_Click implements View.OnClickListener {

        private int groupPosition;

        private int childPosition;

        Child_CheckBox_Click(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            handleClick(childPosition, groupPosition);
        }
    }

    /**
     * Handles three cases. If nothing is chosen yet, the tapped employee is chosen. If the chosen
     * employee is tapped again, the choice is cleared. If another employee is tapped, the old one
     * is unchecked and the new one is chosen. Example: with A chosen, tapping B leaves B chosen
     * and A unchecked, and tapping B again leaves nothing chosen.
     */
    public void handleClick(int childPosition, int groupPosition) {
        // Requires the department to have an employee list; unlike getChild, there is no null
        // check here.
        Employee emp = depts.get(groupPosition).getUserList().get(childPosition);

        if (selectedItem == null) {
            selectedItem = emp;
            selectedItem.setChecked(true);
        }
        else {
            if (emp == selectedItem) {
                selectedItem.setChecked(false);
                selectedItem = null;
            }
            else {
                selectedItem.setChecked(false);
                selectedItem = emp;
                selectedItem.setChecked(true);
            }
        }

        // The redraw lets the old and the new row swap their highlight.
        notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Employee> emps = depts.get(groupPosition).getUserList();
        if (emps != null) {
            return emps.size();
        }
        return 0;
    }

    @Override
    public Department getGroup(int groupPosition) {
        return depts.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (depts != null) {
            return depts.size();
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater()
                    .inflate(R.layout.select_organization_list_depts_item, null);

            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.recevier_name);
            holder.chkChecked = (CheckBox) convertView.findViewById(R.id.recevier_check);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        Department dept = getGroup(groupPosition);
        if (dept != null) {
            holder.tvName.setText(dept.getDeptName());
        }
        // Department rows hide the checkbox on every bind, because groups cannot be chosen here.
        holder.chkChecked.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * 清除选中的员工结合
     */
    public void clearSelected() {
        // Unchecks and forgets the choice without redrawing; visible rows keep their highlight
        // until the next refresh.
        if (selectedItem != null) {
            selectedItem.setChecked(false);
            selectedItem = null;
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolder {

        TextView tvName, tvIcon;

        CheckBox chkChecked;

        ImageView ivIcon, ivLock;

    }

}
