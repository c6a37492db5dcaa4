/*
 * Lists the nodes of an approval flow, one row per FlowNode. Each row shows an operation-type icon
 * and label, the approver's avatar and name, and the finish time. getView recycles rows through a
 * ViewHolder stored as the row's tag. Two helpers map a node's operate type to a drawable and a
 * text through Common.OperateType. setItems does not refresh the list, so callers must call
 * notifyDataSetChanged after replacing it.
 */
package com.elvania.crm.adapter.approval;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.approval.FlowNode;
import com.elvania.crm.util.UserIconUtil;

import java.util.List;

public class ApprovalStateAdapter extends BaseAdapter {
    private Context context;

    private List<FlowNode> items;

    public List<FlowNode> getItems() {
        return items;
    }

    public void setItems(List<FlowNode> items) {
        this.items = items;
    }

    public ApprovalStateAdapter(Context context, List<FlowNode> items) {
        this.context = context;
        setItems(items);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, which keeps getItem from being called on a null list.
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public FlowNode getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids stay stable only while the list is not reordered.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated, and its holder cached in the tag, only when nothing is recycled.
        // Recycled rows reuse the cached holder, so each field below has to be set again for every
        // item.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.approval_flowpath_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FlowNode item = getItem(i);
        if (item != null) {
            int operateType = item.getOperateType();
            int status = item.getStatus();
            Drawable drawable = getStutsDrawable(operateType, status);
            holder.ivStatus.setImageDrawable(drawable);

            String statusTxt = getStutsText(operateType, status);
            holder.tvStatus.setText(statusTxt);

            String approverName = item.getName();
            String photo = item.getUserPhoto();
            // The photo and name are passed together with both the image and the text icon views,
            // leaving UserIconUtil to decide which one to fill.
            UserIconUtil.getUserIcon(photo, approverName, holder.ivIcon, holder.tvIcon);

            holder.tvName.setText(approverName);

            holder.tvTime.setText(item.getFinishTime());
        }
        return convertView;
    }

    private Drawable getStutsDrawable(int operateType, int status) {
        Drawable drawable = null;
        int resId = R.drawable.approval_line_gray;
        // Operate types of 0 or below keep the gray line drawable here, and get a null label in
        // getStutsText.
        if (operateType > 0) {
            resId = Common.OperateType.getDrawableResByValue(operateType);
        }

        try {
            // Any failure while loading the resource is swallowed and null is returned, which
            // clears the status image.
            drawable = context.getResources().getDrawable(resId);
        } catch (Exception e) {
        }
        return drawable;
    }

    private String getStutsText(int operateType, int status) {
        String text = null;
        if (operateType > 0) {
            text = Common.OperateType.getTextByValue(operateType);
        }
        return text;
    }

    class ViewHolder {
        private ImageView ivIcon;
        private ImageView ivStatus;
        private TextView tvName;
        private TextView tvStatus;
        private TextView tvTime;
        private TextView tvIcon;

        public ViewHolder(View itemView) {
            ivStatus = (ImageView) itemView.findViewById(R.id.flowpath_list_line);
            ivIcon = (ImageView) itemView.findViewById(R.id.flowpath_list_icon_iv);
            tvIcon = (TextView) itemView.findViewById(R.id.flowpath_list_icon_tv);
            tvName = (TextView) itemView.findViewById(R.id.flowpath_list_name);
            tvStatus = (TextView) itemView.findViewById(R.id.flowpath_list_status);
            tvTime = (TextView) itemView.findViewById(R.id.flowpath_list_time);
        }
    }

}
