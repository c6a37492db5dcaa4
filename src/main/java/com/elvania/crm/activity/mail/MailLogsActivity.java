/*
 * Shows the open log of one mail in a pull-to-refresh list. The mail is picked by the "emailId"
 * intent extra. onCreate starts loadData, which shows the loading view and asks the server for the
 * log. The callback either fills the list through showData or switches to the error view.
 * Pull-to-refresh and a tap on the error view both rerun loadData with the same id, and any
 * request still pending is cancelled first, so only the newest response reaches the views.
 */
package com.elvania.crm.activity.mail;

import android.os.Bundle;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.mail.MailLogsAdapter;
import com.elvania.crm.data.model.mail.MailLog;
import com.elvania.crm.data.model.mail.MailLogInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class MailLogsActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener<ListView>
{
    private PullToRefreshListView xListView;

    private MailLogsAdapter adapter;

    /**
     * Kept from the launching intent so that refresh and retry resend the same id.
     */
    private String emailId;

    /**
     * Handle of the request in flight, or null; loadData and onDestroy cancel it through this
     * field.
     */
    private RequestResult<MailLogInfo> mailLogInfoRequestResult;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.mail_log);

        emailId = getIntent().getStringExtra("emailId");
        // loadData uses xListView at once, so xListView must already be assigned by findView.
        loadData(emailId);
    }

    @Override
    protected int getLayoutResID()
    {
        return R.layout.mail_logs;
    }

    @Override
    protected void findView()
    {
        super.findView();
        xListView = (PullToRefreshListView) findViewById(R.id.logs_list);
        xListView.setDefaultEmptyView();
        // A tap on the error view resends the request for the same mail.
        xListView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener()
        {

            @Override
            public void onErrorViewClick(BaseEmptyView baseEmptyView)
            {
                loadData(emailId);
            }

        });
        xListView.setOnRefreshListener(this);
    }

    @Override
    protected void onTvLeftClick()
    {
        finish();
    }

    private void loadData(final String emailId)
    {
        // Cancelling the earlier request keeps an older, slower response from overwriting this
        // one, for example when a pull-to-refresh fires while a retry is still pending.
        if (mailLogInfoRequestResult != null)
        {
            mailLogInfoRequestResult.cancle();
            mailLogInfoRequestResult = null;
        }
        xListView.showLoading(null);

        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("emailId", emailId);

        mailLogInfoRequestResult = HttpRequestProxy.getInstance().request(MailLogInfo.class,
                R.string.act_view_email_opened_log, requestParams, new SubRequestCallback<MailLogInfo>()
                {
                    @Override
                    public void success(MailLogInfo data)
                    {
                        xListView.onRefreshComplete(true);
                        // Lets later refreshes be started by pulling down from the top of the
                        // list.
                        xListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        xListView.showEmpty(null);
                        List<MailLog> mailLogs = data.getLogs();

                        // A null or empty log list only raises a toast and leaves the adapter
                        // untouched, so rows from an earlier load stay visible.
                        if (mailLogs != null && mailLogs.size() > 0)
                        {
                            showData(mailLogs);
                        } else
                        {
                            showToast(R.string.common_no_data_tips);
                        }

                    }

                    @Override
                    public void responseError(int code, String msg)
                    {
                        // Both failure paths stop the refresh animation and show the error view,
                        // whose tap handler retries.
                        xListView.onRefreshComplete();
                        xListView.showError(null);

                    }

                    @Override
                    public void serverFailure(RetrofitError error)
                    {
                        xListView.onRefreshComplete();
                        xListView.showError(null);

                    }
                }, true);
    }

    private void showData(List<MailLog> dataList)
    {

        // The first result creates the adapter and later results only swap its items, so the list
        // keeps one adapter.
        if (adapter == null)
        {
            adapter = new MailLogsAdapter(this, dataList);
            xListView.setAdapter(adapter);
        } else
        {
            adapter.setItems(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView)
    {

        loadData(emailId);

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancels the pending request so its callback cannot update views after the activity
        // is destroyed.
        if (mailLogInfoRequestResult != null)
        {
            mailLogInfoRequestResult.cancle();
            mailLogInfoRequestResult = null;
        }
    }

}
