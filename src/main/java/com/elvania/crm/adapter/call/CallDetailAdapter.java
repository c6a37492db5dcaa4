/*
 * Binds call-record details into rows with a day header, time, direction, number, contact name,
 * duration and a recording-player control. Date and duration formats are read from string
 * resources when the adapter is built. getView compares each record's day with the previous
 * record's day to decide whether the header shows. It gives the player control the row position as
 * its tag and the one shared click listener, so a single listener can tell which row was clicked.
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
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.RecordPlayerView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallDetailAdapter extends BaseAdapter {

    private List<CallRecordDetail> items      = new ArrayList<CallRecordDetail>();
    private int                    layoutId;
    /**
     * Pattern for the day header; two records from the same day give equal strings under it, which
     * the header check relies on.
     */
    private String                 dateFormat = MainApplication.getInstance().getContext().getResources()
                                                      .getString(R.string.call_locale_format);

    /**
     * Format filled with hours, minutes and seconds as three long arguments.
     */
    private String                 durationFormat;
    private View.OnClickListener   onClickListener;

    public CallDetailAdapter(List<CallRecordDetail> items, int layoutId) {
        this.items.addAll(items);
        this.layoutId = layoutId;
        durationFormat = MainApplication.getInstance().getContext().getResources()
                .getString(R.string.call_detail_duration);
    }

    /**
     * Rows pick up the listener each time they are bound, so rows drawn before this call keep the
     * old listener until they are bound again.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    public List<CallRecordDetail> getItems() {
        return items;
    }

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
            holder.tvNumber = (TextView) view.findViewById(R.id.tv_call_detail_number);
            holder.tvName = (TextView) view.findViewById(R.id.tv_call_detail_name);
            holder.tvDuration = (TextView) view.findViewById(R.id.tv_call_detail_duration);
            holder.ivVoiceFile = (RecordPlayerView) view.findViewById(R.id.im_call_detail_voice_opera);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        CallRecordDetail item = items.get(position);

        // createdDate is taken as epoch milliseconds.
        String date = DateUtils.getDateString(new Date(Long.valueOf(item.getCreatedDate())), dateFormat);
        // The header shows on the first row and wherever the day differs from the previous row, so
        // same-day records must be adjacent. Both branches set visibility because a recycled row
        // may arrive with the header hidden.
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

        String time = DateUtils.getDateString(new Date(Long.valueOf(item.getCreatedDate())), "HH:mm");
        holder.tvTime.setText(time);
        holder.tvType.setText(item.isCallOut() ? R.string.call_detail_call_out : R.string.call_detail_call_in);
        String number = null;
        // Outgoing calls show the callee number and incoming calls show the caller number.
        if (item.isCallOut()) {
            number = item.getCalleeNbr();
        } else {
            number = item.getCallerNbr();
        }
        if (StringUtils.hasLength(number)) holder.tvNumber.setText(StringUtils.formatPhoneNumber(number));
        else holder.tvNumber.setText("");
        holder.tvName.setText(item.getContactName());
        long duration = item.getDuration();
        // Duration is treated as seconds. For example, 3725 gives 1 hour; 3725 % 3600 = 125, which
        // gives 2 minutes and 5 seconds. Zero or a negative value shows the no-connect text
        // instead.
        if (duration > 0) {
            long hours = duration / 3600;
            long secs = duration % 3600;
            long minuts = secs / 60;
            long seconds = secs % 60;
            holder.tvDuration.setText(String.format(durationFormat, hours, minuts, seconds));
        } else {
        	holder.tvDuration.setText(R.string.call_detail_no_connect);
        }
        // The player shows only for connected calls that have a recording, and the status match on
        // CONNECT is case-sensitive.
        if ("CONNECT".equals(item.getStatus()) && item.getIsRecord()) {
            holder.ivVoiceFile.setVisibility(View.VISIBLE);
        } else {
            holder.ivVoiceFile.setVisibility(View.GONE);
        }
        // The position tag is reset on every bind because a recycled row's player may have carried
        // another position.
        holder.ivVoiceFile.setTag(position);
        holder.ivVoiceFile.setOnClickListener(onClickListener);
        // Playback state and progress are kept on the record rather than the view, so a recycled
        // player shows the state of the record now bound to it.
        holder.ivVoiceFile.setStatusAndProgress(item.getStatusPlay(), item.getProgress());
        return view;
    }

    class ViewHolder {
        TextView         tvDate;
        TextView         tvTime;
        TextView         tvType;
        TextView         tvNumber;
        TextView         tvName;
        TextView         tvDuration;
        RecordPlayerView ivVoiceFile;
    }

}
