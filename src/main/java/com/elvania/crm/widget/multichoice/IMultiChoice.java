/*
 * Describes an adapter for a multi-choice mode that handles item clicks and long clicks, tracks
 * which item ids are checked, and reports mode and check changes to a MultiChoiceUIListener.
 */
package com.elvania.crm.widget.multichoice;

import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.Set;

/**
 * 可多选的适配器：选中项按id（位置）记录
 */
public interface IMultiChoice {

    void setAdapterView(AdapterView<? super BaseAdapter> adapterView);

    boolean isItemCheckable(int position);

    boolean onItemClick(int position);

    boolean onItemLongClick(int position);

    void setUIListener(MultiChoiceUIListener uiListener);

    void setItemChecked(long id, boolean checked);

    void checkAllItems();

    void unCheckAllItems();

    Set<Long> getCheckedItems();

    int getCheckedItemCount();

    boolean isChecked(long id);
}
