/*
 * Shows the approval progress of one record: it reads the "id" and "flowName" extras, requests an
 * ApprovalState for that id, and fills in the flow name, the current handler row and the list of
 * flow nodes. The scroll view is wrapped in an empty view that switches between loading, error and
 * content, and tapping the error state retries. At most one request is tracked, in
 * approvalStateRequestResult. Each new load cancels the previous one, onStop cancels it, and
 * onRestart reloads only if the loading flag shows an earlier request never completed.
 */
package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.approval.ApprovalStateAdapter;
import com.elvania.crm.data.model.approval.ApprovalState;
import com.elvania.crm.data.model.approval.FlowNode;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

@Deprecated
public class ApprovalStateActivity extends CommonActivity {

    private final Logger logger = LoggerFactory.getLogger(ApprovalStateActivity.class);

    private ListView listView;

    private TextView tvFlowName;

    private View handlerView;
    
    private TextView tvHandler;
    
    private ApprovalStateAdapter adapter;
    private BaseEmptyView emptyView;

    /**
     * Stays -1 when the launching intent has no "id" extra, and is then sent to the server as the
     * string "-1".
     */
    private Long id;

    /**
     * Handle of the in-flight request, or null when none is pending; it is cancelled before a
     * replacement is issued and again in onStop.
     */
    private RequestResult<ApprovalState> approvalStateRequestResult;

    /**
     * Set true when a request starts and cleared by each callback, so it stays true only when
     * onStop cancelled the request before any answer arrived.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.approval_state);
        initData();
    }

    /**
     * Uses tvFlowName and emptyView, so the views bound in findView must already exist when this
     * runs.
     */
    private void initData() {
        Intent intent = getIntent();
        id = intent.getLongExtra("id", -1L);
        // The extra's flow name is only a placeholder; showData replaces it when the response
        // carries a non-empty process name.
        tvFlowName.setText(intent.getStringExtra("flowName"));
        emptyView.showLoading();
        loadData();
    }

    protected void findView() {
        super.findView();

        listView = (ListView) findViewById(R.id.approval_state_list);
        tvFlowName = (TextView) findViewById(R.id.approval_name);
        handlerView = findViewById(R.id.approval_state_handler_layout);
        tvHandler = (TextView) handlerView.findViewById(R.id.approval_state_handler);
        
        ScrollView scrollView = (ScrollView) findViewById(R.id.approval_state_layout);
        emptyView = new BasicEmptyView(this);
        // The empty view takes the scroll view as its content, so showLoading, showError and
        // showContent hide or reveal the whole page at once.
        emptyView.addView(scrollView);
        
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                // Retry path: loading is shown again before the request is reissued, replacing the
                // error state.
                emptyView.showLoading();
                loadData();
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    /**
     * The handler row is only ever made visible here. When the executor node or its name is
     * missing, the row keeps whatever visibility and text it already had.
     */
    private void showData(ApprovalState approvalState) {
        String processName = approvalState.getProcessName();
        if (!TextUtils.isEmpty(processName)) {
            tvFlowName.setText(processName);
        }
        FlowNode handler = approvalState.getExectorNode();
        if (handler != null) {
            String handlerName = handler.getName();
            if (!TextUtils.isEmpty(handlerName)) {
                handlerView.setVisibility(View.VISIBLE);
                tvHandler.setText(handlerName);
            }
        }
        ArrayList<FlowNode> items = approvalState.getItems();
        // The adapter is built on the first successful load and reused after that, so a retry only
        // swaps its items and refreshes.
        if (adapter == null) {
            adapter = new ApprovalStateAdapter(ApprovalStateActivity.this, items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        
        // Run after every change of items, because the list sits inside the ScrollView.
        ListUtil.setListViewHeightBasedOnChildren(listView);
    }

    private void loadData() {
        // Drops any earlier request so that only one callback can update the views.
        if (approvalStateRequestResult != null) {
            approvalStateRequestResult.cancle();
            approvalStateRequestResult = null;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));

        loading = true;

        approvalStateRequestResult = HttpRequestProxy.getInstance().request(ApprovalState.class, R.string.action_approval_state,
                params, new SubRequestCallback<ApprovalState>() {
                    @Override
                    public void success(ApprovalState approvalState) {
                        loading = false;
                        // Content is revealed before it is filled, so the list and labels become
                        // visible together with the new data.
                        emptyView.showContent();
                        showData(approvalState);
                    }

                    public void responseError(int statusCode, String errMsg) {
                        loading = false;
                        emptyView.showError();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        loading = false;
                        emptyView.showError();
                    }
                }, true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads only if a request was interrupted by onStop; a screen whose data has already
        // arrived is not refetched.
        if (loading) {
            loadData();
        }
    }

    @Override
    protected void onStop() {
        // Cancelling here keeps a late response from touching the views while the activity is
        // stopped; loading is left true for onRestart.
        if (approvalStateRequestResult != null) {
            approvalStateRequestResult.cancle();
            approvalStateRequestResult = null;
        }

        super.onStop();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.approval_state;
    }

}
