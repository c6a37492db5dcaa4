/*
 * Shows a paged, pull-to-refresh list of TrailInfo items for one activity, filtered by values read
 * from the launching Intent. The presenter fetches pages through loadListData and calls back into
 * the ITrailH5View methods. Those methods create the adapter or append to it, and switch the empty
 * view between loading, content, empty and error. The pull listeners and the callbacks share
 * currentPage, totalPage and isRefresh: a delivered page advances currentPage, and isRefresh
 * blocks a second pull-triggered request until a callback clears it. A pull-down, or a result for
 * request code 11, restarts from page 1 with the list cleared.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.mvp.market.adapter.TrailH5Adapter;
import com.elvania.crm.mvp.market.presenter.TrailH5Presenter;
import com.elvania.crm.mvp.market.view.ITrailH5View;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class TrailH5Activity extends CommonActivity implements ITrailH5View, View.OnClickListener {
    @BindView(R.id.market_act_trail_h5_list)
    PullToRefreshListView mList;
    @BindView(R.id.expend_list_btn)
    LinearLayout mExpendListBtn;

    private TrailH5Adapter mAdapter;

    /**
     * Set while a pull-triggered request is in flight. setListData, loadEmpty and loadError clear
     * it; loading and loadCompleted leave it alone.
     */
    private boolean isRefresh;
    private String activityId;
    private String filters; // 查询过滤条件
    private String topBarTitle; // 头部展示名称
    private String queryOwnerIds;
    private TrailH5Presenter mPresenter;
    /**
     * Page count from the last delivered page. It is 0 until then, so a pull-up before page 1
     * arrives (1 <= 0 is false) ends in the no-more-data toast.
     */
    private int totalPage;
    /**
     * Next page to request, counted from 1. It is bumped only when a page is delivered.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come first because initView and the callbacks use mList and mExpendListBtn.
        ButterKnife.bind(this);
        overridePendingTransition(R.anim.push_bottom_in_emp, 0);
        // Extras are read before initView sets the title and before loadData sends filters,
        // activityId and queryOwnerIds.
        handleIntent(getIntent());
        mPresenter = new TrailH5Presenter(this);
        initView();
        loadData();
    }

    private void initView() {
        mList.setDefaultEmptyView();
        // Tapping the error view retries the current page without touching isRefresh.
        mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView baseEmptyView) {
                loadData();
            }
        });
        setTvLeft(0, R.mipmap.common_back);
        // The concatenation turns a missing topBarName extra into the text "null".
        getTopbarTitle().setText(topBarTitle + "");
        mExpendListBtn.setOnClickListener(this);
        mList.setOnRefreshListener(onRefreshListener);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page.
        mList.setMode(PullToRefreshBase.Mode.BOTH);
    }

    private void loadData() {
        mPresenter.loadListData(filters, activityId, currentPage, queryOwnerIds);
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    private void handleIntent(Intent intent) {
        filters = intent.getStringExtra("filters");
        // A missing activityId extra becomes "0"; the long is kept as its decimal text.
        activityId = intent.getLongExtra("activityId", 0) + "";
        topBarTitle = intent.getStringExtra("topBarName");
        queryOwnerIds = intent.getStringExtra("queryOwnerIds");
    }

    @Override
    public void loadEmpty() {
        isRefresh = false;
        mList.onRefreshComplete();
        mList.getEmptyView().showEmpty(null);
    }

    @Override
    public void setListData(List<TrailInfo> data, int totalPage) {
        mList.onRefreshComplete();
        isRefresh = false;
        this.totalPage = totalPage;
        // The page advances only on success, so after page 1 arrives the next pull-up asks for
        // page 2.
        currentPage++;
        // The first delivery creates the adapter and later ones append. After a pull-down, the
        // cleared adapter is refilled through the same append path.
        if (mAdapter == null) {
            mAdapter = new TrailH5Adapter(this, data, activityId);
            mList.setAdapter(mAdapter);
        } else {
            mAdapter.addData(data);
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.market_act_trail_h5_list;
    }

    PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // A pull-down is ignored while a pull-triggered request is still running.
            if (isRefresh) {
                return;
            } else {
                isRefresh = true;
            }
            currentPage = 1;
            if (mAdapter != null) {
                mAdapter.clearData();
            }
            loadData();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            // With totalPage 3, pages 1 to 3 load and currentPage reaches 4, so the fourth pull-up
            // falls through to the toast. While a request runs, the gesture is only closed.
            if (currentPage <= totalPage && !isRefresh) {
                isRefresh = true;
                loadData();
            } else if (isRefresh) {
                mList.onRefreshComplete();
            } else {
                mList.onRefreshComplete();
                Utils.showToast(R.string.common_no_more_data);
                return;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 11 reloads from page 1, whatever its result code.
        if (requestCode == 11) {
            currentPage = 1;
            if (mAdapter != null) {
                mAdapter.clearData();
            }
            loadData();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.expend_list_btn) {
            // Closes with the slide-out animation; onTvLeftClick finishes without this override.
            finish();
            overridePendingTransition(0, R.anim.push_bottom_out_emp);
        }
    }

    @Override
    public void loading() {
        mList.getEmptyView().showLoading();
    }

    @Override
    public void loadError() {
        isRefresh = false;
        mList.onRefreshComplete();
        mList.getEmptyView().showError();
    }

    @Override
    public void loadCompleted() {
        mList.getEmptyView().showContent();
    }
}
