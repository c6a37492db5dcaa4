/*
 * Lists time-range options for statistics filtering, each with a label and a single-choice icon,
 * and holds the chosen range. The last row is the custom range: when selected, it reveals start
 * and end date fields that open a DatePickerDialog through the given FragmentManager. Start and
 * end are kept twice, as yyyy-MM-dd text for display and as millisecond Longs for callers, and
 * both start at today. setSelItem records the chosen option and, for id 6, loads that item's
 * stored dates. Picks and selection changes redraw the list so every row reflects the shared
 * state.
 */
package com.elvania.crm.adapter.Count;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CountSortTimeAdapter extends BaseAdapter implements View.OnClickListener{

    // 数据列表
    private List<SortItem> dataList;
    // 上下文
    private Context mContext;
    // 选中项
    private int selectId = -1;
    
    // 当前年月日
    private String endTime;
    private String startTime;
    /**
     * Day-only pattern used for all displayed dates.
     */
    private SimpleDateFormat format;
    private Long startTimeL;
    private Long endTimeL;
    private Fragment fragment;
    //dayPicker
    private FragmentManager fm;
    
    // 当前选中的Item
    private SortItem selSortItem;

    public CountSortTimeAdapter(Context context, List<SortItem> list, FragmentManager fm) {
        this.mContext = context;
        this.dataList = list;
        // Needed to show the date picker dialog from setSelectTime.
        this.fm = fm;
        // The format must exist before getCurrentTime runs, since that method uses it to fill the
        // default text.
        format = new SimpleDateFormat("yyyy-MM-dd");
        getCurrentTime();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public SortItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    // The last item is the custom time range row
    @Override
    public int getItemViewType(int position) {
        int typeCount = 0;
        // Only the final position gets type 1; with five items, position 4 is the custom row and
        // positions 0 to 3 are type 0.
        if (dataList.size() - 1 == position) {
            typeCount = 1;
        }
        return typeCount;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the only values getItemViewType can return.
        return 2;
    }

    public Long getStartTimeL() {
        return startTimeL;
    }

    public Long getEndTimeL() {
        return endTimeL;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.count_sort_time_item, null);
            holder = new ViewHolder();
            holder.starTimeTv = (TextView) convertView.findViewById(R.id.count_sort_time_item_start_time);
            holder.endTimeTv = (TextView) convertView.findViewById(R.id.count_sort_time_item_end_time);
            holder.nameTv = (TextView) convertView.findViewById(R.id.count_sort_time_item_name);
            holder.checkImg = (ImageView) convertView.findViewById(R.id.count_sort_time_item_check);
            holder.llCountSortTime = (LinearLayout) convertView.findViewById(R.id.ll_count_sort_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SortItem item = getItem(position);
        holder.nameTv.setText(item.getLabel());
        // Every row gets the same start and end text; checkStatus decides whether the date fields
        // are visible.
        holder.starTimeTv.setText(startTime);
        holder.endTimeTv.setText(endTime);
        
        // The adapter itself handles both date clicks and tells them apart by view id in onClick.
        holder.starTimeTv.setOnClickListener(this);
        holder.endTimeTv.setOnClickListener(this);
        checkStatus(holder.checkImg, item, holder.llCountSortTime, position);

        return convertView;
    }
    
    private void getCurrentTime() {
        Date curDate = new Date(System.currentTimeMillis());
        startTime = format.format(curDate);
        endTime = format.format(curDate);
        // Start and end both begin at the current moment, so the default range is today only.
        startTimeL = endTimeL = System.currentTimeMillis();
    }

    class ViewHolder {
        TextView starTimeTv;
        TextView endTimeTv;
        TextView nameTv;
        ImageView checkImg;
        LinearLayout llCountSortTime;
    }

    @Override
    public void onClick(View v) {
        // The start field opens the picker in mode 0 and the end field in mode 1.
        switch (v.getId()) {
        case R.id.count_sort_time_item_start_time:
         setSelectTime(0);
         break;

        case R.id.count_sort_time_item_end_time:
         setSelectTime(1);
         break;
        }
    }
    
    public void setSelectTime(final int viewId) {
        // The calendar starts at now, so the picker opens on today and the chosen day keeps the
        // current hour and minute.
        final Calendar mDialogTime = Calendar.getInstance();
       

        DatePickerDialog dialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {

                mDialogTime.set(year, month, day, mDialogTime.get(Calendar.HOUR_OF_DAY), mDialogTime.get(Calendar.MINUTE));
                Date date = mDialogTime.getTime();

                // Only an end pick is compared with the start; a new start is taken as picked.
                if (viewId == 0) {
                    startTime = format.format(date);
                    startTimeL = mDialogTime.getTimeInMillis();
                } else if (viewId == 1){
                    // The old values are saved so that a rejected pick can be undone.
                    String oldEndTime = endTime;
                    Long oldEndTimeL = endTimeL;
                    endTime = format.format(date);
                    endTimeL = mDialogTime.getTimeInMillis();
                    
                    // An end time before the start time is rejected
                    if (endTimeL < startTimeL) {
                        // Restoring both forms keeps the text and the Long in step; for example,
                        // an end day one day before the start restores the previous end and shows
                        // an error toast.
                        endTime = oldEndTime;
                        endTimeL = oldEndTimeL;
                        
                        Utils.showToast(R.string.count_filter_time_error);
                    }
                }
                // Redraws even after a rejected pick, so the restored text is shown.
                notifyDataSetChanged();
            }
        }, mDialogTime.get(Calendar.YEAR), mDialogTime.get(Calendar.MONTH), mDialogTime.get(Calendar.DAY_OF_MONTH), true);

        dialog.setVibrate(true);
        dialog.setYearRange(1900, 2050);
        // The dialog stays open after a day tap instead of closing at once.
        dialog.setCloseOnSingleTapDay(false);
        dialog.show(fm, "DatePickerDialog");
    }

    /**
     * Re-selecting the current id does nothing, not even a redraw.
     */
    public void setSelItem(SortItem item) {
        int id = new Long(item.getId()).intValue();
        if (selectId != id) {
            selectId = id;
            selSortItem = item;
            // Id 6 items carry their own range: when both dates are present they replace the
            // current start and end; otherwise the previous range stays.
            if (selSortItem.getId().intValue() == 6) {
                if (selSortItem.getStartDate() != null
                        && selSortItem.getEndDate() != null) {
                    startTime = format.format(selSortItem.getStartDate());
                    endTime = format.format(selSortItem.getEndDate());
                    startTimeL = selSortItem.getStartDate();
                    endTimeL = selSortItem.getEndDate();
                }
            }

            notifyDataSetChanged();
        }
    }
    
    public SortItem getSelSortItem() {
        return selSortItem;
    }

    private void checkStatus(ImageView img, SortItem item, LinearLayout ll,int position) {        
        int id = new Long(item.getId()).intValue();
        // Only the selected row is checked, and its date fields show only if it is the last,
        // custom row; all other rows hide them.
        if (selectId == id) {
            img.setImageResource(R.mipmap.single_checked);
            if(getItemViewType(position) == 1) {
                ll.setVisibility(View.VISIBLE);
            }else {
                ll.setVisibility(View.GONE);
            }
        } else {
            img.setImageResource(R.mipmap.unchecked);
            ll.setVisibility(View.GONE);
        }
    }
}
