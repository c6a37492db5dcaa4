/*
 * Shows a paged, pull-to-refresh list of one marketing activity's sign-up entries, filtered to
 * those that can be signed in, and submits the checked ones. The presenter fetches a page by
 * activity id and page number and returns it through setLoadData. setLoadData advances
 * currentPage, filters the page, adds it to the adapter and appends it to the running items list.
 * A pull handler sets isRefresh before it requests a page, and setLoadData clears it. The bottom
 * buttons toggle select-all or, after a confirm dialog, hand items to the presenter's doAction,
 * whose success comes back through refreshUI.
 */
package com.elvania.crm.mvp.market.view.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.listener.pagescroll.IScrollList;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.mvp.market.adapter.MarketSignEditAdapter;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.mvp.market.presenter.MarketSignListPresenter;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MarketSignInFragment extends CommonFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, IScrollList,
		MarketActiveListView {

	private PullToRefreshListView mListView;
	private TextView mSelectAllTv;
	private TextView mOtherTextTv;
	private MarketSignEditAdapter mAdapter;
	private MarketSignListPresenter mPresenter;
	private String mTitle;
	private Context mContext;
	private String mActivityId;
	/**
	 * Read from the arguments, false when absent. While false, setLoadData also keeps the
	 * NOT_SIGN_UP and SIGN_UP_NOT_PAY entries.
	 */
	private boolean mNeedPay;

	/**
	 * True from the moment a pull handler or loadDataItem issues a request until setLoadData runs,
	 * so overlapping requests are refused.
	 */
	private boolean isRefresh;
	/**
	 * Number of the next page to request. It starts at 1 and setLoadData adds one for each page
	 * received.
	 */
	private int currentPage = 1;
	private int totalPage;
	private List<MarketActListInfo.DataBean.MarketActInfo> items;

	public MarketSignInFragment() {
	}

	@SuppressLint("ValidFragment")
	public MarketSignInFragment(Context mContext, String title) {
		this.mContext = mContext;
		this.mTitle = title;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPresenter = new MarketSignListPresenter(this);
		// initView writes to views that findView assigns, so findView has to run before this
		// point.
		initView();
		// No request is issued here. The first page comes from loadDataItem or a pull-down.
		handIntent();
	}

	private void initView() {
		mSelectAllTv.setText(getString(R.string.common_all_select));
		mOtherTextTv.setText(mTitle);
	}

	private void handIntent() {
		Bundle bundle = getArguments();
		if (null != bundle) {
			mActivityId = bundle
					.getString("intent_param_activity_id");
			mNeedPay = bundle.getBoolean("intent_param_need_pay",
					false);
		}
	}

	@Override
	protected void setListener() {
		super.setListener();
		mSelectAllTv.setOnClickListener(this);
		mOtherTextTv.setOnClickListener(this);
		mListView.setOnRefreshListener(this);
	}

	@Override
	protected void findView(View view) {
		super.findView(view);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.detial_list);
		mSelectAllTv = (TextView) view.findViewById(R.id.tv_create_draft_save);
		mOtherTextTv = (TextView) view
				.findViewById(R.id.tv_create_approval_save_submit);
	}

	@Override
	public void setLoadData(MarketActListInfo.DataBean dataBean) {
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		isRefresh = false;
		totalPage = dataBean.getTotalPages();
		// Trace: page 1 is requested with currentPage 1 and is now 2. Page 2 is requested with 2
		// and is now 3.
		currentPage++;
		mListView.onRefreshComplete();

		// pageItems holds the filtered entries of the page just received. items gathers the
		// filtered entries of every page loaded since page 1, which onClick counts and submits.
		List<MarketActListInfo.DataBean.MarketActInfo> pageItems = new ArrayList<>();
		// currentPage was already advanced above, so 2 means page 1 was just received.
		if (null == items || currentPage == 2) {
			// Runs on the first page ever and whenever page 1 arrives again. This drops the
			// entries gathered before a refresh.
			items = new ArrayList<>();
		}
		if (null != dataBean && null != dataBean.getItems()) {
			for (MarketActListInfo.DataBean.MarketActInfo actInfo : dataBean
					.getItems()) {
				if (actInfo == null) {
					continue;
				}
				// signin page,need to filter data.
				// if not need pay,show activie status of pay not sign in, not
				// sign up or sign up not pay,
				// if need pay, show activie status of pay not sign in.
				if (actInfo.getStatus() == MarketActStateEnum.PAY_NOT_SIGN_IN
						.getKey()
						|| (actInfo.getStatus() == MarketActStateEnum.NOT_SIGN_UP
								.getKey() && !mNeedPay)
						|| (actInfo.getStatus() == MarketActStateEnum.SIGN_UP_NOT_PAY
								.getKey() && !mNeedPay)) {
					pageItems.add(actInfo);
				}
			}
			items.addAll(pageItems);
		}

		if (null != dataBean && null != dataBean.getItems()) {
			if (null == mAdapter) {
				// The adapter is built only once, from the first page and mode 3, the same number
				// that onClick passes to doAction. Later pages, including page 1 after a refresh,
				// go through addData.
				mAdapter = new MarketSignEditAdapter(getActivity(), pageItems,
						3);
				mListView.setAdapter(mAdapter);
			} else {
				// refresh and load more, same handle
				mAdapter.addData(pageItems);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void refreshData() {
		mListView.setRefreshing(true);
	}

	@Override
	public void refreshUI() {
		// execute success
		Utils.showToast("活动签到成功");
		// Reloads from page 1 after a successful action and then empties the adapter. Unlike the
		// pull handlers, it does not touch isRefresh.
		currentPage = 1;
		loadData();
		mAdapter.clearData();
	}

	@Override
	public void jumpApproval() {
		// do nothing
	}

	@Override
	public void jumpEditPage(long actId) {
		// do nothing
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.market_act_sign_up_edit_layout;
	}

	@Override
	public void loadData() {
		mPresenter.loadData(mActivityId, currentPage);
	}

	/**
	 * Does the same reset and reload as a pull-down and is the public way to start a fresh load.
	 * It is ignored while a request is pending.
	 */
	public void loadDataItem() {
		if (!isRefresh) {
			isRefresh = true;
			currentPage = 1;
			loadData();
			if (null != mAdapter) {
				// Only the adapter is emptied here. items is replaced when page 1 arrives, because
				// currentPage is then 2.
				mAdapter.clearData();
			}
		}
	}

	@Override
	public void loading() {
		// do nothing
	}

	@Override
	public void loadNotData() {
		// do nothing
	}

	@Override
	public void loadError() {
		// do nothing
	}

	@Override
	public void loadContent() {
		// do nothing
	}

	@Override
	public void showToastMsg(int resId) {
		// do nothing
	}

	@Override
	public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
		// do nothing
	}

	@Override
	public void setFragmentPosition(int position) {
		// do nothing
	}

	@Override
	public void refreshOwnerId(long ownerId) {
		// do nothing
	}

	@Override
	public void adjustScroll(int scrollHeight) {
		// do nothing
	}

	@Override
	public void setFilterData(List<CustomItem> mFilterModelList) {
		// do nothing
	}

	@Override
	public void showErrorMessage(int errorCode) {
		// do nothing
	}

	@Override
	public void setListHeader() {
		// do nothing
	}

	@Override
	public int getFirstVisiblePosition() {
		// do nothing
		return 0;
	}

	@Override
	public void setDocumentData(DocumentDetail document) {
		// do nothing
	}

	@Override
	public int getFragmentPosition() {
		// do nothing
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_create_draft_save:
			if (null == mAdapter) {
				return;
			}
			// Selects all only when the label equals this literal. Any other label text leads to
			// deselect-all and sets the label back to the select-all string.
			if (TextUtils.equals("全选", mSelectAllTv
					.getText().toString())) {
				mSelectAllTv.setText(R.string.mail_center_bottom_uncheck);
				mAdapter.setAllCheckOrAllRemove(true);
			} else {
				mSelectAllTv.setText(R.string.common_all_select);
				mAdapter.setAllCheckOrAllRemove(false);
			}
			break;

		case R.id.tv_create_approval_save_submit:
			// items stays null until the first page arrives, so submit does nothing before then.
			if (null == items) {
				return;
			}

			int count = 0;
			// Counts checked entries across every page loaded since page 1, not just the rows of
			// the latest page.
			for (MarketActListInfo.DataBean.MarketActInfo item : items) {
				if (item.isChecked()) {
					count++;
				}
			}
			if (count > 0) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(
						getActivity());
				confirmDialog.setMessageText("您确定对已选择报名信息执行签到操作吗？");
				confirmDialog.setShowConfirm(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						// Passes the whole items list, unchecked entries included, together with
						// the activity id and mode 3.
						mPresenter.doAction(items, mActivityId,
								3);
					}
				});
				confirmDialog.show();
			} else {
				Utils.showToast("请选择一条以上的活动");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down that arrives while a request is pending starts no second load.
		if (!isRefresh) {
			isRefresh = true;
			currentPage = 1;
			loadData();
			if (null != mAdapter) {
				mAdapter.clearData();
			}
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests another page only while pages remain and none is in flight. Otherwise the
		// spinner stops, and with no load in flight the user is told there is no more data.
		if (currentPage <= totalPage && !isRefresh) {
			isRefresh = true;
			loadData();
		} else if (isRefresh) {
			mListView.onRefreshComplete();
		} else {
			// Example: with totalPage 3, currentPage becomes 4 once page 3 arrives. The next
			// pull-up then lands here.
			mListView.onRefreshComplete();
			Utils.showToast(R.string.common_no_more_data);
		}
	}
}
