/*
 * Shows a paged, pull-to-refresh list of one marketing activity's sign-up entries, filtered to
 * those still waiting on payment, and submits the checked ones for payment. Page 1 is requested as
 * soon as the fragment's activity is created. Each page comes back through setLoadData, which
 * advances currentPage, filters the page, adds it to the adapter and appends it to items. A pull
 * handler sets isRefresh before it requests a page, and setLoadData clears it. Select-all toggles
 * the adapter's checks, and submit confirms and then passes items to the presenter's doAction. A
 * successful action comes back through refreshUI, which reloads from page 1.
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
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MarketSignPayFragment extends CommonFragment implements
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
	 * Set when a pull handler issues a request and cleared in setLoadData. A pull-up or pull-down
	 * that comes while it is true starts no second request.
	 */
	private boolean isRefresh;
	/**
	 * Number of the next page to request. It starts at 1 and goes up by one in setLoadData.
	 */
	private int currentPage = 1;
	private int totalPage;
	private List<MarketActListInfo.DataBean.MarketActInfo> items;

	public MarketSignPayFragment() {
	}

	@SuppressLint("ValidFragment")
	public MarketSignPayFragment(Context mContext, String title) {
		this.mContext = mContext;
		this.mTitle = title;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPresenter = new MarketSignListPresenter(this);
		initView();
		handIntent();
		UserInfoUtil.getUnit();
		// The initial page-1 request is made without setting isRefresh, so a pull during it is not
		// blocked.
		loadData();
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
		// Trace: page 1 is requested with currentPage 1 and is now 2, so the check below starts a
		// new items list.
		currentPage++;
		mListView.onRefreshComplete();

		// Holds the filtered entries of every page loaded since page 1. The submit count and
		// doAction in onClick use this list.
		List<MarketActListInfo.DataBean.MarketActInfo> pageItems = new ArrayList<>();
		// Runs on the first page ever and whenever page 1 arrives again after a refresh.
		if (null == items || currentPage == 2) {
			items = new ArrayList<>();
		}
		if (null != dataBean && null != dataBean.getItems()) {
			for (MarketActListInfo.DataBean.MarketActInfo actInfo : dataBean
					.getItems()) {
				if (actInfo == null) {
					continue;
				}
				// pay page, status should be sign up not pay or not sign up
				if (actInfo.getStatus() == MarketActStateEnum.SIGN_UP_NOT_PAY
						.getKey()
						|| actInfo.getStatus() == MarketActStateEnum.NOT_SIGN_UP
								.getKey()) {
					pageItems.add(actInfo);
				}
			}
		}
		// Runs even when the response has no item list. In that case pageItems is empty and
		// nothing is added.
		items.addAll(pageItems);

		if (null != dataBean && null != dataBean.getItems()) {
			if (null == mAdapter) {
				// Built once from the first page with mode 2, the same number that onClick passes
				// to doAction. Later pages go through addData.
				mAdapter = new MarketSignEditAdapter(getActivity(), pageItems,
						2);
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
		Utils.showToast("保存成功");
		// Resets to page 1, requests it, then empties the adapter. items is rebuilt when that page
		// arrives.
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
			// Selects all only when the label text equals this literal. Any other text leads to
			// deselect-all.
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
			// Null until a first page has arrived.
			if (null == items) {
				return;
			}

			int count = 0;
			// Counts checked entries across all pages loaded since page 1.
			for (MarketActListInfo.DataBean.MarketActInfo item : items) {
				if (item.isChecked()) {
					count++;
				}
			}
			if (count > 0) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(
						getActivity());
				confirmDialog.setMessageText("您确定对已选择报名信息执行付费操作吗？");
				confirmDialog.setShowConfirm(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						// Hands over the whole items list, unchecked entries included, with the
						// activity id and mode 2.
						mPresenter.doAction(items, mActivityId,
								2);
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
		// Resets to page 1 and empties the adapter, but only when no request is pending.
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
		// Loads the next page only while currentPage is within totalPage and no request is
		// pending. Otherwise the spinner stops, with a no-more-data toast when none is pending.
		if (currentPage <= totalPage && !isRefresh) {
			isRefresh = true;
			loadData();
		} else if (isRefresh) {
			mListView.onRefreshComplete();
		} else {
			// Reached once currentPage exceeds totalPage. Example: with totalPage 2, currentPage
			// is 3 after page 2 arrives.
			mListView.onRefreshComplete();
			Utils.showToast(R.string.common_no_more_data);
		}
	}
}
