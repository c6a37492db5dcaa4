/*
 * Renders selectable products as rows showing a name and a check mark; the check mark is visible
 * only when the product is in the selection list. The selection list is kept apart from the
 * displayed items and can be replaced or cleared from outside. Clearing acts on whatever list is
 * currently set, including one supplied by a caller.
 */
package com.elvania.crm.adapter.contract;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.DataAdapter;
import com.elvania.crm.adapter.DataViewHolder;
import com.elvania.crm.data.model.opportunity.OppoProduct;

import java.util.ArrayList;
import java.util.List;

public class ContractSelectProductAdapter extends DataAdapter<OppoProduct>
{
    private List<OppoProduct> selectItemValue = new ArrayList<OppoProduct>();

    public ContractSelectProductAdapter(Context context, List<OppoProduct> items)
    {
        super(context, items);
    }

    public void setSelectItemValue(List<OppoProduct> selectItemValue)
    {
        this.selectItemValue = selectItemValue;
    }

    public List<OppoProduct> getSelectItemValue()
    {
        return selectItemValue;
    }

    public void clearSelectItemValue()
    {
        this.selectItemValue.clear();
    }

    @Override
    public int[] getFindViewByIDs()
    {
        // Ids the holder resolves for each row, matching the two views read in renderData.
        return new int[] { R.id.select_product_item_name, R.id.select_product_item_check };
    }

    @Override
    public View getLayout(int position, DataViewHolder holder)
    {
        return this.getResourceView(R.layout.select_contract_product_item);
    }

    @Override
    public void renderData(int position, DataViewHolder holder, View convertView)
    {
        TextView name = holder.getView(TextView.class, R.id.select_product_item_name);
        ImageView check = holder.getView(ImageView.class, R.id.select_product_item_check);
        OppoProduct item = getItemT(position);
        if (item != null)
        {
            name.setText(item.getName());
            // Membership is tested with List.contains, so it relies on OppoProduct's equals.
            check.setVisibility(selectItemValue.contains(item) ? View.VISIBLE : View.GONE);
        }
    }

}
