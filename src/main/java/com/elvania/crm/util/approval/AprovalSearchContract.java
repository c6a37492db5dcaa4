/*
 * Runs a keyword search over contracts for an approval picker and returns the tapped contract to
 * the calling activity. doSearch stores the keyword and calls loadData, which sends a paged list
 * request filtered on the subject field. The request callback keeps the page number and the
 * accumulated rows in fields, and showData pushes those rows into a lazily created adapter. Pull
 * gestures reload page one or fetch the next page, and doRemove and doUpdate patch single rows in
 * the adapter. Tapping a row packs it into the activity's intent and finishes the activity, so the
 * context given to the constructor has to be an Activity.
 */
package com.elvania.crm.util.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.approval.ApprovalContractListAdapter;
import com.elvania.crm.data.model.Filters;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.data.model.contract.ContractListInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.util.search.BaseSearchUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class AprovalSearchContract extends BaseSearchUtil implements SwipeLayoutAdapter.ItemClickListener<ContractInfo> {

    private Logger logger;

    /**
     * Passed to the adapter and cast to Activity on item click, so it must be an Activity.
     */
    private Context mContext;

    private PullToRefreshListView xlvContacts;

    private Long employeeId;

    private String keyString;

    /**
     * Reused on every load and cleared first, so it only ever holds the single subject filter.
     */
    private List<Filters> filtersList = new ArrayList<Filters>();

    /**
     * Rows shown so far: replaced on a fresh load, appended to on load more, and shown again as
     * they are when the keyword is empty.
     */
    private List<ContractInfo> contractInfoList;

    /**
     * The request in flight, if any, kept so that a newer load can cancel it before sending its
     * own.
     */
    private RequestResult<ContractListInfo> listContractsRequestResult;

    private ApprovalContractListAdapter adapter;

    /**
     * Last page number the server reported; load-more asks for this plus one.
     */
    private int mCurrentPage;

    private final int REQUEST_CODE_DETIALS = 0;
    
    public AprovalSearchContract(Context context, PullToRefreshListView xlvContacts, Long employeeId) {
        mContext = context;
        this.xlvContacts = xlvContacts;
        this.employeeId = employeeId;

        // The logger is named after the class of the given context.
        logger = LoggerFactory.getLogger(context.getClass());
    }

    @Override
    public void onPullUpToRefresh() {
        super.onPullUpToRefresh();
        loadData(false);
    }

    @Override
    public void onPullDownToRefresh() {
        super.onPullDownToRefresh();
        loadData(true);
    }

    @Override
    public void doSearch(String keyString) {
        this.keyString = keyString;
        if (null != adapter) {
            // Old results are cleared at once so rows from the previous keyword don't stay visible
            // while the new request runs.
            adapter.setListData(null);
        }
        loadData(true);
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
    };

    /**
     * 按关键字搜索合同；isFresh为true时从第一页重新加载，否则加载下一页
     */
    public void loadData(boolean isFresh) {
        // With no keyword no request is sent; the cached rows are shown again and the pull spinner
        // is stopped so it does not hang.
        if (!StringUtils.hasLength(keyString)) {
            showData(contractInfoList);
            xlvContacts.onRefreshComplete();
            return;
        }

        // Cancels an earlier request so its late reply can't overwrite the results of this one,
        // such as a slow reply for an older keyword.
        if (listContractsRequestResult != null) {
            listContractsRequestResult.cancle();
            listContractsRequestResult = null;
        }
        xlvContacts.showLoading(null);
        Map<String, String> optMap = new HashMap<String, String>();
        optMap.put("employeeId", String.valueOf(employeeId));
        optMap.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        
        // Example: after page 2 was loaded mCurrentPage is 2, so a pull-up requests curpage 3,
        // while a pull-down or a new search restarts at 1.
        if (isFresh) {
            optMap.put("curpage", String.valueOf(1));
        } else {
            optMap.put("curpage", String.valueOf(mCurrentPage + 1));
        }
        
        // The keyword is sent as a text filter on the subject field, and its JSON goes under
        // "filters" only when that JSON is non-empty.
        Filters filter = new Filters();
        filter.setFilter("subject");
        filter.setType("text");
        filter.setValues(keyString);
        filtersList.clear();
        filtersList.add(filter);

        String filterStr = FilterUtil.toJson(filtersList);
        if (StringUtils.hasLength(filterStr)) {
            optMap.put("filters", filterStr);
        }

        // Results come newest first by createdDate.
        optMap.put("orderBy", "createdDate");
        optMap.put("desc", "1");
        listContractsRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<ContractListInfo>>() {}.getType(),
                R.string.action_contract_list, optMap,
                new SubRequestCallback<ContractListInfo>() {

                    @Override
                    public void success(ContractListInfo data) {
                        // The spinner is stopped before the null check, so a reply with no data
                        // still ends the pull.
                        xlvContacts.onRefreshComplete(true);
                        if (data == null || data.getItems() == null) {
                            return;
                        }
                        mCurrentPage = data.getCurrentPage();
                        // The total page count and the page just received decide whether pull-up
                        // loading stays enabled.
                        ListUtil.setListCanLoadMore(xlvContacts, data.getTotalPages(), mCurrentPage);
                        xlvContacts.showEmpty(null);

                        if (isFresh) { // 刷新
                            // A fresh load replaces the list, so the no-data toast fires when the
                            // server returns no rows for the keyword.
                            contractInfoList = data.getItems();
                            showData(contractInfoList);
                            if (contractInfoList.isEmpty()) {
                                Utils.showToast(R.string.common_no_data_tips);
                            }
                        } else { // 加载更多
                            // 加载更多时增量加载
                            List<ContractInfo> newList = data.getItems();
                            if (newList != null && newList.size() > 0) {

                                if (contractInfoList == null) {
                                    contractInfoList = new ArrayList<ContractInfo>();
                                }
                                // 如果新的列表中的id在原来的列表中已存在则不重复加入
                                List<Long> idList = new ArrayList<Long>();
                                for (ContractInfo cust : contractInfoList) {
                                    idList.add(cust.getId());
                                }
                                // Example: with ids 10 and 11 already shown and a page holding 11
                                // and 12, only 12 is appended.
                                for (ContractInfo newInfo : newList) {
                                    if (!idList.contains(newInfo.getId())) {
                                        contractInfoList.add(newInfo);
                                    }
                                }
                                showData(contractInfoList);

                            } else {
                                // An empty next page leaves the list as it was and only shows the
                                // no-more-data toast.
                                Utils.showToast(R.string.common_no_more_data);
                            }

                        }

                    }

                    @Override
                    public void responseError(int code, String message) {
                        // Both failure paths stop the spinner, switch the list to its error view
                        // and show the same toast, while the rows already held are kept.
                        xlvContacts.onRefreshComplete();
                        xlvContacts.showError(null);
                        Utils.showToast(R.string.common_load_fail);
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        xlvContacts.onRefreshComplete();
                        xlvContacts.showError(null);
                        Utils.showToast(R.string.common_load_fail);
                    }
                }, true);
    }

    /**
     * The first call builds the adapter with this object as its click listener and attaches it;
     * later calls only pass the keyword and the new rows. The list may be null when no search has
     * returned yet.
     */
    private void showData(List<ContractInfo> watchList) {
        if (adapter == null) {
            adapter = new ApprovalContractListAdapter(mContext, watchList, this);
            adapter.setEmployeeId(employeeId);
            adapter.setSearch(keyString);
            xlvContacts.setAdapter(adapter);
        } else {
            adapter.setSearch(keyString);
            adapter.setListData(watchList);
        }
    }

    @Override
    public void doRemove(Bundle data) {
        super.doRemove(data);
        // Expects the removed contract under "data"; nothing happens if it is missing or no
        // adapter exists yet.
        Serializable serializable = data.getSerializable("data");
        if (serializable != null) {

            if (adapter != null)
                adapter.removeItem((ContractInfo) serializable);
        }
    }

    @Override
    public void doUpdate(Bundle data) {
        super.doUpdate(data);
        // Same contract under "data" as in doRemove; the adapter then updates that row's status.
        Serializable serializable = data.getSerializable("data");
        if (serializable != null) {

            if (adapter != null)
                adapter.updateContractStatus((ContractInfo) serializable);
        }
    }

    @Override
    public void onItemLongClick(View view, ContractInfo item, int position) {
        
    }

    @Override
    public void onItemClick(View view, ContractInfo item, int position) {
        if (item != null) {
            // The picked contract is returned as a one-element list holding its id and subject,
            // under the "data" extra of the activity's own intent.
            ArrayList<CombboxValue> combol = new ArrayList<CombboxValue>();
            CombboxValue c = new CombboxValue();
            c.setId(item.getId());
            c.setLabel(item.getSubject());
            combol.add(c);
            Activity a = (Activity)mContext;
            Intent intent = a.getIntent();
            intent.putExtra("data", combol);
            // RESULT_OK followed by finish hands the choice back to whichever screen started this
            // activity for a result.
            a.setResult(a.RESULT_OK, intent);
            a.finish();
        }

    }
}
