/*
 * Shows departments as groups and their employees as children in an expandable list, for picking
 * employees or for phone calling. removeInvalidEmp takes in the department list, from the
 * constructor or setDepts, and drops deleted employees from it. The list-view callbacks then read
 * that list by group and child position. Selection is tracked in selectedEmps, which getChildView
 * checks to tick each row's checkbox. The module, exceptme and isCallDepartment flags decide which
 * row and count widgets are shown or blanked. Callers need to call notifyDataSetChanged themselves
 * after setDepts, setSelectedEmps or setChildToFirst, because only resetCheckState calls it.
 */
package com.elvania.crm.adapter.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.dynamic.UserDynamicActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Department;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class OrganizationAdapter extends BaseExpandableListAdapter {

    /**
     * The department list that all position-based callbacks index into; it is the caller's list,
     * not a copy.
     */
    private List<Department>       depts;
    /**
     * Selection lives in this one list object: setSelectedEmps refills it in place, so a reference
     * from getSelectedEmps stays current.
     */
    private ArrayList<Employee>    selectedEmps = new ArrayList<Employee>();
    private Resources              resources    = MainApplication.getInstance().getApplicationContext()
        .getResources();
    private Activity               activity;

    /**
     * Compared with Common.Module.ADDRESSBOOK in getChildView to pick how the checkbox behaves.
     */
    private int                    module;
    private boolean                isCallDepartment;
    /**
     * When true, and outside the address-book module, the checkbox on the current user's own row
     * (DataUtils.getUserId) is made invisible.
     */
    private boolean                exceptme;

    public OrganizationAdapter(Activity activity, List<Department> depts, int module,
                               boolean exceptme) {
        this.activity = activity;
        this.module = module;
        this.exceptme = exceptme;
        removeInvalidEmp(depts);
    }

    /**
     * 打电话模块调用
     * 
     * @param isCallDepartment
     */
    public void setIsCallDepartment(boolean isCallDepartment) {
        this.isCallDepartment = isCallDepartment;
    }

    /* 去除无效员工 */
    public void removeInvalidEmp(List<Department> depts) {
        // A null or empty list is still stored below, so getGroupCount will throw on null.
        if (depts != null && depts.size() > 0) {
            for (Department dept : depts) {
                List<Employee> users = dept.getUserList();
                if (users != null) {
                    Iterator<Employee> itr = users.iterator();
                    while (itr.hasNext()) {
                        Employee employee = itr.next();
                        if (StringUtils.booleanValue(employee.getDeleted())) {
                            // The removal is made on the caller's own employee lists, so the data
                            // passed in is changed as well.
                            itr.remove();
                        }
                    }
                    dept.setUserList(users);
                }
            }
        }
        this.depts = depts;
    }

    /**
     * Counts employees across every department after deleted ones were removed; getGroupView uses
     * it for the first group's counter.
     */
    public int getTotalCount() {
        int count = 0;
        if (depts != null && !depts.isEmpty()) {
            for (Department dept : depts) {
                List<Employee> users = dept.getUserList();
                if (users != null && !users.isEmpty()) {
                    count += users.size();
                }
            }
        }
        return count;
    }

    public ArrayList<Employee> getSelectedEmps() {
        return selectedEmps;
    }

    public void setSelectedEmps(ArrayList<Employee> emps) {
        selectedEmps.clear();
        if (emps != null && emps.size() > 0) {
            selectedEmps.addAll(emps);
        }
    }

    public List<Department> getDepts() {
        return depts;
    }

    public void setDepts(List<Department> depts) {
        removeInvalidEmp(depts);
    }

    /**
     * Sets the checked flag on every employee, which getChildView shows in the address-book
     * module; the list is refreshed only when there is at least one department.
     */
    public void resetCheckState(boolean flag) {
        if (depts != null && !depts.isEmpty()) {
            for (Department dept : depts) {
                List<Employee> users = dept.getUserList();
                if (users != null && !users.isEmpty()) {
                    for (Employee emp : users) {
                        emp.setChecked(flag);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Linear search that matches ids with equals, so a null deptId matches nothing and gives null.
     */
    public Department getDeptById(Long deptId) {
        if (depts != null) {
            for (Department dept : depts) {
                Long id = dept.getId();
                if (id != null && id.equals(deptId)) {
                    return dept;
                }
            }
        }
        return null;
    }

    /**
     * Looks up the department first and then compares ids as primitive longs, so two equal values
     * in separate Long objects still match.
     */
    public Employee getEmpById(Long userId, Long deptId) {
        if (userId != null && deptId != null) {
            Department dept = getDeptById(deptId);
            if (dept != null) {
                List<Employee> users = dept.getUserList();
                if (users != null) {
                    for (Employee e : users) {
                        Long id = e.getId();
                        if (id != null && userId.longValue() == id.longValue()) {
                            return e;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Moves the first employee with this id to the front (isFirst) or the end of the department's
     * list; if no employee has the id, the order stays as it was.
     */
    public void setChildToFirst(Long userId, boolean isFirst, Department dept) {
        List<Employee> users = dept.getUserList();
        if (users != null) {
            Employee u = null;
            boolean isExists = false;
            Iterator<Employee> itr1 = users.iterator();
            while (itr1.hasNext()) {
                u = itr1.next();
                // After the break, u still holds the matched employee, which is put back in below.
                if (u != null && u.getId().equals(userId)) {
                    itr1.remove();
                    isExists = true;
                    break;
                }
            }

            if (isExists) {
                if (isFirst) {
                    users.add(0, u);
                } else {
                    users.add(users.size(), u);
                }
            }
        }
    }

    /**
     * 相应的["群组标识"]员工列表
     */
    @Override
    public Employee getChild(int gp, int cp) {

        // Throws if the group has no employee list, unlike getChildrenCount, which gives 0 for a
        // null list.
        return depts.get(gp).getUserList().get(cp);
    }

    /**
     * 相应的["群组标识"]员工数量
     */
    @Override
    public int getChildrenCount(int gp) {

        List<Employee> list = depts.get(gp).getUserList();
        return list != null ? list.size() : 0;
    }

    /**
     * 群组["groupPosition"]所有数据
     */
    @Override
    public Department getGroup(int gp) {

        return depts.get(gp);
    }

    /**
     * 分区数量 一般有几组就显示几
     */
    @Override
    public int getGroupCount() {

        return depts.size();
    }

    /*
     * 控制一个群组有很多孩子时适合清空，与重复数据处理策略有关,这里暂时用不着
     */
    @Override
    public boolean hasStableIds() {

        return false;
    }

    /**
     * 每个子节点
     */
    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int gp, int cp, boolean isLast, View convertView, ViewGroup parent) {

        ExpandableListHolder hoder = null;

        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater()
                .inflate(R.layout.im_buddy_child_list_item, null);
            hoder = new ExpandableListHolder();

            hoder.tvName = (TextView) convertView.findViewById(R.id.emp_name);
            hoder.tvPhone = (TextView) convertView.findViewById(R.id.emp_name_phone);
            hoder.tvStatus = (TextView) convertView.findViewById(R.id.emp_status);
            hoder.ivHeader = (ImageView) convertView.findViewById(R.id.emp_header);
            hoder.ivLock = (CheckBox) convertView.findViewById(R.id.iv_lock);
            hoder.llHeader = (LinearLayout) convertView.findViewById(R.id.ll_header);

            convertView.setTag(hoder);

        } else {
            hoder = (ExpandableListHolder) convertView.getTag();
        }

        // Stores the group and child positions on the row under the layout ids as keys, so code
        // holding only the View can find its employee again.
        convertView.setTag(R.layout.im_buddy_group_list_item, gp);
        convertView.setTag(R.layout.im_buddy_child_list_item, cp);

        List<Employee> users = depts.get(gp).getUserList();
        // The bounds check means a stale position leaves the recycled row's earlier content in
        // place and does not throw.
        if (users != null && users.size() > 0 && cp < users.size()) {
            Employee e = users.get(cp);
            if (e != null) {
                Long id = e.getId();
                String name = e.getDisplayName();
                hoder.tvName.setText(name);

                if (e.isOnline()) {
                    hoder.tvStatus.setText(resources.getString(R.string.im_status_online));
                } else {
                    hoder.tvStatus.setText(resources.getString(R.string.im_status_offline));
                }

                // In calling mode the phone line is shown, with the fixed phone number preferred
                // over the mobile; e.g. an empty phone and mobile "138..." shows the mobile.
                if (isCallDepartment) { // 拨打电话模块
                    hoder.tvPhone.setVisibility(View.VISIBLE);

                    UserIconUtil.displayUserIcon(id, hoder.ivHeader, true);
                    hoder.tvStatus.setText("");
                    String tel = e.getPhone();
                    String mobile = e.getMobile();
                    if (StringUtils.hasLength(tel)) {
                        hoder.tvPhone.setText(tel);
                    } else if (StringUtils.hasLength(mobile)) {
                        hoder.tvPhone.setText(mobile);
                    } else {
                        hoder.tvPhone.setText("");
                    }
                } else { // 其它层级
                    UserIconUtil.displayUserIcon(id, hoder.ivHeader, true);
                    hoder.tvStatus.setText("");
                }

                // The row look follows selectedEmps membership, decided by Employee.equals, and
                // not the employee's own checked flag.
                if (selectedEmps.contains(e)) {
                    hoder.ivLock.setChecked(true);
                    convertView.setBackgroundResource(R.color.common_list_selected);
                } else {
                    hoder.ivLock.setChecked(false);
                    convertView.setBackgroundResource(R.drawable.bg_list_active);
                }

                // Outside the address book the checkbox is visible, except on the user's own row
                // when exceptme is set. In the address book it is removed from layout but still
                // carries the employee's checked flag.
                if (module != Common.Module.ADDRESSBOOK.getValue()) {
                    if (exceptme && e.getId().equals(DataUtils.getUserId())) {
                        hoder.ivLock.setVisibility(View.INVISIBLE);
                    } else {
                        hoder.ivLock.setVisibility(View.VISIBLE);
                    }

                } else {
                    hoder.ivLock.setVisibility(View.GONE);
                    hoder.ivLock.setChecked(e.isChecked());
                }

            }
        }

        return convertView;
    }

    /**
     * 每个大组
     */
    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int gp, boolean isExpanded, View convertView, ViewGroup parent) {

        ExpandableListHolder hoder = null;

        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater()
                .inflate(R.layout.im_buddy_group_list_item, null);
            hoder = new ExpandableListHolder();

            hoder.tvName = (TextView) convertView.findViewById(R.id.group_name);
            hoder.tvCount = (TextView) convertView.findViewById(R.id.online_count);
            hoder.tvCount.setVisibility(View.INVISIBLE);

            convertView.setTag(hoder);
        } else {
            hoder = (ExpandableListHolder) convertView.getTag();
        }

        Department object = getGroup(gp);
        if (object != null) {
            String name = object.getDeptName();
            hoder.tvName.setText(name);

            // The counter is "online/other": e.g. group 0 with 3 online out of 20 employees in all
            // departments shows "3/17", and any other group with 2 online and 5 members shows
            // "2/5".
            int total = getChildrenCount(gp);
            int online = object.getOnlines();

            StringBuilder buff = new StringBuilder();
            buff.append(online);
            if (gp == 0) {
                buff.append("/").append(getTotalCount() - online);
            } else {
                buff.append("/").append(total);
            }
            hoder.tvCount.setText(buff.toString());
            hoder.tvCount.setVisibility(View.VISIBLE);
        }

        // Calling mode blanks the counter that was just filled in, but leaves it visible.
        if (isCallDepartment) {
            hoder.tvCount.setText("");
        }

        // Looked up on each call, since the holder does not cache the expand indicator.
        ImageView expandImageView = (ImageView) convertView.findViewById(R.id.collapsible);
        if (isExpanded) {
            expandImageView.setBackgroundResource(R.mipmap.icon_indicator_expanded);
        } else {
            expandImageView.setBackgroundResource(R.mipmap.icon_indicator_unexpanded);
        }

        return convertView;
    }

    /**
     * Ids are plain positions, which fits hasStableIds returning false.
     */
    @Override
    public long getChildId(int gp, int cp) {

        return cp;
    }

    @Override
    public long getGroupId(int gp) {

        return gp;
    }

    @Override
    public boolean isChildSelectable(int gp, int cp) {

        return true;
    }

    /**
     * Opens UserDynamicActivity for the given employee and passes employee.getUserId() as the
     * "userId" extra.
     */
    class MyOnClickListener implements View.OnClickListener {

        private Employee employee;

        public MyOnClickListener(Employee employee) {
            this.employee = employee;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, UserDynamicActivity.class);
            intent.putExtra("userId", employee.getUserId());
            activity.startActivity(intent);
        }

    }

    /* 列表项的控件 */
    private final class ExpandableListHolder {

        TextView  tvName;
        TextView  tvPhone;
        TextView  tvCount;
        ImageView ivHeader;
        TextView  tvStatus;
        CheckBox  ivLock;
        LinearLayout llHeader;
    }

}
