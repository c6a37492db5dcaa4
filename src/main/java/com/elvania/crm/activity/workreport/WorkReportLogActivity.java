/*
 * A list of log entries for one work report. On creation it shows the static
 * WorkReportDetailActivity.logItems directly, with pull-to-refresh disabled. loadData can fetch
 * the report by its "id" extra and feed the result through showData, which appends the report's
 * dynamic items to allItems. Both showData overloads share one adapter: the first call creates it,
 * and later calls replace its data.
 */
package com.elvania.crm.activity.workreport;

import android.os.Bundle;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.workreport.WorkReportLogAdapter;
import com.elvania.crm.data.model.dynamic.Dynamic;
import com.elvania.crm.data.model.workreport.ScheduleWorkReport;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.workreport.WorkReportUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class WorkReportLogActivity extends CommonActivity {

    private PullToRefreshListView prListView;

    private WorkReportLogAdapter adapter;

    private RequestResult<ScheduleWorkReport> reportRequestResult;

    private long id;

    /**
     * Accumulates across loads, because showData(ScheduleWorkReport) only appends to it.
     */
    private List<Dynamic> allItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTvLeft(0, R.mipmap.common_back);
        super.getTopbarTitle().setText(R.string.task_log);
        // Defaults to -1 when the extra is missing, and is sent as the "id" parameter by loadData.
        id = getIntent().getLongExtra("id", -1);
        showData(WorkReportDetailActivity.logItems);
    }


    protected void findView() {
        super.findView();
        prListView = (PullToRefreshListView) findViewById(R.id.comment_list);
        prListView.setDefaultEmptyView();
        prListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    protected void setListener() {
        super.setListener();

    }


    @Override
    protected void onTvLeftClick() {
        finish();
    }


    private void loadData() {
        // Cancels any pending request, so only the latest response updates the list.
        if (reportRequestResult != null) {
            reportRequestResult.cancle();
            reportRequestResult = null;
        }
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("id", String.valueOf(this.id));
        prListView.showLoading(null);
        reportRequestResult = HttpRequestProxy.getInstance().request(ScheduleWorkReport.class, R.string.action_work_report_detail,
                parameterMap, new SubRequestCallback<ScheduleWorkReport>() {

                    @Override
                    public void success(ScheduleWorkReport response) {
                        showData(response);
                        prListView.onRefreshComplete(true);
                        // showEmpty runs even after data arrives. Whether it shows is left to the
                        // list view.
                        prListView.showEmpty(null);
                    }

                    @Override
                    public void responseError(int status, String errorMsg) {
                        prListView.showError(null);
                        prListView.onRefreshComplete(true);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        prListView.onRefreshComplete(true);
                        prListView.showError(null);
                    }
                }, false);
    }

    private void showData(ScheduleWorkReport result) {
        // The response must carry a dynamic result. Only its null item list is tolerated below.
        List<Dynamic> discuss = result.getDynamicResult().getItems();

        WorkReportUtil.dealDiscussion(discuss);
        if (discuss != null) {
            allItems.addAll(discuss);
        }
        showData(allItems);
    }

    public void showData(final List<Dynamic> discuss) {
        if (adapter == null) {
            // The adapter keeps the first list it receives. On creation that list is logItems, and
            // later calls pass allItems instead.
            adapter = new WorkReportLogAdapter(this, discuss);
            prListView.setAdapter(adapter);
        } else {
            adapter.setListData(discuss);
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_work_report_detail;
    }

}
