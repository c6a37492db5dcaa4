/*
 * Binds work reports to swipeable list rows. Each row shows a title built from the report type and
 * from whether the logged-in user wrote it, a date or date range, and a draft or read status, with
 * a delete action revealed by swiping. Tapping a draft reopens it in the create screen. Tapping a
 * sent report opens the detail screen with the ids of all non-draft reports in list order and the
 * tapped one's index in that list. Deleting goes through a confirm dialog and then one server
 * request, and success is announced by a local broadcast.
 */
package com.elvania.crm.adapter.workreport;

import android.content.Intent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.workreport.WorkReportCreateActivity;
import com.elvania.crm.activity.workreport.WorkReportDetailActivity;
import com.elvania.crm.activity.workreport.WorkReportSearchFragment;
import com.elvania.crm.data.model.workreport.ScheduleWorkReport;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.attendance.AttendanceUtil;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class WorkReportAdapter extends SwipeLayoutAdapter<ScheduleWorkReport> {

    private FragmentActivity context;
    private List<ScheduleWorkReport> items = new ArrayList<>();
    private Fragment fragment;
    private WorkReportSearchFragment searchFragment;
    private boolean isMyReport;
    /**
     * Index of the last tapped report within the id list built by getWorkId; stays -1 until
     * getWorkId first finds a tapped report.
     */
    private int currentPosition = -1;

    public WorkReportAdapter(Fragment fragment, List<ScheduleWorkReport> items, boolean isMyReport) {
        super(fragment.getContext(), R.layout.work_report_main_item, R.layout.customer_list_action2, DisplayUtil.getWindowWidth());
        this.context = fragment.getActivity();
        // mContext is the inherited context field; setting it to the activity lets createDialog
        // cast it to FragmentActivity.
        this.mContext = this.context;
        // The caller's list reference is kept, not copied, so changes the caller makes to it
        // appear after notifyDataSetChanged.
        this.items = items;
        this.fragment = fragment;
        this.items = items;
        this.isMyReport = isMyReport;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setSearchFragment(WorkReportSearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    public List<ScheduleWorkReport> getItems() {
        return items;
    }

    public void setItems(List<ScheduleWorkReport> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return items != null? items.size():0;
    }

    @Override
    public void setContentView(View view, int position, final HorizontalScrollView scrollView) {
        super.setContentView(view, position, scrollView);
        TextView tvTitle = view.findViewById(R.id.report_main_item_date);
        TextView tvStatus = view.findViewById(R.id.report_main_item_type);
        TextView tvTime = view.findViewById(R.id.report_main_item_user);
        // position indexes items directly, so it must be below getCount().
        final ScheduleWorkReport report = items.get(position);
        int type = report.getType();
        // Comparing the logged-in user id with the reporter picks between the "my report" title
        // and one naming the reporter in brackets, for all three types.
        long userId = DataUtils.getUserId();
        long reporter = report.getReporter();
        String startdate;
        if (type == 0) {//日报
            // For a daily report, the year of today's date and the year of the start date are cut
            // with the same subSting call; if they match, the shorter subSting(…, 5, 10) form is
            // shown, otherwise subSting(…, 10).
            String date = DateUtils.getDateEN(new Date());
            String thisYear = AttendanceUtil.subSting(date,4);
            String startYear = AttendanceUtil.subSting(report.getStartdate(),4);
            if (thisYear.equals(startYear)) {
                startdate = AttendanceUtil.subSting(report.getStartdate(),5,10);
            } else {
                startdate = AttendanceUtil.subSting(report.getStartdate(),10);
            }
            if (userId == reporter) {
                tvTitle.setText("  我的" + context.getString(R.string.work_report_title_daily));
            } else {
                tvTitle.setText("【" + report.getReportName() + "】的" + context.getString(R.string.work_report_title_daily));
            }
        } else if (type == 1) {//周报
            if (userId == reporter) {
                tvTitle.setText("  我的" + context.getString(R.string.work_report_title_weekly));
            } else {
                tvTitle.setText("【" + report.getReportName() + "】的" + context.getString(R.string.work_report_title_weekly));
            }
            // For a weekly report, only the end date's year is compared with the current year, and
            // that one result picks the short or long form for both ends of the range, joined by
            // "~".
            String thisYear = AttendanceUtil.getYear();
            String endYear = AttendanceUtil.subSting(report.getEnddate(),4);
            if (thisYear.equals(endYear)) {
                String startText = AttendanceUtil.subSting(report.getStartdate(),5,10);
                String endText = AttendanceUtil.subSting(report.getEnddate(),5,10);
                startdate = startText+"~"+endText;
            } else {
                String startText = AttendanceUtil.subSting(report.getStartdate(),10);
                String endText = AttendanceUtil.subSting(report.getEnddate(),10);
                startdate = startText+"~"+endText;
            }
        } else {//月报
            if (userId == reporter) {
                tvTitle.setText("  我的" + context.getString(R.string.work_report_title_monthly));
            } else {
                tvTitle.setText("【" + report.getReportName() + "】的" + context.getString(R.string.work_report_title_monthly));
            }
            // A monthly report shows only its start date, cut by subSting(…, 7) whatever the year.
            startdate = AttendanceUtil.subSting(report.getStartdate(),7);
        }
        tvTime.setText("   报告时间: " + startdate);
        // A draft sets only the label text; a sent report also sets the color, with status 0 shown
        // as unread and any other status as read.
        if (isDraf(report.getIsdraft())) {
            tvStatus.setText(context.getString(R.string.work_report_status_savedraf));
        } else {
            if (report.getStatus() == 0) {
                tvStatus.setTextColor(context.getResources().getColor(R.color.swipe_action_2));
                tvStatus.setText(context.getString(R.string.work_report_status_item_notread2));
            } else {
                tvStatus.setTextColor(context.getResources().getColor(R.color.swipe_action_4));
                tvStatus.setText(context.getString(R.string.work_report_status_item_hadread));
            }
        }
        // The listener captures this row's report, so it is set again every time the row is bound.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDraf(report.getIsdraft())) {//草稿
                    Intent intent = new Intent(fragment.getActivity(), WorkReportCreateActivity.class);
                    intent.putExtra("id", report.getId());
                    intent.putExtra("isDraf", true);
                    // Starting through the fragment with request code 1 sends the result to the
                    // fragment's onActivityResult.
                    fragment.startActivityForResult(intent, 1);
                } else {//详情
                    long reportId = report.getId();
                    // getWorkId has to run before the position extra is added, because it updates
                    // currentPosition for this report.
                    List<String> workIdList = getWorkId(reportId);
                    Intent intent = new Intent(fragment.getActivity(), WorkReportDetailActivity.class);
                    intent.putExtra("id", reportId);
                    intent.putExtra("position", currentPosition);
                    if (workIdList != null) {
                        // The cast holds because getWorkId builds an ArrayList.
                        intent.putStringArrayListExtra("workIdList", (ArrayList<String>) workIdList);
                    }
                    fragment.startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    public void setActionView(View actionView, int postion, final HorizontalScrollView scrollView) {
        final ScheduleWorkReport report = items.get(postion);
        TextView action2 = actionView.findViewById(R.id.action_2);
        // && binds tighter than ||, so the delete action shows for any draft, or for an unread
        // sent report by the current user; for example, one's own report with status 1 gets no
        // action.
        if (isDraf(report.getIsdraft()) || report.getStatus() == 0 &&(report.getReporter().equals(DataUtils.getUserId()))) {
            action2.setVisibility(View.VISIBLE);
            action2.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    createDialog(report);
                }
            });
        } else {
            action2.setVisibility(View.GONE);
        }
    }
    /**
     * Deletion starts only from the confirm button, which dismisses the dialog before sending the
     * request.
     */
    private void createDialog(final ScheduleWorkReport report) {
        final ConfirmDialog confirmDialog = new ConfirmDialog((FragmentActivity) mContext);
        confirmDialog.setMessageText(mContext.getString(R.string.work_report_delete_tip));
        confirmDialog.setCenter(true);
        confirmDialog.setmCancelText(mContext.getString(R.string.cancel));
        confirmDialog.setShowConfirm(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDialog.dismiss();
                delWorkReport(report);
            }

        });
        confirmDialog.show();
    }

    /**
     * A draft is marked by the string "0"; null or any other value counts as sent.
     */
    private boolean isDraf(String draf){
        if ("0".equals(draf)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Removes the first entry equal to report and redraws; nothing happens if either the list or
     * the report is null.
     */
    private void removWorkReport(ScheduleWorkReport report) {
        if (items != null && report != null) {
            items.remove(report);
            notifyDataSetChanged();
        }
    }

    /**
     * Handle to the delete request in flight, kept so that a new delete cancels the previous one
     * first.
     */
    RequestResult<Object> delWorkReport;

    private void delWorkReport(final ScheduleWorkReport report) {
        if (delWorkReport != null) {
            delWorkReport.cancle();
            delWorkReport = null;
        }
        Utils.showDialog(null);
        Map<String, String> params = new HashMap<String, String>();
        // The request sends a single id as decimal text under the ids key.
        params.put("ids", report.getId() + "");

        delWorkReport = HttpRequestProxy.getInstance().request(Object.class, R.string.action_work_report_deleteReports, params, new SubRequestCallback<Object>() {
            @Override
            public void success(Object object) {
                Utils.dismissDialog();
                Utils.showToast(mContext.getResources().getString(R.string.work_report_delete_success));
                //删除报告更新
                Intent intent1 = new Intent();
                intent1.setAction("com.action.workreport.info.update");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
            }
            @Override
            public void responseError(int errorCode, String status) {
                Utils.dismissDialog();
            }
            @Override
            public void serverFailure(RetrofitError error) {
                Utils.dismissDialog();
            }
        }, true);
    }

    /**
     * 非草稿报告ID列表，并记录当前报告在列表中的位置
     */
    private List<String> getWorkId(long currentReportId) {
        List<String> list = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (ScheduleWorkReport report : items) {
                String draf = report.getIsdraft();
                if (isDraf(draf)) {
                    continue;
                }
                long reportId = report.getId();
                if (currentReportId == reportId) {
                    // list.size() before the add is this report's index in the result; for
                    // example, items [id 5, a draft, id 9] with 9 tapped give ["5","9"] and
                    // currentPosition 1. If the id is absent, currentPosition keeps its earlier
                    // value.
                    currentPosition = list.size();
                }
                list.add(String.valueOf(reportId));
            }
        }
        return list;
    }
}
