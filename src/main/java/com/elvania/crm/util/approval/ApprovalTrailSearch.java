/*
 * Backs a trail (lead) picker used from approval forms: it searches one employee's trails by name
 * and shows the results in a pull-to-refresh list whose adapter is created in the constructor.
 * loadData builds the request through getLoadDataParamsField and merges each reply into
 * mSearchCustomers, which is cleared on refresh and appended to, without repeated ids, on
 * load-more; notifyDataSetChanged then pushes that list to the adapter. setMarketParams switches
 * to a market mode, which picks other server actions, adds the market id to the request and turns
 * off selection by tapping. Outside that mode, tapping an item returns it as a CombboxValue list
 * in the hosting Activity's result and finishes that Activity.
 */
package com.elvania.crm.util.approval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.adapter.approval.ApprovalTrailListAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.trail.TrailInfo;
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

public class ApprovalTrailSearch extends BaseSearchUtil {

    private Context mContext;
    private PullToRefreshListView mList;
    private ApprovalTrailListAdapter mAdapter;
    Logger logger = LoggerFactory.getLogger(ApprovalTrailSearch.class);
    /**
     * The list shown by the adapter; it is never null, and notifyDataSetChanged hands this same
     * object to the adapter.
     */
    private List<TrailInfo> mSearchCustomers = new ArrayList<TrailInfo>();
    private String searchContent;

    private RequestResult<PageList<TrailInfo>> remoteDataRequestResult;
    /**
     * Replaced by the page number in each successful reply; load-more asks for this value plus
     * one.
     */
    int mCurrentPage = 1;// 默认从第一页开始加载
    int mTotalPage = 1;
    /**
     * Set only by toCustomerPreviewActivity, to the position of the trail that was opened.
     */
    private int mCurrentPosition = -1;
    
    /**
     * Set through setMarketParams; in this mode taps return nothing, "id" carries marketId and
     * another action is called.
     */
    private boolean isFromNewTrail;
    private String marketId;
    private Long employeeId;
    
    /**
     * In market mode, a value of 4 selects the relative-trail action instead of the market trail
     * list.
     */
    private int currentType;
    

    public ApprovalTrailSearch(Context context, PullToRefreshListView list, Long employeeId,
            SwipeLayoutAdapter.ItemClickListener listener) {
        mContext = context;
        mList = list;
        this.employeeId = employeeId;
        logger = LoggerFactory.getLogger(mContext.getClass());
        // The cast means the context must be a FragmentActivity. The adapter starts with no items,
        // and the listener is passed to it to handle swipe-row clicks.
        mAdapter = new ApprovalTrailListAdapter((FragmentActivity) mContext, null, listener,
                employeeId);
        mList.setAdapter(mAdapter);
    }

    /**
     * 上拉加载更多时的回调方法
     */
    @Override
    public void onPullUpToRefresh() {
        loadData(false);
    }

    @Override
    public void onPullDownToRefresh() {
        loadData(true);
    }

    @Override
    public void onItemClick(int pos) {
        // In market mode a tap does not pick a trail.
        if (isFromNewTrail) return;
        // pos is used directly as an index into mSearchCustomers, with no header offset.
        if (pos >= 0 && pos < mSearchCustomers.size()) {
            TrailInfo oppoInfo = mSearchCustomers.get(pos);
            List<CombboxValue> oppoValuees = new ArrayList<CombboxValue>();
            CombboxValue combboxValue = new CombboxValue();
            combboxValue.setId(oppoInfo.getId());
            combboxValue.setLabel(oppoInfo.getName());
            oppoValuees.add(combboxValue);
            // Reuses the Activity's launching intent as the result and puts a one-element
            // ArrayList under "data".
            Intent result = ((Activity) mContext).getIntent();
            result.putExtra("data", (ArrayList<CombboxValue>) oppoValuees);
            ((Activity) mContext).setResult(Activity.RESULT_OK, result);
            ((Activity) mContext).finish();
        }
    }

    public void doSearch(String searchContent) {
        this.searchContent = searchContent;
        if (null != mAdapter) {
            // Resets the adapter's items before asking for page 1 of the new query.
            mAdapter.setItems(null);
        }
        loadData(true);
    }

    /**
     * 将查询到的值显示出来
     */
    private void notifyDataSetChanged() {
        // Sets the search text and the current list on the adapter before redrawing.
        mAdapter.setSearch(searchContent);
        mAdapter.setItems(mSearchCustomers);
        mAdapter.notifyDataSetChanged();
    }

    public void toCustomerPreviewActivity(TrailInfo customer, int pos) {
        // Remembers the opened row and starts the trail home page with request code 40003. The id
        // and name are sent as strings, so a null name arrives as "null".
        mCurrentPosition = pos;
        Intent intent = new Intent(mContext, TrailHomePageActivity.class);
        intent.putExtra("custId", String.valueOf(customer.getId()));
        intent.putExtra("custName", String.valueOf(customer.getName()));
        intent.putExtra("flag", true);
        ((FragmentActivity) mContext).startActivityForResult(intent, 40003);
    }


    /**
     * 拼接网络查询的参数
     * 
     * @return 请求参数的键值对
     */
    private Map<String, String> getLoadDataParamsField(boolean pos) {
        Map<String, String> params = new HashMap<String, String>();
        // Page 1 is used for a refresh and also for a load-more while nothing is loaded; otherwise
        // the next page, e.g. 3 after page 2.
        if (pos || mSearchCustomers == null || mSearchCustomers.size() == 0) {
            params.put("curpage", String.valueOf(1));
        } else {
            params.put("curpage", String.valueOf(mCurrentPage + 1));
        }

        // loadData builds params only when the search text is non-empty, so "orname" is always
        // sent in practice.
        if (!TextUtils.isEmpty(searchContent)) {
            params.put("orname", searchContent);
        }
        // The employee id is sent both as "owner" and as "CONSTANT_OWNERID".
        params.put("owner", String.valueOf(employeeId));
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        if (StringUtils.hasLength(filters)) {
            params.put("filters", filters);
        }
        
        // marketId is sent as "id" only in market mode.
        if (isFromNewTrail) {
            params.put("id", marketId);
        }

        params.put("orderBy", "createdDate");
        params.put("desc", "1");
        return params;
    }

    /**
     * 通过网络获取数据 这个方法是分页加载的核心方法
     * 
     * @param pos true:刷新 false:加载更多
     * @return void
     */
    private void loadData(final boolean pos) {
        // 搜索框为空时直接显示当前数据
        // 不为空时请求网络数据
        if (TextUtils.isEmpty(searchContent)) {
            notifyDataSetChanged();
            mList.onRefreshComplete();
        } else {
            // Cancelling first keeps a slower earlier reply from overwriting the results of this
            // request.
            if (null != remoteDataRequestResult) {
                remoteDataRequestResult.cancle();
                remoteDataRequestResult = null;
            }

            mList.showLoading(null);

            // The plain trail list action is used unless market mode is on.
            int actionId = R.string.action_trail_list;
            if (isFromNewTrail) {
                if (currentType == 4) {
                    actionId = R.string.action_market_act_relative_trail_list;
                } else {
                    actionId = R.string.action_market_act_list_trail;
                }
            }
            remoteDataRequestResult = HttpRequestProxy.getInstance().request(
                    new TypeToken<Result<PageList<TrailInfo>>>() {
                    }.getType(), actionId, getLoadDataParamsField(pos),
                    new SubRequestCallback<PageList<TrailInfo>>() {
                        @Override
                        public void success(PageList<TrailInfo> trails) {
                            try {
                                // A null reply throws here; the catch logs it and the finally
                                // block still finishes the refresh, leaving the paging state
                                // unchanged.
                                List<TrailInfo> customerList = trails.getItems();
                                List<TrailInfo> newCustomerList = new ArrayList<TrailInfo>();
                                if (customerList != null) {
                                    for (TrailInfo cList : customerList) {
                                        newCustomerList.add(cList);
                                    }
                                }
                                if (pos) {
                                    // The list is cleared only on refresh, and only once a reply
                                    // arrives, so a failed refresh keeps the old items.
                                    mSearchCustomers.clear();
                                }
                                if (newCustomerList.size() == 0) {
                                    if (pos) {
                                        Utils.showToast(R.string.common_no_data_tips);
                                    } else {
                                        Utils.showToast(R.string.common_no_more_data);
                                    }
                                } else {
                                    List<String> ids = new ArrayList<String>();
                                    for (TrailInfo item : mSearchCustomers) {
                                        // Ids are compared as strings, so a new item whose id is
                                        // already listed is skipped; a null id throws and is
                                        // caught below, with items added so far kept.
                                        ids.add(item.getId().toString());
                                    }
                                    for (TrailInfo item : newCustomerList) {
                                        if (!ids.contains(item.getId().toString())) {
                                            mSearchCustomers.add(item);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // This runs even if reading the items failed, so paging state (when
                                // there is a response), load-more and the adapter are always updated.
                                mList.onRefreshComplete(true);
                                mList.showEmpty(null);
                                if (trails != null) {
                                    mCurrentPage = trails.getCurrentPage();
                                    mTotalPage = trails.getTotalPages();
                                }
                                // The server's total and current pages decide whether pull-up
                                // loading stays enabled.
                                ListUtil.setListCanLoadMore(mList, mTotalPage, mCurrentPage);
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void responseError(int errorCode, String msg) {
                            // On failure the current items are shown again and the list shows its
                            // error state.
                            mList.onRefreshComplete();
                            mList.showError(null);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void serverFailure(RetrofitError error) {
                            mList.onRefreshComplete();
                            mList.showError(null);
                            notifyDataSetChanged();
                        }
                    }, true);
        }

    }

    /**
     * 刷新或更改删除或删除之后的动作
     */
    @Override
    public void doRemove(Bundle bundle) {
        // The bundle is ignored; the current search reruns from page 1, so the list reflects the
        // change.
        doSearch(searchContent);
    }

    @Override
    public void doUpdate(Bundle bundle) {
        // Same as doRemove: the current search reruns from page 1.
        doSearch(searchContent);
    }

    @Override
    public void setMarketParams(boolean isFromNewTrail, String marketId, int currentType,
            Window window) {
        // These values affect only later loads and taps, so this must be called before the search
        // they should apply to.
        this.isFromNewTrail = isFromNewTrail;
        this.marketId = marketId;
        this.currentType = currentType;
        // The adapter gets the market mode and id as well.
        mAdapter.setMarketParams(isFromNewTrail, this.marketId);
    }
}
