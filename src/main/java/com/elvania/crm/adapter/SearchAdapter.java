/*
 * Shows employee search results as contact rows with an avatar, a name, a check box and a number
 * field, and the module decides how a row behaves. Outside the address-book module a row works as
 * a picker. Its check box and background follow membership in selectedEmps, and exceptme hides the
 * box on the row whose id equals DataUtils.getUserId(). In the address-book module the check box
 * is removed, and a click either dials the employee or opens their dynamic feed, depending on
 * isShowPhoneNumber. Callers read and replace the selection through getSelectedEmps and
 * setSelectedEmps.
 */
package com.elvania.crm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.dynamic.UserDynamicActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.customer.saas.ContactsDialogData;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.call.CallUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索员工结果显示
 */
public class SearchAdapter extends DataAdapter<Employee> {

    /**
     * Never null: both constructors create it, and setSelectedEmps only refills it.
     */
    private ArrayList<Employee> selectedEmps;
    /**
     * Compared with Common.Module.ADDRESSBOOK to choose the row behavior. The two-argument
     * constructor leaves it at 0.
     */
    private int module;
    private boolean exceptme;
    /**
     * Used by the click listener to start activities and place calls. Only the four-argument
     * constructor assigns it.
     */
    private Context context;
    private boolean isShowPhoneNumber;

    public SearchAdapter(Context context, List<Employee> list) {
        super(context, list);
        this.selectedEmps = new ArrayList<Employee>();
    }

    public SearchAdapter(Context context, List<Employee> list, int module,
            boolean exceptme) {
        super(context, list);
        this.context = context;
        this.selectedEmps = new ArrayList<Employee>();
        this.module = module;
        this.exceptme = exceptme;
    }

    /**
     * 获取已选员工集合
     */
    public ArrayList<Employee> getSelectedEmps() {
        // Returns the live list, so callers can add or remove selections directly. Rows show the
        // change on their next bind.
        return selectedEmps;
    }

    /**
     * 设置已选员工集合
     */
    public void setSelectedEmps(ArrayList<Employee> selectedEmps) {
        // Copies the elements, so later changes to the caller's list do not reach the adapter. A
        // null argument just clears the selection.
        this.selectedEmps.clear();
        if (selectedEmps != null) {
            this.selectedEmps.addAll(selectedEmps);
        }
    }

    @Override
    public int[] getFindViewByIDs() {
        // The view ids each row uses. renderData fetches the same ids through viewHolder.getView.
        return new int[] { R.id.emp_header, R.id.tv_emp_header,
                R.id.contacts_name, R.id.iv_lock, R.id.contacts_number };
    }

    @Override
    public View getLayout(int index, DataViewHolder viewHolder) {
        // Every index uses the same contacts_list_item layout.
        return getResourceView(R.layout.contacts_list_item);
    }

    @Override
    public void renderData(int index, DataViewHolder viewHolder, View convertView) {
        Employee item = getItemT(index);
        if (item != null) {
            ImageView iv_emp_header = viewHolder.getView(ImageView.class,
                    R.id.emp_header);
            TextView tv_emp_header = viewHolder.getView(TextView.class,
                    R.id.tv_emp_header);

            TextView contacts_name = viewHolder.getView(TextView.class,
                    R.id.contacts_name);

            CheckBox iv_lock = viewHolder.getView(CheckBox.class, R.id.iv_lock);
            TextView contacts_number = viewHolder.getView(TextView.class,
                    R.id.contacts_number);

            String empName = item.getDisplayName();
            Long userId = item.getId();

            contacts_name.setText(empName);
            UserIconUtil.getUserIcon(userId, empName, iv_emp_header,
                    tv_emp_header);

            if (module != Common.Module.ADDRESSBOOK.getValue()) {
                // INVISIBLE rather than GONE keeps the space the box takes, so the row stays
                // aligned with rows that show it.
                if (exceptme && userId.equals(DataUtils.getUserId())) {
                    iv_lock.setVisibility(View.INVISIBLE);
                } else {
                    iv_lock.setVisibility(View.VISIBLE);
                }
                // 选中背景
                if (selectedEmps.contains(item)) {
                    // contains relies on Employee.equals. The checked state and the background are
                    // both set on every bind because rows are recycled.
                    iv_lock.setChecked(true);
                    convertView.setBackgroundResource(R.color.common_list_selected);
                } else {
                    iv_lock.setChecked(false);
                    convertView.setBackgroundResource(R.drawable.bg_list_active);
                }
            } else {
                // GONE removes the check box entirely. A new listener is set on every bind, so a
                // recycled row acts on its current employee.
                iv_lock.setVisibility(View.GONE);
                convertView.setOnClickListener(new MyOnClickListener(item));

                // 填充电话号码
                String phoneNumber = item.getPhone();
                String mobileNumber = item.getMobile();

                if (StringUtils.hasLength(phoneNumber)
                        || StringUtils.hasLength(mobileNumber)) {
                    if (!userId.equals(DataUtils.getUserId())) {

                        List<ContactsDialogData> contList = new ArrayList<ContactsDialogData>();
                        if (StringUtils.hasLength(phoneNumber)
                                && StringUtils.hasLength(mobileNumber)) {
                            contList.add(new ContactsDialogData(0, phoneNumber));
                            contList.add(new ContactsDialogData(0, mobileNumber));
                        } else if (StringUtils.hasLength(mobileNumber)) {
                            contList.add(new ContactsDialogData(0, mobileNumber));
                        } else if (StringUtils.hasLength(phoneNumber)) {
                            contList.add(new ContactsDialogData(0, phoneNumber));
                        }
                    }
                }

                // The phone number is shown before the mobile one. With both set, phoneNumber is
                // displayed; with only a mobile number, that one is.
                if (isShowPhoneNumber) {
                    contacts_number.setVisibility(View.VISIBLE);
                    if (StringUtils.hasLength(phoneNumber)) {
                        contacts_number.setText(phoneNumber);
                    } else if (StringUtils.hasLength(mobileNumber)) {
                        contacts_number.setText(mobileNumber);
                    }
                }
            }
        }
    }

    /**
     * Captures the employee of one bind. The outer isShowPhoneNumber and context are read when the
     * click happens.
     */
    class MyOnClickListener implements View.OnClickListener {
        private Employee employee;

        public MyOnClickListener(Employee employee) {
            this.employee = employee;
        }

        @Override
        public void onClick(View v) {
            if (isShowPhoneNumber) {// 拨打电话
                // CallUtil.getEmpPhone chooses the number to dial, and nothing happens when it has
                // no length. The cast requires context to be a FragmentActivity.
                String phoneNumber = CallUtil.getEmpPhone(employee);

                if (StringUtils.hasLength(phoneNumber)) {
                    PhoneUtils.callHbyPhone((FragmentActivity) context,
                            phoneNumber);
                }
            } else {// 查看个人动态
                // Passes employee.getUserId() to UserDynamicActivity under the "userId" extra.
                Intent intent = new Intent(context, UserDynamicActivity.class);
                intent.putExtra("userId", employee.getUserId());

                context.startActivity(intent);
            }
        }
    }
}
