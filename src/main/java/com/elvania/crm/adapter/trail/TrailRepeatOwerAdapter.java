/*
 * Shows one row per field in conflict, with a source value and a dest value, and lets the user
 * pick which one to keep. SourceListener writes each pick straight into its TrailConflictFieldInfo
 * and redraws the list, so getDate returns that same list with the picks applied. Each row is also
 * labelled by flag as coming from a customer or from a trail.
 */
package com.elvania.crm.adapter.trail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.trail.TrailConflictFieldInfo;

import java.util.List;

public class TrailRepeatOwerAdapter extends BaseListAdapter {

    public TrailRepeatOwerAdapter(Context context, List mData){
        super(context,mData);
    }

    /**
     * Exposes the backing list itself, including every pick made so far.
     */
    public List<Object> getDate(){
        return listData;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TextView fieldName = (TextView) holder.getView(R.id.trail_repeat_ower_item_fieldName);
        ImageView sourceValueCk = (ImageView) holder.getView(R.id.trail_repeat_ower_item_sourceField_check);
        TextView sourceValueTv = (TextView) holder.getView(R.id.trail_repeat_ower_item_sourceValue);
        ImageView destValueCk = (ImageView) holder.getView(R.id.trail_repeat_ower_item_sourceValue_check);
        TextView destValueTv = (TextView) holder.getView(R.id.trail_repeat_ower_item_destValue);
        LinearLayout sourceValueBtn = (LinearLayout) holder.getView(R.id.trail_repeat_ower_item_sourceValue_btn);
        LinearLayout destValueBtn = (LinearLayout) holder.getView(R.id.trail_repeat_ower_item_destValue_btn);
        TextView mTextViewSource = (TextView) holder.getView(R.id.trail_repeat_ower_item_sourceValue_source);
        TrailConflictFieldInfo showData = (TrailConflictFieldInfo) getItem(position);
        if(showData!=null){
            // Both buttons share one listener type, which tells them apart by view id.
            sourceValueBtn.setOnClickListener(new SourceListener(showData));
            destValueBtn.setOnClickListener(new SourceListener(showData));
            //绑定数据
            fieldName.setText(showData.getFieldName());
            sourceValueTv.setText(showData.getSourceValue());
            destValueTv.setText(showData.getDestValue());
            // Only the exact value source checks the source side. Any other value, null included,
            // checks the dest side, so an unset pick shows as dest.
            if("source".equals(showData.getSelectValue())){
                sourceValueCk.setImageResource(R.mipmap.checked);
                destValueCk.setImageResource(R.mipmap.unchecked);
            }else{
                sourceValueCk.setImageResource(R.mipmap.unchecked);
                destValueCk.setImageResource(R.mipmap.checked);
            }

            // The flag customer selects the customer label; any other flag falls back to the trail
            // label.
            if("customer".equals(showData.getFlag())){
                mTextViewSource.setText(mContext.getResources().getString(R.string.menu_customer));
            }else{
                mTextViewSource.setText(mContext.getResources().getString(R.string.menu_trail));
            }

        }
        return convertView;
    }



    @Override
    public int getItemResource() {
        return R.layout.trail_repeat_ower_item;
    }

    /**
     * Click handler bound to one conflict field: it records the pick on that object and redraws
     * all rows.
     */
    public class SourceListener implements View.OnClickListener{
        TrailConflictFieldInfo conflictFieldInfo;
        public SourceListener(TrailConflictFieldInfo info){
            conflictFieldInfo = info;
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            switch (viewId){
                case R.id.trail_repeat_ower_item_sourceValue_btn:
                    conflictFieldInfo.setSelectValue("source");
                    notifyDataSetChanged();
                    break;
                case R.id.trail_repeat_ower_item_destValue_btn:
                    // Stores destValue, which the row drawing treats as not source, so the dest
                    // side shows checked.
                    conflictFieldInfo.setSelectValue("destValue");
                    notifyDataSetChanged();
                    break;
                // Clicks from any other view are ignored.
                default:
                    break;
            }
        }
    }
}
