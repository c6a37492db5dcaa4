/*
 * Adapter for the day's schedule list, built on SwipeLayoutAdapter so each row has a content part
 * and a swipe-revealed action part. The content shows the start time and title and opens the
 * detail screen. The actions offer edit and, after a confirmation dialog, delete. A successful
 * delete removes the item from the list and asks CalendarActivity to refresh the day markers of
 * that schedule's month.
 */
package com.elvania.crm.activity.calendar;

import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.ralrazo.bizs.calendars.DPCManager;
import com.ralrazo.entities.DPInfo;
import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.elvania.crm.data.model.schedule.Prarams;
import com.elvania.crm.data.model.schedule.Schedlue;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class CalendarAdapter extends SwipeLayoutAdapter<String> {

    private CalendarActivity activity;

    private List<Schedlue>   items;

    /**
     * Replaces the backing list by reference, so callers must notify afterwards, as showData does;
     * deletions later remove from this same list object.
     */
    public void setItems(List<Schedlue> items) {
        this.items = items;
    }

    public CalendarAdapter(CalendarActivity activity, List<Schedlue> items) {
        super(activity, R.layout.calendar_item, R.layout.customer_list_action, DisplayUtil.getWindowWidth());
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem has no such check and expects a position below
        // getCount.
        return items != null ? items.size() : 0;
    }

    @Override
    public Schedlue getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when an item is removed.
        return position;
    }

    @Override
    public void setContentView(View view, int position, HorizontalScrollView hlvCustom) {
        // A new holder is built on every bind, so the view lookups are repeated each time.
        ViewHolder holder = new ViewHolder(view);
        final Schedlue item = getItem(position);
        if (item == null) {
            return;
        }

        // Only the start time is shown, as hours and minutes, because the list holds a single day.
        holder.tvTime.setText(DateUtils.getDateString(new Date(item.getStartTime()), "HH:mm"));
        holder.tvContent.setText(item.getTitle());
        final HorizontalScrollView parent = hlvCustom;
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row scrolls back to hide its actions before the detail screen opens;
                // REQUEST_CODE_CREATE is passed, which CalendarActivity handles the same as an
                // edit result.
                parent.smoothScrollTo(0, 0);
                CalendarDetailActivity.create(activity, activity.REQUEST_CODE_CREATE, item, activity.getItemId(),
                        activity.getItemName());
            }
        });
    }

    @Override
    public void setActionView(View view, int position, HorizontalScrollView hlvCustom) {
        final Schedlue item = getItem(position);

        // action_0 of the action layout becomes the blue edit button, and action_1 below becomes
        // the red delete button.
        TextView tvEdit = (TextView) view.findViewById(R.id.action_0);
        tvEdit.setText("编辑");
        tvEdit.setBackgroundColor(Color.parseColor("#0092db"));

        final HorizontalScrollView parent = hlvCustom;
        tvEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                parent.smoothScrollTo(0, 0);
                CalendarUpdateActivity.update(activity, activity.REQUEST_CODE_CREATE, item, activity.getItemId(),
                        activity.getItemName());
            }
        });

        TextView tvDelete = (TextView) view.findViewById(R.id.action_1);
        tvDelete.setText("删除");
        tvDelete.setBackgroundColor(Color.parseColor("#ff5353"));
        view.findViewById(R.id.action_1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                parent.smoothScrollTo(0, 0);
                deleteDialog(item);
            }
        });
    }

    /**
     * Deletion runs only from the dialog's confirm listener, which dismisses the dialog first.
     */
    private void deleteDialog(final Schedlue item) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessageText("确认删除日程：" + item.getTitle() + "?");
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(activity.getString(R.string.cancel));
        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                delete(item);
            }
        });
        confirmDialog.show();
    }

    class ViewHolder {
        private TextView tvTime;

        private TextView tvContent;

        public ViewHolder(View view) {
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
        }
    }

    private void delete(final Schedlue item) {
        Map<String, Object> params = new HashMap<>();
        // The delete request sends only the schedule id under calendar.id, wrapped, like the list
        // queries, as a Gson string under data.
        params.put("calendar.id", item.getId());
        Prarams praram = new Prarams("delete", params);
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("data", new Gson().toJson(praram));

        HttpRequestProxy.getInstance().request(Schedlue.class, R.string.action_calendar_executedto, requestParams,
                new SubRequestCallback<Schedlue>() {

                    @Override
                    public void success(Schedlue t) {
                        // The item is removed from the shared list with List.remove(Object), so
                        // the row disappears without reloading the day.
                        items.remove(item);
                        notifyDataSetChanged();
                        Utils.showToast("删除成功");

                        // The month to refresh comes from the deleted schedule's start time, with
                        // Calendar.MONTH shifted to 1-based, and its 6 by 7 grid corners give the
                        // marker range; getScheduleCount drops the reply if that month is no
                        // longer shown.
                        Calendar now = Calendar.getInstance();
                        now.setTime(new Date(item.getStartTime()));
                        DPInfo[][] schedule = DPCManager.getInstance().obtainDPInfo(now.get(Calendar.YEAR),
                                now.get(Calendar.MONTH) + 1);
                        activity.getScheduleCount(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, schedule[0][0],
                                schedule[5][6]);
                    }

                    // Errors and failures leave both the list and the markers unchanged.
                    @Override
                    public void responseError(int code, String message) {
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                    }
                }, true);
    }
}
