package com.elvania.crm.adapter.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.util.UserIconUtil;
import com.elvania.crm.widget.RoundCircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ParticpantAccessAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, which may be null; getCount then
     * returns 0.
     */
    private List<Employee> items = new ArrayList<>();

    public ParticpantAccessAdapter(List<Employee> items, Context mContext) {
        this.items = items;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        if(items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Employee getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.task_particpanr_access_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Employee employee = items.get(position);

        // The icon loads asynchronously by employee id, and the bitmap is set in the completion
        // callback through the captured holder, unless the row has since been bound to another
        // employee.
        holder.employee = employee;
        UserIconUtil.loadUserIcon(employee.getId(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (holder.employee == employee) {
                    holder.icon.setImageBitmap(loadedImage);
                }
            }
        });

        holder.name.setText(employee.getDisplayName());

        // Only "Y" shows as read. "N", null and any other value all show the same unread text and
        // color.
        String isRead = employee.getIsRead();
        if("N".equals(isRead)) {
            holder.access.setTextColor(mContext.getResources().getColor(R.color.swipe_action_2));
            holder.access.setText(mContext.getString(R.string.work_report_status_item_notread3));
        } else if("Y".equals(isRead)) {
            holder.access.setTextColor(mContext.getResources().getColor(R.color.swipe_action_4));
            holder.access.setText(mContext.getString(R.string.work_report_status_item_hadread2));
        } else {
            holder.access.setTextColor(mContext.getResources().getColor(R.color.swipe_action_2));
            holder.access.setText(mContext.getString(R.string.work_report_status_item_notread3));
        }

        return convertView;
    }

    class ViewHolder {
        public ViewHolder(View view) {
            this.icon = (RoundCircleImageView) view.findViewById(R.id.iv_icon);
            this.name = (TextView) view.findViewById(R.id.tv_name);
            this.access = (TextView) view.findViewById(R.id.task_particpanr_iv);
        }

        RoundCircleImageView icon;
        TextView name;
        TextView access;
        Employee employee;
    }
}
