/*
 * Renders a letter-sorted employee list with pinned index headers, in one of two modes chosen by
 * module. In the address-book module each row is clickable and either dials the employee or opens
 * their page, optionally showing a phone number. In any other module rows only show a checkbox
 * whose state comes from selectedEmps, which the host fills and reads back. Sorting and grouping
 * come from SortAdapter through getName, and getSuspendingText supplies the pinned header letter.
 */
package com.elvania.crm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.dynamic.UserDynamicActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.util.call.CallUtil;
import com.elvania.crm.widget.sortlist.SortAdapter;
import com.elvania.crm.widget.sortlist.SortModel;
import com.elvania.crm.widget.sortlist.SuspendingHeaderListView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends SortAdapter<Employee> implements SuspendingHeaderListView.PinnedHeaderAdapter {

    private Activity activity;
    private boolean isSearch;
    private int headCount = 1;
    private int mLocationPosition = -1;
    private int module;
    private boolean isShowPhoneNumber;

    /**
     * Employees shown as checked in selection mode; this adapter only reads it, so the host keeps
     * it current.
     */
    private ArrayList<Employee> selectedEmps = new ArrayList<Employee>();

    /**
     * When true, the signed-in user's row hides its checkbox in selection mode.
     */
    private boolean exceptme;


    public ContactsAdapter(Activity activity, List<Employee> employees, int module, boolean exceptme, boolean isSearch) {
        this.activity = activity;
        this.module = module;
        this.exceptme = exceptme;
        this.isSearch = isSearch;
        super.setItems(employees);
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<Employee> getSelectedEmps() {
        return selectedEmps;
    }

    public void setSelectedEmps(ArrayList<Employee> selectedEmps) {
        this.selectedEmps.clear();
        if (selectedEmps != null) {
            this.selectedEmps.addAll(selectedEmps);
        }
    }

    /**
     * Takes effect on the next bind or click; it does not refresh the list by itself.
     */
    public void setIsShowPhoneNumber(boolean isShowPhoneNumber) {
        this.isShowPhoneNumber = isShowPhoneNumber;
    }

    /**
     * 设置数据，同时更新所属模块
     */

    public void setItems(List<Employee> data, int module) {
        // The module is set before the data is passed on, so any binding that follows sees the new
        // mode.
        this.module = module;
        super.setItems(data);
    }

    /**
     *  获取排序显示的字符串
     */
    @Override
    protected String getName(Employee data) {
        return data.getDisplayName();
    }

    @Override
    public String getSuspendingText(int position) {
        // Returns the sort letter of the model at that position, or null when that slot holds no
        // model.
        SortModel<Employee> sortByLetter = modelItems.get(position);
        if (null != sortByLetter) {
            return sortByLetter.getSortLetters();
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = MainApplication.getInstance().getInflater().inflate(R.layout.contacts_list_item_all, null);
            holder = new ViewHolder();
            holder.data = convertView.findViewById(R.id.item_data);
            holder.tvName_index = (TextView) convertView.findViewById(R.id.tv_index);
            holder.tvName_data = (TextView) convertView.findViewById(R.id.contacts_name);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.contacts_number);
            holder.tvEmpHeader = (TextView) convertView.findViewById(R.id.tv_emp_header);
            holder.empHeader = (ImageView) convertView.findViewById(R.id.emp_header);
            holder.llHeader = (LinearLayout) convertView.findViewById(R.id.ll_header);
            holder.ivLock = (CheckBox) convertView.findViewById(R.id.iv_lock);
            holder.imagLine = (ImageView) convertView.findViewById(R.id.img_index_line);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.contacts_list_item_layout);
            // Search lists drop the root padding; this runs only when a row is first inflated,
            // which is enough because isSearch is set once in the constructor.
            if (isSearch) {
                holder.rootLayout.setPadding(0, 0, 0, 0);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        shouldIndexShow(holder.tvName_index, position, holder.imagLine);

        Employee data = getItem(position);
        if (null != data) {
            String displayName = data.getDisplayName();
            Long userId = data.getId();
            holder.tvName_data.setText(displayName);
            UserIconUtil.getUserIcon(userId, displayName, holder.empHeader, holder.tvEmpHeader);
            // Any module other than the address book is a selection list: the row's click listener
            // is cleared, the number hidden, and selection shown through the checkbox and
            // background.
            if (module != Common.Module.ADDRESSBOOK.getValue()) {
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
                holder.tvNumber.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the row's space, so it stays aligned with rows
                // that show a box.
                if (exceptme && userId.equals(DataUtils.getUserId())) {
                    holder.ivLock.setVisibility(View.INVISIBLE);
                } else {
                    holder.ivLock.setVisibility(View.VISIBLE);
                }
                // Membership uses List.contains, so Employee.equals decides which rows look
                // selected.
                if (selectedEmps.contains(data)) {
                    holder.ivLock.setChecked(true);
                    convertView.setBackgroundResource(R.color.common_list_selected);
                } else {
                    holder.ivLock.setChecked(false);
                    convertView.setBackgroundResource(R.drawable.bg_list_active);
                }
            } else {
                holder.ivLock.setVisibility(View.GONE);
                convertView.setOnClickListener(new MyOnClickListener(data));
                String phone = data.getPhone();
                String mobile = data.getMobile();

                // Phone takes precedence over mobile; with neither, the number line is blanked but
                // stays visible.
                if (isShowPhoneNumber) {
                    holder.tvNumber.setVisibility(View.VISIBLE);
                    if (StringUtils.hasLength(phone)) {
                        holder.tvNumber.setText(StringUtils.formatPhoneNumber(phone));
                    } else if (StringUtils.hasLength(mobile)) {
                        holder.tvNumber.setText(StringUtils.formatPhoneNumber(mobile));
                    } else {
                        holder.tvNumber.setText("");
                    }

                }
            }

        }

        return convertView;
    }


    /**
     * Click handler for address-book rows, bound to the employee of that row.
     */
    class MyOnClickListener implements View.OnClickListener {
        private Employee employee;

        public MyOnClickListener(Employee employee) {
            this.employee = employee;
        }

        @Override
        public void onClick(View v) {
            // Dialing casts the activity to FragmentActivity, so the adapter must be built with
            // one whenever phone numbers are shown; a row with no number does nothing on click.
            if (isShowPhoneNumber) {
                String tel = CallUtil.getEmpPhone(employee);
                if (StringUtils.hasLength(tel)) {
                    PhoneUtils.callHbyPhone((FragmentActivity) activity, tel);
                }
            } else {
                // Otherwise it opens the user's page, passing getUserId under the userId extra.
                Intent intent = new Intent(activity, UserDynamicActivity.class);
                intent.putExtra("userId", employee.getUserId());
                activity.startActivity(intent);
            }

            v.getId();
        }

    }

    /**
     * Row view cache stored as the convert view's tag.
     */
    public class ViewHolder {

        View data;
        TextView tvName_index;
        TextView tvName_data;
        TextView groupName;
        TextView tvEmpHeader;
        TextView tvNumber;
        LinearLayout rootLayout;
        LinearLayout llHeader;
        ImageView imagLine;
        ImageView empHeader;
        CheckBox ivLock;
    }
}
