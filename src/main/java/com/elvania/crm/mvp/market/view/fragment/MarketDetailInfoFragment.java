/*
 * Shows a market activity's basic information as a one-row list. It requests a CustomerBase from
 * the server for the host activity's market id, clears every item's help flag, and hands the
 * result to MarketActDetailInfoAdapter. The first request starts in onCreate, before the view
 * exists, so loadData null-checks each use of mEmptyView. refreshData sets isRefreshState, so the
 * next successful load also sends the activity's state label and name back to the host. The edit
 * button belongs to the host activity and is only wired up in onActivityCreated.
 */
package com.elvania.crm.mvp.market.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.mvp.market.adapter.MarketActDetailInfoAdapter;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.mvp.market.view.activity.MarketActiveCreateActivity;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/** 活动中心——详情页——基本信息 */
public class MarketDetailInfoFragment extends MarketDetailBaseFragment implements
		View.OnClickListener {

	public static final String TAG = "MarketDetailInfoFragment.tag";
	@BindView(R.id.market_act_detail_info_list)
	PullToRefreshListView mListView;
	@BindView(R.id.empty_view)
	BasicEmptyView mEmptyView;
	/**
	 * Not bound from this fragment's layout; onActivityCreated takes it from the host activity, so
	 * it stays null until then.
	 */
	RelativeLayout mEditBtn;

	/** 基本信息对象集合 */
	private CustomerBase mDatas;
	/** 当前活动的id */
	private int marketId;
	private MarketActDetailInfoAdapter marketActDetailInfoAdapter;
	/** 是否正在刷新状态 */
	private boolean isRefreshState;
	/** 当前的活动状态 */
	private String currentState;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so the empty view is not bound yet and this first request
		// shows no loading indicator.
		loadData();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = LayoutInflater.from(inflater.getContext()).inflate(
				R.layout.market_act_detail_info_layout, null);
		ButterKnife.bind(this, v);
		return v;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must come before initView, which attaches this fragment as the button's click listener.
		mEditBtn = mActivity.getEditBtn();
		initView();
	}

	private void initView() {
		mEmptyView.setEmptyViewListener(emptyViewListener);
		mEditBtn.setOnClickListener(this);
	}

	private void loadData() {
		if (mEmptyView != null) {
			mEmptyView.showLoading();
		}
		// If mActivity is null the map stays empty and the request carries no activityId.
		Map<String, String> requestParams = createParamsMap();
		HttpRequestProxy.getInstance().request(
				CustomerBase.class,
				R.string.action_market_act_edit_req,
				requestParams,
				new SubRequestCallback<CustomerBase>() {

					@Override
					public void success(CustomerBase result) {
						setData(result);
					}

					@Override
					public void responseError(int errCode, String errMsg) {
						// Both failure paths only show the error state; tapping it calls loadData
						// again through emptyViewListener.
						if (mEmptyView != null) {
							mEmptyView.showError();
						}
					}

					@Override
					public void serverFailure(RetrofitError error) {
						if (mEmptyView != null) {
							mEmptyView.showError();
						}
					}
				});
	}

	private void setData(CustomerBase data) {
		// Only a load started by refreshData pushes the state and the entity's "name" back to the
		// host activity; the first load from onCreate skips this.
		if (isRefreshState) {
			getCurrentState(data);
			mActivity.refreshDetialTitle(data.getEntity().get("name"));
		}
		mEmptyView.showContent();
		mDatas = data;
		// 详情页面的帮助按钮不需要显示
		handleHelpBtnHidden(mDatas);
		// The adapter always receives a one-element list holding the whole CustomerBase.
		ArrayList<CustomerBase> datas = new ArrayList<CustomerBase>();
		datas.add(mDatas);
		// The first successful load creates and attaches the adapter; later loads reuse it and
		// replace its data.
		if (marketActDetailInfoAdapter == null) {
			marketActDetailInfoAdapter = new MarketActDetailInfoAdapter(
					getActivity(), datas);
			mListView.setAdapter(marketActDetailInfoAdapter);
		} else {
			marketActDetailInfoAdapter.refreshListData(datas);
		}
		// Cleared only on success, so after a failed refresh the flag stays set and the next
		// successful load still updates the host.
		this.isRefreshState = false;
	}

	private void handleHelpBtnHidden(CustomerBase mDatas) {
		// Changes the fetched items in place so the adapter never sees a help flag set; null data
		// or a null item list is left as is.
		if (mDatas != null && mDatas.getItems() != null) {
			for (int i = 0; i < mDatas.getItems().size(); i++) {
				CustomItem customItem = mDatas.getItems().get(i);
				if (customItem.isHelp()) {
					customItem.setHelp(false);
				}
			}
		}
	}

	private Map<String, String> createParamsMap() {
		Map<String, String> m = new HashMap<String, String>();
		if (mActivity != null) {
			m.put("activityId", mActivity.getMarketId());
		}
		return m;
	}

	public static MarketDetailInfoFragment newInstance() {
		return new MarketDetailInfoFragment();
	}

	// 点击编辑按钮的响应
	@Override
	public void onClick(View v) {
		// Only the edit button is handled; other views given this listener are ignored.
		if (v.getId() == R.id.market_act_detail_info_btn_layout) {
			// Editing needs the user's "update" privilege on MarketActivity, and "update" must be
			// absent from the host's getDeletePermissions list; a null list counts as absent.
			if (DataUtils.isPrivileged("MarketActivity", "update",
					DataUtils.getUserId())
					&& (mActivity.getDeletePermissions() == null ||
							!mActivity.getDeletePermissions().contains("update"))) {
				// Before the first successful load there is no entity id, so a tap does nothing.
				if (mDatas != null) {
					// Started from the host activity, so request code 11 is delivered to that
					// activity's onActivityResult, not to this fragment.
					getActivity().startActivityForResult(
							new Intent(getActivity(),
									MarketActiveCreateActivity.class)
									.putExtra("market_id",
											mDatas.getEntity().get(
													"id"))
									.putExtra(
											MarketActiveCreateActivity.IS_SUBMIT,
											mActivity.getCurrentActInfo().isSubmit())
									.putExtra("from_market_active_tag", 1)
									.putExtra("marketActState",
											mActivity.getState()), 11);
				}
			} else {
				Utils.showToast("没有编辑权限");
			}

		}
	}

	BaseEmptyView.EmptyViewListener emptyViewListener = new BaseEmptyView.EmptyViewListener() {

		@Override
		public void onErrorViewClick(BaseEmptyView ev) {
			loadData();

		}
	};

	/** 刷新数据 */
	public void refreshData() {
		// Must be set before loadData so setData treats this load as a refresh.
		this.isRefreshState = true;
		loadData();
	}

	public Activity getInfoActivity() {
		return mActivity;
	}

	@Override
	public boolean canScrollVertically(int direction) {
		return false;
	}

	/**
	 * Maps the numeric "state" string to its label: for example, "2" picks the enum entry whose
	 * key is 2. The last matching entry wins, and if nothing matches, currentState keeps its
	 * earlier value. A non-numeric or missing state makes parseInt throw NumberFormatException.
	 */
	private void getCurrentState(CustomerBase mDatas) {
		String state = mDatas.getEntity().get("state");
		for (int i = 0; i < MarketActStateEnum.values().length; i++) {
			if (MarketActStateEnum.values()[i].getKey() == Integer
					.parseInt(state)) {
				currentState = MarketActStateEnum.values()[i].getValue();
			}
		}
		mActivity.refreshState(currentState);
	}

	@Override
	public void onFlingOver(int y, long duration) {
	}
}
