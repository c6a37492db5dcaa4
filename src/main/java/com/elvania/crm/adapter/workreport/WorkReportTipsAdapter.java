/*
 * Lists work report reminders in swipeable rows that show title, content and creation date, and
 * holds the delete flow for a report: a confirmation dialog, a server request and, on success, a
 * local broadcast. Row content comes from the items list, which the constructor and setItems
 * assign by reference rather than by copying. Deletion cancels any request still running, shows a
 * progress dialog and sends the report id. The dialog is closed on success, error or failure.
 */
package com.elvania.crm.adapter.workreport;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.workreport.WorkReportSearchFragment;
import com.elvania.crm.data.model.workreport.ScheduleWorkReport;
import com.elvania.crm.data.model.workreport.WorkReportTipsInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class WorkReportTipsAdapter extends SwipeLayoutAdapter<ScheduleWorkReport> {
	
	private FragmentActivity context;
	private Fragment fragment;
	private List<WorkReportTipsInfo> items = new ArrayList<WorkReportTipsInfo>();
	private int currentPosition = -1;
	private WorkReportSearchFragment searchFragment;
	private boolean isMyReport ;
	/**
	 * Handle of the latest delete request, kept so that a new delete can cancel the previous one.
	 */
	RequestResult<Object> delWorkReport;
	public WorkReportTipsAdapter(Fragment fragment, List<WorkReportTipsInfo> items, boolean isMyReport) {
		// The action layout is customer_list_action2, and the full window width is passed to the
		// swipe base class as the row width.
		super(fragment.getContext(), R.layout.adapter_work_report_tips_item, R.layout.customer_list_action2, DisplayUtil.getWindowWidth());
		this.context = fragment.getActivity();
		// Sets the inherited context to the hosting activity, which createDialog later casts to
		// FragmentActivity.
		mContext = context;
		
		this.items = items;
		this.fragment = fragment;
		this.items = items;
		this.isMyReport = isMyReport;
	}
	
	public void setSearchFragment(WorkReportSearchFragment searchFragment) {
		this.searchFragment = searchFragment;
	}

	public List<WorkReportTipsInfo> getItems() {
		return items;
	}

	/** 
	 * @param items the items to set
	 */
	public void setItems(List<WorkReportTipsInfo> items) {
		// Stores the list without notifying; call notifyDataSetChanged afterwards.
		this.items = items;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}
	
	@Override
	public void setActionView(View v, final int position, HorizontalScrollView hsv) {
		final WorkReportTipsInfo info = items.get(position);
		TextView delTv = (TextView) v.findViewById(R.id.action_2);
	}
	
	@Override
	public void setContentView(View v, int position, HorizontalScrollView hsv) {
		super.setContentView(v, position, hsv);
		TextView title = (TextView) v.findViewById(R.id.work_report_tips_title);
		TextView content = (TextView) v.findViewById(R.id.work_report_tips_content);
		TextView createDate = (TextView) v.findViewById(R.id.work_report_tips_createDate);
		WorkReportTipsInfo info = items.get(position);
		
		String titleStr = info.getTitle();
		// An empty title, content or date leaves that view's current text as it is.
		if(!TextUtils.isEmpty(titleStr)){
			title.setText(titleStr);
		}
		
		String contentStr = info.getContent();
		if(!TextUtils.isEmpty(contentStr)){
			content.setText(contentStr);
		}
		
		String createDateStr = info.getCreateDateStr();
		if(!TextUtils.isEmpty(createDateStr)){
			createDate.setText(createDateStr);
		}
		
	}

	private void createDialog(final ScheduleWorkReport report) {
		
		// Only the confirm button starts the deletion, after the dialog is dismissed; cancel just
		// closes the dialog.
		final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity)mContext);
		confirmDialog.setMessageText(mContext.getString(R.string.work_report_delete_tip));
		confirmDialog.setCenter(true);
		confirmDialog.setmCancelText(mContext.getString(R.string.cancel));
		confirmDialog.setShowConfirm(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				delWorkReport(report);
			}
		});
		confirmDialog.show();
	}

	private boolean isDraf(String status){
		// Status "0" marks a draft; null or any other value gives false.
		if("0".equals(status)){
			return true;
		}else{
			return false;
		}
	}
	private void removWorkReport(ScheduleWorkReport rp){
		List<WorkReportTipsInfo> tipsInfos = items;
		if(tipsInfos != null && rp != null){
			// Removal uses the list's equals-based remove and redraws only when both the list and
			// the report are non-null.
			tipsInfos.remove(rp);
			notifyDataSetChanged();
		}
	}
	
	private void delWorkReport(final ScheduleWorkReport report){
		// Cancelling first keeps at most one delete request in flight.
		if(null != delWorkReport){
			delWorkReport.cancle();
			delWorkReport = null;
		}
		
		Utils.showDialog(null);
		Map<String, String> params = new HashMap<String, String>();
		// The id is sent as a string under the key ids; for example, report id 42 becomes "42".
		params.put("ids", ""+report.getId());
		
		delWorkReport = HttpRequestProxy.getInstance().request(Object.class, R.string.action_work_report_deleteReports, params, new SubRequestCallback<Object>() {
			@Override
			public void success(Object reponse) {
				Utils.dismissDialog();
				Utils.showToast(mContext.getResources().getString(R.string.work_report_delete_success));
				Intent intentSendData = new Intent();
				// Success changes no row here; it only sends this local broadcast action.
				intentSendData.setAction("com.action.workreport.info.update");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentSendData);
			}
			@Override
			public void responseError(int errorCode, String msg) {
				// Errors and failures close the progress dialog without showing any message.
				Utils.dismissDialog();
			}
			@Override
			public void serverFailure(RetrofitError error) {
				Utils.dismissDialog();
			}
		}, true);
	}
}
