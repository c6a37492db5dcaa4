/*
 * Backs a list of date filter options in which each row shows a check mark, and the checked row
 * whose id is 20001 also shows a start/end time row. The selection lives in selfilterItemValueList
 * and works in single- or multi-choice mode, as set by setManyCheck. The setSelSortItem overloads
 * update it and, through setTime, copy the chosen item's dates into the shared time fields.
 * Tapping either time text opens a DatePickUtil picker, whose result is parsed according to ftype
 * and written back into those fields before the rows are redrawn.
 */
package com.elvania.crm.adapter.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.util.DatePickUtil;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.attendance.AttendanceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateFilterListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;

    private List<FilterItemValue> dataList;

    private int selectId = -10;

    private DatePickUtil datePickUtil;

    private SimpleDateFormat format;

    /**
     * True means single choice. It is set through setManyCheck, whose parameter is named isSingle.
     */
    private boolean isRidioCheck = false;

    /**
     * Current selection, created lazily by setSelSortItem or checkStatus. Membership tests use
     * FilterItemValue.equals through List.contains.
     */
    private List<FilterItemValue> selfilterItemValueList;

    /**
     * Numeric start value, taken from an item's start date or parsed from a picked date. It stays
     * null until setTime or a pick assigns it.
     */
    private Long startTimeL;

    private Long endTimeL;

    /**
     * Display text for the start. It is shared by every row rather than stored per item.
     */
    private String startTime;

    private String endTime;

    private String ftype;

    public DateFilterListAdapter(Context context, List<FilterItemValue> dataList) {
        this.mContext = context;
        this.dataList = dataList;
        format = new SimpleDateFormat("yyyy-MM-dd");
    }

    class ViewHolder {
        TextView starTimeTv;
        TextView endTimeTv;
        TextView nameTv;
        ImageView checkImg;
        LinearLayout llCountSortTime;
    }

    public int getCount() {
        // A null data list is shown as an empty list.
        return dataList == null ? 0 : dataList.size();
    }

    public FilterItemValue getItem(int position) {
        return dataList.get(position);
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

    public long getItemId(int position) {
        return position;
    }

    /**
     * Only the data is replaced; the selection is kept, so earlier selections equal to new items
     * still render as checked.
     */
    public void setDataList(List list) {
        this.dataList = list;
        notifyDataSetChanged();
    }

    public View getView(int position, View contentView, ViewGroup group) {
        ViewHolder holder = null;
        View convertView = null;
        if (contentView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.count_sort_time_item, null);
            holder = new ViewHolder();
            holder.starTimeTv = (TextView) convertView.findViewById(R.id.count_sort_time_item_start_time);
            holder.endTimeTv = (TextView) convertView.findViewById(R.id.count_sort_time_item_end_time);
            holder.nameTv = (TextView) convertView.findViewById(R.id.count_sort_time_item_name);
            holder.checkImg = (ImageView) convertView.findViewById(R.id.count_sort_time_item_check);
            holder.llCountSortTime = (LinearLayout) convertView.findViewById(R.id.ll_count_sort_time);
            convertView.setTag(holder);
        } else {
            convertView = contentView;
            holder = (ViewHolder) convertView.getTag();
        }
        FilterItemValue model = getItem(position);
        // Only the item with id 20001 replaces its label with a string resource.
        if (model.getId() != null && model.getId().equals(Long.valueOf(20001))) {
            holder.nameTv.setText(R.string.work_report_filter_item_diy);
        } else {
            holder.nameTv.setText(model.getLabel());
        }
        // Every row gets the same shared times, but checkStatus keeps the time row visible only on
        // the checked 20001 item.
        holder.starTimeTv.setText(startTime);
        holder.endTimeTv.setText(endTime);
        // The adapter itself is the listener; onClick tells start from end by view id.
        holder.starTimeTv.setOnClickListener(this);
        holder.endTimeTv.setOnClickListener(this);
        checkStatus(holder.checkImg, model, holder.llCountSortTime, position);
        return convertView;
    }

    private void getCurrentTime() {
        Date curDate = new Date(System.currentTimeMillis());
        startTime = format.format(curDate);
        endTime = format.format(curDate);
        startTimeL = endTimeL = System.currentTimeMillis();
    }

    /**
     * Dates are copied only for id 20001 with both dates present; any other item leaves the
     * previous times unchanged. getDate depends on ftype, so setFtype must come first or the text
     * becomes empty.
     */
    private void setTime(FilterItemValue value) {
        if (value.getId() != null && value.getId() == 20001 && value.getStartDate() != null && value.getEndDate() != null) {
            startTimeL = value.getStartDate();
            endTimeL = value.getEndDate();
            if (startTimeL != null && endTimeL != null) {
                startTime = getDate(startTimeL);
                endTime = getDate(endTimeL);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.count_sort_time_item_end_time) {
            setSelectTime(1);
        } else if (id == R.id.count_sort_time_item_start_time) {
            setSelectTime(0);
        }
    }

    /**
     * A viewId of 0 edits the start; any other value edits the end.
     */
    private void setSelectTime(final int viewId) {
        String time = "";
        if (viewId == 0) {
            time += startTimeL;
        } else {
            time += endTimeL;
        }
        // Created on first use and reused for later picks.
        if (datePickUtil == null) {
            datePickUtil = new DatePickUtil();
        }
        // mContext must be a FragmentActivity, or this cast throws ClassCastException.
        datePickUtil.showAndPickTime(getDateType(), time, new DatePickUtil.DatePickListener() {
            @Override
            public void onDatePick(Date date, String dateString, DatePickUtil.DateType dateType) {
                String dateStr = "";
                // ftype must match one of the three types. Otherwise dateStr stays empty and
                // Long.valueOf below cannot parse it. For FTIME, the picked time is joined to a
                // fixed date so that only the time of day varies.
                if (Common.CustomItemType.FDATE.getValue().equals(ftype)) {
                    dateStr = DateUtils.dateToTime(dateString, "yyyy-MM-dd");
                } else if (Common.CustomItemType.FTIME.getValue().equals(ftype)) {
                    dateStr = DateUtils.dateToTime("2000-01-01 " + dateString, "yyyy-MM-dd HH:mm");
                } else if (Common.CustomItemType.FDT.getValue().equals(ftype)) {
                    dateStr = DateUtils.dateToTime(dateString, "yyyy-MM-dd HH:mm:ss");
                }
                if (viewId == 0) {
                    startTimeL = Long.valueOf(dateStr);
                    startTime = dateString;
                } else {
                    // The old end is kept so it can be restored if the new end falls before the
                    // start. For example, with a start of 1000, picking an end that parses to 500
                    // restores the previous end and shows a toast.
                    String tempEndTime = endTime;
                    Long tempEndTimeL = endTimeL;
                    endTimeL = Long.valueOf(dateStr);
                    endTime = dateString;
                    if (endTimeL != null && startTime != null) {
                        if (endTimeL < startTimeL) {
                            endTime = tempEndTime;
                            endTimeL = tempEndTimeL;
                            Utils.showToast(R.string.count_filter_time_error);
                        }
                    }
                }
                startTime = AttendanceUtil.subSting(startTime, 10);
                endTime = AttendanceUtil.subSting(endTime, 10);
                notifyDataSetChanged();
            }
        }, ((FragmentActivity) mContext).getSupportFragmentManager());
    }

    /**
     * Passing true selects single-choice mode, despite the method name.
     */
    public void setManyCheck(boolean isSingle) {
        this.isRidioCheck = isSingle;
    }

    /**
     * Replaces the whole selection with the given list and takes times from its first element. A
     * null or empty list leaves the selection as it was. This overload does not call
     * notifyDataSetChanged.
     */
    public void setSelSortItem(List<FilterItemValue> selList) {
        if (selfilterItemValueList == null) {
            selfilterItemValueList = new ArrayList<FilterItemValue>();
        }
        if (selList == null || selList.size() == 0) {
            return;
        }
        cleanSelList();
        setTime(selList.get(0));
        selfilterItemValueList.addAll(selList);
    }

    /**
     * In single mode, choosing an already-selected item does nothing; otherwise the list is
     * cleared and the item is added. In multi mode, dealManyCheck decides. setTime always runs
     * before the list changes.
     */
    public void setSelSortItem(FilterItemValue selItem) {
        if (selItem == null) {
            return;
        }
        if (selfilterItemValueList == null) {
            selfilterItemValueList = new ArrayList<FilterItemValue>();
        }
        if (isRidioCheck && selfilterItemValueList.contains(selItem)) {
            return;
        }
        if (isRidioCheck) {
            cleanSelList();
        }
        setTime(selItem);
        if (!isRidioCheck) {
            dealManyCheck(selItem);
        } else {
            selfilterItemValueList.add(selItem);
        }
        notifyDataSetChanged();
    }

    public void cleanSelList() {
        if (selfilterItemValueList != null) {
            selfilterItemValueList.clear();
        }
    }

    /**
     * Id 20002 clears everything and becomes the only selection. Otherwise, if the first data item
     * is selected, it is swapped for the new item; if not, the new item is toggled. For example,
     * with A first and selected: tap B gives [B], tap C gives [B, C], tap B gives [C]. Tapping A
     * while it is selected removes and re-adds it, so it stays selected.
     */
    private void dealManyCheck(FilterItemValue selItem) {
        if (selItem.getId() != null && selItem.getId() == 20002) {
            cleanSelList();
            selfilterItemValueList.add(selItem);
        } else {
            if (selfilterItemValueList.contains(getFirstValue())) {
                selfilterItemValueList.remove(getFirstValue());
                selfilterItemValueList.add(selItem);
            } else if (selfilterItemValueList.contains(selItem)) {
                selfilterItemValueList.remove(selItem);
            } else {
                selfilterItemValueList.add(selItem);
            }
        }
    }

    /**
     * Requires a non-empty dataList, or get(0) throws.
     */
    private FilterItemValue getFirstValue() {
        return dataList.get(0);
    }

    /**
     * Returns the live list, not a copy. It is null until a setter or getView has created it.
     */
    public List<FilterItemValue> getSelSortItem() {
        return selfilterItemValueList;
    }

    /**
     * Sets the check image and shows the time row only for a checked item with id 20001.
     */
    private void checkStatus(ImageView checkImg, FilterItemValue sortStr, LinearLayout llCountSortTime, int position) {
        if (selfilterItemValueList == null) {
            selfilterItemValueList = new ArrayList<FilterItemValue>();
        }

        if (selfilterItemValueList.contains(sortStr)) {
            checkImg.setImageResource(R.mipmap.checked);
            if (sortStr.getId() != null && sortStr.getId().intValue() == 20001) {
                llCountSortTime.setVisibility(View.VISIBLE);
            } else {
                llCountSortTime.setVisibility(View.GONE);

            }
        } else {
            checkImg.setImageResource(R.mipmap.unchecked);
            llCountSortTime.setVisibility(View.GONE);
        }
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    private DatePickUtil.DateType getDateType() {
        // DT is the fallback when ftype is null or matches none of the types.
        DatePickUtil.DateType dateType = DatePickUtil.DateType.DT;
        if (Common.CustomItemType.FDT.getValue().equals(ftype)) {
            dateType = DatePickUtil.DateType.DT;
        } else if (Common.CustomItemType.FTIME.getValue().equals(ftype)) {
            dateType = DatePickUtil.DateType.TIME;
        } else if (Common.CustomItemType.FDATE.getValue().equals(ftype)) {
            dateType = DatePickUtil.DateType.DATE;
        }
        return dateType;
    }

    /**
     * FDT and FDATE both format to a date only, while FTIME formats to hours and minutes. An
     * unmatched ftype yields an empty string.
     */
    private String getDate(Long value) {
        if (value == null) {
            return "";
        }
        String dateStr = "";
        if (Common.CustomItemType.FDT.getValue().equals(ftype)) {
            dateStr = DateUtils.stringTimeToDate(value + "", "yyyy-MM-dd");
        } else if (Common.CustomItemType.FTIME.getValue().equals(ftype)) {
            dateStr = DateUtils.stringTimeToDate(value + "", "HH:mm");
        } else if (Common.CustomItemType.FDATE.getValue().equals(ftype)) {
            dateStr = DateUtils.stringTimeToDate(value + "", "yyyy-MM-dd");
        }
        return dateStr;
    }
}
