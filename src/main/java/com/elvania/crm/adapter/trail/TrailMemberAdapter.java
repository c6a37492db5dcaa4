/*
 * Lists trail members with an avatar, a name and a check icon, for choosing one member. The
 * adapter holds the current selection, and each row compares its member with it by user id when
 * drawn.
 */
package com.elvania.crm.adapter.trail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.trail.TrailMemberInfo;
import com.elvania.crm.util.UserIconUtil;

import java.util.List;

public class TrailMemberAdapter extends BaseListAdapter {

    private TrailMemberInfo selectMemberInfo;

    public TrailMemberAdapter(Context context, List mData){
        super(context,mData);
    }

    /**
     * Stores the selection without a redraw; callers refresh the list to update the check icons.
     */
    public void setSelcecMember(TrailMemberInfo userId){
        selectMemberInfo=userId;
    }

    public TrailMemberInfo getSelcecMember(){
        return selectMemberInfo;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TextView IttenTv = (TextView) holder.getView(R.id.trail_member_item_name);
        TextView headerView = (TextView) holder.getView(R.id.trail_member_item_header_tv);
        ImageView HeaderBmp = (ImageView) holder.getView(R.id.trail_member_item_header_img);
        ImageView IttenCk = (ImageView) holder.getView(R.id.trail_member_item_check);
        TrailMemberInfo showData = (TrailMemberInfo) getItem(position);
        if(showData!=null){
            // Rows are matched to the selection by user id; with no selection every row shows
            // unchecked.
            if(selectMemberInfo!=null && selectMemberInfo.getUserId()==showData.getUserId()){
                IttenCk.setImageResource(R.mipmap.checked);
            }else{
                IttenCk.setImageResource(R.mipmap.unchecked);
            }
            UserIconUtil.getUserIcon(showData.getUserId(), showData.getDisplayName(),HeaderBmp,headerView);
            IttenTv.setText(showData.getDisplayName());
        }
        // Returns the view from the base class; a null item leaves that row's views as they were.
        return convertView;
    }

    @Override
    public int getItemResource() {
        return R.layout.trail_member_item;
    }
}
