/*
 * Shows the call records the server returns for a given record, customer, contact or lead, keeping
 * only those created today, and lets the user pick one to file feedback on. init reads the source
 * module and ids from the intent into callDetailData, then loadRemoteData runs an AsyncTask that
 * requests a page, filters it and, on the main thread, merges the rows into dataList, which the
 * adapter displays. Row clicks keep at most one row checked and store it as the confirm button's
 * tag. Confirm combines that row with the intent's CallRecord to open CallFeedbackActivity, and an
 * OK result closes this screen. The loader uses the views assigned in findView, so findView must
 * have run before the first load.
 */
package com.elvania.crm.activity.call;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.call.CallFeedbackRecordListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.call.CallHistoryPage;
import com.elvania.crm.data.model.call.CallRecord;
import com.elvania.crm.data.model.call.CallRecordDetail;
import com.elvania.crm.data.model.call.FeedBackObjectData;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallFeedbackListActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Request code for CallFeedbackActivity; onActivityResult finishes this screen only when that
     * request returns RESULT_OK.
     */
    public final static int           INTENT_REQUEST_CODE    = 10001;

    private PullToRefreshListView     callFeedbackRecordListView;
    private CallFeedbackRecordListAdapter callFeedbackRecordListAdapter;

    /**
     * The load currently running; loadRemoteData cancels it before starting another, and
     * onCancelled clears it.
     */
    private AsyncTask<Void, Void, CallHistoryPage>     remoteDataTask;

    private CallHistoryPage           callHistory;
    private RequestResult<CallHistoryPage> remoteDataRequestResult;
    /**
     * Last page number loaded; a refresh resets it to 1 and a pull-up asks the server for curPage
     * + 1.
     */
    private int                       curPage                = 1;
    /**
     * Rows shown by the adapter, which is given this same list; it is changed only in
     * onPostExecute and the click handler, both on the main thread.
     */
    private List<CallRecordDetail>    dataList = new ArrayList<CallRecordDetail>();
    private CallDetailActivity.CallDetailData callDetailData;
    /**
     * Supplies the caller and callee numbers and the data id for the feedback form; confirm does
     * nothing while it is null.
     */
    private CallRecord                callRecord;
    /**
     * Its tag holds the selected CallRecordDetail, or null when no row is selected.
     */
    private TextView                  confirmBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(getResources().getString(R.string.call_feedback_history_title));

        init();
    }

    private void init() {
        try {
            callDetailData = new CallDetailActivity.CallDetailData();
            // The module becomes a numeric code stamped on every loaded row: CONTACT is 1,
            // CUSTOMER 2, TRAIL 3, and a missing extra is 0.
            Common.Module fromModuleTmp = (Common.Module) getIntent().getSerializableExtra("from_module");

            if (null != fromModuleTmp) {
                switch (fromModuleTmp) {
                    case CONTACT:
                        callDetailData.module = 1;
                        break;
                    case CUSTOMER:
                        callDetailData.module = 2;
                        break;
                    case TRAIL:
                        callDetailData.module = 3;
                        break;
                }
            } else {
                callDetailData.module = 0;
            }

            // Missing extras read as 0, and the loader sends any id that is not positive as a null
            // parameter.
            callDetailData.recordId = getIntent().getLongExtra("recordId", 0);
            callDetailData.customerId = getIntent().getLongExtra("customerId", 0);
            callDetailData.linkerId = getIntent().getLongExtra("linkerId", 0);
            callDetailData.leadId = getIntent().getLongExtra("leadId", 0);
            callDetailData.comeFrom = getIntent().getIntExtra("comeFrom", 0);
            callRecord = (CallRecord) getIntent().getSerializableExtra("callRecordData");
            loadRemoteData(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRemoteData(final boolean isRefresh) {
        if (remoteDataTask != null) {
            remoteDataTask.cancel(true);
        }

        remoteDataTask = new AsyncTask<Void, Void, CallHistoryPage>() {
            private List<CallRecordDetail> loadedList;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                callFeedbackRecordListView.showLoading(null);
            }

            @Override
            protected CallHistoryPage doInBackground(Void... params) {
                // Drops a request still held from an earlier load before issuing a new one.
                if (remoteDataRequestResult != null) {
                    remoteDataRequestResult.cancle();
                    remoteDataRequestResult = null;
                }

                // Request remote data
                Map<String, String> paras = new HashMap<String, String>();

                // A refresh asks for page 1; otherwise the page after curPage, so with curPage 3
                // the request is for page 4.
                paras.put("currentPage", String.valueOf(isRefresh ? 1 : (curPage + 1)));
                paras.put("limit", String.valueOf(20));
                paras.put("recordId", callDetailData.recordId > 0 ? String.valueOf(callDetailData.recordId) : null);
                paras.put("customerId", callDetailData.customerId > 0 ? String.valueOf(callDetailData.customerId) : null);
                paras.put("linkerId", callDetailData.linkerId > 0 ? String.valueOf(callDetailData.linkerId) : null);
                paras.put("leadId", callDetailData.leadId > 0 ? String.valueOf(callDetailData.leadId) : null);
                paras.put("CONSTANT_OWNERID", String.valueOf(employeeId));
                paras.put("comeFrom", String.valueOf(callDetailData.comeFrom));

                // The TypeToken keeps the generic type Result<CallHistoryPage> so the response can
                // be deserialized into it.
                Type responseType = new TypeToken<com.elvania.crm.data.model.Result<CallHistoryPage>>() { } . getType();
                remoteDataRequestResult = HttpRequestProxy.getInstance().request(responseType, R.string.action_call_record_detail_module, paras, null, false);
                try {
                    if (remoteDataRequestResult != null && Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(remoteDataRequestResult.getResultCode()))) {

                        loadedList = new ArrayList<CallRecordDetail>();
                        callHistory = remoteDataRequestResult.getResultData();

                        // The page advances only while below getCurEnd: curPage 2 with curEnd 5
                        // becomes 3, while 5 with curEnd 5 stays 5; a refresh always sets 1.
                        curPage = isRefresh ? 1 : (curPage < callHistory.getCurEnd() ? (curPage + 1) : curPage);
                        if (null != callHistory) {
                            List<CallRecordDetail> resultList = callHistory.getResultList();
                            if (resultList != null && resultList.size() > 0) {

                                // 当日加载到集合中
                                for (CallRecordDetail callRecordDetail : resultList) {
                                    // 设置来源模块
                                    callRecordDetail.setFromModule(callDetailData.module);
                                    // Only records created today are kept, so a page of 20 with 5
                                    // of today's records adds 5 rows.
                                    if (DateUtils.isToday(callRecordDetail.getCreatedDate())) {
                                        loadedList.add(callRecordDetail);
                                    }
                                }

                                // Marks the first row as checked on a refresh only. This matches
                                // the confirm button tag set in onPostExecute.
                                if (isRefresh && loadedList.size() > 0) {
                                    // 默认第一条为check状态
                                    loadedList.get(0).setChecked(true);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Returns the shared field, so when this request fails it can still hold an
                // earlier page; onPostExecute then runs with loadedList null and leaves the rows
                // unchanged.
                return callHistory;
            }

            @Override
            protected void onPostExecute(CallHistoryPage page) {
                super.onPostExecute(page);

                // A null page means no page has loaded at all, so only the refresh state and the
                // empty view are updated.
                if (null != page) {
                    if (loadedList != null) {
                        // A refresh replaces the rows; a pull-up appends the new page after the
                        // existing ones.
                        if (isRefresh) {
                            dataList.clear();
                        }
                        dataList.addAll(loadedList);
                    }
                    // The confirm tag carries the selected record and, on a refresh, starts as the
                    // first row, which is the one checked by default.
                    if (isRefresh && loadedList != null) {
                        confirmBtn.setTag(dataList.isEmpty() ? null : dataList.get(0));
                    }
                    callFeedbackRecordListView.onRefreshComplete(true);
                    callFeedbackRecordListView.showEmpty(null);
                    setData();

                    // When the server reports more pages, pulling up is allowed and loads the next
                    // page; otherwise only pull-down refresh remains.
                    if (page.isHasNext()) {
                        callFeedbackRecordListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        callFeedbackRecordListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    callFeedbackRecordListView.onRefreshComplete();
                    callFeedbackRecordListView.showEmpty(null);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                // Clears the request and task references so the next load starts fresh, unless a
                // newer load has already taken them over.
                if (remoteDataTask == this && remoteDataRequestResult != null) {
                    remoteDataRequestResult.cancle();
                    remoteDataRequestResult = null;
                }

                if (remoteDataTask == this) {
                    remoteDataTask = null;
                }
            }
        };
        remoteDataTask.execute();
    }

    @Override
    protected void findView() {
        super.findView();
        callFeedbackRecordListView = (PullToRefreshListView) findViewById(R.id.xlv_call_feedbakc_record_list);
        callFeedbackRecordListView.setDefaultEmptyView();
        callFeedbackRecordListView.getRefreshableView().setCacheColorHint(0);
        // Pulling stays off until the first page arrives and onPostExecute picks the mode.
        callFeedbackRecordListView.setMode(PullToRefreshBase.Mode.DISABLED);
        callFeedbackRecordListView.setOnRefreshListener(this);
        callFeedbackRecordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callFeedbackRecordListAdapter == null) {
                    logger.error("onItemClick: Adapter is null");
                    return;
                }

                // Positions count the list's header views, so the first data row follows them.
                int dataPosition = position - callFeedbackRecordListView.getRefreshableView().getHeaderViewsCount();
                // Clicks outside the data rows, such as on a header, are ignored apart from the
                // redraw below.
                if (dataPosition >= 0 && dataPosition < callFeedbackRecordListAdapter.getCount()) {
                    int i = 0;

                    // Unchecks every other row so at most one row is checked at a time.
                    for (CallRecordDetail callRecordDetail : dataList) {
                        if(i != dataPosition){
                            callRecordDetail.setChecked(false);
                        }
                        i++;
                    }

                    CallRecordDetail callRecordDetail = dataList.get(dataPosition);
                    if(callRecordDetail != null){
                        // Toggles the clicked row, so clicking the checked row again unchecks it,
                        // disables confirm and clears the tag.
                        callRecordDetail.setChecked(!callRecordDetail.isChecked());
                        confirmBtn.setEnabled(callRecordDetail.isChecked());
                        confirmBtn.setTag(callRecordDetail.isChecked() ? callRecordDetail : null);
                    }
                }

                callFeedbackRecordListAdapter.notifyDataSetChanged();
            }
        });

        confirmBtn = (TextView) findViewById(R.id.call_btn_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null == callRecord) {
                    logger.error("CallFeedBack: CallRecord is null");
                    return;
                }
                // The tag is set by a row click or by a refresh that selects the first row.
                CallRecordDetail callRecordDetail = (CallRecordDetail) confirmBtn.getTag();
                if (null == callRecordDetail) {
                    logger.error("CallFeedBack: callRecordDetail is null");
                    return;
                }
                Intent intent = new Intent(CallFeedbackListActivity.this, CallFeedbackActivity.class);
                FeedBackObjectData objectData = new FeedBackObjectData();
                objectData.setCallerNbr(callRecord.getCallerNbr());
                objectData.setCalleeNbr(callRecord.getCalleeNbr());
                objectData.setCallDateTime(callRecordDetail.getCreatedDate());
                objectData.setDataId(callRecord.getRecordId());
                objectData.setTerminalDevice("Android");
                // Built from the release and the API level, for example "13 sdk_33".
                objectData.setOperationSystem(Build.VERSION.RELEASE + " sdk_" + Build.VERSION.SDK_INT);
                objectData.setDeviceModel(Build.BRAND + " " + Build.MODEL);
                intent.putExtra("objectData", objectData);
                startActivityForResult(intent, INTENT_REQUEST_CODE);
            }
        });
    }

    private void setData() {
        // The adapter is created once over dataList; later calls hand it the same list after new
        // rows are merged in.
        if (callFeedbackRecordListAdapter == null) {
            callFeedbackRecordListAdapter = new CallFeedbackRecordListAdapter(dataList, R.layout.call_feedback_record_list_item);
            callFeedbackRecordListView.setAdapter(callFeedbackRecordListAdapter);
        } else {
            callFeedbackRecordListAdapter.setItems(dataList);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful feedback submission also closes this list.
        if (INTENT_REQUEST_CODE == requestCode && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.call_feedback_record_list;
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRemoteData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRemoteData(false);
    }

    @Override
    protected void onDestroy() {
        // Cancels any load still running so it does not touch this screen's views after it is
        // destroyed.
        if (remoteDataTask != null) {
            remoteDataTask.cancel(true);
        }

        super.onDestroy();
    }

}
