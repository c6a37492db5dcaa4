/*
 * Backs an opportunity picker used from approval forms: it searches opportunities by name for one
 * employee and shows the results in a pull-to-refresh list. A new search or a pull-down loads page
 * 1 and replaces the list, while a pull-up asks for the page after the last one the server
 * reported and appends only items with new ids. A request is sent only while the search text is
 * non-empty, and a still-running request is cancelled before each new one, so only the latest
 * reply updates the list. Tapping an item returns it as a one-element CombboxValue list in the
 * "data" extra of the hosting Activity's result, then finishes that Activity.
 */
package com.elvania.crm.util.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.approval.ApprovalOppoListAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.opportunity.OppoPreInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.search.BaseSearchUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * Handles both the pull gestures from the base search class and the adapter's swipe-row clicks, so
 * taps can arrive through either onItemClick overload.
 */
public class ApprovalSearchOppo extends BaseSearchUtil implements SwipeLayoutAdapter.ItemClickListener<OppoInfo> {

    private Context mContext;

    private PullToRefreshListView xlvContacts;

    /**
     * Null until the first successful reply; a refresh replaces it with the server's list and a
     * load-more appends to it.
     */
    private List<OppoInfo> oppoList;

    /**
     * Handle of the running request, kept so the next loadData can cancel it.
     */
    private RequestResult<OppoPreInfo> listContactsRequestResult;

    /**
     * The current search text; while it is empty, loadData sends no request.
     */
    private String keyString;

    private ApprovalOppoListAdapter adapter;
    private Logger logger;
    private final int REQUEST_CODE_DETIALS = 0;
    /**
     * Page number from the last successful reply; it starts at 0, so a load-more before any reply
     * asks for page 1.
     */
    private int mCurrentPage;

    /**
     * Sent both as "employeeId" and as "CONSTANT_OWNERID" in every request.
     */
    private Long employeeId;

    public ApprovalSearchOppo(Context mContext, PullToRefreshListView xlvContacts,
            Long employeeId) {
        super();
        this.mContext = mContext;
        this.xlvContacts = xlvContacts;
        this.employeeId = employeeId;
        logger = LoggerFactory.getLogger(mContext.getClass());
    }

    /**
     * ListView上拉加载更多
     */
    @Override
    public void onPullUpToRefresh() {
        super.onPullUpToRefresh();
        loadData(false);
    }

    /**
     * ListView下拉刷新
     */
    @Override
    public void onPullDownToRefresh() {
        super.onPullDownToRefresh();
        loadData(true);
    }

    public void doSearch(String searchString) {
        this.keyString = searchString;
        if (null != adapter) {
            // Resets the adapter's items before asking for page 1 of the new query.
            adapter.setItems(null);
        }
        loadData(true);
    }

    @Override
    public void onItemClick(int position) {
        super.onItemClick(position);
        if (null != oppoList && null != xlvContacts) {
            // The list position counts header views, so they are subtracted to index oppoList;
            // with one header, position 3 maps to index 2.
            int mPosition = position - xlvContacts.getRefreshableView().getHeaderViewsCount();
            if (mPosition >= 0 && mPosition < oppoList.size()) {
                OppoInfo oppoInfo = oppoList.get(mPosition);
                if (oppoInfo != null) {
                    List<CombboxValue> oppoValuees = new ArrayList<CombboxValue>();
                    CombboxValue combboxValue = new CombboxValue();
                    combboxValue.setId(oppoInfo.getId());
                    combboxValue.setLabel(oppoInfo.getName());
                    oppoValuees.add(combboxValue);
                    // Reuses the Activity's launching intent as the result; the cast means
                    // mContext must be an Activity.
                    Intent result = ((Activity) mContext).getIntent();
                    result.putExtra("data", (ArrayList<CombboxValue>) oppoValuees);
                    ((Activity) mContext).setResult(Activity.RESULT_OK, result);
                    ((Activity) mContext).finish();
                }
            }
        }
    }

    /**
     * 加载指定范围的数据
     * 
     * @param isFresh true:刷新，false:加载更多
     */
    public void loadData(final boolean isFresh) {
        // With no search text it only redraws the current list, which may be null, and stops the
        // refresh indicator.
        if (!StringUtils.hasLength(keyString)) {
            showData(oppoList);
            xlvContacts.onRefreshComplete();
            return;
        }
        // Cancelling first keeps a slower earlier reply from overwriting the results of this call.
        if (null != listContactsRequestResult) {
            listContactsRequestResult.cancle();
            listContactsRequestResult = null;
        }
        xlvContacts.showLoading(null);
        Map<String, String> dataParams = new HashMap<String, String>();
        dataParams.put("employeeId", String.valueOf(employeeId));
        dataParams.put("CONSTANT_OWNERID", String.valueOf(employeeId));

        // A refresh always asks for page 1; a load-more asks for the next page, so after page 2
        // was returned it asks for page 3.
        if (isFresh) {
            dataParams.put("curpage", String.valueOf(1));
        } else {
            dataParams.put("curpage", String.valueOf(mCurrentPage + 1));
        }

        dataParams.put("name", keyString);
        // filters comes from BaseSearchUtil and is sent only when it is non-empty.
        if (StringUtils.hasLength(filters)) {
            dataParams.put("filters", filters);
        }
        // Newest opportunities come first, sorted by creation date.
        dataParams.put("orderBy", "createdDate");
        dataParams.put("desc", "1");

        listContactsRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<OppoPreInfo>>() {
                }.getType(), R.string.action_oppo_list, dataParams,
                new SubRequestCallback<OppoPreInfo>() {

                    @Override
                    public void success(OppoPreInfo oppoPreInfo) {

                        xlvContacts.onRefreshComplete(true);
                        // A null reply or null items only stops the refresh indicator; the list
                        // and the page number stay as they were.
                        if (oppoPreInfo != null && oppoPreInfo.getItems() != null) {
                            mCurrentPage = oppoPreInfo.getCurrentPage();
                            // Uses the server's total and current pages to decide whether pull-up
                            // loading stays enabled.
                            ListUtil.setListCanLoadMore(xlvContacts, oppoPreInfo.getTotalPages(),
                                    mCurrentPage);
                            xlvContacts.showEmpty(null);
                            if (isFresh) {
                                // A refresh takes the server's list object as the new list and
                                // shows the no-data toast when it is empty.
                                oppoList = oppoPreInfo.getItems();
                                showData(oppoList);
                                if (oppoList.isEmpty()) {
                                    Utils.showToast(R.string.common_no_data_tips);
                                }
                            } else {
                                List<OppoInfo> oppos = oppoPreInfo.getItems();
                                if (oppos != null && oppos.size() > 0) {
                                    if (oppoList == null) {
                                        oppoList = new ArrayList<OppoInfo>();
                                    }
                                    // Items whose id is already shown are skipped, so an item that
                                    // appears on two pages is listed once.
                                    List<Long> ids = new ArrayList<Long>();
                                    for (OppoInfo item : oppoList) {
                                        ids.add(item.getId());
                                    }
                                    for (OppoInfo item : oppos) {
                                        if (!ids.contains(item.getId())) {
                                            oppoList.add(item);
                                        }
                                    }
                                    showData(oppoList);
                                } else {
                                    // An empty load-more page leaves the list unchanged and only
                                    // shows the no-more-data toast.
                                    Utils.showToast(R.string.common_no_more_data);
                                }
                            }
                        }

                    }

                    @Override
                    public void responseError(int errorCode, String msg) {
                        // On any failure the loaded items are kept and the list shows its error
                        // state.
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
     * Builds the adapter on the first call and attaches it to the list; later calls only update
     * the search text and items. The parameter hides the field of the same name.
     */
    private void showData(List<OppoInfo> oppoList) {
        if (adapter == null) {
            adapter = new ApprovalOppoListAdapter(mContext, oppoList, this, employeeId, null);
            adapter.setSearch(keyString);
            xlvContacts.setAdapter(adapter);
        } else {
            adapter.setSearch(keyString);
            adapter.setItems(oppoList);
        }
    }

    public void doRemove(Bundle bundle) {
        super.doRemove(bundle);
        // Expects the removed OppoInfo serialized under "data".
        OppoInfo oppoInfo = (OppoInfo) bundle.getSerializable("data");
        if (null != adapter) {
            adapter.romoveItem(oppoInfo);
        }
    }
    
    public void doRemove(OppoInfo info) {
        if (null != adapter) {
            adapter.romoveItem(info);
        }
    }

    public void doUpdate(Bundle bundle) {
        super.doUpdate(bundle);
        // Updates the adapter row only when the bundle carries an OppoInfo under "data".
        if (null != bundle && bundle.getSerializable("data") != null) {
            OppoInfo result = (OppoInfo) bundle.getSerializable("data");
            if (null != adapter) {
                adapter.updateItem(result);
            }
        }
    }

    @Override
    public void onItemClick(View swipeLayout, OppoInfo model, int pos) {
        // The swipe adapter hands over the model directly, so no header offset is needed; the
        // result is built the same way as in onItemClick(int).
        List<CombboxValue> oppoValuees = new ArrayList<CombboxValue>();
        CombboxValue combboxValue = new CombboxValue();
        combboxValue.setId(model.getId());
        combboxValue.setLabel(model.getName());
        oppoValuees.add(combboxValue);
        Intent result = ((Activity) mContext).getIntent();
        result.putExtra("data", (ArrayList<CombboxValue>) oppoValuees);
        ((Activity) mContext).setResult(Activity.RESULT_OK, result);
        ((Activity) mContext).finish();
    }

    /**
     * Long presses do nothing.
     */
    @Override
    public void onItemLongClick(View swipeLayout, OppoInfo model, int pos) {

    }


}
