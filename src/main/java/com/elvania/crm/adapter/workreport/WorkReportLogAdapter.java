/*
 * Fills each row of the work report log with the author's icon and name, an action label and a
 * formatted time, taking the row's views from the base adapter's holder.
 */
package com.elvania.crm.adapter.workreport;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.adapter.base.BaseListAdapter;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.UserIconUtil;

import java.util.List;
import java.util.Set;

public class WorkReportLogAdapter extends BaseListAdapter{
	
	private Set<Employee> mUsers;
	
	public WorkReportLogAdapter(Context context, List items) 
	{
		super(context, items);
	}

	@Override
	public int getItemResource(){
		return R.layout.work_report_log_item;
	}

	@Override
	public View getItemView(int i, View view, com.elvania.crm.adapter.base.BaseListAdapter.ViewHolder holder){
		ImageView logImageview  = (ImageView) holder.getView(R.id.work_report_log_item_userImag);
		TextView logUserTextview  = (TextView) holder.getView(R.id.work_report_log_item_usertv);
		TextView logItemName  = (TextView) holder.getView(R.id.work_report_log_item_name);
		TextView logItemInfo  = (TextView) holder.getView(R.id.work_report_log_item_content);
		TextView logItemTime  = (TextView) holder.getView(R.id.work_report_log_item_time);
		// Every item must be a Dynamic, because the raw list given to the constructor is cast
		// here.
		Dynamic dynamic = (Dynamic) getItem(i);
		String employeeName = null;
		
		// employeeName starts as null, so the name is always looked up from the creator id.
		if (TextUtils.isEmpty(employeeName)){
			employeeName = DataUtils.getEmployeeName(dynamic.getCreateBy());
		}
		
		UserIconUtil.getUserIcon(dynamic.getCreateBy(), employeeName, logImageview, logUserTextview);
		
		String logInfo = dynamic.getItemTypeValue();
		// Only the addWorkreport type gets the submitted label; every other type, including null,
		// is shown as viewed.
		if ("addWorkreport".equals(logInfo)){
			logItemInfo.setText(R.string.work_report_commit_log);
		}else{
			logItemInfo.setText(R.string.work_report_look);
		}
		logItemName.setText(employeeName);
		// The creation date string is parsed to a Date and then reformatted for display.
		String date = DateUtils.getDateStr3(DateUtils.stringToDate(dynamic.getCreateDate()));
		logItemTime.setText(date);
		return view;
	}
}
