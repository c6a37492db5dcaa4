/*
 * Runs a paged keyword search over market activities and shows the results in a pull-to-refresh
 * list. doSearch resets the page counter and the adapter data, and loadData asks MarketActiveModel
 * for the current page. handleSuccessData then either creates the adapter or appends to it while
 * advancing currentPage, and pulling up repeats loadData until the counter passes totalPage.
 * Because currentPage, totalPage and the adapter are shared by these steps, a new search must go
 * through doSearch to reset them. Tapping a row opens the detail screen only when the user holds
 * the detail privilege.
 */
package com.elvania.crm.mvp.market;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.mvp.market.adapter.MarketActiveListAdapter;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.callback.onLoadCompleteListener;
import com.elvania.crm.mvp.market.model.MarketActiveModel;
import com.elvania.crm.mvp.market.model.impl.MarketActiveListModelImpl;
import com.elvania.crm.mvp.market.view.activity.MarketActiveDetailActivity;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.search.BaseSearchUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketActSearch extends BaseSearchUtil implements SwipeLayoutAdapter.ItemClickListener<MarketActListInfo.DataBean.MarketActInfo> {

    private Activity mContext;

    private PullToRefreshListView mListView;

    private String currentSearchContent;

    // 当前查询的页码
    private int currentPage = 1;

    /**
     * Total page count from the last successful non-empty response; it stays 0 until one arrives.
     */
    private int totalPage;

    private MarketActiveModel marketActiveModel;

    private MarketActiveListAdapter marketActiveListAdapter;

    public MarketActSearch(Activity context, PullToRefreshListView listView){
        mContext = context;
        mListView = listView;
        marketActiveModel = new MarketActiveListModelImpl(null);
    }

    @Override
    public void doSearch(String searchContext) {
        // The adapter is kept across searches and only emptied, so the next result page is
        // appended to a cleared list rather than going to a newly built adapter.
        if(marketActiveListAdapter != null){
            marketActiveListAdapter.clearData();
        }
        currentPage =  1;
        currentSearchContent = searchContext;
        loadData(currentSearchContent);
    }

    private void loadData(String searchContext){
        mListView.showLoading(null);
        // Set on every load so that only pulling from the bottom, which fetches the next page, is
        // enabled.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        Map<String, String> map = fixedParamsMap(searchContext);
        marketActiveModel.loadData(new onLoadCompleteListener<MarketActListInfo.DataBean>() {
            @Override public void loadComplete(MarketActListInfo.DataBean data) {
                // A null response shows the empty view; a response with no items is handled in
                // handleSuccessData.
                if(data != null){
                    handleSuccessData(data);
                }else{
                    mListView.showEmpty(null);
                }
            }
        },  map);
    }

    private void handleSuccessData(MarketActListInfo.DataBean data) {
        List<MarketActListInfo.DataBean.MarketActInfo> marketActiveList = data.getItems();
        if(marketActiveList == null || marketActiveList.size() ==0){
            mListView.showEmpty("没有数据可以显示");
            Utils.showToast(R.string.common_no_data_tips);
        }else{
            // currentPage now points at the next page to fetch. For example, a search asks for
            // page 1 with totalPage 3 and the counter becomes 2. Two pull-ups fetch pages 2 and 3
            // and leave 4, after which onPullUpToRefresh shows the no-more-data toast.
            totalPage = data.getTotalPages();
            currentPage ++;
            mListView.onRefreshComplete();

            if(marketActiveListAdapter == null){
                marketActiveListAdapter = new MarketActiveListAdapter(mContext, marketActiveList, mListView, "createdDate", mContext.getWindow());
                mListView.setAdapter(marketActiveListAdapter);
                marketActiveListAdapter.setItemCliclListener(this);
            }else{
                marketActiveListAdapter.addData(marketActiveList);
            }
        }
    }

    private Map<String, String> fixedParamsMap(String searchContext) {
        Map<String, String> map = new HashMap<>();
        map.put("name", searchContext);
        // search is always "0", and curpage is the page counter at call time, so the counter must
        // be reset before a new search's first load.
        map.put("search", "0");
        map.put("curpage", currentPage + "");
        return map;
    }

    @Override
    public void onPullDownToRefresh() {
        super.onPullDownToRefresh();
        // Pulling down performs no reload; it only ends the refresh indicator.
        mListView.onRefreshComplete();
    }

    @Override
    public void onPullUpToRefresh() {
        if(currentPage <= totalPage){
            loadData(currentSearchContent);
        }else{
            mListView.onRefreshComplete();
            Utils.showToast(R.string.common_no_more_data);
        }
    }

    @Override
    public void onItemClick(View v, MarketActListInfo.DataBean.MarketActInfo info, int position) {
        // The detail screen opens only if the user has the MarketActivity detail privilege and the
        // item's deletePermissions list, when present, does not include "detail". Request code 10
        // lets the host activity recognize the result, and the id is taken from the adapter row at
        // position.
        if (DataUtils.isPrivileged("MarketActivity", "detail", DataUtils.getUserId())
                && (info.getDeletePermissions() == null || !info.getDeletePermissions().contains("detail"))) {
            mContext.startActivityForResult(
                    new Intent(mContext, MarketActiveDetailActivity.class).putExtra(MarketActiveDetailActivity.MARKET_ITEM_ID,
                            marketActiveListAdapter.getItem(position).getId()).putExtra("data", info), 10);
        } else {
            Utils.showToast("没有查看详情权限");
        }
    }

    @Override
    public void onItemLongClick(View v, MarketActListInfo.DataBean.MarketActInfo info, int position) {

    }
}
