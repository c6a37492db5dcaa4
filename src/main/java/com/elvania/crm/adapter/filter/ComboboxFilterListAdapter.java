/*
 * Shows filter choices, each with a check mark, keeps the selected values in a separate list, and
 * holds one shared date range edited through a date picker dialog. Selection changes through
 * setSelSortItem: in single-choice mode (isRidioCheck true) it replaces the selection, and
 * otherwise dealManyCheck toggles items. The item with id 20001 shows its start and end date row
 * only while selected, and its stored dates seed the range through setTime. Picked dates are
 * stored both as a yyyy-MM-dd string and as a millisecond value, and each change calls
 * notifyDataSetChanged so every row rebinds.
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

import androidx.fragment.app.FragmentManager;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ComboboxFilterListAdapter extends BaseAdapter implements View.OnClickListener {
	
	private Context mContext;
	
	/**
	 * Held by reference, not copied; setDataList swaps it and redraws.
	 */
	private List<FilterItemValue> dataList;
	
	/**
	 * Created on demand by whichever of setSelSortItem or checkStatus runs first; membership tests
	 * use FilterItemValue.equals.
	 */
	private List<FilterItemValue> selfilterItemValueList;
	
	private SimpleDateFormat format;
	
	private FragmentManager fm;
	
	/**
	 * The range starts as today from getCurrentTime. The strings feed the rows, and the
	 * millisecond values are read back through the getters.
	 */
	private String startTime;
	
	private Long startTimeL;
	
	private String endTime;
	
	private Long endTimeL;
	
	private int selectId = -10;
	
	/**
	 * When true, selection is single-choice; when false, items toggle.
	 */
	private boolean isRidioCheck = false;
	
	public ComboboxFilterListAdapter(Context mContext, List<FilterItemValue> dataList, FragmentManager fm) {
		super();
		this.mContext  = mContext;
		this.dataList = dataList;
		this.fm = fm;
		format = new SimpleDateFormat("yyyy-MM-dd");
		getCurrentTime();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public FilterItemValue getItem(int position) {
		return dataList.get(position);
	}

	public Long getStartTimeL(){
		return startTimeL;
	}
	
	public Long getEndTimeL(){
		return endTimeL;
	}
	
	public String getStartTime(){
		return startTime;
	}
	
	public String getEndTime(){
		return endTime;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setDataList(List dataList){
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.count_sort_time_item, null);
			holder = new ViewHolder();
			holder.starTimeTv = (TextView)convertView.findViewById(R.id.count_sort_time_item_start_time);
			holder.endTimeTv = (TextView)convertView.findViewById(R.id.count_sort_time_item_end_time);
			holder.nameTv = (TextView)convertView.findViewById(R.id.count_sort_time_item_name);
			holder.checkImg = (ImageView)convertView.findViewById(R.id.count_sort_time_item_check);
			holder.llCountSortTime = (LinearLayout)convertView.findViewById(R.id.ll_count_sort_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		FilterItemValue values = getItem(position);
		// The item with id 20001 takes its name from a string resource instead of its own label.
		if (values.getId() != null && values.getId().equals(20001L)) {
			holder.nameTv.setText(R.string.work_report_filter_item_diy);
		}else {
			holder.nameTv.setText(values.getLabel());
		}
		holder.starTimeTv.setText(startTime);
		holder.endTimeTv.setText(endTime);
		// Every row shares this adapter as its click handler; onClick tells start from end by view
		// id, and all rows show the same range.
		holder.starTimeTv.setOnClickListener(this);
		holder.endTimeTv.setOnClickListener(this);
		checkStatus(holder.checkImg, values, holder.llCountSortTime, position);
		return convertView;
	}
	
	class ViewHolder{
		TextView nameTv;
		
		TextView starTimeTv;
		
		TextView endTimeTv;
		
		ImageView checkImg;
		
		LinearLayout llCountSortTime;
		
	}

	private void getCurrentTime(){
		Date date = new Date(System.currentTimeMillis());
		 startTime = format.format(date);
		 endTime = format.format(date);
		 startTimeL = endTimeL = System.currentTimeMillis();
	}
	
	private void setTime(FilterItemValue item){
		// Only the 20001 item carries a range, and only when both dates are present; otherwise the
		// current range is kept.
		if (item.getId() != null && item.getId().intValue() == 20001) {
			if (item.getStartDate() != null && item.getEndDate() != null) {
				Date date = new Date(item.getStartDate());
				startTime = format.format(date);
				date = new Date(item.getEndDate());
				endTime = format.format(date);
				startTimeL = item.getStartDate();
				endTimeL = item.getEndDate();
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
	
	public void setSelectTime(final int viewId) {
		// The picker opens on today's date, not on the stored range, and the current hour and
		// minute are kept when the picked day is applied, so the millisecond values carry today's
		// time of day.
		final Calendar mDialogTime = Calendar.getInstance();
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePickerDialog dialog, int year,
							int monthOfYear, int dayOfMonth) {
						mDialogTime.set(year, monthOfYear, dayOfMonth,
								mDialogTime.get(Calendar.HOUR_OF_DAY),
								mDialogTime.get(Calendar.MINUTE));
						Date selectDate = mDialogTime.getTime();
						if (viewId == 0) {
							startTime = format.format(selectDate);
							startTimeL = mDialogTime.getTimeInMillis();
						}else  if (viewId == 1) {
							String tempEndTime = endTime;
							Long tempEndTimeL = endTimeL;
							endTime = format.format(selectDate);
							endTimeL = mDialogTime.getTimeInMillis();
							// Example: with the start on the 10th, picking the 5th as the end
							// restores the previous end and shows the error toast.
							if(endTimeL<startTimeL){
								endTime = tempEndTime;
								endTimeL = tempEndTimeL;
								Utils.showToast(R.string.count_filter_time_error);
							}
						}
						notifyDataSetChanged();
					}
				},
				mDialogTime.get(Calendar.YEAR),
				mDialogTime.get(Calendar.MONTH),
				mDialogTime.get(Calendar.DATE), true);
		datePickerDialog.setVibrate(true);
		// Limits the picker to years 1900 through 2050.
		datePickerDialog.setYearRange(1900, 2050);
		datePickerDialog.setCloseOnSingleTapDay(false);
		datePickerDialog.show(fm, "DatePickerDialog");
	}
	
	public void setManyCheck(boolean isRidioCheck){
		this.isRidioCheck = isRidioCheck;
	}
	
	/**
	 * Replaces the selection with the given list without notifying, taking the range from the
	 * first element only; a null or empty list leaves the current selection unchanged.
	 */
	public void setSelSortItem(List<FilterItemValue> list){
		if(selfilterItemValueList==null){
			selfilterItemValueList = new ArrayList<FilterItemValue>();
		}
		if(list ==null||list.size()==0){
			return ;
		}
		cleanSelList();
		setTime(list.get(0));
		selfilterItemValueList.addAll(list);
	}
	
	public void setSelSortItem(FilterItemValue item){
		if(item ==null){
			return ;
		}
		if(selfilterItemValueList==null){
			selfilterItemValueList = new ArrayList<FilterItemValue>();
		}
		// In single-choice mode, picking the item already selected does nothing, and picking
		// another item clears the old one first.
		if(isRidioCheck&&selfilterItemValueList.contains(item)){
			return;
		}else if(isRidioCheck){
			cleanSelList();
		}
		setTime(item);
		if(!isRidioCheck){
			dealManyCheck(item);
		}else{
			selfilterItemValueList.add(item);
		}
		notifyDataSetChanged();
	}
	
	public void cleanSelList(){
		if(selfilterItemValueList!=null){
			selfilterItemValueList.clear();
		}
	}
	
	/**
	 * Example with rows A (first), B and C, and A selected: picking B gives [B], then C gives [B,
	 * C], then B again gives [C]. Picking A while A is selected removes and re-adds it, so it
	 * stays selected. An item with id 20002 clears the rest and stands alone.
	 */
	private void dealManyCheck(FilterItemValue item){
		if(item.getId()!=null&&item.getId().intValue()==20002){
			cleanSelList();
			selfilterItemValueList.add(item);
		}else if(selfilterItemValueList.contains(getFirstValue())){
			selfilterItemValueList.remove(getFirstValue());
			selfilterItemValueList.add(item);
		}else if(selfilterItemValueList.contains(item)){
			selfilterItemValueList.remove(item);
		}else {
			selfilterItemValueList.add(item);
		}
	}
	
	/**
	 * Needs a non-empty data list; an empty one throws here.
	 */
	private FilterItemValue getFirstValue(){
		return dataList.get(0);
	}
	
	public List<FilterItemValue> getSelSortItem(){
		return selfilterItemValueList;
	}
	
	/**
	 * The date row is shown only for a selected 20001 item and hidden on every other row, which
	 * also resets recycled views.
	 */
	private void checkStatus(ImageView img,FilterItemValue item,LinearLayout llCountSortTime,int pos){
		if(selfilterItemValueList==null){
			selfilterItemValueList = new ArrayList<FilterItemValue>();
		}
		if(selfilterItemValueList.contains(item)){
			img.setImageResource(R.mipmap.checked);
			if (item.getId() != null && item.getId().intValue() == 20001) {
				llCountSortTime.setVisibility(View.VISIBLE);
			}else {
				llCountSortTime.setVisibility(View.GONE);
			}
		}else{
			img.setImageResource(R.mipmap.unchecked);
			llCountSortTime.setVisibility(View.GONE);
		}
	}
}
