/*
 * Draws a timeline of check-in records in which the first row has a highlighted style and the rest
 * have a plain one. setItems copies the records into the adapter's own list and appends an empty
 * placeholder record, which getView shows as an invisible last row. getItems takes that
 * placeholder out again before it returns the list. Rows are reused through a ViewHolder tag.
 */
package com.elvania.crm.adapter.attendance;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.attendance.AttendanceCheckingData;
import com.elvania.crm.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttendanceCheckingAdapter extends BaseAdapter {
    private List<AttendanceCheckingData> items;
    private Context mContext;
    /**
     * Placeholder appended by setItems; the reference is kept so getItems can remove that exact
     * instance.
     */
    private AttendanceCheckingData mNoUseData;

    public AttendanceCheckingAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Copies into the adapter's own list instead of keeping the caller's. Example: 3 records give
     * a count of 4 with the placeholder, and null or empty input leaves only the placeholder.
     */
    public void setItems(List<AttendanceCheckingData> items) {
        if (this.items == null) {
            this.items = new ArrayList<AttendanceCheckingData>();
        } else {
            this.items.clear();
        }
        if (items != null) {
            this.items.addAll(items);
        }
        // Trailing placeholder row, shown invisible at the end of the list
        mNoUseData = new AttendanceCheckingData();
        if (this.items != null) {
            this.items.add(mNoUseData);
        }

        notifyDataSetChanged();
    }

    /**
     * Removes the placeholder from the adapter's own list, not from a copy, and returns that list;
     * only setItems adds the placeholder back.
     */
    public List<AttendanceCheckingData> getItems() {
        if (items != null) {
            items.remove(mNoUseData);
        }
        return this.items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public AttendanceCheckingData getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.attendance_checking_list_item, null);

            holder = new ViewHolder();

            holder.tvTime = (TextView) convertView.findViewById(R.id.attendance_checking_item_time);
            holder.tvContent = (TextView) convertView
                    .findViewById(R.id.attendance_checking_item_content);
            holder.ivDot = (ImageView) convertView.findViewById(R.id.attendance_checking_item_doc);
            holder.bg = (LinearLayout) convertView.findViewById(R.id.attendance_checking_item_bg);
            holder.layout = (LinearLayout) convertView
                    .findViewById(R.id.attendance_checking_item_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Position 0 gets the white style-1 look and every other row gets the black style-2 look;
        // both branches set all four properties so that reused rows do not mix the two styles.
        if (position == 0) {
            holder.bg.setBackgroundResource(R.drawable.attendance_check_item_bg_1);
            holder.ivDot.setImageResource(R.mipmap.attendance_check_item_dot_1);
            holder.tvTime.setTextColor(Color.WHITE);
            holder.tvContent.setTextColor(Color.WHITE);
        } else {
            holder.bg.setBackgroundResource(R.drawable.attendance_check_item_bg_2);
            holder.ivDot.setImageResource(R.mipmap.attendance_check_item_dot_2);
            holder.tvTime.setTextColor(Color.BLACK);
            holder.tvContent.setTextColor(Color.BLACK);
        }
        AttendanceCheckingData item = getItem(position);

        // The last row is the placeholder: INVISIBLE hides its content but keeps its height in the
        // list.
        if (position == items.size() - 1) {
            holder.layout.setVisibility(View.INVISIBLE);
        } else {
            holder.layout.setVisibility(View.VISIBLE);
            if (item != null) {
                // Sign-in time is used as epoch milliseconds; the site text gets a fixed prefix
                // when there is a site, and is empty otherwise.
                holder.tvTime.setText(DateUtils.getTimeString(new Date(item.getSignintime())));
                holder.tvContent.setText(item.getSigninsite() == null ? "" : "在"
                        + item.getSigninsite());
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvTime;
        TextView tvContent;
        ImageView ivDot;
        LinearLayout bg;

        LinearLayout layout;
    }
}
