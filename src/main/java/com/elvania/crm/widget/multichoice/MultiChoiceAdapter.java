/*
 * An abstract list adapter whose row selection is handled entirely by a MultiChoiceHelper it
 * creates and owns. Subclasses build rows in getViewImpl and pass clicks and long clicks through;
 * the helper keeps the checked set, redraws via notifyDataSetChanged and drives the UI listener.
 * All items are checkable unless a subclass overrides isItemCheckable.
 */
package com.elvania.crm.widget.multichoice;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.Set;

public abstract class MultiChoiceAdapter extends BaseAdapter implements IMultiChoice {

    private MultiChoiceHelper mHelper;

    public MultiChoiceAdapter() {
        // Passing this lets the helper read getCount, call notifyDataSetChanged and query
        // isItemCheckable on this adapter.
        mHelper = new MultiChoiceHelper(this);
    }

    @Override
    public void setAdapterView(AdapterView<? super BaseAdapter> adapterView) {

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getViewImpl(position, convertView, parent);
        // The helper returns the row unchanged, so a subclass must draw the checked state itself
        // using isChecked.
        return mHelper.getView(position, view);
    }

    @Override
    public boolean isItemCheckable(int position) {
        return true;
    }

    @Override
    public boolean onItemClick(int position) {
        return mHelper.onItemClick(position);
    }

    @Override
    public boolean onItemLongClick(int position) {
        return mHelper.onItemLongClick(position);
    }

    @Override
    public void setUIListener(MultiChoiceUIListener uiListener) {
        mHelper.setUIListener(uiListener);
    }

    @Override
    public void setItemChecked(long id, boolean checked) {
        mHelper.setItemChecked(id, checked);
    }

    @Override
    public void checkAllItems() {
        mHelper.checkAllItems();
    }

    @Override
    public void unCheckAllItems() {
        mHelper.unCheckAllItems();
    }

    @Override
    public Set<Long> getCheckedItems() {
        return mHelper.getCheckedItems();
    }

    @Override
    public int getCheckedItemCount() {
        return mHelper.getCheckedItemCount();
    }

    @Override
    public boolean isChecked(long id) {
        return mHelper.isChecked(id);
    }

    /**
     * The helper stores positions as checked ids, so rows should test isChecked(position) rather
     * than an item id.
     */
    protected abstract View getViewImpl(int position, View convertView, ViewGroup parent);

}
