/*
 * Holds the list handling shared by the contract swipe adapters: the backing list of ContractInfo,
 * the employee and activity ids, the select-mode flag, and helpers that collect the checked rows
 * by position through isChecked from SwipeLayoutAdapter. Subclasses bind the rows themselves. Each
 * method here that changes the list or an entry calls notifyDataSetChanged so the view redraws.
 */
package com.elvania.crm.adapter.contract;

import android.content.Context;

import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: CommonContractAdapter
 * @Description: 公共合同adapter
 */
public abstract class CommonContractAdapter extends SwipeLayoutAdapter<ContractInfo> {

    /**
     * When true, ContractListAdapter shows checkboxes on every row even before anything is
     * checked.
     */
    protected boolean isSelectMode = false;

    protected Long     employeeId;

    protected Long     activityId = 0L;

    public CommonContractAdapter(Context mContext, int viewResource, int actionLayoutResource,
            int windowWidth) {
        super(mContext, viewResource, actionLayoutResource, windowWidth);
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    @Override
    public void removeItem(ContractInfo item) {
        // Removal uses the list's equals match and does nothing when either the item or the list
        // is null.
        if (item != null && items != null) {
            items.remove(item);
            notifyDataSetChanged();
        }
    }

    public void updateContractStatus(ContractInfo item) {
        if (item != null && items != null) {
            int index = items.indexOf(item);
            if (index != -1) {
                ContractInfo c = items.get(index);
                // Status 2 is written into the list's own entry; the view is refreshed even when
                // no entry matched.
                c.setCheckstatus(2);
            }
            notifyDataSetChanged();
        }
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    public void setSelectMode(boolean selectMode) {
        this.isSelectMode = selectMode;
    }

    /**
     * Returns null when there is no list, and an empty list when nothing is checked.
     */
    public List<ContractInfo> getSelectedItems() {
        if (items == null)
            return null;
        List<ContractInfo> selectedList = new ArrayList<ContractInfo>();
        for (int i = 0; i < items.size(); i++) {
            if (isChecked(i)) {
                selectedList.add(items.get(i));
            }
        }
        return selectedList;
    }

    public List<String> getSeletedItemsId() {
        if (items == null) {
            return null;
        }
        List<String> idsList = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            if (isChecked(i)) {
                // A null id is written as the text null by this concatenation.
                idsList.add(items.get(i).getId() + "");
            }
        }

        return idsList;
    }

    public void setListData(List<ContractInfo> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    public List<ContractInfo> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ContractInfo getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when rows above it are removed.
        return position;
    }
}
