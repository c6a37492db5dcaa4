/*
 * Shows the user's call history as a paged, pull-to-refresh list fetched from the server, and
 * dials the other party when a row is tapped. All loading goes through loadRemoteData, which
 * cancels any pending load, fetches one page in the background, and then on the UI thread merges
 * the rows into dataList and passes them to the adapter. A pull-down, a tap on the error view, a
 * call broadcast with status 2 or the add-contact action reloads from page 1, while a pull-up
 * appends the next page. List and header scrolling are forwarded to a ScrollTabHolder along with
 * this fragment's position.
 */
package com.elvania.crm.activity.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.adapter.call.CallHistoryListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.call.CallHistoryPage;
import com.elvania.crm.data.model.call.CallRecord;
import com.elvania.crm.data.model.call.CallRecordDetail;
import com.elvania.crm.listener.pagescroll.ScrollTabHolder;
import com.elvania.crm.receiver.call.CallBroadcastReceiver;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 呼叫历史记录界面
 */
public class CallHistoryListFragment extends BaseCallFragment
        implements
            ViewPager.OnPageChangeListener, PullToRefreshBase.OnRefreshListener2<ListView>, SwipeLayoutAdapter.ItemClickListener<CallRecord> {
    private Context mContext;
    /**
     * Backing list for the adapter. A refresh clears it, a load-more appends to it, and the
     * adapter receives this same list object.
     */
    private List<CallRecord> dataList = new ArrayList<CallRecord>();
    private CallHistoryListAdapter callHistoryListAdapter;
    private PullToRefreshListView callHistoryListView;
    /**
     * Last page received successfully. Its hasNext flag decides whether pull-up stays enabled,
     * even after a later load fails.
     */
    private CallHistoryPage callHistory;
    /**
     * Page number the server reported for the last loaded page. A load-more requests curPage + 1.
     */
    private int curPage = 1;
    /**
     * Handle of the in-flight HTTP request, kept so that a newer load or a cancellation can abort
     * it.
     */
    private RequestResult<CallHistoryPage> remoteDataRequestResult;
    /**
     * At most one load task is kept here, and starting a new load cancels the previous one.
     */
    private AsyncTask<Void, Void, Integer> remoteDataTask;
    private CallStatusReceiver callStatusReceiver;
    private IntentFilter intentFilter;
    /**
     * Stored by setIconId and returned unchanged by getIconId.
     */
    private int iconId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init sets mContext, which the receiver registration below needs, so it must run first.
        // The receiver is unregistered in onDestroy.
        init();
        callStatusReceiver = new CallStatusReceiver();
        intentFilter = new IntentFilter("intent.action.call");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(callStatusReceiver, intentFilter);
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        callHistoryListView = (PullToRefreshListView) view.findViewById(R.id.xlv_call_history);
        // Mode BOTH enables both pulls at first. After each load it is narrowed to PULL_FROM_START
        // when the server reports no next page.
        callHistoryListView.setDefaultEmptyView();
        // A cache colour hint of 0 is transparent, so the list does not paint a solid background
        // while scrolling.
        callHistoryListView.getRefreshableView().setCacheColorHint(0);
        callHistoryListView.setMode(PullToRefreshBase.Mode.BOTH);
        callHistoryListView.setOnRefreshListener(this);
        callHistoryListView.setSelected(true);
        callHistoryListView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView v) {
                // Retrying from the error view always reloads from page 1.
                loadRemoteData(true);
            }
        });
        callHistoryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // mHolder stays null until setScrollTabHolder is called. Events are tagged with
                // this fragment's position.
                if (mHolder != null)
                    mHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, getFragmentPosition());
            }
        });
        callHistoryListView.setOnHeaderScrollListener(new PullToRefreshListView.OnHeaderScrollListener() {
            @Override
            public void onHeaderScroll(boolean isHeaderVisible, boolean isScrolling, int scrollHeight) {
                // Header movement is forwarded only while the user is actively scrolling.
                if (mHolder != null && isScrolling)
                    mHolder.onHeaderScroll(isHeaderVisible, scrollHeight, getFragmentPosition());
            }
        });
        // The placeholder header is added only if a holder was set before this point.
        setListHeader();
    }

    private void init() {
        mContext = getActivity();
        loadRemoteData(true);
    }

    private void setData() {
        // The first call creates the adapter over dataList. Later calls hand the same list back so
        // the adapter redraws.
        if (callHistoryListAdapter == null) {
            callHistoryListAdapter = new CallHistoryListAdapter((Activity) mContext, dataList, this);
            callHistoryListView.setAdapter(callHistoryListAdapter);
        } else {
            callHistoryListAdapter.setItems(dataList);
        }
    }

    /**
     * isRefresh true requests page 1 and replaces the rows, and false appends the next page. For
     * example, after curPage 3 a pull-up sends currentPage=4 and limit=20.
     */
    private void loadRemoteData(final boolean isRefresh) {
        if (remoteDataTask != null)
            remoteDataTask.cancel(true);
        remoteDataTask = new AsyncTask<Void, Void, Integer>() {
            // Written in the background and read in onPostExecute. It is non-null whenever
            // doInBackground returned 0 or more.
            private CallHistoryPage page;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                callHistoryListView.showLoading(null);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                if (remoteDataRequestResult != null) {
                    remoteDataRequestResult.cancle();
                    remoteDataRequestResult = null;
                }
                Map<String, String> param = new HashMap<String, String>();
                // A refresh asks for page 1, and a load-more asks for the page after curPage.
                param.put("currentPage", String.valueOf((isRefresh) ? 1 : curPage + 1));
                param.put("limit", String.valueOf(20));
                remoteDataRequestResult = HttpRequestProxy.getInstance().request(
                        new TypeToken<com.elvania.crm.data.model.Result<CallHistoryPage>>() { }.getType(), R.string.action_call_history, param, null, true);
                try {
                    if (remoteDataRequestResult != null) {
                        // A non-OK code, a null result or a null page falls through to -1, and so
                        // does any exception thrown while reading the result.
                        if (Common.HttpStatusCode.SUCCESS_OK.equals(Common.HttpStatusCode.valueOf(remoteDataRequestResult.getResultCode()))) {
                            page = remoteDataRequestResult.getResultData();
                            if (page != null) {
                                List<CallRecordDetail> tmp = page.getResultList();
                                // An empty or null row list returns 0, which still counts as
                                // success.
                                return (tmp != null) ? tmp.size() : 0;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return -1;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Any value of 0 or more means page was set, so reading it below cannot hit null.
                if (result >= 0) {
                    if (isRefresh)
                        dataList.clear();
                    callHistory = page;
                    // curPage follows the server's own page number rather than a local counter.
                    curPage = page.getCurpage();
                    List<CallRecordDetail> tmp = page.getResultList();
                    if (tmp != null && tmp.size() > 0)
                        dataList.addAll(tmp);
                    callHistoryListView.onRefreshComplete(true);
                    callHistoryListView.showEmpty(null);
                    setData();
                } else {
                    callHistoryListView.onRefreshComplete();
                    callHistoryListView.showError(null);
                }
                // If this load failed, an earlier successful page still sets the mode. Before any
                // success, the mode set in findView stays.
                if (callHistory != null) {
                    if (callHistory.isHasNext())
                        callHistoryListView.setMode(PullToRefreshBase.Mode.BOTH);
                    else
                        callHistoryListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                // Shared state is cleared only if this task is still the current one, so a
                // replaced task cannot wipe its successor's request handle.
                if (remoteDataTask == this) {
                    if (remoteDataRequestResult != null) {
                        remoteDataRequestResult.cancle();
                        remoteDataRequestResult = null;
                    }
                    remoteDataTask = null;
                }
            }

        };
        remoteDataTask.execute();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public String getTitle() {
        return MainApplication.getInstance().getContext().getString(R.string.call_history_record_title);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.call_history_list;
    }

    @Override
    public int getIconId() {
        return iconId;
    }

    @Override
    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRemoteData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRemoteData(false);
    }

    @Override
    public void onItemClick(View view, CallRecord mCallHistoryInfo, int position) {
        // For an outgoing call the callee number is dialled, and otherwise the caller number. Null
        // or empty numbers are ignored.
        if (mCallHistoryInfo != null) {
            String phoneNum;
            if (mCallHistoryInfo.isCallOut())
                phoneNum = mCallHistoryInfo.getCalleeNbr();
            else
                phoneNum = mCallHistoryInfo.getCallerNbr();
            if (StringUtils.hasLength(phoneNum))
                PhoneUtils.callHbyPhone((FragmentActivity) mContext, phoneNum);
        }
    }

    @Override
    public void onItemLongClick(View view, CallRecord mCallHistoryInfo, int position) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mContext is still the activity here, so this unregisters the same receiver instance
        // registered in onActivityCreated.
        if (callStatusReceiver != null)
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(callStatusReceiver);
        if (remoteDataTask != null) {
            // Cancelling here also aborts the pending HTTP request through onCancelled, provided
            // the task is still current.
            remoteDataTask.cancel(true);
        }
    }

    class CallStatusReceiver extends CallBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "intent.action.call".equals(intent.getAction())) {
                // A missing extra defaults to 2, so a call broadcast without a status also
                // triggers a reload.
                int status = intent.getIntExtra("call_status_key", 2);
                if (status == 2) {
                    loadRemoteData(true);
                }
            }
        }
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle extras) {
        super.onBroadcastReceive(action, extras);
        // Only the add-contact action triggers a reload, and any other action is ignored.
        if (StringUtils.hasLength(action)) {
            switch (action) {
                case "com.elvania.crm.ACTION_ADD_CONTACT" : {
                    loadRemoteData(true);
                }
                    break;
                default :
                    break;
            }
        }
    }

    @Override
    protected List<String> getActionsLocal() {
        // The only action listed is the one onBroadcastReceive acts on.
        List<String> actions = new ArrayList<String>();
        actions.add("com.elvania.crm.ACTION_ADD_CONTACT");
        return actions;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
        // Only a scroll height of exactly 0 jumps back to the first row. The selection is posted
        // with a 10 ms delay rather than applied at once.
        if (scrollHeight == 0 && callHistoryListView != null) {
            callHistoryListView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    callHistoryListView.getRefreshableView().setSelection(0);
                }
            }, 10);

        }
    }

    private int fragmentPosition;
    private ScrollTabHolder mHolder;

    @Override
    public void setFragmentPosition(int fragmentPosition) {
        this.fragmentPosition = fragmentPosition;
    }

    @Override
    public int getFragmentPosition() {
        return fragmentPosition;
    }

    @Override
    public void setScrollTabHolder(ScrollTabHolder mHolder) {
        this.mHolder = mHolder;
    }

    @Override
    public void setListHeader() {
        // A blank LinearLayout as tall as the holder's header is added as a list header, pushing
        // the real rows down by that height. Nothing is added while mHolder is null.
        if (mHolder != null) {
            View placeHolder = new LinearLayout(getActivity());
            placeHolder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mHolder.getHeaderHeight()));
            callHistoryListView.getRefreshableView().addHeaderView(placeHolder);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        // ListView positions count header views, so position 0 is the placeholder whenever one was
        // added.
        return callHistoryListView.getRefreshableView().getFirstVisiblePosition();
    }
}
