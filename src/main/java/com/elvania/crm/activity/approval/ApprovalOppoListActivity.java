/*
 * Shows a pull-to-refresh list of opportunities fetched page by page from the server, and returns
 * the one the user picks to the caller as a one-element list of id/label values under the "data"
 * extra. onCreate reads the caller's extras and loads page one. Pull-down reloads page one, and
 * pull-up asks for the page after mCurrentPage. loadData cancels any request still in flight
 * before it starts the next one. The success callback replaces or extends oppoList, and showData
 * pushes that list into an adapter it creates on first use. The search entry points open
 * ApprovalSearchNetWorkActivity, and a RESULT_OK coming back from it is forwarded unchanged to
 * this screen's caller.
 */
package com.elvania.crm.activity.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.approval.ApprovalOppoListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.opportunity.OppoPreInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class ApprovalOppoListActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener, SwipeLayoutAdapter.ItemClickListener<OppoInfo> {
    /**
     * Stays null until the first successful load with items, when showData creates it. After that
     * it is reused and only given new item lists.
     */
    private ApprovalOppoListAdapter adapter;
    private ViewGroup rootView;
    /**
     * Items gathered across pages. A refresh replaces the whole list, while a load-more appends
     * only the items not already present.
     */
    private List<OppoInfo> oppoList;
    private PullToRefreshListView listView;
    private List<FilterItem> filterItemsList;
    private String filterString;
    private FilterUtil filterUtil;

    /**
     * Handle of the list request in flight, kept so loadData and onDestroy can cancel it.
     */
    private RequestResult<OppoPreInfo> oppoRequestResult;
    private BaseEmptyView emptyView;

    final int TYPE_ALL = 0;
    /**
     * Sent as "orderBy" with every request, always paired with "desc" set to "1".
     */
    private String sortType = "createdDate";

    /**
     * Page number last reported by the server. A load-more asks for this value plus one.
     */
    private int mCurrentPage = 1;

    private int mType = 0;
    private boolean isRadio;// 是否是单选
    private List<CombboxValue> items;
    private String title;
    private Common.Module module;

    @Override
    protected int getLayoutResID() {
        return R.layout.approvaloppo_list_activity;
    }

    private SearchDataSetHolder searchDataSetHolder = new SearchDataSetHolder<OppoInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        Intent intent = getIntent();
        if (null != intent) {
            // The extras are read only when an intent is present. Otherwise the fields keep their
            // defaults: isRadio false, and title, items and module null.
            isRadio = intent.getBooleanExtra("isRadio", false);
            title = intent.getStringExtra("label");
            items = (ArrayList<CombboxValue>) intent.getSerializableExtra("data");
            module = (Common.Module) intent.getSerializableExtra("module");
        }
        // The caller's label and the search icon in the top bar appear only when a non-empty label
        // was passed.
        if (!TextUtils.isEmpty(title)) {
            getTopbarTitle().setText(title);
            setTvRightNextDraw(R.mipmap.common_search);
        }

        // employeeId must be set before the first load, because showData hands it to the adapter
        // and onItemClick uses it for the privilege check.
        employeeId = DataUtils.getModuleEmpId(Common.ModuleName.OPPORTUNITY);
        loadData(true);
    }

    @Override
    protected void findView() {
        super.findView();
        listView = (PullToRefreshListView) findViewById(R.id.oppo_list_listview);
        listView.setDefaultEmptyView();

        rootView = (ViewGroup) findViewById(R.id.oppo_root_view);
        emptyView = (BaseEmptyView) findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.et_cancel).setOnClickListener(this);
        findViewById(R.id.et_search).setOnClickListener(this);
        listView.setOnRefreshListener(this);

        // Both the activity's own empty view and the list's empty view retry with a full page-one
        // refresh when the error state is tapped.
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadData(true);
            }
        });
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadData(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    /**
     * With isRefresh true it fetches page one and replaces the list. With isRefresh false it
     * fetches the next page and merges it in. Results arrive through the callback below.
     */
    private void loadData(final boolean isRefresh) {
        listView.showLoading(null);
        // Cancelling the earlier request first means only the newest request's callback updates
        // the list and page counter.
        if (null != oppoRequestResult) {
            oppoRequestResult.cancle();
            oppoRequestResult = null;
        }

        Map<String, String> params = getLoadDataParamsField(isRefresh);
        // The anonymous TypeToken subclass keeps the generic Result<OppoPreInfo> type, so the
        // response is parsed into that shape.
        Type tyep = new TypeToken<Result<OppoPreInfo>>() {
        }.getType();
        oppoRequestResult = HttpRequestProxy.getInstance().request(tyep, R.string.action_oppo_list, params,
                new SubRequestCallback<OppoPreInfo>() {

                    @Override
                    public void success(OppoPreInfo data) {
                        listView.showEmpty(null);
                        listView.onRefreshComplete(true);
                        // A null payload or a null item list leaves the list, the page counter and
                        // the adapter as they were.
                        if (null != data && null != data.getItems()) {
                            if (isRefresh) {
                                oppoList = data.getItems();

                            } else {
                                List<OppoInfo> prospectCustomerInfos = data.getItems();
                                // Load-more skips items already in the list, using OppoInfo
                                // equality. For example, with A,B shown and a page of B,C, the
                                // list becomes A,B,C. An empty page adds nothing but still updates
                                // the page counter.
                                if (prospectCustomerInfos.size() > 0) {
                                    if (oppoList == null) {
                                        oppoList = new ArrayList<OppoInfo>();
                                    }
                                    for (OppoInfo baseCustomer : prospectCustomerInfos) {
                                        if (!oppoList.contains(baseCustomer)) {
                                            oppoList.add(baseCustomer);
                                        }
                                    }
                                }
                            }
                            // The page counter follows the server's answer, not the page that was
                            // requested. The total page count is passed along with it for the
                            // list's load-more state.
                            mCurrentPage = data.getCurrentPage();
                            ListUtil.setListCanLoadMore(listView, data.getTotalPages(), mCurrentPage);

                            showData();
                        }
                    }

                    @Override
                    public void responseError(int statusCode, String errorMsg) {
                        // On an error response or a transport failure, the refresh indicator stops
                        // and the list shows its error state. Tapping that state reloads page one.
                        if (ApprovalOppoListActivity.this != null) {
                            listView.onRefreshComplete(true);
                            listView.showError(null);
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (ApprovalOppoListActivity.this != null) {
                            listView.onRefreshComplete(true);
                            listView.showError(null);
                        }
                    }
                }, true);
    }

    /**
     * "curpage" is 1 on refresh and otherwise mCurrentPage + 1. For example, after page 2 has
     * loaded, the next pull-up requests curpage=3.
     */
    private Map<String, String> getLoadDataParamsField(boolean isRefresh) {
        Map<String, String> params = new HashMap<String, String>();
        if (isRefresh) {
            params.put("curpage", String.valueOf(1));
        } else {
            params.put("curpage", String.valueOf(mCurrentPage + 1));
        }
        params.put("orderBy", sortType);
        params.put("desc", "1");
        return params;
    }

    /** 显示商机列表 */
    private void showData() {
        // Only the first call builds the adapter and attaches it to the list. Later calls swap in
        // the current oppoList.
        if (adapter == null) {
            adapter = new ApprovalOppoListAdapter(this, oppoList, this, employeeId, null);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(oppoList);
        }
    }

    /**
     * A pick is accepted only if the user has the Opportunity "detail" privilege for employeeId.
     * The item's id and name go into a single CombboxValue. This is put back on the same intent
     * that started this screen and returned with RESULT_OK. Without the privilege a permission
     * toast is shown and the screen stays open.
     */
    @Override
    public void onItemClick(View view, OppoInfo item, int position) {
        if (DataUtils.isPrivileged("Opportunity", "detail", employeeId)) {
            ArrayList<CombboxValue> data = new ArrayList<>();
            CombboxValue value = new CombboxValue();
            value.setId(item.getId());
            value.setLabel(item.getName());
            data.add(value);

            Intent intent = getIntent();
            intent.putExtra("data", data);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Utils.showToast("没有查看详情权限");
        }
    }

    @Override
    public void onItemLongClick(View view, OppoInfo item, int position) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_cancel:
                finish();
                break;
            case R.id.et_search:
                MobclickAgent.onEvent(this, "z_search");
                Intent intent = new Intent(ApprovalOppoListActivity.this, ApprovalSearchNetWorkActivity.class);
                intent.putExtra("search_type", AmountUtil.SEARCH_OPPO_TYPE);
                intent.putExtra("search_id", employeeId);
                // Request code 40004 is not checked on return. onActivityResult reacts to the
                // result code alone.
                startActivityForResult(intent, 40004);
                break;
        }
    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        MobclickAgent.onEvent(this, "zz_search");
        Intent intent = new Intent(ApprovalOppoListActivity.this, ApprovalSearchNetWorkActivity.class);
        intent.putExtra("search_type", AmountUtil.SEARCH_OPPO_TYPE);
        intent.putExtra("search_id", employeeId);
        startActivityForResult(intent, 40004);
    }

    /**
     * Any RESULT_OK, whatever the request code, is passed to this screen's caller with the same
     * data, and this screen closes. A choice made in the search screen therefore reaches the
     * caller as if it had been picked here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK: {
                setResult(resultCode, data);
                finish();
                break;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    @Override
    protected void onDestroy() {
        // Pending network work is cancelled when the screen is destroyed, so no callback touches
        // the list view afterwards.
        super.onDestroy();
        if (null != oppoRequestResult) {
            oppoRequestResult.cancle();
            oppoRequestResult = null;
        }
        if (null != filterUtil) {
            filterUtil.cancelHttp();
            filterUtil = null;
        }
    }
}
