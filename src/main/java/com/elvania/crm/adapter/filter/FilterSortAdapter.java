/*
 * Binds filter rows that are either a normal filter, showing its label and selected values, or a
 * flagged row that toggles between the collapsed and expanded text. While collapsed with
 * isAddMoreItem set, getCount limits the list to the first commonDataCount + 1 entries of
 * listData; otherwise all entries are shown. Selected value labels are joined with commas,
 * phone-type fields are reformatted, and amount fields get the unit appended to their title.
 */
package com.elvania.crm.adapter.filter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.util.StringUtils;

import java.util.List;

public class FilterSortAdapter extends BaseFilterAdapter {

    /**
     * Starts collapsed, so the shortened count applies until setIsCollapse(false) is called.
     */
    private boolean isCollapse = true;
    private int commonDataCount;
    private Context context;

    /**
     * When true, this adapter never makes the more row visible. It does not hide it either, so the
     * row keeps the visibility it had from the layout or a reused view.
     */
    private boolean isShowMore;

    public FilterSortAdapter(Context context, int commonDataCount, List data) {
        super(context, data);
        this.context = context;
        this.commonDataCount = commonDataCount;
    }
    
    public FilterSortAdapter(Context context, int commonDataCount, List data, boolean isShowMore) {
        super(context, data);
        this.context = context;
        this.commonDataCount = commonDataCount;
        this.isShowMore = isShowMore;
    }

    public void setIsCollapse(boolean isCollapse) {
        this.isCollapse = isCollapse;
    }

    private boolean isAddMoreItem = true;

    @Override
    public int getCount() {

        // For example, with commonDataCount 5 the list reports 6 rows while collapsed.
        if (isCollapse && isAddMoreItem) {
            return commonDataCount + 1;// 在Adapter中，多加一个条目，作为“更多“item
        } else {
            return listData != null ? listData.size() : 0;
        }
    }

    @Override
    public View getItemView(int position, View convertView, BaseListAdapter.ViewHolder holder) {

        TextView filterItemLabel = (TextView) holder.getView(R.id.filter_sort_item_title_tv);

        TextView tvChooseContent = (TextView) holder.getView(R.id.filter_sort_item_seldata_tv);

        LinearLayout llFilterSort = (LinearLayout) holder.getView(R.id.ll_filter_sort);

        LinearLayout llFilterMore = (LinearLayout) holder.getView(R.id.ll_filter_more);

        TextView tvFilterMore = (TextView) holder.getView(R.id.tv_filter_more);

        ImageView ivFilterMore = (ImageView) holder.getView(R.id.iv_filter_more);

        FilterItem filterItem = (FilterItem) getItem(position);

        // A null item leaves the reused view unchanged.
        if (filterItem != null) {
            if (filterItem.isFlag()) {
                llFilterSort.setVisibility(View.GONE);
                if(!isShowMore){
                    llFilterMore.setVisibility(View.VISIBLE);
                }

                if (isCollapse) {
                    tvFilterMore.setText("更多");
                    ivFilterMore.setBackgroundResource(R.mipmap.more_down_blue);
                } else {
                    tvFilterMore.setText("收起");
                    ivFilterMore.setBackgroundResource(R.mipmap.more_up_blue_filter);
                }

            } else {
                llFilterSort.setVisibility(View.VISIBLE);
                llFilterMore.setVisibility(View.GONE);

                List<FilterItemValue> selectItemValue = filterItem.getSelItemValue();
                String label = null;

                // With no selection, the row falls back to the item's initial label.
                if (selectItemValue != null && selectItemValue.size() > 0) {
                    label = getLabel(filterItem.isRadio(), selectItemValue);
                    if(StringUtils.hasLength(filterItem.getMappingName())){
                        // Only these mapping names have the joined label reformatted as a
                        // telephone number.
                        switch (filterItem.getMappingName()) {
                        case "tel":
                        case "compTel":
                        case "fax":
                        case "compFax":
                        case "mobile":
                            label = StringUtils.formatTelephoneNumber(label,false);
                            break;
                        }
                    }
                    setTvLabel(tvChooseContent, label);
                } else {
                    setTvLabel(tvChooseContent, filterItem.getInitLabel());
                }
                
                // Only these four amount fields show the unit in brackets after the title.
                if ("salesAmount".equals(filterItem.getMappingName()) || "total".equals(filterItem.getMappingName())
                        || "payment".equals(filterItem.getMappingName()) || "invoicePayment".equals(filterItem.getMappingName())) {
                    filterItemLabel.setText(filterItem.getLabel() + "(" + getUnit() + ")");
                } else {
                    filterItemLabel.setText(filterItem.getLabel());
                }
            }
        }

        return convertView;
    }

    /**
     * An empty label shows the "all" string. Text equal to that string gets the same color as the
     * empty case, and any other label gets the second color.
     */
    private void setTvLabel(TextView tv, String label) {
        String textAll = mContext.getString(R.string.all);
        if(StringUtils.hasLength(label)){
            tv.setText(label);
            if(textAll.equals(label)){
                tv.setTextColor(Color.parseColor("#999999"));
            }else{
                tv.setTextColor(Color.parseColor("#fa9b2b"));
            }
        }else{
            tv.setText(textAll);
            tv.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * The caller must pass a non-empty list, or lastIndexOf returns -1 and substring throws. Each
     * label is followed by a comma and the last comma is cut off. For example, labels A and B give
     * "A,B," and then "A,B". Commas inside a label survive, because only the trailing one is
     * removed.
     */
    private String getLabel(boolean isAdd, List<FilterItemValue> selItemValue) {
        String label = "";
        for (FilterItemValue fiv : selItemValue) {
            label = label + fiv.getLabel() + ",";
        }
        label = label.substring(0, label.lastIndexOf(","));
        return label;
    }

    @Override
    public int getItemResource() {
        return R.layout.filter_sort_item;
    }

    /**
     * Returns the adapter's live list, not a copy.
     */
    public List<FilterItem> getItem() {

        return listData;
    }

    public boolean isAddMoreItem() {
        return isAddMoreItem;
    }

    public void setIsAddMoreItem(boolean isAddMoreItem) {
        this.isAddMoreItem = isAddMoreItem;
    }

    /**
     * Read only when building titles for the amount fields.
     */
    private String unit;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
