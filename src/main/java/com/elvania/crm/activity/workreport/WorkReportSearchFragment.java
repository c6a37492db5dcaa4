/*
 * Runs a keyword search over work reports and shows the results in a pull-to-refresh list with
 * paging. The search button and a pull-down each load page 1, and a pull-up loads the page after
 * the last one received. loadData cancels any request still running, sends the trimmed search text
 * with a page size of 20, and on success merges the returned items into mDatas. mDatas was handed
 * to the adapter, which is then told to redraw. Fragment arguments are read in onActivityCreated
 * before the adapter is built, because two of them choose the adapter's flag.
 */
package com.elvania.crm.activity.workreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.elvania.crm.adapter.workreport.WorkReportAdapter;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.workreport.ScheduleWorkReport;
import com.elvania.crm.fragment.CommonFragment;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class WorkReportSearchFragment extends CommonFragment implements SwipeLayoutAdapter.ItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {

    private XClearEditText edtSearch;
    private Button btSearch;
    private List<ScheduleWorkReport> mDatas;
    private PullToRefreshListView mList;
    private WorkReportAdapter adapter;
    private int REPORT_RANGE;
    private Long userId;
    private boolean curUser;
    /**
     * Page number from the last successful response, used to work out the next page to ask for on
     * pull-up.
     */
    private int currentPage;
    /**
     * Handle of the request in flight; kept so the next load can cancel it first.
     */
    private RequestResult<PageList<ScheduleWorkReport>> remoteDataRequestResult;

    /**
     * Starts false and is handed back to the host activity as the "delete" extra when the back
     * control is tapped.
     */
    public boolean delete = false;
    private String reportStartTime;
    private String reportEndTime;
    private int REPORT_TYPE;

    /**
     * Every call returns a new instance, so no fields or arguments carry over between uses.
     */
    public static WorkReportSearchFragment newInstance() {
        return new WorkReportSearchFragment();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.work_report_search;
    }

    protected void findView(View rootView) {
        super.findView(rootView);
        mList = (PullToRefreshListView) rootView.findViewById(R.id.work_report_search_list);
        // Colour 0 is fully transparent, so the list draws no solid cache colour behind rows while
        // scrolling.
        mList.getRefreshableView().setCacheColorHint(0);
        // Arguments are (loader, false, true): image loading keeps going during a normal scroll
        // and pauses only during a fling.
        mList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
        mList.setSelected(true);
        edtSearch = (XClearEditText) rootView.findViewById(R.id.xSearch);
        btSearch = (Button) rootView.findViewById(R.id.btn_cancel);
        btSearch.setText(R.string.search);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getTopbarTitle().setText(R.string.work_report_search);
        setTvLeft(0, R.mipmap.common_back);
        initSearchFilter();
        mDatas = new ArrayList<>();
        // The flag is true only when reportRange is 0 and curUser is true. With no arguments at
        // all, REPORT_RANGE stays 0 but curUser stays false, so the flag is false.
        if (REPORT_RANGE == 0 && curUser) {
            adapter = new WorkReportAdapter(this, mDatas, true);
        } else {
            adapter = new WorkReportAdapter(this, mDatas, false);
        }
        adapter.setSearchFragment(this);
        mList.setAdapter(adapter);
    }

    private void initSearchFilter() {
        Bundle args = getArguments();
        if (args != null) {
            // Keys missing from the bundle give -1 for the range, type and user id, and true for
            // curUser. With no bundle, the fields keep Java defaults (0, null, false).
            REPORT_RANGE = args.getInt("reportRange", -1);
            REPORT_TYPE = args.getInt("reportType", -1);
            reportStartTime = args.getString("reportStartTime");
            reportEndTime = args.getString("reportEndTime");
            userId = args.getLong("userId", -1L);
            curUser = args.getBoolean("curUser", true);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        mList.setOnRefreshListener(this);
        mList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));

        mList.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
            @Override
            public void onHeaderScroll(boolean translate, boolean toTranslation, int translationValue) {
            }
        });
        mList.setDefaultEmptyView();
        // Tapping the error view retries from page 1.
        mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData(true);
            }
        });
        mList.setFocusable(true);
        mList.setFocusableInTouchMode(true);
        btSearch.setOnClickListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        Activity activity = getActivity();
        Intent it = new Intent();
        it.putExtra("delete", delete);
        // The result is always RESULT_OK, even when delete is still false.
        activity.setResult(Activity.RESULT_OK, it);
        activity.finish();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    private void showData(boolean refresh, List<ScheduleWorkReport> items) {
        // A refresh replaces the whole list. A pull-up appends, so rows already shown keep their
        // positions.
        if (refresh) {
            mDatas.clear();
            mDatas.addAll(items);
        } else {
            mDatas.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Only text that is non-blank after trimming starts a search. The keyboard is
                // retracted only when a search actually starts.
                if (edtSearch.getText().toString().trim() != null && !edtSearch.getText().toString().trim().equals("")) {
                    loadData(true);
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        ViewHelper.retractKeyboard(activity);
                    }
                }
                break;
        }
    }

    private void loadData(final boolean isRefresh) {
        // Cancelling first means a slower earlier response cannot land after a newer one and
        // overwrite or duplicate its rows.
        if (remoteDataRequestResult != null) {
            remoteDataRequestResult.cancle();
            remoteDataRequestResult = null;
        }
        mList.showLoading(null);
        // The anonymous TypeToken subclass captures the full generic type, so Gson can build the
        // nested Result, PageList and ScheduleWorkReport objects.
        Type type = new TypeToken<Result<PageList<ScheduleWorkReport>>>() {
        }.getType();
        remoteDataRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_work_report_findWorkReport, getParams(isRefresh), new SubRequestCallback<PageList<ScheduleWorkReport>>() {
            @Override
            public void success(PageList<ScheduleWorkReport> pageList) {
                showData(isRefresh, pageList.getItems());
                currentPage = pageList.getCurrentPage();
                // After the first success, pull-up is enabled as well as pull-down.
                mList.onRefreshComplete(true);
                mList.setMode(PullToRefreshBase.Mode.BOTH);
                mList.showEmpty(null);
            }

            @Override
            public void responseError(int code, String message) {
                // On either kind of failure the list shows its error view, which leads back to a
                // page-1 retry.
                mList.onRefreshComplete();
                mList.showError(null);
                Utils.dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                mList.onRefreshComplete();
                mList.showError(null);
                Utils.dismissDialog();
            }
        }, true);
    }

    private Map<String, Object> getParams(boolean isRefresh) {
        Map<String, Object> params = new HashMap<String, Object>();
        // All values are sent as strings, including the numbers.
        params.put("limit", String.valueOf(20));
        params.put("content", edtSearch.getText().toString().trim());
        // For example, after pages 1 and 2 have loaded, currentPage is 2 and a pull-up sends "3".
        // A refresh, or an empty list, always sends "1".
        if (isRefresh || mDatas.size() <= 0) {
            params.put("currentPage", String.valueOf(1));
        } else {
            params.put("currentPage", String.valueOf(currentPage + 1));
        }
        return params;
    }

    @Override
    public void onItemClick(View view, Object item, int position) {
    }

    @Override
    public void onItemLongClick(View view, Object item, int position) {
    }

    @Override
    protected List<String> getActionsLocal() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.workreport.info.update");
        return actions;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle extras) {
        // An update broadcast empties the adapter's items at once, so stale rows vanish before the
        // reload of page 1 returns.
        if ("com.action.workreport.info.update".equals(action)) {
            if (adapter != null) {
                adapter.setItems(null);
                adapter.notifyDataSetChanged();
            }
            loadData(true);
        }
    }
}
