/*
 * Backs the product picker in the add-opportunity flow. Each FilterItemValue row shows its label
 * and a check icon chosen by whether selectItemValue contains it. DataAdapter receives the ids to
 * look up, the row layout and the binding step from the overrides here.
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

/**
 * 
 * @Title: OppoSelectProductAdapter.java
 * @Package com.elvania.crm.adapter.opportunity
 * @Description:商机添加------选择产品弹出框列表适配器
 */
public class OppoSelectProductAdapter extends DataAdapter<FilterItemValue> {

    public OppoSelectProductAdapter(Context context, List<FilterItemValue> items) {
        super(context, items);
    }

    /** @Fields selectItemValue:已选择的对象 */
    private List<FilterItemValue> selectItemValue = new ArrayList<FilterItemValue>();

    /**
     * Stores the caller's list itself; null is allowed and renders every row unchecked.
     */
    public void setSelectItemValue(List<FilterItemValue> selectItemValue) {
        this.selectItemValue = selectItemValue;
    }

    public List<FilterItemValue> getSelectItemValue() {
        return selectItemValue;
    }

    public void clearSelectItemValue() {
        // Empties the list in place, so a list passed to setSelectItemValue is emptied for its
        // owner too.
        this.selectItemValue.clear();
    }

    @Override
    public int[] getFindViewByIDs() {
        // Both ids must exist in select_product_item for the holder lookups in renderData.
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
        // Matching uses FilterItemValue.equals, and a null item leaves the row's previous text and
        // icon.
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
