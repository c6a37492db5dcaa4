/*
 * Renders the competitor choices of a pick list with a label and a check icon, shown checked when
 * selectItemValue contains the item. It gives DataAdapter the widget ids, the row layout and the
 * binding step, and reuses the product picker's row layout.
 */
package com.elvania.crm.adapter.opportunity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.DataAdapter;
import com.elvania.crm.adapter.DataViewHolder;
import com.elvania.crm.data.model.customer.FilterItemValue;

import java.util.ArrayList;
import java.util.List;

public class OppoSelectCompetitorAdapter extends DataAdapter<FilterItemValue> {

    public OppoSelectCompetitorAdapter(Context context, List<FilterItemValue> items) {
        super(context, items);
    }

    /** @Fields selectItemValue:已选择的对象 */
    private List<FilterItemValue> selectItemValue = new ArrayList<>();

    public List<FilterItemValue> getSelectItemValue() {
        return selectItemValue;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes to it show on the next render;
     * null is treated as nothing selected.
     */
    public void setSelectItemValue(List<FilterItemValue> selectItemValue) {
        this.selectItemValue = selectItemValue;
    }

    @Override
    public int[] getFindViewByIDs() {
        return new int[]{R.id.select_product_item_name, R.id.select_product_item_check};
    }

    @Override
    public View getLayout(int position, DataViewHolder holder) {
        return getResourceView(R.layout.select_product_item);
    }

    @Override
    public void renderData(int position, DataViewHolder holder, View convertView) {
        TextView nameTv = holder.getView(TextView.class, R.id.select_product_item_name);
        ImageView selectIv = holder.getView(ImageView.class, R.id.select_product_item_check);
        FilterItemValue itemData = getItemT(position);
        // Selection is matched with FilterItemValue.equals through contains. A null item leaves
        // the text and icon the row already had.
        if (itemData != null) {
            nameTv.setText(itemData.getLabel());
            // 已选择的项显示选中图标
            if (selectItemValue != null && selectItemValue.contains(itemData)) {
                selectIv.setBackgroundResource(R.mipmap.checked);
            } else {
                selectIv.setBackgroundResource(R.mipmap.unchecked);
            }
        }
    }
}
