/*
 * Runs a server-side, paged search of opportunities by name and shows the results in a
 * pull-to-refresh list. Its flow matches the contact search: doSearch stores the key and loads
 * page 1, pull gestures reload page 1 or fetch the next page, and a successful response either
 * replaces oppoList or appends unseen ids. setMarketParams can switch it to a market mode, which
 * sends an activityId and calls a different endpoint. Removals and updates are applied directly to
 * the adapter instead of searching again. A row can be opened through either the positional
 * onItemClick or the adapter's swipe-item click callback.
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
import com.elvania.crm.activity.opportunity.OppoHomePageActivity;
import com.elvania.crm.adapter.opportunity.OppoListAdapter;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.opportunity.OppoPreInfo;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 商机搜索
 */
public class SearchOppo extends BaseSearchUtil implements SwipeLayoutAdapter.ItemClickListener<OppoInfo> {
	private PullToRefreshListView xlvContacts;
	private List<OppoInfo> oppoList;
	private Context mContext;
	private RequestResult<OppoPreInfo> listContactsRequestResult;
	/**
	 * Page number last reported by the server; a pull-up requests mCurrentPage + 1.
	 */
	private int mCurrentPage;
	private final int REQUEST_CODE_DETIALS = 0;
	private OppoListAdapter adapter;
	private Long employeeId;
	private Logger logger;
	private String keyString;
	/**
	 * Both market fields are set only through setMarketParams; activityId stays 0 unless a
	 * non-empty id string is given.
	 */
	private boolean isFromMarket = false;
	private Long activityId = 0L;

	public SearchOppo(Context context, PullToRefreshListView xlvContacts, Long employeeId){
		this.mContext = context;
		this.xlvContacts = xlvContacts;
		this.employeeId = employeeId;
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
	public void doSearch(String key) {
		keyString = key;
		if (adapter != null) {
			adapter.setItems(null);
		}
		loadData(true);
	}

	@Override
	public void onItemClick(int position) {
		super.onItemClick(position);
		if (oppoList == null) {
			return;
		}

		if (xlvContacts == null) {
			return;
		}

		// Header views are subtracted from the tap position; with one header, position 3 maps to
		// oppoList index 2.
		int location = position - xlvContacts.getRefreshableView().getHeaderViewsCount();
		if (location < 0 || location >= oppoList.size()) {
			return;
		}
		OppoInfo oppoInfo = oppoList.get(location);
		if (oppoInfo == null) {
			return;
		}
		Intent intent = new Intent(mContext, OppoHomePageActivity.class);
		intent.putExtra("position", position - 2);
		intent.putExtra("id", "" + oppoInfo.getId());
		((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_DETIALS);
	}

	public void loadData(final boolean isFresh) {
		final Type type = new TypeToken<Result<OppoPreInfo>>() {
		}.getType();
		
		// With no key, no request is sent, and the current oppoList, possibly null, is shown.
		if (!StringUtils.hasLength(keyString)) {
			showData(oppoList);
			xlvContacts.onRefreshComplete();
			return;
		}

		// The earlier request handle is cancelled and cleared before a new request replaces it.
		if (null != listContactsRequestResult) {
			listContactsRequestResult.cancle();
			listContactsRequestResult = null;
		}
		xlvContacts.showLoading(null);
		final Map<String, String> params = new HashMap<String, String>();
		params.put("employeeId", String.valueOf(employeeId));
		params.put("CONSTANT_OWNERID", String.valueOf(employeeId));

		if (isFresh) {
			params.put("curpage", String.valueOf(1));
		} else {
			params.put("curpage", String.valueOf(mCurrentPage + 1));
		}

		params.put("name", keyString);
		if (StringUtils.hasLength(filters)) {
			params.put("filters", filters);// 过滤参数
		}
		
        // Market mode applies only when the flag is set and activityId is positive: with id "15",
        // the market endpoint is called with activityId "15"; with id 0, the regular list endpoint
        // is used.
        int resId = R.string.action_oppo_list;
        if(isFromMarket && activityId > 0){
        	params.put("activityId", activityId + "");
        	resId = R.string.action_market_oppo_list;
        }

		listContactsRequestResult = HttpRequestProxy.getInstance().request(type, resId, params, new SubRequestCallback<OppoPreInfo>() {
			@Override
			public void success(OppoPreInfo t) {
				xlvContacts.onRefreshComplete(true);
				// A response with a null items list only ends the refresh; the page, list and
				// empty view are left unchanged.
				if (t != null && t.getItems() != null) {
					mCurrentPage = t.getCurrentPage();
					ListUtil.setListCanLoadMore(xlvContacts, t.getTotalPages(), mCurrentPage);
					xlvContacts.showEmpty(null);
					if (isFresh) {
						oppoList = t.getItems();// 在刷新时候的handler
						showData(oppoList);
						// oppoList cannot be null here because items were checked above.
						if (oppoList.isEmpty()) {
							Utils.showToast(R.string.common_no_data_tips);
						}
					} else {// 下面为没刷新的时候
						List<OppoInfo> list = t.getItems();
						if (list != null && list.size() > 0) {
							if (null == oppoList) {
								oppoList = new ArrayList<OppoInfo>();
							}
							// Ids already present are collected so each next page appends only
							// unseen opportunities; existing {1, 2} plus a page of {2, 3} adds
							// only 3.
							List<Long> cur = new ArrayList<Long>();
							for (OppoInfo item : oppoList) {
								cur.add(item.getId());
							}
							for (OppoInfo item : list) {
								if (!cur.contains(item.getId())) {
									oppoList.add(item);
								}
							}
							showData(oppoList);
						} else {
							Utils.showToast(R.string.common_no_more_data);
						}
					}
				}
			}

			@Override
			public void responseError(int errorCode, String error) {
				xlvContacts.onRefreshComplete();
				xlvContacts.showError(null);
				Utils.showToast(R.string.common_load_fail);
			}

			@Override
			public void serverFailure(RetrofitError t) {
				xlvContacts.onRefreshComplete();
				xlvContacts.showError(null);
				Utils.showToast(R.string.common_load_fail);
			}

		}, true);
	}

	/**
	 * The market flag is applied only when the adapter is created, so it must be set before the
	 * first showData call.
	 */
	private void showData(List<OppoInfo> list) {
		if (adapter == null) {
			adapter = new OppoListAdapter(mContext, list, this, employeeId, null);
			if(isFromMarket){
				adapter.setFromMarket(true);
			}
			xlvContacts.setAdapter(adapter);
		} else {
			adapter.setItems(list);
		}
	}
	
	@Override
	public void doRemove(Bundle bundle) {
		super.doRemove(bundle);
		// The removed opportunity arrives under the "data" key of the bundle and is taken out of
		// the adapter without a new request.
		OppoInfo oppo = (OppoInfo)bundle.getSerializable("data");
		if(adapter != null){
			adapter.romoveItem(oppo);
		}
	}
	
	public void doRemove(OppoInfo oppo) {
		if(adapter != null){
			adapter.romoveItem(oppo);
		}
	}
	
	@Override
	public void doUpdate(Bundle bundle) {
		super.doUpdate(bundle);
		// An update needs a non-null bundle carrying "data"; the adapter then replaces that item
		// in place.
		if(bundle != null && bundle.getSerializable("data") != null){
			OppoInfo oppo = (OppoInfo)bundle.getSerializable("data");
			if(adapter != null){
				adapter.updateItem(oppo);
			}
		}
	}
	
	/**
	 * Called by the swipe-layout adapter on a row tap; it hands the clicked item to OppoUtil to
	 * open the detail screen.
	 */
	@Override
	public void onItemClick(View view, OppoInfo t, int position) {
		OppoUtil.oppoToDetail(mContext, employeeId, t);
	}

	@Override
	public void onItemLongClick(View view, OppoInfo t, int position) {
	}
	
	@Override
	public void setMarketParams(boolean isFromMarket, String activityId, int requestType, Window window) {
		this.isFromMarket = isFromMarket;
		if(StringUtils.hasLength(activityId)){
			this.activityId = Long.valueOf(activityId);
		}
	}

}
