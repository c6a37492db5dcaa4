/*
 * Tracks which adapter positions are checked, stored as Long ids, and whether multi-choice mode is
 * active, reporting each change to a MultiChoiceUIListener. A long click toggles an item; once in
 * the mode, a plain click also toggles. Checking an item while outside the mode enters it and
 * shows the UI. When the checked count falls to zero the mode ends and the UI is dismissed.
 * Reaching the adapter's count reports all checked, and leaving the all-checked state reports "not
 * all" once. Every change calls notifyDataSetChanged so rows redraw. The adapter must be a
 * MultiChoiceAdapter, because onItemLongClick casts it.
 */
package com.elvania.crm.widget.multichoice;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class MultiChoiceHelper {

    private BaseAdapter mAdapter;
    /**
     * Holds positions, not getItemId values, so checked ids do not follow items if the data is
     * reordered.
     */
    private Set<Long> checkedItems = new HashSet<Long>();

    private boolean isInMultiChoiceMode = false;
    private boolean isNotifyNotAllItemChecked = false;

    private MultiChoiceUIListener mUIListener;

    public MultiChoiceHelper(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    public void setUIListener(MultiChoiceUIListener uiListener) {
        mUIListener = uiListener;
    }

    public boolean isChecked(long id) {
        return checkedItems != null && checkedItems.contains(id);
    }

    void setItemChecked(long id, boolean checked) {
        if (checked) {
            checkItem(id);
        } else {
            uncheckItem(id);
        }
    }

    void checkItem(long id) {
        boolean wasItemChecked = isChecked(id);
        if (!isInMultiChoiceMode) {
            // The checked id doubles as the position handed to showMultiChoiceUI.
            startMultiChoiceMode((int) id);
        }
        if (!wasItemChecked) {
            checkedItems.add(id);
        }
        // Checking an already checked id still clears the flag, notifies the listener and redraws.
        isNotifyNotAllItemChecked = false;
        onItemSelectedStateChanged();
        mAdapter.notifyDataSetChanged();
    }

    void uncheckItem(long id) {
        boolean wasItemChecked = isChecked(id);
        if (!wasItemChecked) {
            return;
        }

        // Only report "not all checked" when leaving the all-checked state
        if (getCheckedItemCount() == mAdapter.getCount()) {
            isNotifyNotAllItemChecked = true;
        } else {
            isNotifyNotAllItemChecked = false;
        }
        // The count is tested before removal: with 5 of 5 checked the flag is set and the listener
        // gets onNotAllItemChecked(4), then unchecking from 4 clears it so no further call is
        // made.
        checkedItems.remove(id);
        onItemSelectedStateChanged();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each position goes through checkItem, so the listener and notifyDataSetChanged run once per
     * item and onAllItemChecked fires on the last one; an empty or null adapter checks nothing.
     */
    public void checkAllItems() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            checkItem(i);
        }
    }

    public void unCheckAllItems() {
        if (checkedItems != null) {
            checkedItems.clear();
        }
        // With the count now zero, this always runs finishMultiChoiceMode and dismisses the UI,
        // even if the mode was not active.
        onItemSelectedStateChanged();
        mAdapter.notifyDataSetChanged();
    }

    private void onItemSelectedStateChanged() {
        int checkedCount = getCheckedItemCount();
        // An empty adapter with nothing checked takes this branch, not the all-checked one.
        if (checkedCount == 0) {
            finishMultiChoiceMode();
        } else if (checkedCount == mAdapter.getCount()) {
            if (mUIListener != null) {
                mUIListener.onAllItemChecked();
            }
        } else {
            // The flag is set in uncheckItem and cleared by every check.
            if (mUIListener != null && isNotifyNotAllItemChecked) {
                mUIListener.onNotAllItemChecked(getCheckedItemCount());
            }
        }
    }

    private void finishMultiChoiceMode() {
        isInMultiChoiceMode = false;
        if (mUIListener != null) {
            mUIListener.dismisMultiChoiceUI();
        }
    }

    private void startMultiChoiceMode(int position) {
        isInMultiChoiceMode = true;
        if (mUIListener != null) {
            mUIListener.showMultiChoiceUI(position);
        }
    }

    public int getCheckedItemCount() {
        return checkedItems == null ? 0 : checkedItems.size();
    }

    public Set<Long> getCheckedItems() {
        return checkedItems;
    }

    private int correctPositionAccountingForHeader(AdapterView<?> parent, int viewPosition) {
        ListView listView = parent instanceof ListView ? (ListView) parent : null;
        int baseJumpFactor = listView == null ? 0 : listView.getHeaderViewsCount();
        return baseJumpFactor > 0 ? viewPosition - baseJumpFactor : viewPosition;
    }

    public boolean onItemClick(int position) {
        // In the mode a plain click toggles like a long click and is consumed; outside it returns
        // false so the caller's normal click handling runs.
        if (isInMultiChoiceMode) {
            onItemLongClick(position);
            return true;
        }
        return false;
    }

    public boolean onItemLongClick(int position) {
        if (!((MultiChoiceAdapter) mAdapter).isItemCheckable(position)) {
            return false;
        }
        // The position is used as the id, and the item's current state is flipped.
        long id = position;
        setItemChecked(id, !isChecked(id));
        return true;
    }

    /**
     * Returns the row unchanged.
     */
    public View getView(int position, View convertView) {
        return convertView;
    }
}
