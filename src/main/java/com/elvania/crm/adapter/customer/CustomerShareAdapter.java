/*
 * Presents departments as expandable groups and their employees as child rows, and lets the user
 * pick any number of employees to share with. The picked employees live in the adapter's own list,
 * seeded from the constructor or setItems, and are matched to rows by employee id. A tap on an
 * employee row goes through handleClick, and a tap on a department checkbox goes through
 * Group_CheckBox_Click. Both update the employees' and departments' checked flags and the
 * selection list, redraw the list, and show the selection size on the activity's top-bar counter,
 * hiding it at zero. getGroupView and getChildView then rebuild each row's state from the
 * selection list.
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
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomerShareAdapter extends BaseExpandableListAdapter {

    /**
     * Supplies the top-bar counter view that shows how many employees are selected.
     */
    private CommonActivity activity;

    /**
     * Departments are held by reference as given, each carrying its own employee list; null is
     * allowed and getGroupCount reports it as zero groups.
     */
    private List<Department> depts;

    /**
     * Selected employees. The constructor and setItems copy into this list rather than keeping the
     * caller's list, so the adapter owns it.
     */
    private List<Employee> emps = new ArrayList<Employee>();

    public CustomerShareAdapter(CommonActivity activity, List<Department> depts, List<Employee> emps) {
        this.activity = activity;
        this.depts = depts;
        if (emps != null) {
            this.emps.addAll(emps);
        }
    }

    /**
     * 获得选中员工的集合
     *
     * @return 员工结合
     */
    public List<Employee> getSelectedItems() {
        // Returns the live selection list, not a copy, so changes made by the caller change what
        // the rows show as selected.
        return emps;
    }

    @Override
    public Employee getChild(int groupPosition, int childPosition) {
        // A department without an employee list yields null here rather than throwing, which
        // matches getChildrenCount reporting zero children for it.
        List<Employee> emps = depts.get(groupPosition).getUserList();
        if (emps != null) {
            return emps.get(childPosition);
        }
        return null;
    }

    /**
     * Replaces the departments and the selection together but neither calls notifyDataSetChanged
     * nor updates the top-bar counter; refreshing is left to the caller.
     */
    public void setItems(List<Department> items, List<Employee> selectItems) {
        depts = items;

        emps.clear();

        if (selectItems != null) {
            emps.addAll(selectItems);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just positions within the group, which is why hasStableIds returns false.
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {

        ViewHolder holder;
        // Child rows inflate the employee layout and cache their views in a ViewHolder kept on the
        // tag; recycled rows reuse that holder.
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

                // Selection is decided by id against the selection list, not by the employee's own
                // flag. A match also sets that flag, so a later toggle in handleClick starts from
                // checked. The lock icon and the selected background mark a selected row.
                if (isContains(this.emps, emp)) {
                    emp.setChecked(true);
                    holder.ivLock.setVisibility(View.VISIBLE);
                    convertView.setBackgroundResource(R.color.common_list_selected);
                }
                else {
                    holder.ivLock.setVisibility(View.GONE);
                    convertView.setBackgroundResource(R.drawable.bg_list_active);
                }

                // A new listener is attached on every bind so that it carries this row's current
                // group and child positions.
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
     * Toggles one employee and keeps the department flag, the selection list and the top-bar
     * counter in step. Example: a department of 3 has 2 employees checked and both are in the
     * selection. Tapping the third makes all 3 checked, so the department becomes checked and the
     * counter reads 3.
     */
    public void handleClick(int childPosition, int groupPosition) {
        List<Employee> emps = depts.get(groupPosition).getUserList();

        Employee emp = emps.get(childPosition);
        emp.toggle();

        boolean checked = emp.isChecked();

        // 如果有一个子项没有选中，则父结点设为false
        int empSize = emps.size();
        // The department flag here comes from the employees' own checked flags. getGroupView
        // recomputes it from the selection list the next time the group is drawn.
        boolean isAllChecked = true;
        for (int i = 0; i < empSize; i++) {
            if (!emps.get(i).isChecked()) {
                isAllChecked = false;
                break;
            }
        }
        depts.get(groupPosition).setChecked(isAllChecked);

        // Adding checks the id first so this path does not add the same employee twice; removal
        // goes through List.remove, which matches by equals.
        if (checked) {
            if (!isContains(this.emps, emp)) {
                this.emps.add(emp);
            }
        }
        else {
            this.emps.remove(emp);
        }

        // The redraw lets every visible row re-derive its state from the updated selection list.
        notifyDataSetChanged();

        // The counter shows the selection size and is hidden when the selection is empty.
        if (this.emps.size() > 0) {
            if (activity.getTopbarAddNumber().getVisibility() == View.GONE) {
                activity.getTopbarAddNumber().setVisibility(View.VISIBLE);
            }
            activity.getTopbarAddNumber().setText(String.valueOf(this.emps.size()));
        }
        else {
            if (activity.getTopbarAddNumber().getVisibility() == View.VISIBLE) {
                activity.getTopbarAddNumber().setVisibility(View.GONE);
            }
        }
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
        // A null department list means an empty list rather than an error.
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
        // Department rows always show a checkbox, set on every bind because the row may be
        // recycled.
        holder.chkChecked.setVisibility(View.VISIBLE);

        Department dept = getGroup(groupPosition);
        if (dept != null) {
            List<Employee> emps = dept.getUserList();
            // A department counts as checked only when every one of its employees is in the
            // selection. A department with no employees keeps whatever flag it already had.
            if (emps != null && emps.size() > 0) {
                int empSize = emps.size();
                boolean isAllChecked = true;
                for (int i = 0; i < empSize; i++) {
                    if (!isContains(this.emps, emps.get(i))) {
                        isAllChecked = false;
                        break;
                    }
                }
                dept.setChecked(isAllChecked);
            }
            holder.tvName.setText(dept.getDeptName());
            holder.chkChecked.setChecked(dept.getChecked());
            // The checkbox listener toggles the whole department at once.
            holder.chkChecked.setOnClickListener(new Group_CheckBox_Click(groupPosition));
        }

        return convertView;
    }

    /**
     * 清除选中的员工结合
     */
    public void clearSelected() {
        // The selection list, the employees' checked flags and the badge are reset here. No
        // refresh is triggered.
        emps.clear();
        if (depts != null) {
            for (Department dept : depts) {
                List<Employee> users = dept.getUserList();
                if (users != null) {
                    for (Employee user : users) {
                        if (user != null) {
                            user.setChecked(false);
                        }
                    }
                }
            }
        }

        if (activity.getTopbarAddNumber().getVisibility() == View.VISIBLE) {
            activity.getTopbarAddNumber().setVisibility(View.GONE);
        }
    }

    /**
     * Applies a department checkbox tap to all of its employees: the department flag is toggled
     * and copied to each employee, then each one is added to the selection if its id is not
     * already there, or removed. Example: the selection holds 2 employees from other departments
     * and 1 of this department's 4. Checking adds the other 3 for a counter of 6, and unchecking
     * then removes all 4, leaving 2.
     */
    class Group_CheckBox_Click implements View.OnClickListener {

        private int groupPosition;

        Group_CheckBox_Click(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        @Override
        public void onClick(View v) {
            Department dept = depts.get(groupPosition);
            dept.toggle();
            boolean checked = dept.getChecked();

            List<Employee> emps = dept.getUserList();
            if (emps != null) {
                int empsSize = emps.size();
                for (int i = 0; i < empsSize; i++) {
                    Employee employee = emps.get(i);
                    employee.setChecked(checked);
                    if (checked) {
                        if (!isContains(CustomerShareAdapter.this.emps, employee)) {
                            CustomerShareAdapter.this.emps.add(employee);
                        }
                    }
                    else {
                        CustomerShareAdapter.this.emps.remove(employee);
                    }
                }
            }
            notifyDataSetChanged();
            if (CustomerShareAdapter.this.emps.size() > 0) {
                if (activity.getTopbarAddNumber().getVisibility() == View.GONE) {
                    activity.getTopbarAddNumber().setVisibility(View.VISIBLE);
                }
                activity.getTopbarAddNumber().setText(
                        String.valueOf(CustomerShareAdapter.this.emps.size()));
            }
            else {
                if (activity.getTopbarAddNumber().getVisibility() == View.VISIBLE) {
                    activity.getTopbarAddNumber().setVisibility(View.GONE);
                }
            }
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

    /**
     * Matches by id value, not by reference, so a separately loaded employee object with the same
     * id still counts as selected. Returns false for a null or empty list or for a null employee.
     */
    private boolean isContains(List<Employee> checkedEmployees, Employee employee) {
        if (checkedEmployees == null || checkedEmployees.size() == 0 || employee == null) {
            return false;
        }
        for (Employee checkedEmployee : checkedEmployees) {
            if (checkedEmployee.getId().longValue() == employee.getId().longValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared by both kinds of row: department rows fill only tvName and chkChecked, while employee
     * rows fill all five views.
     */
    class ViewHolder {

        TextView tvName, tvIcon;

        CheckBox chkChecked;

        ImageView ivIcon, ivLock;

    }

}
