/*
 * Runs a keyword search over contracts and shows the results in a pull-to-refresh list. doSearch
 * stores the keyword and calls loadData. loadData cancels any request still in flight and posts a
 * "subject" text filter with a page number. On success it either replaces the held list or appends
 * the new page without duplicate ids, then hands the list to showData. The adapter is built on the
 * first showData call and only refilled after that, and market mode set through setMarketParams
 * switches the request action.
 */
package com.elvania.crm.util.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.contract.ContractHomePageActivity;
import com.elvania.crm.adapter.contract.ContractListAdapter;
import com.elvania.crm.data.model.Filters;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.data.model.contract.ContractListInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.filter.FilterUtil;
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

/**
 * Serves as the adapter's item click listener as well as the search helper, so taps inside rows
 * come back to onItemClick(View, ContractInfo, int).
 */
public class SearchContract extends BaseSearchUtil implements SwipeLayoutAdapter.ItemClickListener<ContractInfo> {
    private Context mContext;
    private PullToRefreshListView xlvContacts;
    private Logger logger;
    private List<ContractInfo> contractInfoList;
    private RequestResult<ContractListInfo> listContractsRequestResult;
    private ContractListAdapter adapter;
    private Long employeeId;
    /**
     * Last page number the server reported; loading more asks for this plus one.
     */
    private int mCurrentPage;
    private String unit;
    private String keyString;
    private final int REQUEST_CODE_DETIALS = 0;
    /**
     * Cleared and refilled on every request, so it holds only the one keyword filter.
     */
    private List<Filters> filtersList = new ArrayList<Filters>();
    /**
     * 标识是否来自市场活动
     */
    private boolean isFromMarket = false;
    /**
     * 市场活动ID
     */
    private Long activityId = 0L;

    public SearchContract(Context mContext, PullToRefreshListView xlvContacts, Long employeeId,
            String unit) {
        this.mContext = mContext;
        this.xlvContacts = xlvContacts;
        this.employeeId = employeeId;
        this.unit = unit;
        logger = LoggerFactory.getLogger(mContext.getClass());
    }
    
    /**
     * 上拉加载更多
     */
    public void onPullUpToRefresh() {
        super.onPullUpToRefresh();
        loadData(false);
    };
    
    public void onPullDownToRefresh() {
        super.onPullDownToRefresh();
        loadData(true);
    };
    
    public void doSearch(String keyword) {
        this.keyString = keyword;
        // Clearing the adapter first keeps rows for the previous keyword from showing while the
        // new request runs.
        if (adapter != null) {
            adapter.setListData(null);
        }
        loadData(true);
    }
    
    public void onItemClick(int position) {
        super.onItemClick(position);
        if (contractInfoList != null) {
            if (xlvContacts != null) {
                // The list view counts header rows in its positions; with one header, a tap at
                // position 1 maps to index 0 of contractInfoList.
                position = position - xlvContacts.getRefreshableView().getHeaderViewsCount();
                if (position >= 0 && position < contractInfoList.size()) {
                    ContractInfo info = contractInfoList.get(position);
                    if (info != null) {
                        Intent intent = new Intent(mContext, ContractHomePageActivity.class);
                        // The id travels as a string extra, and the host Activity gets the result
                        // back under request code 0, so mContext must be an Activity.
                        intent.putExtra("id", String.valueOf(info.getId()));
                        ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_DETIALS);
                    }
                }
            }
        }
    }

    /**
     * @param isFresh 是 下拉加载， 否 上拉加载更多
     */
    public void loadData(final boolean isFresh) {
        // Without a keyword no request is sent; the else branch redisplays whatever list is held
        // and ends the refresh.
        if (StringUtils.hasLength(keyString)) {
            // Cancelling the pending request keeps a slower, older response from overwriting the
            // results of this one.
            if (listContractsRequestResult != null) {
                listContractsRequestResult.cancle();
                listContractsRequestResult = null;
            }
            xlvContacts.showLoading(null);

            Map<String, String> params = new HashMap<String, String>();
            params.put("employeeId", String.valueOf(employeeId));
            params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
            // A refresh always asks for page 1; loading more asks for the page after the last one
            // the server returned, e.g. page 3 after page 2.
            if (isFresh) {
                params.put("curpage", String.valueOf(1));
            } else {
                params.put("curpage", String.valueOf(mCurrentPage + 1));
            }
           
            int action = R.string.action_contract_list;
            Filters filters = new Filters();
            filters.setFilter("subject");
            filters.setType("text");
            filters.setValues(keyString);
            filtersList.clear();
            filtersList.add(filters);
            String filtersJson = FilterUtil.toJson(filtersList);
            if (StringUtils.hasLength(filtersJson)) {
                params.put("filters", filtersJson);
            }
            // Market mode needs both the flag and a positive id; then the activity id is sent and
            // the market contract action replaces the normal list action.
            if (isFromMarket && activityId > 0) {
            	params.put("activityId", String.valueOf(activityId));
            	action = R.string.action_market_contract_list;
			}
            TypeToken<?> type = new TypeToken<Result<ContractListInfo>>() {
            };
            listContractsRequestResult = HttpRequestProxy.getInstance().request(type.getType(), action, params, new SubRequestCallback<ContractListInfo>() {
                @Override
                public void success(ContractListInfo data) {
                    xlvContacts.onRefreshComplete(true);
                    if (data != null && data.getItems() != null) {
                        // The page counter moves only when the response carries an item list, so a
                        // response without one leaves the next page number unchanged.
                        mCurrentPage = data.getCurrentPage();
                        ListUtil.setListCanLoadMore(xlvContacts, data.getTotalPages(), mCurrentPage);
                        xlvContacts.showEmpty(null);
                        // A refresh replaces the held list with the server's items and shows a
                        // no-data toast when the result is empty.
                        if (isFresh) {
                            contractInfoList = data.getItems();
                            showData(contractInfoList);
                            if (contractInfoList.isEmpty()) {
                                Utils.showToast(R.string.common_no_data_tips);
                            }
                        } else {
                            List<ContractInfo> items = data.getItems();
                            if (items != null && items.size() > 0) {
                                if (contractInfoList == null) {
                                    contractInfoList = new ArrayList<ContractInfo>();
                                }
                                // Ids already held are collected first so only unseen contracts
                                // are appended; holding ids 1 and 2 and receiving 2 and 3 adds
                                // only 3.
                                List<Long> temp = new ArrayList<Long>();
                                for (ContractInfo contract : contractInfoList) {
                                    temp.add(contract.getId());
                                }

                                for (ContractInfo newContract : items) {
                                    if (!temp.contains(newContract.getId())) {
                                        contractInfoList.add(newContract);
                                    }
                                }
                                showData(contractInfoList);
                            } else {
                                // An empty next page leaves the list as it is and only shows the
                                // no-more-data toast.
                                Utils.showToast(R.string.common_no_more_data);
                            }
                        }
                    }
                }

                @Override
                public void responseError(int errorCode, String errorMsg) {
                    // Both failure paths end the refresh, switch the list to its error state and
                    // show the same load-failure toast.
                    xlvContacts.onRefreshComplete();
                    xlvContacts.showError(null);
                    Utils.showToast(R.string.common_load_fail);
                }

                @Override
                public void serverFailure(RetrofitError errorMsg) {
                    xlvContacts.onRefreshComplete();
                    xlvContacts.showError(null);
                    Utils.showToast(R.string.common_load_fail);
                }
            }, true);
        } else {
            showData(contractInfoList);
            xlvContacts.onRefreshComplete();
        }
    }

    private void showData(List<ContractInfo> contractInfoList) {
        // The first call creates the adapter with this object as its click listener and attaches
        // it; later calls only swap the data, so unit and employeeId are applied once.
        if (adapter == null) {
            adapter = new ContractListAdapter(mContext, contractInfoList, this, employeeId);
            adapter.setUnit(unit);
            adapter.setEmployeeId(employeeId);
            xlvContacts.setAdapter(adapter);
        } else {
            adapter.setListData(contractInfoList);
        }
    }
    
    public void doRemove(Bundle bundle){
        super.doRemove(bundle);
        // The removed contract comes in the bundle under "data"; nothing happens if that entry is
        // missing or no adapter exists yet.
        Serializable object = bundle.getSerializable("data");
        if(object != null){
            if(adapter != null){
                adapter.removeItem((ContractInfo)object);
            }
        }
    };
    
    public void doUpdate(Bundle bundle){
        super.doUpdate(bundle);
        // Same lookup as doRemove, but the adapter updates the matching contract's status in place
        // instead of dropping it, with no reload.
        Serializable object = bundle.getSerializable("data");
        if(object != null){
            if(adapter != null){
                adapter.updateContractStatus((ContractInfo)object);
            }
        }
    };
	@Override
	public void onItemClick(View view, ContractInfo item, int position) {
		// Row taps open the detail screen only with the Contract detail privilege, and unlike
		// onItemClick(int) the activity is started without expecting a result.
		if (DataUtils.isPrivileged("Contract", "detail", employeeId)) {
		    if (item != null) {
		        Intent intent = new Intent(mContext, ContractHomePageActivity.class);
		        intent.putExtra("id", String.valueOf(item.getId()));
		        mContext.startActivity(intent);
		    }
		}else {
			Utils.showToast("没有查看详情权限");
		}
	}

	@Override
	public void onItemLongClick(View view, ContractInfo item, int position) {

	}

	@Override
	public void setMarketParams(boolean isFromMarket, String acitvityId, int type, Window window) {
	    this.isFromMarket = isFromMarket;
        // An empty id string leaves activityId at its previous value, so market mode stays off in
        // loadData while it is 0; a non-numeric string makes Long.valueOf throw. type and window
        // are not used.
        if (StringUtils.hasLength(acitvityId)) {
            this.activityId = Long.valueOf(acitvityId);
        }
	}
	
}
