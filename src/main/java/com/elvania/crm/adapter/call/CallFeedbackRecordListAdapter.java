/*
 * Binds call-record details into selectable rows with a day header, time, call direction, duration
 * and a checked mark. As in the detail list, the day header is decided by comparing each record's
 * day with the previous record's day. The checked state is read from each record, so selection
 * lives in the data and survives row recycling. setItems replaces the contents and asks the list
 * to redraw.
 */
package com.elvania.crm.adapter.call;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.call.CallRecordDetail;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallFeedbackRecordListAdapter extends BaseAdapter {
    protected final Logger     logger         = LoggerFactory.getLogger(getClass());

    /**
     * Owned list; the constructor copies a caller's non-null list into it, so later changes to
     * that list do not reach the adapter.
     */
    private List<CallRecordDetail>  items          = new ArrayList<CallRecordDetail>();
    private int                layoutId;
    private String             dateFormat     = MainApplication.getInstance().getContext().getResources()
                                                      .getString(R.string.call_locale_format);

    private String             durationFormat;

    public CallFeedbackRecordListAdapter(List<CallRecordDetail> items, int layoutId) {
        this.items.addAll(items);
        this.layoutId = layoutId;
        this.durationFormat = MainApplication.getInstance().getContext().getResources()
                .getString(R.string.call_detail_duration);
    }

    /**
     * Returns the internal list itself, so changes made through it, such as toggling checked
     * flags, appear once the list redraws.
     */
    public List<CallRecordDetail> getItems() {
        return items;
    }

    /**
     * Clearing first means a null argument leaves an empty list.
     */
    public void setItems(List<CallRecordDetail> items) {
        this.items.clear();
        if (items != null) this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = MainApplication.getInstance().getInflater().inflate(layoutId, null);
            holder = new ViewHolder();
            holder.tvDate = (TextView) view.findViewById(R.id.tv_call_detail_date);
            holder.tvTime = (TextView) view.findViewById(R.id.tv_call_detail_time);
            holder.tvType = (TextView) view.findViewById(R.id.tv_call_detail_type);
            holder.tvDuration = (TextView) view.findViewById(R.id.tv_call_detail_duration);
            holder.cbLock = (TextView) view.findViewById(R.id.iv_lock);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
            // Recycled rows are reset to unchecked here; the final mark is set from the record
            // further down.
            holder.cbLock.setBackgroundResource(R.mipmap.unchecked);
        }

        CallRecordDetail item = items.get(position);

        // createdDate is taken as epoch milliseconds and formatted with the locale date pattern
        // from resources.
        String date = DateUtils.getDateString(new Date(Long.valueOf(item.getCreatedDate())), dateFormat);
        // The date line shows only on the first row and where the day changes from the previous
        // row. Its text is the formatted date. Items must be
        // ordered with same-day records adjacent.
        if (position > 0) {
            CallRecordDetail oitem = items.get(position - 1);
            String odate = DateUtils.getDateString(new Date(Long.valueOf(oitem.getCreatedDate())), dateFormat);
            if (odate.equals(date)) {
                holder.tvDate.setVisibility(View.GONE);
            } else {
                holder.tvDate.setVisibility(View.VISIBLE);
                holder.tvDate.setText(date);
            }
        } else {
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setText(date);
        }

        // Time uses a fixed 24-hour pattern, independent of the locale date format.
        String time = DateUtils.getDateString(new Date(Long.valueOf(item.getCreatedDate())), "HH:mm");
        holder.tvTime.setText(time);
        holder.tvType.setText(item.isCallOut() ? R.string.call_detail_call_out : R.string.call_detail_call_in);
        long duration = item.getDuration();
        // Duration is split from seconds: 59 gives 0, 0, 59 and 7200 gives 2, 0, 0. Zero or less
        // shows the no-connect string.
        if (duration > 0) {
            long hours = duration / 3600;
            long secs = duration % 3600;
            long minuts = secs / 60;
            long seconds = secs % 60;
            holder.tvDuration.setText(String.format(durationFormat, hours, minuts, seconds));
        } else {
        	holder.tvDuration.setText(R.string.call_detail_no_connect);
        }
        // Set from the record on every bind, so a recycled row never keeps the mark of the record
        // it showed before.
        holder.cbLock.setBackgroundResource(item.isChecked() ? R.mipmap.checked : R.mipmap.unchecked);
        return view;
    }

    class ViewHolder {
        TextView tvDate;
        TextView tvTime;
        TextView tvType;
        TextView tvDuration;
        TextView cbLock;
    }

}
