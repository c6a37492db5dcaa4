/*
 * Searches the leads tied to a market activity and pages them into a pull-to-refresh list through
 * a NewTrailAdapter. A request is made only once doSearch has set search text. Pull-down reloads
 * page 1, pull-up asks for the page after mCurrentPage, and a pending request is cancelled before
 * a new one starts. The success callback resets or appends rows, records the server's current and
 * total page, and updates whether the list can load more. doRemove and doUpdate rerun the current
 * search.
 */
package com.elvania.crm.mvp.market.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.Trail.TrailHomePageActivity;
import com.elvania.crm.activity.Trail.TrailSearchActivity;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.adapter.NewTrailAdapter;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.search.BaseSearchUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class MarketActTrailSearch extends BaseSearchUtil {
    /**
     * The constructor replaces this with a logger named after the context's class.
     */
    Logger logger = LoggerFactory.getLogger(TrailSearchActivity.class);
    /**
     * Leads gathered across the pages of the current search; it is recreated on each full load.
     */
    List<TrailInfo> customers;

    /**
     * Both values are overwritten from each successful response; pull-up requests mCurrentPage +
     * 1.
     */
    int mCurrentPage = 1;
    int mTotalPage = 1;
    /**
     * Set to the tapped row's position when a lead page is opened.
     */
    private int mCurrentPosition = -1;
    private List<MarketActListInfo.DataBean.MarketActInfo> mSearchCustomers = new ArrayList<>();
    private NewTrailAdapter marketActAdapter;

    private boolean isFromNewTrail;

    private String marketId;

    private int currentType;

    private PullToRefreshListView mList;
    private Context mContext;
    private Long employeeId;
    /**
     * Handle of the pending request, kept so the next loadData can cancel it.
     */
    private RequestResult<PageList<TrailInfo>> remoteDataRequestResult;
    private String searchContent;


    /**
     * @param employeeId     当前登陆人的员工id
     * @param currentType    4:查看营销活动
     */
    public MarketActTrailSearch(Context context, PullToRefreshListView listView, Long employeeId, String marketId, int currentType, Window window) {
        // The context has to be a FragmentActivity, because it is cast to one for the adapter and
        // for startActivityForResult; any other context throws ClassCastException.
        mContext = context;
        mList = listView;

        this.employeeId = employeeId;
        this.marketId = marketId;
        this.currentType = currentType;


        this.logger = LoggerFactory.getLogger(context.getClass());
        marketActAdapter = new NewTrailAdapter((FragmentActivity) mContext, null, mList, currentType, null, marketId);
        listView.setAdapter(marketActAdapter);
    }
    /**
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh() {
        //获取数据
        loadData(true);
    }



    /**
     * 上拉加载
     */
    @Override
    public void onPullUpToRefresh() {
        loadData(false);
    }

    @Override
    public void onItemClick(int pos) {
        if(isFromNewTrail){

        } else {
            if (pos >= 0 && pos < mSearchCustomers.size()) {
                MarketActListInfo.DataBean.MarketActInfo info = mSearchCustomers.get(pos);
            }
        }
    }

    @Override
    public void doSearch(String trim) {
        // The adapter is cleared at once, so old rows disappear before the response arrives. An
        // empty text clears the list, and loadData then only ends the refresh.
        this.searchContent = trim;
        if (marketActAdapter != null)
            marketActAdapter.clearData();

        loadData(true);
    }


    /**
     * Opens the lead home page with the id and name as strings; a null name becomes "null". The
     * result returns to the hosting activity under request code 40003.
     */
    public void toCustomerPreviewActivity(TrailInfo info, int pos) {
        mCurrentPosition = pos;
        Intent intent = new Intent(mContext, TrailHomePageActivity.class);
        intent.putExtra("custId", String.valueOf(info.getId()));
        intent.putExtra("custName", String.valueOf(info.getName()));

        intent.putExtra("flag", true);
        ((FragmentActivity) mContext).startActivityForResult(intent, 40003);
    }

    /**
     * 加载客户列表的参数信息
     *
     * @param isFull
     * @return
     */
    private Map<String, String> getLoadDataParamsField(boolean isFull) {

        // A full load asks for page 1, and pull-up asks for the next page, so after page 2 it
        // requests 3. The search text goes under "orname".
        Map<String, String> pmap = new HashMap<String, String>();
        if (isFull) {
            pmap.put("curpage", String.valueOf(1));
        } else {
            pmap.put("curpage", String.valueOf(mCurrentPage + 1));
        }

        if (!TextUtils.isEmpty(searchContent)) { //搜索内容
            pmap.put("orname", searchContent);
        }

        // The employee id is sent under both owner keys; a null id is sent as "null". The
        // inherited filters value is sent only when it has length, and "id" carries the market id.
        pmap.put("owner", String.valueOf(employeeId));
        pmap.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        if (StringUtils.hasLength(filters))
            pmap.put("filters", filters);

        pmap.put("id",marketId);


        return pmap;
    }


    private void loadData(final boolean isFull) {

        // Nothing is requested without search text, so pulling on an empty search only ends the refresh.
        if(TextUtils.isEmpty(searchContent)){
            mList.onRefreshComplete();
            return;
        }

        // The earlier request is cancelled, and its handle is then replaced by the new request's
        // handle.
        if (remoteDataRequestResult != null) {
            remoteDataRequestResult.cancle();
            remoteDataRequestResult = null;
        }

        mList.showLoading(null);
        // Type 4, which the constructor docs describe as viewing a market activity, uses the
        // related-lead action; any other type uses the activity lead list action.
        int target = currentType == 4 ? R.string.action_market_act_relative_trail_list :
                R.string.action_market_act_list_trail;
        remoteDataRequestResult = HttpRequestProxy.getInstance()
                .request(new TypeToken<Result<PageList<TrailInfo>>>() {
                        }.getType(),
                        target,
                        getLoadDataParamsField(isFull),
                        new SubRequestCallback<PageList<TrailInfo>>() {

                            @Override
                            public void success(PageList<TrailInfo> respResult) {
                                //公共的部分
                                try {

                                    List<TrailInfo> items = respResult.getItems();
                                    // customers is recreated on a full load and appended to here.
                                    // The no-data check below looks only at this page.
                                    if (customers == null || isFull) {
                                        customers = new ArrayList<>();
                                    }
                                    if (items != null) {
                                        for (TrailInfo customer : items) {
                                            customers.add(customer);
                                        }
                                    }

                                    // A full load resets the page and clears the adapter only once
                                    // the response arrives. During a pull-down the old rows
                                    // therefore stay visible until the new ones replace them.
                                    if (isFull) {
                                        mCurrentPage = 1;
                                        marketActAdapter.clearData();
                                    }
                                    // The empty check looks at this page only. An empty first page
                                    // shows the no-data toast, and an empty later page shows the
                                    // no-more-data toast.
                                    if (items == null || items.size() == 0) {
                                        if (isFull) {
                                            Utils.showToast(R.string.common_no_data_tips);
                                        } else {
                                            Utils.showToast(R.string.common_no_more_data);
                                        }
                                    } else {
                                        marketActAdapter.addData(items, currentType);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // The finally block runs even when the block above throws. It
                                    // ends the refresh and takes the server's total and current
                                    // page, for example page 2 of 5, before passing both to
                                    // ListUtil.setListCanLoadMore.
                                    mList.onRefreshComplete(true);
                                    mList.showEmpty(null);

                                    mTotalPage = respResult.getTotalPages();
                                    mCurrentPage = respResult.getCurrentPage();

                                    ListUtil.setListCanLoadMore(mList, mTotalPage, mCurrentPage);
                                }
                            }

                            @Override
                            public void responseError(int errorCode, String message) {
                                // On either kind of error the refresh ends and a toast appears.
                                // The error view is shown only for a full load, so a failed
                                // pull-up keeps the rows already loaded.
                                mList.onRefreshComplete();
                                if (isFull) {
                                    mList.showError(null); //设置出错ui操作
                                }
                                Utils.showToast(message);
                            }

                            @Override
                            public void serverFailure(RetrofitError retrofitError) {

                                mList.onRefreshComplete();
                                if (isFull) {
                                    mList.showError(null); //设置出错ui操作
                                }
                                Utils.showToast("请求出错，请稍后再试");
                            }

                        },
                        true);
    }

    @Override
    public void setMarketParams(boolean isFromNewTrail, String marketId, int currentType, Window window) {

    }

    @Override
    public void doRemove(Bundle data) {
        // Reruns the current search, which clears the list and reloads page 1; the bundle is not
        // read.
        doSearch(searchContent);
    }

    @Override
    public void doUpdate(Bundle data) {
        // Same as doRemove: the current search is rerun from page 1.
        doSearch(searchContent);
    }

}
