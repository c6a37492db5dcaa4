/*
 * Shows participant groups as an expandable list. Each PaticipantItem is a group header and its
 * Employee list supplies the child rows. A group flagged canAdd gets one extra trailing child row
 * that shows an add button instead of an employee. setItems replaces the data and refreshes, and
 * every view method reads only from items. Clicks on the clear icon and on the add row are passed
 * to a PaticipantListener with their group and child positions. Position names missing from a
 * listed employee are looked up through the local employee DAO while the row is bound.
 */
package com.elvania.crm.adapter.customer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.customer.PaticipantItem;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.EmployeeDaoImpl;

import java.sql.SQLException;
import java.util.List;

public class PaticipantAdapter extends BaseExpandableListAdapter {

    private List<PaticipantItem> items;
    private Context mContext;
    private PaticipantListener mListener;
    /**
     * Fills in missing position names in getChildView; it stays null if getting the DAO threw, and
     * binding then skips the lookup.
     */
    private EmployeeDaoImpl mDao;

    public PaticipantAdapter(Context context) {
        this.mContext = context;
        try {
            // The cast assumes the helper hands back an EmployeeDaoImpl for Employee; an
            // SQLException is only printed, which leaves mDao null.
            this.mDao = (EmployeeDaoImpl) DBHelper.getInstance().getDao(Employee.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list is accepted and shows no groups; changes made later through getItems() appear
     * only after notifyDataSetChanged.
     */
    public void setItems(List<PaticipantItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<PaticipantItem> getItems() {
        return items;
    }

    public void setListener(PaticipantListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getGroupCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (items == null) {
            return 0;
        }
        PaticipantItem item = items.get(groupPosition);
        List<Employee> employees = item.getItems();
        if (item.isCanAdd()) {
            return employees != null ? employees.size() + 1 : 1;
        }
        return employees != null ? employees.size() : 0;
    }

    @Override
    public PaticipantItem getGroup(int groupPosition) {
        return items == null ? null : items.get(groupPosition);
    }

    @Override
    public Employee getChild(int groupPosition, int childPosition) {
        if (items == null) {
            return null;
        }
        PaticipantItem group = getGroup(groupPosition);
        if (group != null) {
            List<Employee> list = group.getItems();
            if (list != null && list.size() > childPosition) {
                return list.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        TextView tvGroupName;
        // The group row keeps its TextView as the tag, so a recycled view skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.paticipant_group_item, null);
            tvGroupName = (TextView) convertView.findViewById(R.id.paticipant_item_groupname);
            convertView.setTag(tvGroupName);
        } else {
            tvGroupName = (TextView) convertView.getTag();
        }
        PaticipantItem group = getGroup(groupPosition);
        tvGroupName.setText(group.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildHolder holder;
        // Recycled child rows reuse this holder, so each branch below resets visibility, because a
        // row may earlier have been an add row or belonged to another group.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.paticipant_child_item,
                    null);
            holder = new ChildHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.paticipant_item_name);
            holder.tvPostName = (TextView) convertView.findViewById(R.id.paticipant_item_job);
            holder.tvAdd = (TextView) convertView.findViewById(R.id.paticipant_item_add);
            holder.ivClear = (ImageView) convertView.findViewById(R.id.paticipant_item_clear);
            holder.content = convertView.findViewById(R.id.paticipant_item_content);
            holder.addLayout = convertView.findViewById(R.id.paticipant_item_add_layout);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        PaticipantItem group = getGroup(groupPosition);
        if (group != null) {
            // For the add row this is null, and name and position text keep whatever the recycled
            // row held; the content area is hidden below in that case.
            Employee employee = getChild(groupPosition, childPosition);
            if (employee != null) {
                holder.tvName.setText(employee.getDisplayName());
                // Fall back to the stored employee when the position name is missing
                if (TextUtils.isEmpty(employee.getPosName()) && mDao != null) {
                    // Runs a database lookup on every bind of such a row; the stored record
                    // replaces the item only when one is found.
                    Employee dbEmployee = mDao.getEmployee(employee.getId());
                    employee = dbEmployee == null ? employee : dbEmployee;
                }
                if (!TextUtils.isEmpty(employee.getPosName())) {
                    holder.tvPostName.setVisibility(View.VISIBLE);
                    holder.tvPostName.setText(employee.getPosName());
                } else {
                    holder.tvPostName.setVisibility(View.GONE);
                }

            }
            // isLastChild marks the add row only in add-capable groups; in other groups the last
            // employee shows as normal.
            if (isLastChild && group.isCanAdd()) {
                holder.content.setVisibility(View.GONE);
                holder.addLayout.setVisibility(View.VISIBLE);
                holder.tvAdd.setText(group.getAddName());
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.addLayout.setVisibility(View.GONE);
            }
            if (group.isCanAdd()) {
                holder.ivClear.setVisibility(View.VISIBLE);
            } else {
                holder.ivClear.setVisibility(View.GONE);
            }
            // Listeners are rebuilt on each bind so the captured positions match the row shown
            // now; the listener itself must change the data and refresh the adapter.
            holder.ivClear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onRemoveClick(groupPosition, childPosition);
                    }
                }
            });
            holder.addLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onAddClcik(groupPosition);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * onAddClcik gets the index of the group whose add row was tapped, and onRemoveClick gets the
     * group and child indexes of the tapped clear icon.
     */
    public interface PaticipantListener {

        public void onAddClcik(int groupIndex);

        public void onRemoveClick(int groupIndex, int childIndex);
    }

    class ChildHolder {

        TextView tvName;

        TextView tvPostName;

        TextView tvAdd;

        ImageView ivClear;

        View addLayout;

        View content;
    }

}
