/*
 * Lists customers in multi-select mode and returns the ids of the ones the user picks. onCreate,
 * the sort headers, the search bar, the back button and the list's error view all go through
 * loadData, which builds paging, sort and search parameters and merges each server page into
 * mDatas. mDatas is the list handed to the adapter, so every change to it is followed by setItems
 * or notifyDataSetChanged. The needShowData flag stops reloads while the search bar is open but
 * not yet submitted. Confirm joins the selected ids with commas and finishes with RESULT_OK and
 * the extra "relativing_ids".
 */
package com.elvania.crm.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.adapter.customer.CustomerListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.customer.saas.CustomerFilterData;
import com.elvania.crm.listener.Count.FilterSuerListener;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.ContactUtils;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.customer.CustomerRequestUtil;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 营销活动选择联系人
 */
public class CommonRelativeActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, SwipeLayoutAdapter.ItemClickListener<Customer>,
        FilterSuerListener, SearchDataSetAccessible<Employee> {

    /**
     * Message codes for the handler below, next to the transfer and open codes taken from
     * CustomerRequestUtil.
     */
    private static final int MSG_LOAD_LOACAL_DATA_SUCCESS = 1;
    private static final int MSG_LOAD_LOACAL_DATA_FAILED = 3;

    /**
     * Used only to log exceptions thrown while merging a loaded page.
     */
    Logger logger = LoggerFactory.getLogger(CommonRelativeActivity.class);
    private LinearLayout bottomBar;
    private Context mContext;

    private ViewGroup rootView;

    private View sortHead;

    private PullToRefreshListView mList;
    private CustomerListAdapter mAdapter;

    /**
     * Page number the server last returned; a pull-up asks for this plus one.
     */
    int mCurpage = 1;

    /**
     * Total page count from the last response, passed with mCurpage to
     * ListUtil.setListCanLoadMore.
     */
    int totalPage = 1;

    /**
     * The same list instance is given to the adapter in findView and changed in place, so its
     * contents are what the list shows after the next setItems.
     */
    private List<Customer> mDatas = new ArrayList<Customer>();

    private LinearLayout editLayout;

    private RequestResult<PageList<Customer>> customersRequestResult;
    private RequestResult<Object> deleteCustomerRequestResult;
    private RequestResult<CustomerFilterData> customerItemsRequestResult;

    private ImageView imgCenter;

    private TextView tvSortUpdate;
    private TextView tvSortCreate;

    private BaseEmptyView emptyView;

    /**
     * Sent as the orderBy parameter; the two sort headers in onClick switch it between
     * "createdDate" and "lastContactDate".
     */
    private String sortType = "createdDate";

    private TextView btnSelectAll;
    private TextView btnConfirm;

    private XClearEditText xSearch;
    private Button btnCacel;
    /**
     * Read from the intent in findView; together with a positive activityId it switches loadData
     * to the market customer endpoint.
     */
    private boolean isFromMarket = false;
    private Long activityId = 0L;

    /**
     * False only between opening the search bar and submitting a search; clearAndLoadData and
     * pull-down do nothing while it is false.
     */
    private boolean needShowData = true;
    /**
     * Set by an update broadcast and reset whenever a child activity is started, so only updates
     * received while that child was open trigger the delayed refresh.
     */
    private boolean isNeedToRefresh;

    /**
     * Backs the SearchDataSetAccessible getters and setters, which only delegate to it.
     */
    private SearchDataSetHolder searchDataSetHolder = new SearchDataSetHolder<>();

    /**
     * Runs on the thread that created the activity, so the cases here can touch views directly.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Redraws mDatas as a new data set, which also clears all check marks.
            case MSG_LOAD_LOACAL_DATA_SUCCESS:
                dismissDialog();
                notifyDataSetChanged(mDatas, true);
                break;
            // After a transfer or open succeeds, the list is emptied and page 1 is fetched again.
            case CustomerRequestUtil.REQUEST_TRANS_CUST_SUCCESS:
            case CustomerRequestUtil.REQUEST_OPEN_CUST_SUCCESS:
            {
                dismissDialog();
                clearAndLoadData(false);
            }
            break;
            case CustomerRequestUtil.REQUEST_TRANS_CUST_FAILED:
            case CustomerRequestUtil.REQUEST_OPEN_CUST_FAILED:
            {
                dismissDialog();
            }
            break;
            // When the local load fails, the code falls back to a network load of page 1 without a
            // progress dialog.
            case MSG_LOAD_LOACAL_DATA_FAILED:
                loadData(true, false);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected int getLayoutResID() {
        return R.layout.common_connect;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The emptyView and mList calls below need the views that findView looks up to be assigned
        // already.
        super.onCreate(savedInstanceState);
        // A missing "marketId" extra leaves activityId at 0, which keeps loadData on the plain
        // customer endpoint.
        activityId = getIntent().getLongExtra("marketId", 0);
        setTvLeft(0, R.mipmap.common_back);
        // The inherited employeeId gets a value here; loadData stamps it onto every customer it
        // adds.
        employeeId = DataUtils.getModuleEmpId(Common.ModuleName.CUSTOMER);
        emptyView.showLoading();
        loadData(true, false);
        mContext = this;
    }

    @Override
    protected List<String> getActionsLocal() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.customer.info.remove");
        actions.add("com.action.customer.info.update");
        actions.add("com.action.customer_tag_add");
        actions.add("com.action.customer_tag_edit");
        actions.add("com.action.customer_tag_delete");
        return actions;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onBroadcastReceive(String action, Bundle bundle) {
        if ("com.action.customer.info.remove".equals(action)) {
            // The extra holds customer ids as strings; Long.valueOf below throws
            // NumberFormatException on any id that is not numeric.
            List<String> deleteds = (List<String>) bundle.getSerializable("key_customers");
            if (mDatas == null || deleteds == null) {
                return;
            }

            List<Customer> dels = new ArrayList<>();
            // Each id becomes a Customer built from that id alone, and removeAll finds the
            // matching entries through Customer.equals.
            for (int i = 0; i < deleteds.size(); i++) {
                dels.add(new Customer(Long.valueOf(deleteds.get(i))));
            }
            mDatas.removeAll(dels);

            if (mAdapter != null) {
                // The adapter is given the shortened list again and its selection is cleared, so
                // no removed customer stays checked.
                mAdapter.setItems(mDatas);
                mAdapter.unCheckAllItems();
            }
        } else if ("com.action.customer.info.update".equals(action)) {
            isNeedToRefresh = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The 250 ms delay runs the check after the result has been delivered; it refreshes only
        // if an update broadcast arrived while the child screen was open.
        mList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNeedToRefresh) {
                    mList.setRefreshing();
                }
            }
        }, 250);
    }

    @Override
    protected void findView() {
        super.findView();
        // Read here because the adapter's list type just below and the header text in setListener
        // both depend on it.
        isFromMarket = getIntent().getBooleanExtra("is_from_market", false);
        rootView = (ViewGroup) findViewById(R.id.root_view);
        mList = (PullToRefreshListView) findViewById(R.id.customer_list);
        mList.setDefaultEmptyView();
        // A cache color hint of 0 gives the list a transparent background while scrolling.
        mList.getRefreshableView().setCacheColorHint(0);

        mAdapter = new CustomerListAdapter(this, mDatas, this, employeeId);
        // Select mode turns row taps into check toggles, which the select-all and confirm buttons
        // then read back.
        mAdapter.setSelectMode(true);
        if (isFromMarket) {
            mAdapter.setListType(4);
        } else {
            mAdapter.setListType(0);
        }

        mList.setAdapter(mAdapter);

        // The filter bar's reset and confirm buttons are reused here as select-all and confirm.
        btnSelectAll = (TextView) findViewById(R.id.count_filter_reset);
        btnConfirm = (TextView) findViewById(R.id.count_filter_sure);

        btnSelectAll.setVisibility(View.VISIBLE);
        btnConfirm.setVisibility(View.VISIBLE);
        btnSelectAll.setText(R.string.mail_center_bottom_check); // 全选
        btnConfirm.setText(R.string.confirm); // 确认

        // 初始化操作栏
        bottomBar = (LinearLayout) findViewById(R.id.customer_bottom_bar);
        bottomBar.setVisibility(View.VISIBLE);

        sortHead = findViewById(R.id.sort_header);
        sortHead.setVisibility(View.VISIBLE);
        tvSortUpdate = (TextView) findViewById(R.id.sort_header_update);
        tvSortCreate = (TextView) findViewById(R.id.sort_header_create);
        // Same argument order as the created-date case in onClick, so the header state at start
        // matches the default sortType "createdDate".
        ContactUtils.changeSelectedStuts(tvSortUpdate, tvSortCreate);

        emptyView = (BaseEmptyView) findViewById(R.id.emptyview);

        imgCenter = getBtnCenter();
        // The icon is set before initTitle hides the center button.
        imgCenter.setImageResource(R.mipmap.customer_filter_down_new);
        editLayout = (LinearLayout) findViewById(R.id.edit_search);
        editLayout.setVisibility(View.GONE);
        initTitle();
    }

    private void initTitle() {
        getTopbarTitle().setText(R.string.market_customer_connect_tip);
        getBtnCenter().setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Both pull gestures start disabled, but the refresh listener is still registered for the
        // callbacks below.
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
        mList.setOnRefreshListener(this);

        btnSelectAll.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        findViewById(R.id.ll_search).setOnClickListener(this);
        findViewById(R.id.sort_header_create_layout).setOnClickListener(this);
        findViewById(R.id.sort_header_update_layout).setOnClickListener(this);

        // The view named after creation shows the update time or last-contact text, and the view
        // named after update shows creation time, which matches onClick, where the update layout
        // sorts by createdDate.
        TextView createDate = (TextView) findViewById(R.id.sort_header_create);
        if (isFromMarket) {
            createDate.setText(getString(R.string.update_time));
        } else {
            createDate.setText(getString(R.string.market_customer_last_time));

        }
        ((TextView) findViewById(R.id.sort_header_update)).setText(getString(R.string.create_time));
        // Tapping the activity-level error view only shows the loading state and sends no request.
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                CommonRelativeActivity.this.emptyView.showLoading();
            }
        });
        // Tapping the list's own error view reloads page 1, with no progress dialog.
        mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData(true, false);
            }
        });
    }

    @Override
    public void sureOnclick(List<Long> userIds) {

        // A null or empty id list does nothing; the ids themselves are not added to the request,
        // which reuses the current sort and search state.
        if (userIds != null && userIds.size() > 0) {
            clearAndLoadData(true);
        }
    }

    private void clearAndLoadData(boolean isUserIds) {
        // Skipped while the search bar is open and not yet submitted, so sorting then does not
        // refill the list.
        if (!needShowData) {
            return;
        }
        // Selection and rows are cleared and the empty list is drawn before the asynchronous
        // fetch, so stale rows never stay next to new ones.
        mAdapter.unCheckAllItems();
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged(mDatas, true);
        loadData(true, false);

    }

    @Override
    protected void onTvLeftClick() {
        // 返回按钮点击
        onBackPressed();
    }

    /**
     * 刷新数据之后更新列表
     *
     * @param isNewDataSet 是否是pulldown操作
     */
    private void notifyDataSetChanged(List<Customer> dataSet, boolean isNewDataSet) {

        // The list is switched to its empty state before new items are set, whether or not dataSet
        // is empty.
        mList.showEmpty(null);
        if (isNewDataSet) {
            mAdapter.unCheckAllItems();
        }

        mAdapter.setItems(dataSet);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ViewHelper.retractKeyboard(this);
        // Clearing the flag here means only broadcasts that arrive after the child opens can
        // trigger the refresh in onActivityResult.
        isNeedToRefresh = false;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sort_header_update_layout: // 按照创建时间排序
            MobclickAgent.onEvent(this, "q_Creation_time");
            sortType = "createdDate";
            ContactUtils.changeSelectedStuts(tvSortUpdate, tvSortCreate);
            // Reloading first and then setting the time type still works because the request is
            // asynchronous, so the adapter has the new type before any rows arrive.
            clearAndLoadData(false);
            if (mAdapter != null) {
                mAdapter.setmTimeType(1);
            }
            break;

        case R.id.sort_header_create_layout: // 按照最后联系时间排序
            MobclickAgent.onEvent(this, "q_Last_contact_time");
            sortType = "lastContactDate";
            ContactUtils.changeSelectedStuts(tvSortCreate, tvSortUpdate);
            clearAndLoadData(false);
            if (mAdapter != null) {
                mAdapter.setmTimeType(2);
            }
            break;

        case R.id.ll_search: // 搜索
            MobclickAgent.onEvent(this, "q_search");
            // The search row is swapped for the edit layout; while that layout is visible,
            // loadData adds its text as the "name" parameter.
            findViewById(R.id.ll_search).setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);

            // The views are looked up only here, so btn_cancel and onBackPressed, which use
            // xSearch, rely on this case having run first.
            xSearch = (XClearEditText) findViewById(R.id.xSearch);
            btnCacel = (Button) findViewById(R.id.btn_cancel);
            btnCacel.setText(getResources().getString(R.string.search));
            xSearch.requestFocus();
            ViewHelper.showKeyboard(xSearch);
            // The list is emptied and needShowData is cleared so that nothing is shown until a
            // search is submitted.
            if (mDatas != null && mDatas.size() > 0) {
                mDatas.clear();
                mAdapter.notifyDataSetChanged();
            }
            btnCacel.setOnClickListener(this);
            needShowData = false;

            break;

        case R.id.btn_cancel: // 执行搜索
            // The check uses the trimmed text, but loadData sends the raw field text, so "  Li "
            // passes as "Li" and is sent as "  Li ".
            String content = xSearch.getText().toString().trim();
            if (!StringUtils.hasLength(content)) {

                Utils.showToast(R.string.search_null);
                return;
            }
            needShowData = true;
            // Loads page 1 with a progress dialog; needShowData is restored first so later sorts
            // and pulls work again.
            loadData(true, true);
            break;

        case R.id.count_filter_reset:
            if (mAdapter != null) {
                List<String> selectedCustIds = mAdapter.getSeletedItemsId();
                // Acts as a toggle: with 5 rows shown, 5 selected clears every row, while 3
                // selected checks all 5.
                if (selectedCustIds != null && selectedCustIds.size() >= mAdapter.getCount()) {
                    mAdapter.unCheckAllItems(); // 取消当前展示的所有联系人
                    btnSelectAll.setText("全选");
                } else {
                    mAdapter.checkAllItems(); // 选择当前展示的所有联系人
                    btnSelectAll.setText("全清");
                }
            }
            break;

        case R.id.count_filter_sure:
            onConfirmClick();
            break;

        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search, and only otherwise leaves the screen.
        if (editLayout.getVisibility() == View.VISIBLE) {
            xSearch.setText("");
            // The layout is hidden before loadData runs, so the reload of page 1 goes out without
            // a name filter.
            editLayout.setVisibility(View.GONE);
            ViewHelper.hideKeyboard(xSearch);
            findViewById(R.id.ll_search).setVisibility(View.VISIBLE);
            needShowData = true;
            loadData(true, false);
        } else {
            super.onBackPressed();
        }
    }

    private void onConfirmClick() {
        String ids = "";
        if (mAdapter != null) {
            List<String> selectedCustIds = mAdapter.getSeletedItemsId();
            if (selectedCustIds == null || selectedCustIds.size() == 0) {
                Utils.showToast(R.string.trail_select_member);
                return;
            }
            // Selected ids "12" and "34" build "12,34,", and the trailing comma is cut below to
            // give "12,34".
            for (String custId : selectedCustIds) {
                ids += custId + ",";
            }
        } else {
            Utils.showToast(R.string.trail_select_member);
            return;

        }
        // Always true once the loop above has run on a non-empty selection; the result goes back
        // to the caller only through this branch.
        if (StringUtils.hasLength(ids)) {
            ids = ids.substring(0, ids.length() - 1);
            Intent intent = new Intent();
            intent.putExtra("relativing_ids", ids);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> filterDataSet) {
        searchDataSetHolder.setFilterDataSet(filterDataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> selectedDataSet) {
        searchDataSetHolder.setSelectedDataSet(selectedDataSet);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    private Map<String, String> getLoadDataParamsField(boolean isPullDown) {
        Map<String, String> params = new HashMap<String, String>();
        // A pull-down always asks for page 1; a pull-up asks for the next page, so with mCurpage
        // at 2 it sends "3".
        if (isPullDown) {
            params.put("curpage", String.valueOf(1));
        } else {
            params.put("curpage", String.valueOf(mCurpage + 1));
        }
        params.put("orderBy", sortType);
        // The descending flag comes from the selected header: "1" if that view has a tag stored
        // under its own id, otherwise "0".
        TextView tvSortSelected = tvSortUpdate.isSelected() ? tvSortUpdate : tvSortCreate;// 当前选中的排序章节
        String desc = tvSortSelected.getTag(tvSortSelected.getId()) == null ? "0" : "1"; // 1 倒序, 0 升序
        params.put("desc", desc);
        return params;
    }

    private void loadData(final boolean isPullDown, boolean showProgress) {

        // The loading state is shown on every call, while the progress dialog appears only when
        // showProgress is true, as in the search submit.
        mList.showLoading(null);
        if (showProgress) {
            showDialog();
        }

        // Any pending customer request is cancelled before a new one starts, so only the latest
        // request's result is kept.
        if (customersRequestResult != null) {
            customersRequestResult.cancle();
            customersRequestResult = null;
        }
        Map<String, String> params = getLoadDataParamsField(isPullDown);
        int actionId = R.string.action_getCustomers;
        // Market mode with a real activity id adds activityId and toLink and uses the market
        // customer action instead of the plain customer list.
        if (isFromMarket && activityId > 0L) {
            params.put("activityId", String.valueOf(activityId));
            params.put("toLink", String.valueOf(true));
            actionId = R.string.action_market_customer_list;
        }

        // The name filter is sent only while the search bar is visible, which is why onBackPressed
        // hides it before reloading.
        if (editLayout != null && editLayout.getVisibility() == View.VISIBLE) {
            if (xSearch != null && xSearch.getText() != null) {
                String s = xSearch.getText().toString();
                params.put("name", s);
            }
        }

        customersRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<PageList<Customer>>>() {
        }.getType(), actionId, params, new SubRequestCallback<PageList<Customer>>() {

            @Override
            public void success(PageList<Customer> t) {
                try {
                    emptyView.showContent();
                    mList.onRefreshComplete(true);
                    List<Customer> datas = t.getItems();
                    // On a pull-down the old rows are cleared only once the new page has arrived,
                    // so the list keeps its rows until then.
                    if (isPullDown) {
                        mAdapter.unCheckAllItems();
                        mDatas.clear();
                    }
                    // An empty page gives a no-data toast on page 1 and a no-more-data toast on
                    // later pages; mDatas is left as it is.
                    if (datas == null || datas.size() == 0) {
                        if (isPullDown) {
                            showToast(R.string.common_no_data_tips);
                        } else {
                            showToast(R.string.common_no_more_data);
                        }
                    } else {
                        for (Customer customer : datas) {
                            // Customers already in mDatas, by equals, are skipped, so overlapping
                            // pages add no duplicates; each new row is stamped with employeeId.
                            if (!mDatas.contains(customer)) {
                                customer.setUserId(employeeId);
                                mDatas.add(customer);
                            }
                        }
                    }
                } catch (Exception e) {
                    // A null page makes t.getItems() throw; the exception is logged here, and the
                    // finally block still dismisses the dialog.
                    logger.error("Exception: " + Utils.getStackTrace(e));
                } finally {
                    // Runs whether or not merging failed, so the dialog is always closed and the
                    // list redrawn.
                    if (CommonRelativeActivity.this != null) {
                        dismissDialog();
                        if (isPullDown) {
                            // A pull-down redraws as a new data set, which clears the checks; the
                            // next-page state then comes from the server's counters.
                            notifyDataSetChanged(mDatas, true);
                            if (t != null) {
                                mCurpage = t.getCurrentPage();
                                totalPage = t.getTotalPages();
                            }

                            ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);

                        } else {
                            // A page added by pull-up keeps the existing checks, since
                            // isNewDataSet is false.
                            notifyDataSetChanged(mDatas, false);
                            if (t != null) {
                                mCurpage = t.getCurrentPage();
                                totalPage = t.getTotalPages();
                            }
                            ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);
                        }
                    }

                }
            }

            @Override
            public void serverFailure(RetrofitError e) {
                // On a failure the refresh animation stops and the list shows its error state;
                // mDatas and the page counters are left unchanged.
                if (CommonRelativeActivity.this != null) {
                    mList.onRefreshComplete();
                    mList.showError(null);
                    dismissDialog();
                }
            }

            @Override
            public void responseError(int errorId, String errorInfo) {
                if (CommonRelativeActivity.this != null) {
                    mList.onRefreshComplete();
                    mList.showError(null);
                    dismissDialog();
                }
            }

        }, true);

    }

    @Override
    public void onItemClick(View view, Customer t, int position) {
        // A tap goes to the adapter's long-click handler, so in select mode a tap toggles a row
        // the same way a long press does; positions outside mDatas are ignored.
        if (position >= 0 && position < mDatas.size()) {
            mAdapter.onItemLongClick(position);
        }
    }

    @Override
    public void onItemLongClick(View view, Customer t, int position) {
        if (position >= 0 && position < mDatas.size()) {
            mAdapter.onItemLongClick(position);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // While a search is open but not submitted, the pull just ends its animation, so the list
        // stays empty.
        if (needShowData) {
            loadData(true, false);
        } else {
            mList.onRefreshComplete(true);
        }

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Always asks for page mCurpage plus one, with the current sort and search state.
        loadData(false, false);
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the base class tears down the activity.
        if (customersRequestResult != null) {
            customersRequestResult.cancle();
            customersRequestResult = null;
        }

        if (deleteCustomerRequestResult != null) {
            deleteCustomerRequestResult.cancle();
            deleteCustomerRequestResult = null;
        }
        if (customerItemsRequestResult != null) {
            customerItemsRequestResult.cancle();
            customerItemsRequestResult = null;
        }
        super.onDestroy();

    }
}
