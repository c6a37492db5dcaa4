/*
 * Binds back-section entries to a plain list row showing a type label with amount and unit, the
 * number of stages, and a date text cut to at most ten characters.
 */
package com.elvania.crm.adapter.contract;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.contract.BackSectionInfo;
import com.elvania.crm.util.StringUtils;

import java.util.List;

public class BackSetionAdapter extends BaseListAdapter<BackSectionInfo> {

    public BackSetionAdapter(Context context, List<BackSectionInfo> dataList) {
        super(context, dataList);
    }

    @Override
    public int getItemResource() {
        return R.layout.contract_item_back_section;
    }

    @Override
    public View getItemView(int position, View convertView, BaseListAdapter<BackSectionInfo>.ViewHolder holder) {
        TextView moneyTv = (TextView) holder.getView(R.id.contract_item_back_section_tv_money);
        TextView phasesTv = (TextView) holder.getView(R.id.contract_item_back_section_tv_stages);
        TextView dateTv = (TextView) holder.getView(R.id.contract_item_back_section_tv_date);
        BackSectionInfo backSectionInfo = getItem(position);
        // Type 1, 2 and 3 pick the plan, record and money labels; any other type leaves the prefix
        // empty, so only amount and unit are shown.
        int status = backSectionInfo.getType();
        String statusStr = "";
        if (status == 1) {
            statusStr = mContext.getString(R.string.contract_back_plan);
        } else if (status == 2) {
            statusStr = mContext.getString(R.string.contract_back_record);
        } else if (status == 3) {
            statusStr = mContext.getString(R.string.contract_back_money);
        }

        moneyTv.setText(statusStr + backSectionInfo.getAmount() + backSectionInfo.getUnit());
        phasesTv.setText(backSectionInfo.getStages() + "期");
        String adate = backSectionInfo.getAdate();
        // Only a value longer than ten characters is cut, keeping its first ten; shorter values
        // pass through as they are.
        if (StringUtils.hasLength(adate) && adate.length() > 10) {
            adate = adate.substring(0, 10);
        }
        dateTv.setText(adate);
        // Views come from the holder supplied by BaseListAdapter, so the recycled convertView is
        // returned unchanged.
        return convertView;
    }
}
