/*
 * Lists attendance days, one row per AttendanceTodayInfo, showing the date, the weekday, the begin
 * and end times and a status label. The formatting is done by AttendanceUtil and DateUtils, with
 * the time templates taken from string resources. setItems replaces the list by reference, and
 * addItem appends more records to it, creating the list if none exists. getView reuses rows
 * through a ViewHolder tag.
 */
package com.elvania.crm.adapter.attendance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.attendance.AttendanceTodayInfo;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.attendance.AttendanceUtil;

import java.util.ArrayList;
import java.util.List;

public class AttendanceListAdapter extends BaseAdapter {
    private Context mContext;
    private List<AttendanceTodayInfo> items;

    public AttendanceListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Keeps the caller's list itself, so later addItem calls append into that same list object.
     */
    public void setItems(List<AttendanceTodayInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<AttendanceTodayInfo> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public AttendanceTodayInfo getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Appends rather than replaces. A null argument only refreshes the view, and a missing list is
     * first created empty.
     */
    public void addItem(List<AttendanceTodayInfo> items) {
        if (this.items == null) {
            this.items = new ArrayList<AttendanceTodayInfo>();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.attendance_list_item, null);
            holder.tvDate = (TextView) convertView.findViewById(R.id.attendance_item_tv_date);
            holder.tvWeek = (TextView) convertView.findViewById(R.id.attendance_item_tv_week);
            holder.tvBegintime = (TextView) convertView
                    .findViewById(R.id.attendance_item_tv_begintime);
            holder.tvEndtime = (TextView) convertView.findViewById(R.id.attendance_item_tv_endtime);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.attendance_item_tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AttendanceTodayInfo item = getItem(position);
        // The date text is the sign date passed through AttendanceUtil.subSting with length 10.
        holder.tvDate.setText(AttendanceUtil.subSting(item.getSignDate(), 10));
        holder.tvWeek.setText(DateUtils.getWeekday(item.getSignDate()));
        // The templates are read from the application's resources, not from mContext, and each one
        // is filled with a single formatted time.
        holder.tvBegintime.setText(String.format(
                MainApplication.getInstance().getResources()
                        .getString(R.string.attendance_begin_time),
                AttendanceUtil.getSignInTime(item.getSigninTime())));
        // The sign-out time goes through Long.valueOf before formatting, while the sign-in time is
        // passed as it is.
        holder.tvEndtime.setText(String.format(
                MainApplication.getInstance().getResources()
                        .getString(R.string.attendance_end_time),
                AttendanceUtil.getSignInTime(Long.valueOf(item.getSignoutTime()))));
        // The status label is mapped from the day's todayStatus by AttendanceUtil.
        holder.tvStatus.setText(AttendanceUtil.getAttendanceStatus(item.getTodayStatus()));

        return convertView;
    }

    class ViewHolder {
        TextView tvDate;
        TextView tvWeek;
        TextView tvBegintime;
        TextView tvEndtime;
        TextView tvStatus;
    }
}
