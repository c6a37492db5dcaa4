/*
 * Backs a multi-select list of ProfessionInfo entries using the activity type row layout: each row
 * shows the type name and a checked icon when the entry is in the adapter's selection list. The
 * selection is changed through setSelectData, addSelectData and delSelectData and read through
 * getSelectData.
 */
package com.elvania.crm.adapter.Count;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.Count.ProfessionInfo;

import java.util.ArrayList;
import java.util.List;

public class CountProfessionAdapter extends BaseListAdapter {

    /**
     * Selected entries, tested with List.contains and so with ProfessionInfo's equals.
     */
    private List<ProfessionInfo> selectData = new ArrayList<ProfessionInfo>();
    private boolean isSelAll;

    public CountProfessionAdapter(Context context, List list) {
        super(context, list);
    }

    /**
     * Copies the given list in as the new selection without a refresh; a null list leaves the old
     * selection in place.
     */
    public void setSelectData(List<ProfessionInfo> select) {
        if (select == null) {
            return;
        }
        selectData.clear();
        selectData.addAll(select);
    }

    /**
     * Single-choice form: clears everything else, keeps only this entry and redraws.
     */
    public void setSelectData(ProfessionInfo select) {
        if (select == null) {
            return;
        }
        selectData.clear();
        selectData.add(select);
        notifyDataSetChanged();
    }

    /**
     * Null is ignored and an entry already selected is not added twice, but the list is redrawn in
     * either non-null case.
     */
    public void addSelectData(ProfessionInfo select) {
        if (select == null) {
            return;
        }
        if (!isSelectData(select)) {
            selectData.add(select);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the first equal entry if present; the redraw happens even when nothing was removed.
     */
    public void delSelectData(ProfessionInfo select) {
        if (isSelectData(select)) {
            selectData.remove(select);
        }
        notifyDataSetChanged();
    }

    public boolean isSelectData(ProfessionInfo select) {
        return selectData.contains(select);
    }

    /**
     * The live list is returned, not a copy.
     */
    public List<ProfessionInfo> getSelectData() {
        return selectData;
    }

    public boolean isSelAll() {
        return isSelAll;
    }

    public void setSelAll(boolean isSelAll) {
        this.isSelAll = isSelAll;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        ImageView check = (ImageView) holder.getView(R.id.count_active_type_check);
        TextView name = (TextView) holder.getView(R.id.count_active_type_name);
        ProfessionInfo activeType = (ProfessionInfo) getItem(position);
        name.setText(activeType.getTypeName());
        if (isSelectData(activeType)) {
            check.setImageResource(R.mipmap.checked);
        } else {
            check.setImageResource(R.mipmap.unchecked);
        }
        return convertView;
    }

    @Override
    public int getItemResource() {
        
        return R.layout.count_active_type_item;
    }
}
