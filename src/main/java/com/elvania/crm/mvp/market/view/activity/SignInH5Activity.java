/*
 * Shows a paged, pull-to-refresh list of the entries of one market activity and lets the user
 * switch between all, customer and clue entries, filter them and sort them. Loading is delegated
 * to SignInH5Presenter, which reports back through the ISignInH5View callbacks: setFilterData,
 * setLoadData, loadNotData and loadError. On create the activity binds its views, reads the intent
 * and sets up the list. Unless it was opened from search, it then asks for filter definitions, and
 * the setFilterData callback starts the first page load. Every request reads the shared fields
 * currentPage, currentSelectState, currentSortType, currentSortDesc and filterItems, and isRefresh
 * keeps a pull gesture from starting a second request before the first answers.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.contract.ContractListActivity;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.SelEmpSetAccessible;
import com.elvania.crm.mvp.market.adapter.SignInH5Adapter;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.mvp.market.presenter.SignInH5Presenter;
import com.elvania.crm.mvp.market.view.ISignInH5View;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BasicEmptyView;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SignInH5Activity extends CommonActivity implements ISignInH5View,
        View.OnClickListener, SwipeLayoutAdapter.ItemClickListener<MarketActListInfo.DataBean.MarketActInfo>, SelEmpSetAccessible,
        SearchDataSetAccessible<Employee> {

    /**
     * ALL, CUSTOMER_H5 and CLUES_H5 are the values kept in currentSelectState; they are compared
     * with PopModel types in the title popup and sent to the presenter as the status.
     */
    public static final int ALL = 0;
    public static final String BATCH_OPERATION = "batch_operation";
    public static final String IS_FROM_SEARCH = "isfromSearch";
    public static final int CUSTOMER_H5 = 1;
    public static final int CLUES_H5 = 2;
    //排序类型
    public static final String UPDATE_DATE_SORT_TYPE = "status";
    /**
     * Default sort type, and the value the sort resets to whenever the title popup changes the
     * list state.
     */
    public static final String CREATED_DATE_SORT_TYPE = "createdDate";
    public static final String ALL_TEXT = "全部";
    public static final String CUSTOMER_TEXT = "客户";
    public static final String CLUES_TEXT = "线索";

    private MarketActListInfo.DataBean mData;
    private String mTopName;
    private List<FilterItem> filterItems;
    private String filters;
    /**
     * Set to true when a pull gesture starts a request, and set back to false by setLoadData,
     * loadNotData or loadError.
     */
    private boolean isRefresh;
    /**
     * Next page to request: it starts at 1, is advanced in setLoadData after each page arrives,
     * and goes back to 1 on every full reload.
     */
    private int currentPage = 1;
    /**
     * Total pages from the last response; pull-up loads more only while currentPage does not
     * exceed it.
     */
    private int totalPage;
    /**
     * When true, onCreate skips the filter load and so starts no request of its own.
     */
    private boolean isFromSearch;
    private String mActivityId;
    private String currentSortType = CREATED_DATE_SORT_TYPE;
    /**
     * Starts at 0, is set to 1 when the title popup changes the state, and is passed on to the
     * presenter as it is.
     */
    private int currentSortDesc;
    /**
     * Sent as the last argument of every loadSignList call; this class only ever holds the empty
     * string here.
     */
    private String name = "";
    private long ownerId = -1L;
    private DocumentDetail documentDetailAsEdit;
    private NormalListPopupWindow centerPopupWindow;
    private String mAmount;
    /**
     * Status sent with every load; the title popup is the only place in this class that changes
     * it.
     */
    private int currentSelectState = ALL;
    private SignInH5Presenter mPresenter;
    private SignInH5Adapter mH5Adapter;
    @BindView(R.id.market_sign_listview)
    PullToRefreshListView mListView;
    @BindView(R.id.market_sign_emptyview)
    BasicEmptyView mEmptyView;
    @BindView(R.id.et_search)
    TextView mSearch;
    @BindView(R.id.search_filter_layout)
    ImageView mFilterBtn;
    @BindView(R.id.market_ll_search)
    LinearLayout mSearchLayout;
    @BindView(R.id.market_real_search)
    LinearLayout mSearchRealLayout;
    @BindView(R.id.sort_header)
    LinearLayout mSortLayout;
    @BindView(R.id.sort_header_update)
    TextView mCreateTimeTv;
    @BindView(R.id.sort_header_create)
    TextView mUpdateTimeTv;
    /**
     * Bundle stored by setEmpBundle and handed back by getEmpBundle for the employee selection
     * flow.
     */
    private Bundle selEmpBundle;
    @BindView(R.id.btn_cancel)
    Button mSearchBtn;
    @BindView(R.id.xSearch)
    XClearEditText mSearchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initView and the refresh listener use them.
        ButterKnife.bind(this);
        mPresenter = new SignInH5Presenter(this);
        // The intent must be read before initView, because initView sets the title from mTopName.
        handleIntent(getIntent());
        initView();
        if (!isFromSearch) {
            loadFilterData();
        }
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            filters = intent.getStringExtra("filters");
            isFromSearch = intent.getBooleanExtra(IS_FROM_SEARCH, false);
            // The id arrives as a long and is kept as text, so a missing extra becomes "0".
            mActivityId = intent.getLongExtra("activityId", 0) + "";
            mTopName = intent.getStringExtra("topBarName");
        }
    }

    private void loadFilterData() {
        mPresenter.loadFilterData(this);
    }

    private void initView() {
        mListView.setDefaultEmptyView();
        getTopbarTitle().setText(mTopName);
        // The search bar stays hidden on this screen.
        mSearchLayout.setVisibility(View.GONE);
        setTvLeft(0, R.mipmap.common_back);
        handleListViewRefresh();
    }

    private void handleListViewRefresh() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads from page 1 only when no request is in flight, and it
                // empties the adapter so the new first page replaces the old rows instead of
                // following them.
                if (!isRefresh) {
                    isRefresh = true;
                    currentPage = 1;
                    loadData();
                    if (mH5Adapter != null) {
                        mH5Adapter.clearData();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with totalPage 3, after pages 1, 2 and 3 have arrived currentPage is 4,
                // so 4 <= 3 fails and the user sees the no-more-data toast.
                if (currentPage <= totalPage && !isRefresh) {
                    isRefresh = true;
                    loadData();
                } else {
                    // No request is sent on this path, so the refresh indicator has to be stopped
                    // here.
                    mListView.onRefreshComplete();
                    Utils.showToast(R.string.common_no_more_data);
                }
            }
        });
    }

    @Override
    protected void onBtnCenterClick() {
        super.onBtnCenterClick();
        showCenterMenu();
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    /**
     * Opens the title popup from the presenter's list of types; the center arrow switches to its
     * up image and is handed to the popup.
     */
    private void showCenterMenu() {
        final List<PopModel> datas = mPresenter.loadPopData();
        getBtnCenter().setImageResource(R.mipmap.customer_filter_up_new);
        centerPopupWindow = PopupWindowFactory.createCenterListPopupWindow(
                this, getCommonBar(), datas, getTopbarTitle().getText().toString());
        centerPopupWindow.setTopCenterImg(getBtnCenter());
        centerPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopModel model = datas.get(position);
                int type = model.getType();
                // Picking the type already shown only closes the popup, unless the current state
                // is 4; any other pick resets page and sort and reloads.
                if (currentSelectState != type || currentSelectState == 4) {
                    // A reload resets paging to page 1 and the sort to creation date.
                    currentPage = 1;
                    currentSortDesc = 1;
                    currentSortType = CREATED_DATE_SORT_TYPE;
                    // A type other than 0, 1 or 2 leaves currentSelectState unchanged but still
                    // rebuilds the filter and reloads.
                    if (type == ALL) {  //全部
                        currentSelectState = 0;
                    } else if (CUSTOMER_H5 == type) {
                        currentSelectState = CUSTOMER_H5;
                    } else if (CLUES_H5 == type) {
                        currentSelectState = CLUES_H5;
                    }
                    // Replaces all filters with a single combobox item mapped to "status" whose
                    // selected value id is the state; choosing customers gives id 1. Filters
                    // chosen earlier in FilterActivity are dropped.
                    filterItems = new ArrayList<>();
                    FilterItem item = new FilterItem();
                    List<FilterItemValue> itemValueList = new ArrayList<>();
                    FilterItemValue value = new FilterItemValue();
                    value.setId((long) currentSelectState);
                    itemValueList.add(value);
                    item.setSelItemValue(itemValueList);
                    item.setMappingName(UPDATE_DATE_SORT_TYPE);
                    item.setFtype("combobox");
                    filterItems.add(item);
                    getTopbarTitle().setText(model.getTitleRes());
                    if (mH5Adapter != null) {
                        mH5Adapter.clearData();
                    }
                    clearAndLoadData(filterItems);
                    mListView.showLoading(null);
                }
                // The popup closes on every pick, whether or not a reload happened.
                centerPopupWindow.dismiss();
            }
        });
    }

    /**
     * Empties the adapter and requests the current page with the current fields, so callers reset
     * currentPage first when they want page 1.
     */
    private void clearAndLoadData(List<FilterItem> filterItems) {
        if (mH5Adapter != null) {
            mH5Adapter.clearData();
        }
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens FilterActivity with the current filters; the result comes back to
            // onActivityResult under request code 10002.
            case R.id.search_filter_layout:
                Intent intent = new Intent(this, FilterActivity.class);
                intent.putExtra("type", 10000);
                if (filterItems != null) {
                    intent.putExtra("data", (ArrayList) filterItems);
                }
                startActivityForResult(intent, 10002);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1 reloads from page 1 whatever the request code was, before the
        // request-specific handling below.
        if (resultCode == 1) {
            if (mH5Adapter != null) {
                mH5Adapter.clearData();
            }
            currentPage = 1;
            loadData();
        }

        switch (requestCode) {
            case 10001:
                currentPage = 1;
                clearAndLoadData(filterItems);
                break;
            case 10002:
                // A filter result with no data, or with an empty list, leaves the current filters
                // and list as they are.
                if (data == null) {
                    return;
                }
                Serializable obj = data.getSerializableExtra("data");
                if (obj != null) {
                    List<FilterItem> newFilterItems = (ArrayList<FilterItem>) obj;
                    if (newFilterItems != null && newFilterItems.size() > 0) {
                        currentPage = 1;
                        filterItems = newFilterItems;
                        clearAndLoadData(filterItems);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * These employee data-set methods all forward to the static holder on ContractListActivity, so
     * the data set is shared with every other screen that uses that holder.
     */
    @Override
    public List<Employee> getFilterDataSet() {
        return ContractListActivity.searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> filterDataSet) {
        ContractListActivity.searchDataSetHolder.setFilterDataSet(filterDataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return ContractListActivity.searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> selectedDataSet) {
        ContractListActivity.searchDataSetHolder.setSelectedDataSet(selectedDataSet);
    }

    @Override
    public void clear() {
        ContractListActivity.searchDataSetHolder.clear();
    }

    @Override
    public void setEmpBundle(Bundle bundle) {
        selEmpBundle = bundle;
    }

    @Override
    public Bundle getEmpBundle() {
        return selEmpBundle;
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Presenter callback for a loaded page: it enables pulling in both directions, clears the
     * in-flight flag, stores the page count and advances the page. The first result creates the
     * adapter with the current sort type, and later results are appended; after a clearData the
     * appended page is the only content.
     */
    @Override
    public void setLoadData(MarketActListInfo.DataBean data) {
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        isRefresh = false;
        totalPage = data.getTotalPages();
        // Example: once page 1 arrives currentPage becomes 2, which is the page the next pull-up
        // will request.
        currentPage++;
        mListView.onRefreshComplete();
        this.mData = data;
        mEmptyView.showContent();
        if (data != null && data.getItems() != null) {
            initStateCode(data);
            if (mH5Adapter == null) {
                mH5Adapter = new SignInH5Adapter(this, data.getItems(), mListView, currentSortType, getWindow());
                mH5Adapter.setItemCliclListener(this);
                mListView.setAdapter(mH5Adapter);
            } else {
                mH5Adapter.addData(data.getItems());
            }
        }
    }

    /**
     * Gives each item the state code of the MarketActStateEnum constant whose key equals its
     * status; an item whose status matches none of the four keeps the state code it had.
     */
    private void initStateCode(MarketActListInfo.DataBean data) {
        for (MarketActListInfo.DataBean.MarketActInfo item : data.getItems()) {
            if (item.getStatus() == MarketActStateEnum.NOT_SIGN_UP.getKey()) {
                item.setStateCode(MarketActStateEnum.NOT_SIGN_UP.getValue());
            } else if (item.getStatus() == MarketActStateEnum.SIGN_UP_NOT_PAY.getKey()) {
                item.setStateCode(MarketActStateEnum.SIGN_UP_NOT_PAY.getValue());
            } else if (item.getStatus() == MarketActStateEnum.PAY_NOT_SIGN_IN.getKey()) {
                item.setStateCode(MarketActStateEnum.PAY_NOT_SIGN_IN.getValue());
            } else if (item.getStatus() == MarketActStateEnum.SIGN_IN.getKey()) {
                item.setStateCode(MarketActStateEnum.SIGN_IN.getValue());
            }

        }
    }

    /**
     * Callback for loadFilterData: it turns the custom items into filterItems and then loads the
     * first page with them.
     */
    @Override
    public void setFilterData(List<CustomItem> customItems) {
        mEmptyView.showContent();
        filterItems = FilterUtil.initFilterData(customItems, null, false);
        loadData();
    }


    /**
     * Every request sends the current state, sort type, sort direction, page and filters, plus a
     * fixed empty string and name.
     */
    @Override
    public void loadData() {
        int staute = currentSelectState;
        mPresenter.loadSignList(filters, mActivityId, staute, currentSortType, currentSortDesc,
                currentPage, filterItems, "", name);
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void loading() {
        mListView.showLoading(null);
    }

    @Override
    public void loadNotData() {
        // The list may be unbound when this callback arrives, so the null check stops it from
        // touching a missing view.
        if (mListView != null) {
            mListView.showEmpty(null);
            isRefresh = false;
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void loadError() {
        mListView.showEmpty(null);
        isRefresh = false;
        mListView.onRefreshComplete();
    }

    /**
     * A tapped entry is passed to the presenter together with the activity id, and the presenter
     * decides where to go next.
     */
    @Override
    public void onItemClick(View v, MarketActListInfo.DataBean.MarketActInfo marketActInfo, int position) {
        mPresenter.jumpToOtherPart(this, marketActInfo, mActivityId);

    }

    @Override
    public void onItemLongClick(View v, MarketActListInfo.DataBean.MarketActInfo marketActInfo, int position) {

    }

    @Override
    public void refreshOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public void refreshData() {
        mListView.setRefreshing(true);
    }

    @Override
    public void refreshUI() {
        // Restarts paging from page 1 after clearing the adapter.
        currentPage = 1;
        if (mH5Adapter != null) {
            mH5Adapter.clearData();
        }
        loadData();
    }

    @Override
    public void showErrorMessage(int msgRes) {
        Utils.showToast(msgRes);
    }

    @Override
    public void jumpApproval() {

    }

    @Override
    public void setDocumentData(DocumentDetail data) {
        documentDetailAsEdit = data;
    }

    @Override
    public void showToastMsg(int msgs) {
        showToast(msgs);
    }

    @Override
    public void jumpEditPage(long id) {

    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_maeket_act_sign_up;
    }
}
