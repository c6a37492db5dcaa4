/*
 * Lists customers held in shared customer pools in a paged pull-to-refresh list, with a pool
 * picker in the title, server-side filters, creation-time or update-time sorting and multi-select
 * bulk actions. Loading is chained: loadFilterData builds filterItems, then getHighSeas fills
 * mHighSeas, then loadData fetches page one. Pulls, filter results, sort changes and pool changes
 * call loadData again, which builds its query from filterItems, mCurrentHighSea, sortType and the
 * paging fields. Rows live in mDatas, which the CustomerListAdapter shares and which reloads clear
 * in place. Claim, delete, allocate and transfer are handed to HighSeasCusomerOperation, which is
 * given the pool list and the chosen pool or user as these arrive from dialogs and
 * onActivityResult, while broadcasts patch the list or the tag filter.
 */
package com.elvania.crm.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.adapter.DialogItemStrAdapter;
import com.elvania.crm.adapter.customer.CustomerListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.HighSeaCustomerResult;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.customer.saas.CustomerFilterData;
import com.elvania.crm.data.model.customer.saas.CustomerWithFilter;
import com.elvania.crm.data.model.customer.saas.HighSea;
import com.elvania.crm.data.model.customer.saas.HighSeasUsers;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.listener.Count.FilterSuerListener;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.ContactUtils;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.customer.HighSeasCusomerOperation;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.multichoice.MultiChoiceUIListener;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

public class HighSeasCustomerListActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener, MultiChoiceUIListener, FilterSuerListener, SwipeLayoutAdapter.ItemClickListener<Customer>,
        SearchDataSetAccessible<Employee> {
    Logger logger = LoggerFactory.getLogger(HighSeasCustomerListActivity.class);
    private PullToRefreshListView mList;
    private ListDialog mDialog;
    private CustomerListAdapter mAdapter;

    /**
     * Backing list shared with the adapter: loadData appends into it and reloads clear it in
     * place, so the adapter and this screen keep working on the same list object.
     */
    private List<Customer> mDatas = new ArrayList<Customer>();
    private int mType = -1;
    /**
     * Sort field sent as orderBy; it starts as updatedDate to match the update-time header that
     * findView selects, and the sort headers switch it between createdDate and updatedDate.
     */
    private String sortType = "updatedDate";
    /**
     * Pools returned by the pool-list request; they feed the title popup, the transfer chooser and
     * the per-pool permission lookup in confirmOperation.
     */
    private List<HighSea> mHighSeas;
    /**
     * Pool whose customers are listed; null means all pools, which is sent as poolId "all" and
     * shown with the generic title.
     */
    private HighSea mCurrentHighSea;
    /**
     * Destination pool picked in the transfer dialog; getOperationParamsField adds its id as
     * poolId for a transfer.
     */
    private HighSea mSelectHighSea;
    private Context mContext;


    private TextView tvSortCreate;
    private TextView tvSortUpdate;
    private View filterBtn;
    private View searchHeaderView;
    private View sortHead;
    private BaseEmptyView emptyView;
    private NormalListPopupWindow centerPopupWindow;

    /**
     * Handles of in-flight requests, one per request kind; each loader cancels its previous handle
     * before issuing a new one, so only the latest request of each kind stays pending.
     */
    private RequestResult<String> operaDeleteOrTransferRequestResult;
    private RequestResult<HighSeaCustomerResult> highSeaCustomerResultRequestResult;
    private RequestResult<List<HighSea>> highSeasRequestResult;
    private RequestResult<PageList<Customer>> customersRequestResult;
    private RequestResult<CustomerWithFilter> customerInitItemsRequestResult;
    private RequestResult<CustomerFilterData> customerItemsRequestResult;

    /**
     * Filter definitions built by FilterUtil.initFilterData from the server response; the
     * broadcast handler treats the last entry as the tag filter, and the list returned by
     * FilterActivity replaces this one through sureOnclick.
     */
    private List<FilterItem> filterItems;
    /**
     * Filter summary returned by FilterUtil while the last list query was built; it is handed to
     * the search screen.
     */
    private String filterString;
    private View bottomBar;
    private View btnClaim;
    private View btnDelete;
    private View btnAllocation;
    private View btnTranslate;

    /**
     * Helper that runs the claim, delete, allocate and transfer flows for the bottom buttons; it
     * is given the pool list, the chosen transfer pool and the allocation user as they become
     * known.
     */
    private HighSeasCusomerOperation highSeasCusomerOperation;

    /**
     * Paging state copied from the last list response; a pull-up asks for mCurrentPage + 1, and
     * ListUtil compares the two values to decide whether more pages can load.
     */
    private int mCurrentPage = 1;
    private int mTotalPage = 1;

    /**
     * Set when a customer-updated broadcast arrives; startActivityForResult clears it before
     * launching a child, and onActivityResult pulls to refresh only if it was set again in the
     * meantime.
     */
    private boolean isNeedToRefresh;

    /**
     * Operation codes used by getOperationAction and getOperationParamsField and passed to the
     * helper's operation and confirmOperation methods.
     */
    private static final int OPERATION_DELETE = 0;
    private static final int OPERATION_CLAIM = 1;
    private static final int OPERATION_TRANSFER = 2;
    private static final int OPERATION_ALLOCATE = 3;

    private List<Customer> deleteCustomers;
    private List<Customer> moveCustomers;
    private List<Customer> allocateCustomers;

    private View rootView;
    private String mPpoolId;
    /**
     * Holds the employee lists exchanged through the SearchDataSetAccessible methods; after
     * request 50001 the first selected employee becomes the allocation target.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();
    /**
     * User id of the employee chosen for allocation, sent as userId.
     */
    private String allocateUserId;
    /**
     * Tags from the filter response, sorted by descending tag id in loadFilterData.
     */
    private ArrayList<Tag> allTags;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creates the operation helper before starting the load chain, in which loadFilterData
        // requests the filter definitions, then the pool list, then the first page of customers.
        // The adapter receives the helper only if setListener has already built it.
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        highSeasCusomerOperation = new HighSeasCusomerOperation(this, employeeId);
        if (mAdapter != null) {
            mAdapter.setHighSeasCusomerOperation(highSeasCusomerOperation);
        }
        loadFilterData();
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
        actions.add("com.action.highseascustomer.info.update");
        return actions;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle bundle) {
        if ("com.action.customer.info.remove".equals(action)) {
            // Removed ids arrive as strings; Long.valueOf throws NumberFormatException on any
            // value that is not numeric.
            List<String> removeIds = (List<String>) bundle.getSerializable("key_customers");
            if (mDatas != null && removeIds != null) {
                // Builds id-only Customer instances so removeAll can match them against the loaded
                // rows through Customer.equals; the adapter is then reset and its checks cleared,
                // so no removed customer stays selected.
                List<Customer> list = new ArrayList<Customer>();
                for (int i = 0; i < removeIds.size(); i++) {
                    list.add(new Customer(Long.valueOf(removeIds.get(i))));
                }
                mDatas.removeAll(list);
                if (mAdapter != null) {
                    mAdapter.setItems(mDatas);
                    mAdapter.unCheckAllItems();
                }
            }
        } else if ("com.action.customer.info.update".equals(action)) {
            // Only marks the list as stale; the reload happens when control returns through
            // onActivityResult.
            isNeedToRefresh = true;
        } else if ("com.action.highseascustomer.info.update".equals(action)) {
            clearAndLoadData();
        } else {
            // Tag broadcasts are ignored until filter definitions exist, and also unless they
            // concern the customer module.
            if (filterItems == null || filterItems.size() == 0) {
                return;
            }
            Common.Module module = (Common.Module) bundle.getSerializable("module");
            if (Common.Module.CUSTOMER != module) {
                return;
            }
            Tag tag = (Tag) bundle.getSerializable("tag");
            // The last filter item is taken as the tag filter, and its value list is edited
            // directly.
            FilterItem tagFilterItem = filterItems.get(filterItems.size() - 1);
            List<FilterItemValue> tags = tagFilterItem.getItems();

            // An added tag becomes a new top-level value (parent id -1) at the end of the tag
            // values.
            if ("com.action.customer_tag_add".equals(action)) {
                FilterItemValue filterItemValue = new FilterItemValue();
                filterItemValue.setId(tag.getTagid());
                filterItemValue.setLabel(tag.getTagname());
                filterItemValue.setParentId(-1l);
                tags.add(filterItemValue);
            } else {
                // Edit and delete look for the first value whose id equals the tag id. Edit
                // renames it, and delete removes it from both the value list and the current
                // selection. The method returns after that first match.
                for (int i = 0; i < tags.size(); i++) {
                    FilterItemValue filterItemValue = tags.get(i);
                    if (filterItemValue.getId().equals(tag.getTagid())) {
                        if ("com.action.customer_tag_edit".equals(action)) {
                            filterItemValue.setLabel(tag.getTagname());
                        } else if ("com.action.customer_tag_delete".equals(action)) {
                            tags.remove(i);
                            List<FilterItemValue> selectedTagFilterItemValues = tagFilterItem.getSelItemValue();
                            if (selectedTagFilterItemValues != null
                                    && selectedTagFilterItemValues.contains(filterItemValue)) {
                                selectedTagFilterItemValues.remove(filterItemValue);
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * 获取标签的filterItem
     */
    private FilterItem getTagFilterItem(List<Tag> tags) {
        // Builds a single-choice filter item with id -1, mapped to the tagId parameter, holding
        // one value per tag in the given order, each with parent id -1. Null tags give an item
        // with an empty value list.
        FilterItem filterItem = new FilterItem();
        filterItem.setId(-1L);
        filterItem.setLabel(getResources().getString(R.string.task_tag));
        filterItem.setEnable(true);
        filterItem.setRadio(true);
        filterItem.setMappingName("tagId");

        List<FilterItemValue> tagFilterItemVules = new ArrayList<FilterItemValue>();
        if (tags != null) {
            for (Iterator<Tag> in = tags.iterator(); in.hasNext(); ) {
                Tag tag = in.next();
                FilterItemValue tagFilterItemVule = new FilterItemValue();
                tagFilterItemVule.setId(tag.getTagid());
                tagFilterItemVule.setLabel(tag.getTagname());
                tagFilterItemVule.setParentId(-1l);
                tagFilterItemVules.add(tagFilterItemVule);
            }
        }
        filterItem.setItems(tagFilterItemVules);
        return filterItem;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request-code handling runs only for RESULT_OK; the delayed refresh check at the end runs
        // for every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 40003 is the request code used by toCustomerDynamicActivity, and 40004 is
                // handled the same way: both reload page one.
                case 40003:
                    loadData(true);
                    break;
                case 10002:// filter
                    // The filter screen returns the edited filter list under "data"; sureOnclick
                    // adopts it and reloads.
                    if (data == null) {
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    Serializable filterData = data.getSerializableExtra("data");
                    if (filterData != null) {
                        ArrayList<FilterItem> filterItems = (ArrayList<FilterItem>) filterData;
                        sureOnclick(filterItems);
                    }
                    break;
                case 50001:
                    // The picked employee is read from searchDataSetHolder, not from the intent,
                    // and only the first selected employee is used. The helper then allocates the
                    // customers it stored when the allocation was confirmed.
                    if (data != null) {
                        List<Employee> ems = searchDataSetHolder.getSelectedDataSet();
                        if (ems != null && ems.size() > 0) {
                            allocateUserId = ems.get(0).getUserId() + "";
                            showDialog();
                            if (highSeasCusomerOperation != null) {
                                highSeasCusomerOperation.setAllocateUserId(allocateUserId);
                                highSeasCusomerOperation.operation(OPERATION_ALLOCATE, highSeasCusomerOperation.getAllocateCustomers());
                            }
                        }
                    }
                    break;
                case 40004:
                    loadData(true);
                    break;
                case 40005:
                    // After a customer is created, the list is put into its refreshing state after
                    // 250 ms.
                    mList.postDelayed(new Runnable() {
                        public void run() {
                            mList.setRefreshing(true);
                        }
                    }, 250);
                    break;
            }
        }
        // Refreshes only when a customer-updated broadcast arrived after the child screen was
        // launched, since startActivityForResult cleared the flag at launch.
        mList.postDelayed(new Runnable() {
            public void run() {
                if (isNeedToRefresh) {
                    mList.setRefreshing(true);
                }
            }
        }, 250);
    }

    private void initTitle() {
        // Adds the create button, sets the generic pool title and shows the center button that
        // opens the pool popup; it is called after successful filter and pool responses.
        setTvRightNextDraw(R.mipmap.common_add);
        getTopbarTitle().setText(R.string.highSeas_customer);
        getBtnCenter().setVisibility(View.VISIBLE);
    }

    @Override
    public void sureOnclick(List list) {
        // A non-empty filter list replaces the current filters and reloads from page one; an empty
        // or null list leaves the filters as they are.
        if (list != null && list.size() > 0) {
            List<FilterItem> filterItems = list;
            this.filterItems = filterItems;
            clearAndLoadData();
        }
    }

    @Override
    protected void findView() {
        // Reuses a shared customer layout. It hides the open and plain transfer buttons, shows the
        // claim, delete, allocate and move-to-pool actions, and keeps the bottom bar hidden until
        // multi-choice starts. The update-time header starts selected to match sortType.
        super.findView();
        rootView = findViewById(R.id.root_view);
        mList = (PullToRefreshListView) findViewById(R.id.customer_list);
        mList.setDefaultEmptyView();
        findViewById(R.id.btn_customer_open).setVisibility(View.GONE);
        findViewById(R.id.btn_customer_transfer).setVisibility(View.GONE);
        findViewById(R.id.common_bottom_action).setVisibility(View.VISIBLE);
        btnClaim = findViewById(R.id.btn_customer_claim);
        btnDelete = findViewById(R.id.common_bottom_delete);
        btnAllocation = findViewById(R.id.common_bottom_allocation);
        btnTranslate = findViewById(R.id.common_bottom_transfer_highsea);

        btnClaim.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.VISIBLE);
        btnTranslate.setVisibility(View.VISIBLE);
        btnAllocation.setVisibility(View.VISIBLE);

        bottomBar = findViewById(R.id.customer_bottom_bar);
        bottomBar.setVisibility(View.GONE);
        findViewById(R.id.common_bottom_normal).setVisibility(View.GONE);

        sortHead = findViewById(R.id.sort_header);
        sortHead.setVisibility(View.VISIBLE);
        tvSortUpdate = (TextView) findViewById(R.id.sort_header_update);
        tvSortCreate = (TextView) findViewById(R.id.sort_header_create);
        tvSortUpdate.setSelected(true);
        filterBtn = findViewById(R.id.search_filter_layout);
        filterBtn.setVisibility(View.VISIBLE);
        searchHeaderView = findViewById(R.id.ll_search);
        emptyView = (BaseEmptyView) findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mList.setOnRefreshListener(this);
        // The list's own empty view retries only the customer page, while the separate emptyView
        // retries the whole chain, starting again from the filter definitions.
        mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData(true);
            }
        });
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                HighSeasCustomerListActivity.this.emptyView.showLoading();
                loadFilterData();
            }
        });

        btnAllocation.setOnClickListener(this);
        btnTranslate.setOnClickListener(this);
        btnClaim.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        searchHeaderView.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        findViewById(R.id.sort_header_create_layout).setOnClickListener(this);
        findViewById(R.id.sort_header_update_layout).setOnClickListener(this);

        // The adapter shares mDatas. List type 3 and time type 0 are set for this screen; time
        // type 0 is also the value the update-time sort header sets.
        mAdapter = new CustomerListAdapter(HighSeasCustomerListActivity.this, mDatas, HighSeasCustomerListActivity.this,
                employeeId);
        mAdapter.setUIListener(HighSeasCustomerListActivity.this);
        mAdapter.setListType(3);
        mAdapter.setmTimeType(0);
        mList.setAdapter(mAdapter);
    }

    @Override
    protected void onTvLeftClick() {
        ViewHelper.retractKeyboard(this);
        onBackPressed();
    }

    @Override
    protected void onTvRightNextClick() {
        MobclickAgent.onEvent(this, "ag_Newly_build");
        // Creating a pool customer needs the CustomerPool add privilege. The current pool is
        // passed along when one is selected, and the result comes back as request 40005.
        if (DataUtils.isPrivileged("CustomerPool", "add", employeeId)) {
            Intent intent = new Intent(this, CustomerCreateActivity.class);
            intent.putExtra("isHighSea", true);
            if (mCurrentHighSea != null) {
                intent.putExtra("highSea", mCurrentHighSea);
            }
            startActivityForResult(intent, 40005);
        } else {
            Utils.showNoPrivilegesTips();
        }
    }

    private void getHighSeas() {
        // Requests the pools visible to the employee. On success, mHighSeas is replaced (empty
        // when the server returns none) and handed to the helper, and the finally block loads the
        // first customer page even if that step throws. Errors only show the full-screen error
        // view, whose retry restarts from loadFilterData.
        if (highSeasRequestResult != null) {
            highSeasRequestResult.cancle();
            highSeasRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", String.valueOf(employeeId));
        mList.showLoading(null);
        highSeasRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<List<HighSea>>>() {
        }.getType(), R.string.action_highSeas_listPool, params, new SubRequestCallback<List<HighSea>>() {
            @Override
            public void success(List<HighSea> result) {
                try {
                    emptyView.showContent();
                    initTitle();
                    mHighSeas = new ArrayList<HighSea>();
                    if (result != null && result.size() > 0) {
                        mHighSeas.addAll(result);
                    }
                    if (highSeasCusomerOperation != null) {
                        highSeasCusomerOperation.setmHighSeas(mHighSeas);
                    }
                } catch (Exception e) {
                } finally {
                    loadData(true);
                }
            }

            @Override
            public void responseError(int errCode, String state) {
                emptyView.showError();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                emptyView.showError();
            }
        }, true);
    }

    private void setHighSeas() {
        // Row 0 of the popup is the all-pools entry, so row n maps to mHighSeas[n - 1]; with three
        // pools, tapping row 2 selects mHighSeas[1]. The current title text is passed to the
        // factory together with the rows.
        List<PopModel> models = new ArrayList<PopModel>();
        models.add(new PopModel(getResources().getString(R.string.highSeas_customer)));
        if (mHighSeas.size() > 0) {
            for (HighSea highSea : mHighSeas) {
                models.add(new PopModel(highSea.getName()));
            }
        }

        centerPopupWindow = PopupWindowFactory.createCenterListPopupWindow(this, getCommonBar(), models, getTopbarTitle()
                .getText().toString());
        centerPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing all pools reloads only if a pool was selected. Choosing a pool reloads
                // only if it is not the same object that is already selected, and the popup is
                // dismissed in every case.
                if (position == 0) {
                    if (mCurrentHighSea != null) {
                        mCurrentHighSea = null;
                        getTopbarTitle().setText(R.string.highSeas_customer);
                        refreshData();
                    }
                } else if (position > 0 && position - 1 < mHighSeas.size()
                        && mHighSeas.get(position - 1) != mCurrentHighSea) {
                    mCurrentHighSea = mHighSeas.get(position - 1);
                    getTopbarTitle().setText(mCurrentHighSea.getName());
                    refreshData();
                }
                centerPopupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onBtnCenterClick() {
        MobclickAgent.onEvent(this, "ag_choice");

        // The pool popup is built afresh on each click, and only once the pool list has loaded.
        if (mHighSeas == null) {
            return;
        }
        setHighSeas();
    }

    private void showData(List<Customer> customers) {
        mAdapter.setItems(customers);
    }

    private void showBottomAction(boolean isShow) {
        if (isShow) {
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads page one; pull-up requests the next page and appends it.
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    @Override
    public void onBackPressed() {
        // With items checked, back first clears the selection instead of leaving the screen.
        if (mAdapter != null && mAdapter.getCheckedItemCount() > 0) {
            mAdapter.unCheckAllItems();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showMultiChoiceUI(int position) {
        // Shows the bottom bar, then scrolls so the pressed row is not hidden behind it. A row one
        // or two above the last visible position is scrolled to position - 5 with a -240 px
        // offset, and the row at adapter count - 3 uses position - 6 and -440 px. For example,
        // with last visible position 15, pressing row 13 scrolls toward row 8.
        showBottomAction(true);
        ListView mRefreshableView = mList.getRefreshableView();
        int lastVisiblePosition = mRefreshableView.getLastVisiblePosition();
        if ((position == lastVisiblePosition - 2 || position == lastVisiblePosition - 1)
                && position != mRefreshableView.getAdapter().getCount() - 3) {
            mRefreshableView.smoothScrollToPositionFromTop(position - 5, -240);
        }
        if (position == mRefreshableView.getAdapter().getCount() - 3) {
            mRefreshableView.smoothScrollToPositionFromTop(position - 6, -440);
        }
    }

    @Override
    public void dismisMultiChoiceUI() {
        showBottomAction(false);
    }

    /**
     * Left empty: checking all or some items needs no change on this screen.
     */
    @Override
    public void onAllItemChecked() {
    }

    @Override
    public void onNotAllItemChecked(int count) {
    }

    public static void toCustomerDynamicActivity(Customer customer, Context context) {
        // Opens the detail screen in pool mode, passing the id and name as strings; a null name
        // becomes "null" through String.valueOf. The context must be an Activity because it is
        // cast to start for result with request 40003, which reloads the list on RESULT_OK.
        if (customer == null) {
            return;
        }
        Intent in = new Intent(context, CustomerHomePageActivity2.class);
        in.putExtra("custId", String.valueOf(customer.getId()));
        in.putExtra("custName", String.valueOf(customer.getName()));
        in.putExtra("isHighSea", true);
        ((Activity)context).startActivityForResult(in, 40003);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every launch for a result hides the keyboard and clears isNeedToRefresh, so only updates
        // broadcast while the child is open cause a refresh on return.
        ViewHelper.retractKeyboard(this);
        isNeedToRefresh = false;
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取客户id，以逗号分隔
     */
    private String getSelectedCustIdsStr(List<Customer> customers) {
        // Joins ids with commas and trims the trailing comma: ids 12 and 34 give "12,34," and then
        // "12,34". A null or empty list gives an empty string, which the isEmpty check leaves
        // untrimmed. A customer with a null id throws.
        if (customers == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator<Customer> in = customers.iterator(); in.hasNext(); ) {
            Customer customer = in.next();
            sb.append(customer.getId().toString());
            sb.append(",");
        }
        String idsStr = sb.toString();
        if (!TextUtils.isEmpty(idsStr)) {
            idsStr = idsStr.substring(0, idsStr.length() - 1);
        }
        return idsStr;
    }

    private void confirmOperation(final int type) {
        // Splits the selection into customers the user may act on and the rest, asks for
        // confirmation, and then continues with the permitted customers only.
        final List<Customer> hasPermissionCustomers = new ArrayList<Customer>();
        List<Customer> selectedItems = mAdapter.getSelectedItems();

        if (selectedItems != null) {
            int totalCount = selectedItems.size();
            int hasPrivilegesCount = 0;
            int hasNoPrivilegesCount = 0;

            boolean hasPermission = false;
            for (Customer customer : selectedItems) {
                hasPermission = false;
                String poolId = customer.getPoolId();
                // Admins may act on every customer; others must be the creator of the customer's
                // pool, or a visible user of that pool who is flagged as manager.
                if (DataUtils.isAdmin()) {
                    hasPermission = true;
                } else {
                    HighSea highSea = new HighSea();
                    highSea.setId(poolId);
                    // The pool is found through indexOf with a HighSea carrying only the id, so
                    // the match goes through HighSea.equals; a customer whose pool is not loaded
                    // counts as not permitted.
                    int index = mHighSeas.indexOf(highSea);
                    if (index != -1) {
                        highSea = mHighSeas.get(index);

                        hasPermission = employeeId.equals(highSea.getCreatedBy());

                        List<HighSeasUsers> highSeasUsers = highSea.getVisibleUsers();
                        if (highSeasUsers != null) {
                            for (HighSeasUsers highSeasUser : highSeasUsers) {
                                if (employeeId.equals(highSeasUser.getUserId()) && highSeasUser.ismanager()) {
                                    hasPermission = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        hasPermission = false;
                    }
                }
                if (hasPermission) {
                    hasPrivilegesCount++;
                    hasPermissionCustomers.add(customer);
                } else {
                    hasNoPrivilegesCount++;
                }
            }

            // When at least one customer is permitted, the user is asked to confirm. If all are
            // permitted, the message gives the count and the operation name; otherwise it gives
            // the total, denied and permitted counts, so 5 selected with 2 denied gives 5, 2, 3.
            if (hasNoPrivilegesCount != totalCount) {
                String message = null;
                if (hasNoPrivilegesCount == 0) {
                    if (type == OPERATION_DELETE) {
                        message = String.format(
                                getResources().getString(R.string.tips_all_permission),
                                totalCount, getResources().getString(R.string.highSea_customer_operate_delete));
                    } else if (type == OPERATION_ALLOCATE) {
                        message = String.format(
                                getResources().getString(R.string.tips_all_permission),
                                totalCount, getResources().getString(R.string.highSea_customer_operate_allocate));
                    } else if (type == OPERATION_TRANSFER) {
                        message = String.format(
                                getResources().getString(R.string.tips_all_permission),
                                totalCount, getResources().getString(R.string.highSea_customer_operate_move));
                    }
                } else {
                    if (type == OPERATION_DELETE) {
                        message = String.format(
                                getResources().getString(R.string.highseacust_delete_multi_tips),
                                totalCount, hasNoPrivilegesCount, hasPrivilegesCount);
                    } else if (type == OPERATION_ALLOCATE) {
                        message = String.format(
                                getResources().getString(R.string.allocate_multi_tips),
                                totalCount, hasNoPrivilegesCount, hasPrivilegesCount);
                    } else if (type == OPERATION_TRANSFER) {
                        message = String.format(
                                getResources().getString(R.string.move_multi_tips),
                                totalCount, hasNoPrivilegesCount, hasPrivilegesCount);
                    }
                }

                final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.setMessageText(message);
                confirmDialog.setShowConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        // Delete runs at once on the permitted customers. Transfer stores them and
                        // opens the pool chooser, allocation stores them and opens the contact
                        // picker, and those two flows finish later.
                        if (type == OPERATION_DELETE) {
                            operation2(type, hasPermissionCustomers);
                        } else if (type == OPERATION_TRANSFER) {
                            moveCustomers = hasPermissionCustomers;
                            showHighSeas();
                        } else if (type == OPERATION_ALLOCATE) {
                            allocateCustomers = hasPermissionCustomers;
                            toContactsActivity();
                        }
                    }
                });

                confirmDialog.show();
            } else {
                // When every selected customer is denied, only a toast is shown; its operation
                // name is delete, allocate, or move for any other type.
                showToast(String.format(
                        getResources().getString(R.string.operate_multi_no_permission),
                        totalCount,
                        type == OPERATION_DELETE ? getResources().getString(
                                R.string.highSea_customer_operate_delete)
                                : type == OPERATION_ALLOCATE ? getResources().getString(
                                R.string.highSea_customer_operate_allocate) : getResources()
                                .getString(R.string.highSea_customer_operate_move)));
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(View v) {
        // Each bottom button checks its CustomerPool privilege (receive, delete, assignment, move)
        // and hands the adapter's selection to the helper. Claim runs the operation directly,
        // while the other three go through the helper's confirmation.
        switch (v.getId()) {
            case R.id.btn_customer_claim:
                if (DataUtils.isPrivileged("CustomerPool", "receive", employeeId)) {
                    if (highSeasCusomerOperation != null) {
                        highSeasCusomerOperation.operation(OPERATION_CLAIM, mAdapter.getSelectedItems());
                    }
                } else {
                    Utils.showNoPrivilegesTips();
                }

                break;
            case R.id.common_bottom_delete:
                if (DataUtils.isPrivileged("CustomerPool", "delete", employeeId)) {
                    if (highSeasCusomerOperation != null) {
                        highSeasCusomerOperation.confirmOperation(OPERATION_DELETE, mAdapter.getSelectedItems());
                    }
                } else {
                    Utils.showToast("没有删除权限");
                }

                break;
            case R.id.common_bottom_allocation:
                if (DataUtils.isPrivileged("CustomerPool", "assignment", employeeId)) {
                    if (highSeasCusomerOperation != null) {
                        highSeasCusomerOperation.confirmOperation(OPERATION_ALLOCATE, mAdapter.getSelectedItems());
                    }
                } else {
                    Utils.showNoPrivilegesTips();
                }
                break;
            case R.id.common_bottom_transfer_highsea:
                if (DataUtils.isPrivileged("CustomerPool", "move", employeeId)) {
                    if (highSeasCusomerOperation != null) {
                        highSeasCusomerOperation.confirmOperation(OPERATION_TRANSFER, mAdapter.getSelectedItems());
                    }
                } else {
                    Utils.showNoPrivilegesTips();
                }
                break;
            case R.id.ll_search:
                MobclickAgent.onEvent(this, "ag_search");
                Intent searchIntent = new Intent(this, SearchNetWorkActivity.class);
                searchIntent.putExtra("search_type", 10005);
                searchIntent.putExtra("search_id", employeeId);
                // The search screen receives the current pool id (or "all"), the filter summary
                // from the last load and, when loaded, the pool list.
                searchIntent.putExtra("poolId", mCurrentHighSea == null ? "all" : mCurrentHighSea.getId());
                searchIntent.putExtra("filter", filterString);
                if (mHighSeas != null) {
                    searchIntent.putExtra("highSeasData", (ArrayList<HighSea>) mHighSeas);
                }
                startActivity(searchIntent);
                break;
            case R.id.search_filter_layout:
                MobclickAgent.onEvent(this, "ag_screen");
                // The current filters go to FilterActivity, and its result returns as request
                // 10002.
                Intent intent = new Intent(this, FilterActivity.class);
                if (filterItems != null) {
                    intent.putExtra("data", (ArrayList<FilterItem>) filterItems);
                }
                intent.putExtra("module", Common.Module.CUSTOMER_HIGHSEA.getName());
                startActivityForResult(intent, 10002);
                break;
            case R.id.sort_header_create_layout:
                // The sort headers swap the selected state, set the sort field and the adapter's
                // time type (1 for creation, 0 for update), and reload from page one.
                MobclickAgent.onEvent(this, "ag_Creation_time");
                sortType = "createdDate";
                ContactUtils.changeSelectedStuts(tvSortCreate, tvSortUpdate);
                clearAndLoadData();
                if (mAdapter != null) {
                    mAdapter.setmTimeType(1);
                }
                break;
            case R.id.sort_header_update_layout:
                MobclickAgent.onEvent(this, "ag_Update_time");
                sortType = "updatedDate";
                ContactUtils.changeSelectedStuts(tvSortUpdate, tvSortCreate);
                clearAndLoadData();
                if (mAdapter != null) {
                    mAdapter.setmTimeType(0);
                }
                break;
            default:
                break;
        }
    }

    private void clearAndLoadData() {
        // Clears the checks and the shared list, redraws the now empty list, then loads page one;
        // used after filter, sort and bulk-operation changes so paging restarts at 1.
        mAdapter.unCheckAllItems();
        if (mDatas != null) {
            mDatas.clear();
        }
        showData(mDatas);
        loadData(true);
    }

    @Override
    public List<Employee> getFilterDataSet() {
        // The SearchDataSetAccessible methods delegate to searchDataSetHolder, which
        // onActivityResult reads after request 50001.
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> filterDatas) {
        searchDataSetHolder.setFilterDataSet(filterDatas);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> selectedDatas) {
        searchDataSetHolder.setSelectedDataSet(selectedDatas);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }


    private void toContactsActivity() {
        // Clears any earlier selection before opening the single-choice contact picker, so the
        // first selected employee read on return comes from this pick.
        searchDataSetHolder.clear();
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("module", Common.Module.CUSTOMER.getValue());
        intent.putExtra("radio", true);
        startActivityForResult(intent, 50001);
    }

    /**
     * 获取操作的参数
     */
    private Map<String, String> getOperationParamsField(int type, List<Customer> customers) {
        // Every known type sends custIds. Claim adds type 0, allocation adds type 1 plus userId
        // and poolId, and transfer adds poolId only when a destination pool was chosen; delete
        // sends custIds alone. These extras tell apart operations that share an action in
        // getOperationAction, and an unknown type yields an empty map.
        Map<String, String> params = new HashMap<String, String>();
        switch (type) {
            case OPERATION_DELETE:
                params.put("custIds", getSelectedCustIdsStr(customers));
                break;
            case OPERATION_CLAIM:
                params.put("type", "0");
                params.put("custIds", getSelectedCustIdsStr(customers));
                break;
            case OPERATION_TRANSFER:
                params.put("custIds", getSelectedCustIdsStr(customers));
                if (mSelectHighSea != null) {
                    params.put("poolId", mSelectHighSea.getId());
                }
                break;
            case OPERATION_ALLOCATE:
                params.put("type", "1");
                params.put("custIds", getSelectedCustIdsStr(customers));
                params.put("userId", allocateUserId);
                params.put("poolId", mPpoolId);
                break;
        }
        return params;
    }

    /**
     * 客户删除或转移操作
     */
    private void operation2(final int type, List<Customer> customers) {
        // Runs delete or transfer with a String response. The previous handle is cancelled first
        // and a progress dialog covers the call. Success shows the matching toast, then reloads
        // from page one and closes the dialog even if the toast throws; errors only close the
        // dialog and keep the list.
        if (operaDeleteOrTransferRequestResult != null) {
            operaDeleteOrTransferRequestResult.cancle();
            operaDeleteOrTransferRequestResult = null;
        }

        final int operationAction = getOperationAction(type);
        showDialog();
        operaDeleteOrTransferRequestResult = HttpRequestProxy.getInstance().request(String.class, operationAction,
                getOperationParamsField(type, customers), new SubRequestCallback<String>() {

                    @Override
                    public void success(String result) {
                        try {
                            if (type == OPERATION_DELETE) {
                                showToast(R.string.customer_delete_success);
                            } else if (type == OPERATION_TRANSFER) {
                                showToast(R.string.customer_transfer_success);
                            }
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            clearAndLoadData();
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int errCode, String state) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, true);
    }

    private void operation(final int type, List<Customer> customers) {
        // Runs claim or allocation and reads HighSeaCustomerResult: a non-empty result text is
        // shown as it is, otherwise claim_success for a claim and allocate_success for anything
        // else. As in operation2, success reloads and closes the dialog in finally, while errors
        // only close the dialog.
        if (highSeaCustomerResultRequestResult != null) {
            highSeaCustomerResultRequestResult.cancle();
            highSeaCustomerResultRequestResult = null;
        }

        showDialog();
        final int operationAction = getOperationAction(type);
        highSeaCustomerResultRequestResult = HttpRequestProxy.getInstance().request(HighSeaCustomerResult.class,
                operationAction, getOperationParamsField(type, customers),
                new SubRequestCallback<HighSeaCustomerResult>() {

                    @Override
                    public void success(HighSeaCustomerResult result) {
                        try {
                            String state = result.getResult();
                            if (!TextUtils.isEmpty(state)) {
                                showToast(state);
                            } else if (type == OPERATION_CLAIM) {
                                showToast(R.string.claim_success);
                            } else {
                                showToast(R.string.allocate_success);
                            }
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            clearAndLoadData();
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int errCode, String state) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, true);
    }

    private Map<String, String> getLoadDataParamsField(boolean isRefresh) {
        // Builds the list query. A refresh asks for page 1 and a pull-up asks for mCurrentPage +
        // 1, so after page 2 it asks for 3. The filter items and this map go to
        // FilterUtil.getFilterList, and the string it returns is kept in filterString for the
        // search screen.
        final Map<String, String> params = new HashMap<String, String>();

        // 分页
        if (isRefresh) {
            params.put("curpage", String.valueOf(1));
        } else {
            params.put("curpage", String.valueOf(mCurrentPage + 1));
        }

        // No selected pool is sent as "all".
        if (mCurrentHighSea == null) {
            params.put("poolId", "all");
        } else {
            params.put("poolId", mCurrentHighSea.getId());
        }
        // 排序
        params.put("orderBy", sortType);
        // 过滤条件
        filterString = FilterUtil.getFilterList(filterItems, params);
        // desc is "1" when the selected sort header view carries a tag under its own id, and "0"
        // otherwise.
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        TextView tv = tvSortUpdate.isSelected() ? tvSortUpdate : tvSortCreate;
        Object obj = tv.getTag(tv.getId());
        params.put("desc", obj == null ? "0" : "1");
        return params;
    }

    private void refreshData() {
        // Used when the pool changes: it recreates or empties the shared list, redraws it and
        // loads page one.
        if (mDatas == null) {
            mDatas = new ArrayList<Customer>();
        } else {
            mDatas.clear();
        }
        showData(mDatas);
        loadData(true);
    }

    /**
     * 筛选项初始化
     */
    private void loadInitData() {
        // Single request that returns filter definitions, the pool list and the first customer
        // page together. A non-empty page replaces mDatas, and paging is taken from the response.
        if (customerInitItemsRequestResult != null) {
            customerInitItemsRequestResult.cancle();
            customerInitItemsRequestResult = null;
        }

        customerInitItemsRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<CustomerWithFilter>>() {
                }.getType(), R.string.action_listViewMobile, getLoadDataParamsField(true),
                new SubRequestCallback<CustomerWithFilter>() {
                    @Override
                    public void success(CustomerWithFilter result) {
                        try {
                            emptyView.showContent();
                            initTitle();
                            if (result != null) {
                                CustomerFilterData filterData = result.getCreateSearchView();
                                if (filterData != null) {
                                    filterItems = FilterUtil.initFilterData(filterData.getItems(),
                                            filterData.getTags(), true);
                                }

                                List<HighSea> hightSeas = result.getListPool();
                                mHighSeas = new ArrayList<HighSea>();
                                if (hightSeas != null && hightSeas.size() > 0) {
                                    mHighSeas.addAll(hightSeas);
                                }

                                PageList<Customer> customers = result.getData();
                                if (customers != null) {
                                    if (customers.getItems() != null && customers.getItems().size() > 0) {
                                        List<Customer> list = customers.getItems();
                                        mDatas.clear();
                                        mDatas.addAll(list);
                                        showData(mDatas);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            logger.error(Utils.getStackTrace(e));
                        } finally {
                            mList.showEmpty(null);
                            mCurrentPage = result.getData().getCurrentPage();
                            mTotalPage = result.getData().getTotalPages();
                            ListUtil.setListCanLoadMore(mList, mTotalPage, mCurrentPage);
                        }
                    }

                    public void responseError(int errCode, String state) {
                        emptyView.showError();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        emptyView.showError();
                    }
                }, true);
    }

    private void loadFilterData() {
        // First step of the load chain, sending isNewversion and isLinkage as "1". Success builds
        // filterItems and calls getHighSeas; an exception shows the error view instead, and the
        // chain stops there.
        if (customerItemsRequestResult != null) {
            customerItemsRequestResult.cancle();
            customerItemsRequestResult = null;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("isNewversion", "1");
        params.put("isLinkage", "1");

        customerItemsRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<CustomerFilterData>>() {
                }.getType(), R.string.action_customer_filter, params, new SubRequestCallback<CustomerFilterData>() {

                    @Override
                    public void success(CustomerFilterData result) {
                        try {
                            emptyView.showContent();
                            initTitle();
                            if (result != null) {
                                // The cast does not copy, so sorting allTags by descending tag id
                                // also orders the list passed to initFilterData. A tag list that
                                // is not an ArrayList throws ClassCastException, which ends in the
                                // catch block.
                                allTags = (ArrayList<Tag>) result.getTags();

                                if (allTags != null) {
                                    Collections.sort(allTags, new Comparator<Tag>() {
                                        public int compare(Tag lhs, Tag rhs) {
                                            return rhs.getTagid().compareTo(lhs.getTagid());
                                        }

                                    });
                                }
                                filterItems = FilterUtil.initFilterData(result.getItems(), result.getTags(), true);
                            }
                            getHighSeas();
                        } catch (Exception e) {
                            logger.error(Utils.getStackTrace(e));
                            emptyView.showError();
                        }
                    }

                    public void responseError(int errCode, String state) {
                        emptyView.showError();
                        // This error code starts FunctionUpgradeTask with the server's state text,
                        // in addition to showing the error view.
                        if (errCode == 999666) {
                            new FunctionUpgradeTask(mContext, state).execute();
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        emptyView.showError();
                    }
                }, true);
    }

    private void loadData(final boolean isRefresh) {
        // Fetches one customer page; cancelling the previous handle keeps only the latest request
        // pending. A refresh clears the checks and the list. Otherwise rows are appended, skipping
        // any already present by Customer.equals, and each added row gets the employee id as its
        // userId.
        mList.showLoading(null);
        if (customersRequestResult != null) {
            customersRequestResult.cancle();
            customersRequestResult = null;
        }

        mList.showLoading(null);
        customersRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<PageList<Customer>>>() {
                }.getType(), R.string.action_highSeas_customers, getLoadDataParamsField(isRefresh),
                new SubRequestCallback<PageList<Customer>>() {

                    public void success(PageList<Customer> result) {
                        try {
                            List<Customer> customers = result.getItems();
                            if (isRefresh) {
                                mAdapter.unCheckAllItems();
                                mDatas.clear();
                            }

                            for (Customer customer : customers) {
                                if (!mDatas.contains(customer)) {
                                    customer.setUserId(employeeId);
                                    mDatas.add(customer);
                                }
                            }
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            if (HighSeasCustomerListActivity.this != null) {
                                mList.onRefreshComplete(true);
                                mList.showEmpty(null);
                                // The paging state comes from the response whenever there is
                                // one, even when building the list threw. ListUtil uses it to enable or disable
                                // pull-up loading.
                                if (result != null) {
                                    mCurrentPage = result.getCurrentPage();
                                    mTotalPage = result.getTotalPages();
                                }
                                ListUtil.setListCanLoadMore(mList, mTotalPage, mCurrentPage);
                                showData(mDatas);
                            }
                        }
                    }

                    public void responseError(int errCode, String state) {
                        // On error the loaded rows stay; the list shows its error view, whose
                        // retry reloads page one.
                        if (HighSeasCustomerListActivity.this != null) {
                            mList.onRefreshComplete();
                            mList.showError(null);
                            showData(mDatas);
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (HighSeasCustomerListActivity.this != null) {
                            mList.onRefreshComplete();
                            mList.showError(null);
                            showData(mDatas);
                        }
                    }
                }, true);

    }

    private void showHighSeas() {
        // Lists pool names in a dialog. Unlike the title popup it has no all-pools row, so dialog
        // position n is mHighSeas[n]. Nothing is shown when no pools are loaded.
        if (mHighSeas.size() == 0) {
            return;
        }

        List<String> mList = new ArrayList<String>();
        for (HighSea highSea : mHighSeas) {
            mList.add(highSea.getName());
        }
        if (mList.size() > 0) {
            mDialog = new ListDialog(this);
            mDialog.setAdapter(new DialogItemStrAdapter(this, mList));
            mDialog.setOnItemClickListener(new MyDialogItemClickListener3());
            mDialog.show();
        }
    }

    /**
     * Completes a transfer: records the chosen pool for the request parameters and the helper,
     * then moves the customers stored by confirmOperation.
     */
    class MyDialogItemClickListener3 implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            mSelectHighSea = mHighSeas.get(position);
            if (highSeasCusomerOperation != null) {
                highSeasCusomerOperation.setmSelectHighSea(mSelectHighSea);
            }
            operation2(OPERATION_TRANSFER, moveCustomers);
        }
    }

    @Override
    public void onItemClick(View view, Customer bean, int position) {
        // Opening details needs the CustomerPool detail privilege for the logged-in user id. The
        // detail screen opens only when the adapter's own onItemClick returns false for the row,
        // and the customer is read from the adapter by position rather than from bean.
        Log.e("MyTag","onItemClick");
        // 弹出查看详情窗口
        if (DataUtils.isPrivileged("CustomerPool", "detail", DataUtils.getUserId())) {
            if (position >= 0 && !mAdapter.onItemClick(position)) {
                CustomerListAdapter adpter = mAdapter;
                Customer customer = adpter.getItem(position);
                toCustomerDynamicActivity(customer, HighSeasCustomerListActivity.this);
            }
        } else {
            Utils.showToast("没有查看详情权限");
        }
    }

    @Override
    public void onItemLongClick(View view, Customer bean, int position) {
        // Only positions inside mDatas are passed on to the adapter's long-click handling.
        if (position >= 0 && position < mDatas.size()) {
            mAdapter.onItemLongClick(position);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels and clears the request handles it tracks before the base class teardown.
        if (highSeasRequestResult != null) {
            highSeasRequestResult.cancle();
            highSeasRequestResult = null;
        }

        if (highSeaCustomerResultRequestResult != null) {
            highSeaCustomerResultRequestResult.cancle();
            highSeaCustomerResultRequestResult = null;
        }
        if (operaDeleteOrTransferRequestResult != null) {
            operaDeleteOrTransferRequestResult.cancle();
            operaDeleteOrTransferRequestResult = null;
        }
        if (customersRequestResult != null) {
            customersRequestResult.cancle();
            customersRequestResult = null;
        }
        if (customerItemsRequestResult != null) {
            customerItemsRequestResult.cancle();
            customerItemsRequestResult = null;
        }
        super.onDestroy();
    }

    private int getOperationAction(int type) {
        // Delete and transfer share the moveCustomer action, and claim and allocation share
        // setCustomerHead; getOperationParamsField supplies the fields that tell them apart. An
        // unknown type returns -1.
        int operationAction = -1;
        switch (type) {
            case OPERATION_DELETE:
                operationAction = R.string.action_highSeas_moveCustomer;
                break;
            case OPERATION_CLAIM:
                operationAction = R.string.action_highSeas_setCustomerHead;
                break;
            case OPERATION_TRANSFER:
                operationAction = R.string.action_highSeas_moveCustomer;
                break;
            case OPERATION_ALLOCATE:
                operationAction = R.string.action_highSeas_setCustomerHead;
                break;
        }
        return operationAction;
    }

    @Override
    protected int getLayoutResID() {
        // Shared customer layout; findView hides and shows its parts for pool mode.
        return R.layout.customer;
    }
}
