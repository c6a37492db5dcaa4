/*
 * Runs a paged trail search and shows the results in a pull-to-refresh list. doSearch stores the
 * query text and reloads from page one. A pull-down reloads the first page and a pull-up asks for
 * the next one. loadData cancels any request still running, picks the server action for normal or
 * market mode, and merges the returned page into mSearchCustomers, skipping ids it already holds.
 * The page counters and the accumulated list are shared between building the request and handling
 * its response. setMarketParams switches the helper into market mode and replaces the list's
 * adapter.
 */
package com.elvania.crm.activity.Trail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.trail.TrailListAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.adapter.MarketActiveListAdapter;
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

public class TrailSearchActivity extends BaseSearchUtil {
    /**
     * Replaced in the constructor by a logger named after the context's class.
     */
    Logger logger = LoggerFactory.getLogger(TrailSearchActivity.class);
    /**
     * Updated from each successful response; the next page request asks for this value plus one.
     */
    int mCurrentPage = 1;

    /**
     * Compared with mCurrentPage after each load to decide whether pull-up may fetch more.
     */
    int mTotalPage = 1;
    /**
     * Set to the row that was opened when the preview screen is started.
     */
    private int mCurrentPosition = -1;
    /**
     * Every result loaded so far, in arrival order and without repeated ids; it is cleared only
     * when a refresh response arrives.
     */
    private List<TrailInfo> mSearchCustomers = new ArrayList<>();// 客户

    private Long employeeId;
    private Context mContext;
    private PullToRefreshListView mList;
    private TrailListAdapter mAdapter;
    private SwipeLayoutAdapter.ItemClickListener mListener;
    /**
     * Handle to the request in flight, kept so that a newer load can cancel it and only the latest
     * response fills the list.
     */
    private RequestResult<PageList<TrailInfo>> remoteDataRequestResult;
    private String searchContent;
    private boolean isFromNewTrail;
    private String marketId;

    private MarketActiveListAdapter marketActAdapter;
    private int currentType;

    /**
     * The context must be a FragmentActivity, because it is cast both for the adapter and for
     * startActivityForResult. The adapter starts with no items.
     */
    public TrailSearchActivity(Context context, PullToRefreshListView list, Long employeeId,
            SwipeLayoutAdapter.ItemClickListener listener) {
        super();
        mContext = context;
        mList = list;
        this.employeeId = employeeId;
        mListener = listener;
        logger = LoggerFactory.getLogger(mContext.getClass());
        mAdapter = new TrailListAdapter((FragmentActivity) mContext, null, mListener, employeeId);
        mList.setAdapter(mAdapter);

    }

    @Override
    public void onPullDownToRefresh() {
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh() {
        loadData(false);
    }

    @Override
    public void onItemClick(int pos) {
        // In market mode a tapped row does nothing.
        if (isFromNewTrail) {
            return;
        }
        // The bounds check drops taps on positions that no longer exist in the accumulated list.
        if (pos >= 0 && pos < mSearchCustomers.size()) {
            toCustomerPreviewActivity(mSearchCustomers.get(pos), pos);
        }
    }

    @Override
    public void doSearch(String content) {
        // Clearing the adapter first keeps old results from showing while the new query loads.
        // With empty text, loadData rebinds whatever mSearchCustomers still holds and sends no
        // request.
        this.searchContent = content;
        if (mAdapter != null) {
            mAdapter.setItems(null);
        }
        loadData(true);
    }

    /**
     * The adapter is handed the live list instance, so later merges only need another notify.
     */
    private void notifyDataSetChanged() {
        mAdapter.setItems(mSearchCustomers);
        mAdapter.notifyDataSetChanged();
    }

    public void toCustomerPreviewActivity(TrailInfo info, int pos) {
        mCurrentPosition = pos;
        // A null id or name becomes the text "null" through String.valueOf.
        Intent i = new Intent(mContext, TrailHomePageActivity.class);
        i.putExtra("custId", String.valueOf(info.getId()));
        i.putExtra("custName", String.valueOf(info.getName()));
        i.putExtra("flag", true);
        ((FragmentActivity) mContext).startActivityForResult(i, 40003);
    }

    /**
     * Page choice: a refresh sends 1. Loading more with two items held and mCurrentPage at 2 sends
     * 3. Loading more with an empty list falls back to 1.
     */
    private Map<String, String> getLoadDataParamsField(boolean isRefresh) {
        Map<String, String> params = new HashMap<String, String>();

        if (!isRefresh && mSearchCustomers != null && mSearchCustomers.size() != 0) {
            params.put("curpage", String.valueOf(mCurrentPage + 1));
        } else {
            params.put("curpage", String.valueOf(1));
        }

        // The name filter is sent only when search text is present.
        if (!TextUtils.isEmpty(searchContent)) {
            params.put("orname", searchContent);
        }
        // The owner id goes under two keys. A null employeeId is sent as the text "null".
        params.put("owner", String.valueOf(employeeId));
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));

        // filters is the inherited search filter string, and it is added only when it has length.
        if (StringUtils.hasLength(filters)) {
            params.put("filters", filters);
        }
        // In market mode the request is also scoped to marketId.
        if (isFromNewTrail) {
            params.put("id", marketId);
        }
        return params;
    }

    private void loadData(final boolean isRefresh) {
        // Without search text no request is made, but the refresh spinner still has to be stopped.
        if (TextUtils.isEmpty(searchContent)) {
            notifyDataSetChanged();
            mList.onRefreshComplete();
            return;
        }
        // Cancelling the earlier request stops a slow, stale response from overwriting newer
        // results.
        if (this.remoteDataRequestResult != null) {
            this.remoteDataRequestResult.cancle();
            this.remoteDataRequestResult = null;
        }
        mList.showLoading(null);
        int actionStr = R.string.action_trail_list;

        // Market mode picks between two market actions based on currentType; otherwise the plain
        // trail list action is used.
        if (isFromNewTrail) {
            if (currentType == 4) {
                actionStr = R.string.action_market_act_relative_trail_list;
            } else {
                actionStr = R.string.action_market_act_list_trail;
            }
        } else {
            actionStr = R.string.action_trail_list;
        }

        this.remoteDataRequestResult = HttpRequestProxy.getInstance()
                .request(new TypeToken<Result<PageList<TrailInfo>>>() {}.getType(), actionStr,
                        getLoadDataParamsField(isRefresh), new SubRequestCallback<PageList<TrailInfo>>() {
                            @Override
                            public void success(PageList<TrailInfo> pageList) {
                                try {
                                    // Items are copied into a fresh list, and a null item list
                                    // becomes an empty one, so the merge below needs no null
                                    // checks.
                                    List<TrailInfo> list = pageList.getItems();
                                    List<TrailInfo> tmpList = new ArrayList<TrailInfo>();
                                    if (list != null) {
                                        for (TrailInfo trailInfo : list) {
                                            tmpList.add(trailInfo);
                                        }
                                    }

                                    if (isRefresh) {
                                        // 得到第一页刷新数据
                                        mSearchCustomers.clear();
                                    }

                                    // An empty page shows "no data" on a refresh and "no more
                                    // data" when loading more. Held results are left untouched in
                                    // the second case.
                                    if (tmpList.size() == 0) {
                                        if (isRefresh) {
                                            Utils.showToast(R.string.common_no_data_tips);
                                        } else {
                                            Utils.showToast(R.string.common_no_more_data);
                                        }
                                    } else {
                                        // Dedupe by id string. If ids 1 and 2 are held and the
                                        // page brings 2 and 3, only 3 is appended. A null id
                                        // throws here and lands in the catch.
                                        List<String> idList = new ArrayList<String>();
                                        for (TrailInfo cust : mSearchCustomers) {
                                            idList.add(cust.getId().toString());
                                        }
                                        for (TrailInfo cust : tmpList) {
                                            if (!idList.contains(cust.getId().toString())) {
                                                mSearchCustomers.add(cust);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Runs even if merging threw, so the spinner stops and the
                                    // page counters (when there is a page) and adapter still update.
                                    mList.onRefreshComplete(true);
                                    mList.showEmpty(null);
                                    // pageList may be null here if reading it threw, so the
                                    // counters keep their old values.
                                    if (pageList != null) {
                                        mCurrentPage = pageList.getCurrentPage();
                                        mTotalPage = pageList.getTotalPages();
                                    }
                                    // Pull-up loading is enabled or disabled from the total and
                                    // current page just recorded.
                                    ListUtil.setListCanLoadMore(mList, mTotalPage, mCurrentPage);
                                    notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void responseError(int errorCode, String info) {
                                // On any failure the spinner stops and an error view shows, while
                                // the results already loaded stay bound.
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

    @Override
    public void doRemove(Bundle data) {
        // Removal and update events ignore the bundle and rerun the current query from page one.
        doSearch(searchContent);
    }

    @Override
    public void doUpdate(Bundle data) {
        doSearch(searchContent);
    }

    @Override
    public void setMarketParams(boolean isFromNewTrail, String marketId, int currentType,
            Window window) {
        this.isFromNewTrail = isFromNewTrail;
        this.marketId = marketId;
        this.currentType = currentType;

        // The market adapter receives currentType as a string and the caller's Window. After this
        // call the list shows this adapter.
        marketActAdapter = new MarketActiveListAdapter((FragmentActivity) mContext, null, mList,
                currentType + "", window);
        mList.setAdapter(marketActAdapter);

        // mAdapter still receives the market settings so it stays consistent with this mode.
        mAdapter.setMarketParams(isFromNewTrail, this.marketId);
    }
}
