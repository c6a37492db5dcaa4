/*
 * Shows the sign-up entries of one marketing activity as a paged pull-to-refresh list and lets the
 * user check entries and submit them for sign-up. The activity id comes from the fragment
 * arguments, and loadData asks MarketSignListPresenter for the page held in currentPage. The
 * presenter answers through setLoadData, which keeps only entries whose status is NOT_SIGN_UP,
 * advances the page counter and feeds both the adapter and the items list. Pull-down and refreshUI
 * restart from page 1, pull-up fetches the next page while pages remain, and isRefresh stops pull
 * gestures from starting a second request before setLoadData clears it. The bottom buttons toggle
 * select-all and send the checked entries through doAction after a confirm dialog.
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

public class MarketSignUpFragment extends CommonFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, IScrollList, MarketActiveListView {
    private PullToRefreshListView mListView;

    private MarketSignEditAdapter mAdapter;

    /**
     * Text of the submit button; only the two-argument constructor sets it, so it stays null when
     * the fragment is built with the empty one.
     */
    private String mTitle;

    private Context mContext;

    private TextView mSelectAllTv;

    private TextView mOtherTextTv;

    private MarketSignListPresenter mPresenter;

    private String mActivityId;

    private int totalPage; // 总页数

    /**
     * Number of the next page to request: it starts at 1, goes back to 1 on refresh and rises by
     * one in setLoadData after every response.
     */
    private int currentPage = 1;

    private boolean isRefresh; // 防止刷新期间继续刷新

    /**
     * Holds the same entry objects that are handed to the adapter, so the submit button reads
     * whatever checked state has been set on them.
     */
    private List<MarketActListInfo.DataBean.MarketActInfo> items;

    /**
     * Empty constructor for when the system recreates the fragment; it leaves mContext and mTitle
     * null.
     */
    public MarketSignUpFragment() {
    }

    @SuppressLint("ValidFragment")
    public MarketSignUpFragment(Context context, String title) {
        mContext = context;
        mTitle = title;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPresenter = new MarketSignListPresenter(this);
        initView();
        handIntent();
        loadData();
    }

    /**
     * Reads the id under the key intent_param_activity_id; without arguments mActivityId stays
     * null and is passed to the presenter as null.
     */
    private void handIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mActivityId = bundle.getString("intent_param_activity_id");
        }
    }

    private void initView() {
        mSelectAllTv.setText(getString(R.string.common_all_select));
        mOtherTextTv.setText(mTitle);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mSelectAllTv.setOnClickListener(this);
        mOtherTextTv.setOnClickListener(this);
        mListView.setOnRefreshListener(this);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.market_act_sign_up_edit_layout;
    }

    @Override
    protected void findView(View paramView) {
        super.findView(paramView);
        mListView = (PullToRefreshListView) paramView.findViewById(R.id.detial_list);
        mSelectAllTv = (TextView) paramView.findViewById(R.id.tv_create_draft_save);
        mOtherTextTv = (TextView) paramView.findViewById(R.id.tv_create_approval_save_submit);

    }

    /**
     * This and the other empty overrides below ignore the matching presenter or tab-scroll
     * callbacks.
     */
    @Override
    public void showToastMsg(int resId) {

    }

    @Override
    public void showErrorMessage(int resId) {

    }

    @Override
    public void jumpApproval() {

    }

    @Override
    public void setListHeader() {

    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder mTabHolder) {

    }

    @Override
    public void setFilterData(List<CustomItem> mDatas) {

    }

    @Override
    public void setLoadData(MarketActListInfo.DataBean mData) {
        // Enables both pull-down and pull-up on the list.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        isRefresh = false;
        if (mData != null) {
            totalPage = mData.getTotalPages();
        }
        currentPage++;
        mListView.onRefreshComplete();
        // This holds the filtered entries of every page shown since page 1 was last loaded.
        // The submit button counts and sends these.
        List<MarketActListInfo.DataBean.MarketActInfo> pageItems = new ArrayList<>();
        if (mData != null && mData.getItems() != null) {
            for (MarketActListInfo.DataBean.MarketActInfo item : mData.getItems()) {
                // Entries in any status other than NOT_SIGN_UP are dropped, so a page can add
                // fewer rows than the server sent.
                if (item != null && item.getStatus() == MarketActStateEnum.NOT_SIGN_UP.getKey()) {
                    pageItems.add(item);
                }
            }
        }
        // currentPage was raised just above, so 2 means page 1 was just loaded and the collected
        // list restarts. Example: after pages 1 and 2, currentPage is 3 and items holds both
        // pages; a pull-down reloads page 1, currentPage becomes 2 and items is rebuilt from that
        // page alone.
        if (items == null || currentPage == 2) {
            items = new ArrayList<>();
        }
        items.addAll(pageItems);
        if (mData != null && mData.getItems() != null) {
            // The first page creates the adapter with pageItems and the third argument 1; later
            // pages are appended. A new pageItems list is built on each call, so the adapter and
            // items never share a list object.
            if (mAdapter == null) {
                mAdapter = new MarketSignEditAdapter(getActivity(), pageItems, 1);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.addData(pageItems);
            }
        }
    }

    @Override
    public void setDocumentData(DocumentDetail mDetail) {

    }

    @Override
    public int getFragmentPosition() {
        return 0;
    }

    @Override
    public void refreshUI() {
        // 刷新数据
        Utils.showToast("报名成功");
        currentPage = 1;
        loadData();
        mAdapter.clearData();
    }

    @Override
    public void loadData() {
        mPresenter.loadData(mActivityId, currentPage);
    }

    @Override
    public void refreshData() {
        mListView.setRefreshing(false);
    }

    @Override
    public void loadError() {

    }

    @Override
    public void loading() {

    }

    @Override
    public void loadNotData() {

    }

    @Override
    public void loadContent() {

    }

    @Override
    public void setFragmentPosition(int int1) {

    }

    @Override
    public void adjustScroll(int scrollY) {

    }

    @Override
    public int getFirstVisiblePosition() {
        return 0;
    }

    @Override
    public void refreshOwnerId(long ownerId) {
    }

    @Override
    public void jumpEditPage(long id) {

    }

    @Override
    public void onClick(View v) {
        // The select-all label doubles as the toggle state: while it equals the literal in the
        // check, a tap checks every row and switches the label to the uncheck string; otherwise it
        // unchecks all rows and restores the select-all label.
        switch (v.getId()) {
            case R.id.tv_create_draft_save:
                if (mAdapter == null) return;
                if (TextUtils.equals("全选", mSelectAllTv.getText().toString())) {
                    mSelectAllTv.setText(R.string.mail_center_bottom_uncheck);
                    mAdapter.setAllCheckOrAllRemove(true);

                } else {
                    mSelectAllTv.setText(R.string.common_all_select);
                    mAdapter.setAllCheckOrAllRemove(false);
                }
                break;
            case R.id.tv_create_approval_save_submit:
            	// Counts checked entries across every page collected in items. Example: three
            	// checked on page 1 and one on page 2 give 4, which opens the confirm dialog; 0
            	// only shows a toast.
            	if(items == null) return;
                int count = 0;
                for (MarketActListInfo.DataBean.MarketActInfo item : items) {
                    if (item.isChecked()) {
                        count++;
                    }
                }
                if (count > 0) {
                    final ConfirmDialog mConfirmDialog = new ConfirmDialog(getActivity());
                    mConfirmDialog.setMessageText("您确定对已选择报名信息执行报名操作吗？");
                    mConfirmDialog.setShowConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mConfirmDialog.dismiss();
                            // The entries of all shown pages are sent, with action code 1.
                            mPresenter.doAction(items, mActivityId, 1);
                        }
                    });
                    mConfirmDialog.show();
                } else {
                    Utils.showToast("请选择一条以上的活动");
                }
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Ignored while a request is running; otherwise paging restarts at 1 and the adapter rows
        // are cleared so the new page 1 replaces them.
        if (!isRefresh) {
            isRefresh = true;
            currentPage = 1;
            loadData();
            if (mAdapter != null) {
                mAdapter.clearData();
            }
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: with totalPage 3, once page 3 arrives currentPage is 4, so 4 <= 3 fails and the
        // no-more-data toast shows. Before the first response totalPage is 0, so a pull-up also
        // ends there. While a request runs, the gesture just ends.
        if (currentPage <= totalPage && !isRefresh) {
            isRefresh = true;
            loadData();
        } else if (isRefresh) {
            mListView.onRefreshComplete();
        } else {
            mListView.onRefreshComplete();
            Utils.showToast(R.string.common_no_more_data);
        }
    }
}
