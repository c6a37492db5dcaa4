/*
 * Shows a paged, pull-to-refresh list of the contracts tied to the module and id passed in the
 * launching intent, and opens a contract's home page on tap. loadData cancels any request still
 * pending and sends a new one built by getLoadDataParamsField. Its success callback merges the
 * returned page into contractList, which the adapter shares, and notifyDataSetChanged then pushes
 * the list to the adapter. mCurpage and totalPage are taken from each response and decide both the
 * next page requested and whether pull-up can load more. Pull-down, a tap on the error view and
 * the contract remove or update broadcasts all reload from page one, while pull-up asks for the
 * next page.
 */
package com.elvania.crm.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.contract.ContractListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.data.model.contract.ContractListInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * <p>
 * 客户合同管理列表
 *
 *
 */
public class ContractOtherActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        SwipeLayoutAdapter.ItemClickListener {
    private PullToRefreshListView listView;
    private ContractListAdapter mAdapter;
    /**
     * The adapter is built around this same list object in findView; the success callback clears
     * it and appends to it in place.
     */
    private List<ContractInfo> contractList = new ArrayList<ContractInfo>();
    /**
     * Page number last reported by the server. It changes only when a response body arrives, so
     * after a failed load-more the next pull-up asks for the same page again.
     */
    int mCurpage = 1;
    /**
     * Total page count from the server, passed with mCurpage to ListUtil.setListCanLoadMore to
     * decide whether pull-up stays available.
     */
    int totalPage = 1;
    private String module;// 接口所需要的参数
    private String id;// 接口所需要的参数
    private String name;
    /**
     * Copied once from UserInfoUtil.unit in initData and handed to the adapter on every update.
     */
    private String unit;
    private XCommonBottom bottomBar;
    /**
     * Handle of the request in flight, kept so the next loadData can cancel it before starting
     * another.
     */
    private RequestResult<ContractListInfo> contractRequestResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        loadData(true);
    }

    @Override
    protected void findView() {
        super.findView();
        listView = findViewById(R.id.oppo_list_listview);
        listView.setDefaultEmptyView();
        // The shared layout's search row and bottom bar are hidden, since this screen uses
        // neither.
        findViewById(R.id.oppo_ll_search).setVisibility(View.GONE);
        bottomBar = findViewById(R.id.oppo_bottom_bar);
        bottomBar.setVisibility(View.GONE);
        mAdapter = new ContractListAdapter(this, contractList, this, employeeId);
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnRefreshListener(this);
        // Tapping the error view retries the load from page one.
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView errorView) {
                loadData(true);
            }
        });
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_list_activity;
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    private void initData() {
        setTvLeft(0 , R.mipmap.common_back);
        getTopbarTitle().setText(R.string.contract_name);
        setTvRightNextDraw(R.mipmap.common_add);
        // module and id come from the launching intent and are sent unchanged as request
        // parameters; name is only forwarded to the create screen.
        module = getIntent().getStringExtra("module");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        unit = UserInfoUtil.unit;

    }

    @Override
    protected void onTvRightNextClick() {
//         判断是否有新增权限
        if (!DataUtils.isPrivileged("Contract", "add", employeeId)) {
            showToast(R.string.contract_no_add_permission);
            return;
        }
        Intent intent = new Intent(ContractOtherActivity.this, ContractCreatActivity.class);
        // The customer id, name and module are forwarded only when the list was opened for the
        // customer module; for any other module the create screen opens with no extras.
        if (Common.Module.CUSTOMER.getName().equals(module)) {
            intent.putExtra("customerId", id);
            intent.putExtra("customerName", name);
            intent.putExtra("module", Common.Module.CUSTOMER.getName());
        }
        this.startActivityForResult(intent, 9040);
    }

    private void loadData(final boolean isRefresh) {
        listView.showLoading(null);
        // Cancelling the older request keeps its late response from being merged into contractList
        // after a newer load has started.
        if (contractRequestResult != null) {
            contractRequestResult.cancle();
            contractRequestResult = null;
        }
        Map<String, String> params = getLoadDataParamsField(isRefresh);
        contractRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<ContractListInfo>>() {
        }.getType(), R.string.action_contract_listByModule, params,
                new SubRequestCallback<ContractListInfo>() {

                    @Override
                    public void success(ContractListInfo t) {
                        try {
                            listView.onRefreshComplete(true);
                            if (isRefresh) {
                                // A refresh empties the list first, so page one replaces what was
                                // shown rather than extending it.
                                contractList.clear();
                            }
                            if (t != null) {
                                List<ContractInfo> tempList = t.getContractVO();

                                // The page is copied into a fresh list, so a null getContractVO is
                                // handled the same way as an empty page.
                                List<ContractInfo> list = new ArrayList<>();

                                if (tempList !=null) {
                                    for (ContractInfo info : tempList) {
                                        list.add(info);
                                    }
                                }

                                // An empty page leaves contractList as it is, apart from the clear
                                // on refresh. Only the toast differs: no data for a first page, no
                                // more data for a later one.
                                if (list != null && list.size() == 0) {
                                    if (isRefresh) {
                                        showToast(R.string.common_no_data_tips);
                                    } else {
                                        showToast(R.string.common_no_more_data);
                                    }
                                } else { // 若分页加载时，有新的数据加入

                                    // 先取出已有的记录ID以防重复加载
                                    List<String> recordIds = new ArrayList<>();
                                    for (ContractInfo info : contractList) {
                                        recordIds.add(String.valueOf(info.getId()));
                                    }
                                    // 当前加载到的记录ID是否已经存在，若不存在，加入到集合中
                                    for (ContractInfo info : list) {
                                        // Ids are compared as strings. For example, with contracts
                                        // 5 and 6 already shown, a page returning 6 and 7 appends
                                        // only 7.
                                        if (!recordIds.contains(String.valueOf(info.getId()))) {
                                            contractList.add(info);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions raised while merging are logged and swallowed; the
                            // finally block still refreshes the adapter with whatever contractList
                            // holds.
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            if (ContractOtherActivity.this != null) {
                                if (isRefresh) {
                                    // Both branches do the same paging work. When t is null, the
                                    // page numbers and the load-more state keep their previous
                                    // values.
                                    notifyDataSetChanged(contractList, true);
                                    if (t != null) {
                                        mCurpage = t.getCurrentPage();
                                        totalPage = t.getTotalPages();
                                        ListUtil.setListCanLoadMore(listView, totalPage, mCurpage);
                                    }
                                } else {
                                    notifyDataSetChanged(contractList, false);
                                    if (t != null) {
                                        mCurpage = t.getCurrentPage();
                                        totalPage = t.getTotalPages();
                                        ListUtil.setListCanLoadMore(listView, totalPage, mCurpage);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        if (ContractOtherActivity.this != null) {
                            // On failure the refresh spinner stops and the error view is shown.
                            // mCurpage is not touched, so a later pull-up retries the same page.
                            listView.onRefreshComplete();
                            listView.showError(null);
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (ContractOtherActivity.this != null) {
                            listView.onRefreshComplete();
                            listView.showError(null);
                        }

                    }

                }, true);
    }

    private Map<String, String> getLoadDataParamsField(boolean isRefresh) {
        // curpage is 1 on a refresh and otherwise one past the server's last page; for example,
        // mCurpage 2 requests page 3. CONSTANT_OWNERID carries the current employee.
        Map<String, String> params = new HashMap<>();
        if (isRefresh) {
            params.put("curpage", String.valueOf(1));
        } else {

            params.put("curpage", String.valueOf(mCurpage + 1));
        }
        params.put("module", module);
        params.put("id", id);
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        return params;
    }

    /**
     * 更新视图
     */
    private void notifyDataSetChanged(List<ContractInfo> list2, boolean isRefresh) {
        /* 若没有数据时,展示图片 */
        listView.showEmpty(null);
        // The current list is passed to the adapter together with unit and employeeId on every
        // update.
        mAdapter.setListData(list2);
        mAdapter.setUnit(unit);
        mAdapter.setEmployeeId(employeeId);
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
    protected List<String> getActionsLocal() {
        // Names the two actions that onBroadcastReceive reacts to.
        List<String> list = new ArrayList<String>();
        list.add("com.action.contract.info.remove");
        list.add("com.action.contract.info.update");
        return list;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle intent) {
        super.onBroadcastReceive(action, intent);
        // A broadcast with no extras, or one arriving before the adapter exists, is ignored.
        if (intent == null || mAdapter == null) {
            return;
        }
        if ("com.action.contract.info.remove".equals(action)) {
            // A removal sets the adapter's data to null before reloading page one, while an update
            // only reloads.
            mAdapter.setListData(null);
            loadData(true);
        } else if ("com.action.contract.info.update".equals(action)) {
            loadData(true);
        }
    }

    @Override
    public void onItemClick(View v, Object item, int position) {
        // The item is looked up through the adapter by position rather than taken from the item
        // argument; its id is passed on as a string.
        ContractInfo info = mAdapter.getItem(position);
        if (info != null) {
            Intent intent = new Intent(this, ContractHomePageActivity.class);
            intent.putExtra("id", String.valueOf(info.getId()));
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View v, Object item, int position) {

    }
}
