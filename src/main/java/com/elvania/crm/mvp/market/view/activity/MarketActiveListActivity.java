/*
 * Shows a paged, pull-to-refresh list of market activities and drives it through a presenter,
 * which calls back into this activity through the view interface methods. Every reload works the
 * same way: reset currentPage and the scope, sort, filter or name fields, clear the adapter, then
 * call loadData, which hands all of those fields to the presenter. setLoadData then appends the
 * returned page and advances currentPage. The same class is reopened in a search mode, where the
 * scope and sort controls are hidden and nothing loads until a name is typed. Results from the
 * filter, employee picker, contact picker, create, detail and approval screens return through
 * onActivityResult, keyed by request code.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.XCommonEmpActivity;
import com.elvania.crm.activity.contract.ContractApprovalActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.approval.DocumentDetail;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.SelEmpSetAccessible;
import com.elvania.crm.mvp.common.CommPopWindow;
import com.elvania.crm.mvp.market.adapter.MarketActiveListAdapter;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.presenter.MarketActiveListPresenter;
import com.elvania.crm.mvp.market.utils.CommUtils;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.util.ContactUtils;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.EmptyView;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 市场活动列表界面
 */
public class MarketActiveListActivity extends CommonActivity implements MarketActiveListView, View.OnClickListener,
        SwipeLayoutAdapter.ItemClickListener<MarketActListInfo.DataBean.MarketActInfo>,
        SelEmpSetAccessible, SearchDataSetAccessible<Employee> {
    /** 是否从搜索框跳转*/
    public static final String IS_FROM_SEARCH = "isfromSearch";
    /** 全部市场活动的标志*/
    public static final int  ALL_ACT = 0;
    /** 我的活动的标志*/
    public static final int ME_ACT = 1;
    /** 我负责的活动的标志*/
    public static final int ME_CREATE_ACT = 2;
    /** 我参与的活动的标志*/
    public static final int ME_JOIN_ACT = 3;
    /** 指定人员的活动的标志*/
    public static final int SPECIFY_ACT = 4;


    /** 全部活动的常量字符串描述*/
    public static final String ALL_ACT_TEXT = "全部活动";
    /** 我的活动的常量字符串描述*/
    public static final String ME_ACT_TEXT = "我的活动";
    /** 我负责的活动的常量字符串描述*/
    public static final String CREATE_ACT_TEXT = "我负责的活动";
    /** 我参与的活动的常量字符串描述*/
    public static final String JOIN_ACT_TEXT = "我参与的活动";
    /** 指定人员的活动的常量字符串描述*/
    public static final String SPECIFY_ACT_TEXT = "指定人员的活动";

    /** 创建时间的排序标识*/
    public static final String CREATED_DATE_SORT_TYPE = "createdDate";
    /** 更新时间的排序标识*/
    public static final String UPDATE_DATE_SORT_TYPE = "updatedDate";

    /** MVP里面的模型和视图的桥梁*/
    MarketActiveListPresenter mPresenter;
    /** 搜索器*/
    @BindView(R.id.et_search)
    TextView mSearch;
    /** 搜索*/
    @BindView(R.id.btn_cancel)
    Button mSearchBtn;
    /** 用于搜索的输入框*/
    @BindView(R.id.xSearch)
    XClearEditText mSearchEditText;
    /** 过滤器*/
    @BindView(R.id.search_filter_layout)
    ImageView mFilterBtn;
    /** 排序的布局*/
    @BindView(R.id.sort_header)
    LinearLayout mSortLayout;
    /** 搜索栏的布局*/
    @BindView(R.id.market_ll_search)
    LinearLayout mSearchLayout;
    /** 另外的搜索栏布局*/
    @BindView(R.id.market_real_search)
    LinearLayout mSearchRealLayout;

    /** 市场列表布局*/
    @BindView(R.id.market_list_listview)
    PullToRefreshListView mListView;
    /** 空布局*/
    @BindView(R.id.market_emptyview)
    EmptyView mEmptyView;

    /** 创建时间*/
    @BindView(R.id.sort_header_update)
    TextView mCreateTimeTv;
    /** 更新时间*/
    @BindView(R.id.sort_header_create)
    TextView mUpdateTimeTv;

    /** 当前选中的状态*/
    private int currentSelectState = ME_ACT;
    /** 当前排序的时间*/
    private String currentSortType = CREATED_DATE_SORT_TYPE;
    /** 当前的排序方向*/
    private int currentSortDesc = 1;
    /** 当前搜索的名字*/
    private String name = "";
    /** 当前页面*/
    private int currentPage = 1;

    /**
     * Guards against overlapping requests: set when a pull starts a load, and cleared only by
     * setLoadData, loadNotData and loadError.
     */
    private boolean isRefresh;
    /**
     * Created lazily from the first page in setLoadData, so it is null until a page arrives; every
     * clearData call is therefore null-checked.
     */
    private MarketActiveListAdapter marketActiveListAdapter;
    private NormalListPopupWindow centerPopupWindow;
    /**
     * Page count from the last response; pull-up stops requesting once currentPage passes it.
     */
    private int totalPage;

    /**
     * Built from the presenter's custom items in setFilterData and replaced by the filter screen's
     * result; it is passed with every load.
     */
    private List<FilterItem> filterItems;
    /**
     * Holds false until onCreate replaces it with the module's privilege; showCenterMenu passes it
     * to the presenter to build the scope menu.
     */
    private Boolean[] managerPrivilege = new Boolean[] {false};

    /** 从搜索页面跳转过来的标志*/
    private boolean isFromSearch;

    /**
     * The record chosen in transfer; it is read when the contact picker returns under request
     * 40001.
     */
    private long marketId;
    /**
     * -1 means no known owner, and transfer then skips preselecting one.
     */
    private long ownerId = -1;
    /**
     * Set by the presenter through setDocumentData; while non-null, an approval result modifies
     * this document instead of submitting a new one.
     */
    private DocumentDetail documentDetailAsEdit;
    private long lastMarketId;

    /**
     * 选择人返回数据
     */
    private Bundle selEmpBundle;
    /** 选择人返回数据的集合*/
    private ArrayList<Employee> selEmpList = new ArrayList<Employee>();
    /**
     * Owner id string built from the picked employees; it is only meaningful while the scope is
     * SPECIFY_ACT.
     */
    private String queryOwnerIds;

    /** 搜索工具类*/
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<Employee>();

    /**
     * Views are bound before initView touches them, and the privilege and presenter are set up
     * before anything uses them. handleIntent runs before initView because isFromSearch decides
     * the layout. In normal mode the filter request is what triggers the first load, since
     * setFilterData calls loadData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        managerPrivilege = CustomerUtil.getManagermanagerPrivilege(Common.Module.MARKET_ACT);
        mPresenter = new MarketActiveListPresenter(this);
        handleIntent(getIntent());
        initView();
        if (!isFromSearch) {
            loadFilterData();
        }
        showGuideView();
    }

    private void handleIntent(Intent intent) {
        // An intent without the extra opens the normal list, not search mode.
        isFromSearch = intent.getBooleanExtra(IS_FROM_SEARCH, false);
    }

    /**
     * 加载过滤的数据
     */
    private void loadFilterData() {
        mPresenter.loadFilterData(this);
    }

    private void initView() {
        mListView.setDefaultEmptyView();
        // The default title matches the initial scope ME_ACT; the add button appears only with the
        // add privilege.
        getTopbarTitle().setText(ME_ACT_TEXT);
        getBtnCenter().setVisibility(View.VISIBLE);
        getBtnCenter().setImageResource(R.mipmap.customer_filter_down_new);
        if (DataUtils.isPrivileged("MarketActivity", "add", employeeId)) {
            setTvRightNextDraw(R.mipmap.common_add);
        }
        setTvLeft(0, R.mipmap.common_back);
        mFilterBtn.setVisibility(View.VISIBLE);
        mSortLayout.setVisibility(View.VISIBLE);
        mCreateTimeTv.setText("创建时间");
        mUpdateTimeTv.setText("更新时间");
        // The same call is made when created-date sort is chosen in onClick, so this highlights
        // the default CREATED_DATE_SORT_TYPE.
        ContactUtils.changeSelectedStuts(mCreateTimeTv, mUpdateTimeTv);
        mSearch.setText(R.string.search_for_market_act_text);
        // Search mode hides scope, sort and add controls; the list stays empty until handleSearch
        // runs.
        if (isFromSearch) {
            mSearchLayout.setVisibility(View.GONE);
            mSearchRealLayout.setVisibility(View.VISIBLE);
            mSearchBtn.setText(R.string.search);
            mSortLayout.setVisibility(View.GONE);
            getTopbarTitle().setText("活动搜索");
            tvRightNext.setVisibility(View.GONE);
            getBtnCenter().setVisibility(View.GONE);
            mEmptyView.showContent();
        }
        // 注册点击事件
        mSearchBtn.setOnClickListener(this);
        mFilterBtn.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mCreateTimeTv.setOnClickListener(this);
        mUpdateTimeTv.setOnClickListener(this);
        handleListViewRefresh();
    }

    /**
     * 这里控制下拉刷新和上啦刷新功能
     */
    private void handleListViewRefresh() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down is ignored while a load is in flight; otherwise it restarts from page
                // 1 and drops the rows already shown.
                if (!isRefresh) {
                    isRefresh = true;
                    currentPage = 1;
                    loadData();
                    if (marketActiveListAdapter != null) {
                        marketActiveListAdapter.clearData();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // currentPage already names the next page because setLoadData increments it. For
                // example, after page 3 of 3 loads, currentPage is 4, 4 > 3, so the no-more-data
                // toast shows. The toast also shows if a load is still running.
                if (currentPage > totalPage || isRefresh) {
                    mListView.onRefreshComplete();
                    Utils.showToast(R.string.common_no_more_data);
                } else {
                    isRefresh = true;
                    loadData();
                }
            }
        });
    }

    /**
     * 加载数据
     */
    @Override
    public void loadData() {
        // Every argument is read from fields, so callers must set page, sort, scope, filters,
        // owner ids and name before calling this.
        mPresenter.loadData(currentPage, currentSortType, currentSortDesc, currentSelectState, filterItems, queryOwnerIds, name);
    }

    @Override
    public void jumpApproval() {
        // The result comes back under request 910, where processId, cc and notifyExecuted are
        // read; an existing document is attached so the approval screen can edit it.
        Intent intent = new Intent(this, ContractApprovalActivity.class);
        intent.putExtra("id", 100001L);
        intent.putExtra("type", Common.ItemTypeEnum.Contract.getValue());
        intent.putExtra("hasRight", true);
        if (documentDetailAsEdit != null) {
            intent.putExtra("intent_approval_document_detail", documentDetailAsEdit);
        }
        startActivityForResult(intent, 910);
    }

    public void showGuideView() {
        mPresenter.showGuideView(this);
    }

    protected int getLayoutResID() {
        return R.layout.market_active_activity_layout;
    }


    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        // Opened with request 10; a resultCode of 1 on return triggers a reload.
        startActivityForResult(new Intent(this, MarketActiveCreateActivity.class).putExtra("from_market_active_tag", 0), 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any screen that returns resultCode 1 reloads page 1 here, before and independently of
        // the request-code switch below.
        if (resultCode == 1) {
            if (marketActiveListAdapter != null) {
                marketActiveListAdapter.clearData();
            }
            currentPage = 1;
            loadData();
        }

        switch (requestCode) {
            case 10002:
                // Filter screen result: a missing or empty list keeps the current filters and
                // loads nothing.
                if (data == null) {
                    return;
                }
                Serializable serializable = data.getSerializableExtra("data");
                if (serializable != null) {
                    @SuppressWarnings("unchecked")
                    List<FilterItem> filterItemTemp = (List<FilterItem>) serializable;
                    if (filterItemTemp == null || filterItemTemp.size() <= 0) {
                        return;
                    }
                    currentPage = 1;
                    filterItems = filterItemTemp;
                    clearAndLoadData(filterItems);
                }
                break;
            // Returning from the search-mode copy of this screen reloads page 1 with the current
            // filters.
            case 10001:
                currentPage = 1;
                clearAndLoadData(filterItems);
                break;
            case 7003:
                // The picker's selection arrives through setEmpBundle, not through the result
                // intent, so selEmpBundle is read here. Nothing changes if it holds no sel_data.
                if (selEmpBundle != null && selEmpBundle.getSerializable("sel_data") != null) {
                    selEmpList.clear();
                    selEmpList.addAll((ArrayList<Employee>) selEmpBundle.getSerializable("sel_data"));
                    // The query ids and the title text are both derived from the same list, so the
                    // title names the people being shown.
                    queryOwnerIds = CommUtils.specialEmploeeTransform(selEmpList);
                    getTopbarTitle().setText(CommUtils.specialEmploeeTransformForName(selEmpList));
                    if (marketActiveListAdapter != null) {
                        marketActiveListAdapter.clearData();
                    }
                    // Specifying people switches the scope and resets paging and sort to the
                    // created-date default before loading.
                    currentSelectState = SPECIFY_ACT;
                    currentPage = 1;
                    currentSortDesc = 1;
                    currentSortType = CREATED_DATE_SORT_TYPE;
                    loadData();
                }
                break;
            case 40001:
                // The contact picker writes its choice into searchDataSetHolder through the
                // SearchDataSetAccessible methods. With radio mode only the first pick is used,
                // and it becomes the new manager of marketId.
                List<Employee> selectDatas = searchDataSetHolder.getSelectedDataSet();
                if (selectDatas.size() == 0) {
                    return;
                }
                Employee employee = selectDatas.get(0);
                mPresenter.transformManager(marketId, employee.getUserId());
                break;
            case 910:
                if (data == null) {
                    return;
                }
                // A processId of -1 means no process was chosen, so nothing is submitted;
                // notifyExecuted equal to "1" becomes true.
                Long processId = data.getLongExtra("processId", -1L);
                String notifyExecuted = data.getStringExtra("notifyExecuted");
                String ccValue = data.getStringExtra("cc");
                if (processId != -1) {
                    // If an existing document is set it is modified; otherwise a new approval is
                    // submitted for the record the adapter remembers.
                    if (documentDetailAsEdit != null) {
                        mPresenter.submitModifyContractApproveDocument(documentDetailAsEdit.getId(), processId, ccValue, "1".equals(notifyExecuted), employeeId);
                    } else {
                        mPresenter.submitContractApproveDocument(marketActiveListAdapter.getCurrentSummitApprovalMarketId(),
                                processId, ccValue, "1".equals(notifyExecuted), employeeId);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 清除数据并重新加载
     *
     * @param items 筛选条件
     * */
    private void clearAndLoadData(List<FilterItem> items) {
        // Callers reset currentPage first; loadData takes the filters from the field.
        if (marketActiveListAdapter != null) {
            marketActiveListAdapter.clearData();
        }
        loadData();
    }

    @Override
    protected void onBtnCenterClick() {
        super.onBtnCenterClick();
        showCenterMenu();
    }

    /**
     * The arrow flips up while the popup is open, and the current title text is passed along with
     * the menu items.
     */
    private void showCenterMenu() {
        final List<PopModel> popModelList = mPresenter.loadPopData(managerPrivilege);
        getBtnCenter().setImageResource(R.mipmap.customer_filter_up_new);
        centerPopupWindow = PopupWindowFactory
                .createCenterListPopupWindow(this, getCommonBar(), popModelList, getTopbarTitle().getText().toString());
        centerPopupWindow.setTopCenterImg(getBtnCenter());
        centerPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopModel popModel = popModelList.get(position);
                int type = popModel.getType();
                // 这里做按了的时候需要刷新界面
                if (currentSelectState != type || currentSelectState == SPECIFY_ACT) {
                    if (ME_CREATE_ACT == type) {
                        currentSelectState = ME_CREATE_ACT;
                    } else if (ME_JOIN_ACT == type) {
                        currentSelectState = ME_JOIN_ACT;
                    } else if (type == ALL_ACT) {
                        currentSelectState = ALL_ACT;
                    } else if (ME_ACT == type) {
                        currentSelectState = ME_ACT;
                    } else if (SPECIFY_ACT == type) {
                       // No load happens here; it happens when the picker returns under request
                       // 7003.
                       handleJumpToSelectPeople();
                       centerPopupWindow.dismiss();
                       return;
                    }
                    // A new scope restarts at page 1 with the default created-date sort, and the
                    // title changes to the menu item's text.
                    currentPage = 1;
                    currentSortDesc = 1;
                    currentSortType = CREATED_DATE_SORT_TYPE;
                    getTopbarTitle().setText(popModel.getTitleRes());
                    if (marketActiveListAdapter != null) {
                        marketActiveListAdapter.clearData();
                    }
                    clearAndLoadData(filterItems);
                    mListView.showLoading(null);
                }
                centerPopupWindow.dismiss();
            }
        });
    }

    /**
     * 跳转到选择人的界面
     * */
    private void handleJumpToSelectPeople() {
        // Opened with request 7003 and scoped to the market module.
        Intent intent = new Intent(this, XCommonEmpActivity.class);
        intent.putExtra("module", Common.ModuleName.MARKET_ACT.getValue());
        startActivityForResult(intent, 7003);
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    @Override
    public void setLoadData(MarketActListInfo.DataBean data) {
        if (mListView == null) {
            return;
        }
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        isRefresh = false;
        totalPage = data.getTotalPages();
        // currentPage always names the next page to fetch: after page 1 loads it becomes 2, which
        // the next pull-up requests.
        currentPage++;
        mListView.onRefreshComplete();
        mEmptyView.showContent();
        if (data != null && data.getItems() != null) {
        if (marketActiveListAdapter == null) {
            marketActiveListAdapter = new MarketActiveListAdapter(this, data.getItems(), mListView, currentSortType, getWindow());
            marketActiveListAdapter.setItemCliclListener(this);
            mListView.setAdapter(marketActiveListAdapter);
        } else {
            marketActiveListAdapter.addData(data.getItems());
        }
    }
    }

    @Override
    public void setFilterData(List<CustomItem> list) {
        // Converts the presenter's custom items into filter conditions and starts the first load
        // with them.
        mEmptyView.showContent();
        filterItems = FilterUtil.initFilterData(list, null, false);
        loadData();
    }

    @Override
    public void refreshOwnerId(long ownerId) {
        // Stored for later use by transfer, where -1 means no owner.
        this.ownerId = ownerId;
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public void refreshData() {
        mListView.setRefreshing(true);
    }

    @Override
    public void showErrorMessage(int msgId) {
        Utils.showToast(msgId);
    }

    @Override
    public void setDocumentData(DocumentDetail detail) {
        // A non-null document makes the next approval result a modification rather than a new
        // submission.
        documentDetailAsEdit = detail;
    }

    @Override
    public void jumpEditPage(long id) {

    }

    @Override
    public void showToastMsg(int resId) {
        showToast(resId);
    }

    @Override
    public void loading() {
        mListView.showLoading(null);
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void loadNotData() {
        // Clears isRefresh so the next pull can start another load; tapping the empty view does
        // nothing.
        if (mListView != null) {
            mListView.showEmpty(null);
            isRefresh = false;
            mListView.onRefreshComplete();
            mEmptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
                @Override
                public void onErrorViewClick(BaseEmptyView emptyView) {

                }
            });
        }
    }

    @Override
    public void loadError() {
        // Same recovery as loadNotData: show the empty state and release the refresh guard.
        if (mListView == null) {
            return;
        }
        mListView.showEmpty(null);
        isRefresh = false;
        mListView.onRefreshComplete();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the adapter's row popup if it is showing and consumes the key;
        // otherwise it falls through to the default.
        if (KeyEvent.KEYCODE_BACK == keyCode && null != marketActiveListAdapter) {
            CommPopWindow popupWindow = marketActiveListAdapter.getPopupWindow();
            if (null != marketActiveListAdapter.getPopupWindow() && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the list nulled, presenter callbacks that arrive after destruction return early
        // through their null checks.
        mListView = null;
        centerPopupWindow = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This header switches to updatedDate. Tapping the sort already active flips the
            // direction with (d + 1) % 2, so 1 becomes 0 and 0 becomes 1; switching from the other
            // sort resets it to 1.
            case R.id.sort_header_create:
                currentPage = 1;
                ContactUtils.changeSelectedStuts(mUpdateTimeTv, mCreateTimeTv);
                if (currentSortType == UPDATE_DATE_SORT_TYPE) {
                    currentSortDesc = (currentSortDesc + 1) % 2;
                } else {
                    currentSortDesc = 1;
                }
                currentSortType = UPDATE_DATE_SORT_TYPE;
                mListView.showLoading(null);
                clearAndLoadData(filterItems);
                break;
            case R.id.sort_header_update:
                // This header switches to createdDate with the same flip-or-reset rule for the
                // direction.
                currentPage = 1;
                ContactUtils.changeSelectedStuts(mCreateTimeTv, mUpdateTimeTv);
                if (currentSortType == CREATED_DATE_SORT_TYPE) {
                    currentSortDesc = (currentSortDesc + 1) % 2;
                } else {
                    currentSortDesc = 1;
                }
                currentSortType = CREATED_DATE_SORT_TYPE;
                mListView.showLoading(null);
                clearAndLoadData(filterItems);
                break;
            case R.id.et_search:
                // Search opens a second copy of this activity in search mode with request 10001;
                // when it closes, this list reloads.
                startActivityForResult(new Intent(this, MarketActiveListActivity.class).putExtra(IS_FROM_SEARCH, true), 10001);
                break;
            case R.id.btn_cancel:
                handleSearch();
                break;
            case R.id.search_filter_layout:
                // Labels are rewritten in place before being sent, so the edited labels stay in
                // filterItems for later loads too.
                Intent intent = new Intent(this, FilterActivity.class);
                intent.putExtra("type", 10000);
                if (filterItems != null) {
                    handleFilterItemsData(filterItems);
                    intent.putExtra("data", (ArrayList<FilterItem>) filterItems);
                }
                startActivityForResult(intent, 10002);
                break;
            default:
                break;
        }

    }

    /**
     * 开始执行搜索工作
     * */
    private void handleSearch() {
        // A blank query only shows a toast. Otherwise the search runs over all activities, and the
        // name is kept for later pages.
        if (TextUtils.isEmpty(mSearchEditText.getText().toString())) {
            Utils.showToast(R.string.search_null);
            return;
        }
        if (marketActiveListAdapter != null) {
            marketActiveListAdapter.clearData();
        }
        currentPage = 1;
        currentSelectState = ALL_ACT;
        name = mSearchEditText.getText().toString();
        loadData();
    }

    /**
     * 集合对象的筛选的处理：以逗号开头或结尾的区间标签改为“以下”/“以上”的形式
     *
     * @param items 筛选条件
     * */
    private void handleFilterItemsData(List<FilterItem> items) {
        // Only the first selected value of each item is rewritten, and items with no selection are
        // skipped. For example, ",100" becomes "100以下", "50," becomes "50以上", and "10,20" is
        // unchanged.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getSelItemValue() == null || items.get(i).getSelItemValue().size() == 0) {
                continue;
            }
            if (items.get(i).getSelItemValue().get(0) != null) {
                String label = items.get(i).getSelItemValue().get(0).getLabel();
                if (",".toCharArray()[0] == label.charAt(0)) {
                    label = label.replace(",", "") + "以下";
                }
                if (",".toCharArray()[0] == label.charAt(label.length() - 1)) {
                    label = label.replace(",", "") + "以上";
                }
                items.get(i).getSelItemValue().get(0).setLabel(label);
            }
        }
    }

    /**
     * 点击条目跳转到详情页，无权限时提示
     * */
    @Override
    public void onItemClick(View view, MarketActListInfo.DataBean.MarketActInfo marketActInfo, int position) {
        // Requires the detail privilege. Id, overdue flag, document id, submit state and role come
        // from the adapter item at position; role "owner" or "middle" sets the matching flag. The
        // screen opens with request 10, so a resultCode of 1 reloads the list.
        if (DataUtils.isPrivileged("MarketActivity", "detail", employeeId)) {
        startActivityForResult(new Intent(this, MarketActiveDetailActivity.class)
                .putExtra(MarketActiveDetailActivity.MARKET_ITEM_ID, marketActiveListAdapter.getItem(position).getId())
                .putExtra("data", marketActInfo)
                .putExtra("outTime", marketActiveListAdapter.getItem(position).isOutTime())
            .putExtra("intent_param_document_id", marketActiveListAdapter.getItem(position).getAprvdocumentid())
            .putExtra("isOwnerOrOwnerLeader", "owner".equals(marketActiveListAdapter.getItem(position).getRole()))
            .putExtra("isMiddleOrMiddleLeader", "middle".equals(marketActiveListAdapter.getItem(position).getRole()))
            .putExtra("isSubmit", marketActiveListAdapter.getItem(position).isSubmit()), 10);
        } else {
            Utils.showToast("没有查看详情权限");
        }
    }


    @Override
    public void onItemLongClick(View view, MarketActListInfo.DataBean.MarketActInfo marketActInfo, int position) {

    }

    /**
     * Remembers the record and its owner for the 40001 result. A known owner is placed in the
     * holder's filter set before a single-choice contact picker opens.
     */
    public void transfer(long ownerId, long marketId) {
        this.marketId = marketId;
        this.ownerId = ownerId;

        Intent intent = new Intent(this, ContactsActivity.class);
        if (ownerId != -1) {
            ArrayList<Employee> employees = new ArrayList<>();
            Employee employee = new Employee();
            employee.setId(this.ownerId);
            employees.add(employee);
            searchDataSetHolder.clear();
            searchDataSetHolder.setFilterDataSet(employees);
        }
        intent.putExtra("module", Common.Module.CUSTOMER.getValue());
        intent.putExtra("radio", true);
        startActivityForResult(intent, 40001);
    }

    @Override
    public void setEmpBundle(Bundle employeeBundle) {
        selEmpBundle = employeeBundle;
    }

    @Override
    public Bundle getEmpBundle() {
        return selEmpBundle;
    }

    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> list) {
        searchDataSetHolder.setFilterDataSet(list);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> list) {
        searchDataSetHolder.setSelectedDataSet(list);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    @Override
    public Context getContext() {
        return this;
    }
}
