/*
 * Shows the paged sign-up list of one marketing activity, whose id, charge mode and pay flag come
 * from the launching intent. Each load gathers the state filter, sort field, sort direction, page
 * number, filter items and search name from fields into one presenter call. The presenter answers
 * through the view callbacks, where setLoadData builds or extends the adapter and moves the page
 * forward. Pull-down, the centre state menu, the sort headers, returned filters and searches set
 * the page back to 1 and clear the adapter before reloading. The same class is reopened in search
 * mode, which hides the menus and sort bar and does not load on open.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.elvania.crm.mvp.market.adapter.MarketSignListAdapter;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.mvp.market.presenter.MarketSignListPresenter;
import com.elvania.crm.mvp.market.view.MarketActiveListView;
import com.elvania.crm.util.ContactUtils;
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

public class MarketActSignUpActivity extends CommonActivity implements MarketActiveListView, View.OnClickListener, SwipeLayoutAdapter.ItemClickListener<MarketActListInfo.DataBean.MarketActInfo>, SelEmpSetAccessible, SearchDataSetAccessible<Employee> {

    /**
     * Page count from the last response; pull-up loads only while currentPage has not gone past
     * it.
     */
    private int totalPage;

    /**
     * Set when a pull starts a load and cleared by setLoadData, loadNotData or loadError, so a
     * pull made during a load is ignored.
     */
    private boolean isRefresh;

    @BindView(R.id.market_list_top_bar)
    LinearLayout common_top_bar;

    /**
     * Sent to the presenter as the state code; 0 means all.
     */
    private int currentSelectState;       // 当前选中的顶部筛选

    private boolean isBatchOperation;

    /**
     * Filter conditions sent with every load; replaced by the initial filter data, the centre menu
     * or the filter screen, and handed to FilterActivity as its preset.
     */
    private List<FilterItem> filterItems;

    private NormalListPopupWindow centerPopupWindow;

    /**
     * Activity whose sign-ups are listed; forwarded to each load and to every screen opened from
     * here.
     */
    private String mActivityId;

    /**
     * Pay flag from the intent; picks the centre menu entries and is passed to the edit screen and
     * the adapter.
     */
    boolean isNeedAply;

    private String mChargeMode;          // 活动收费类型

    @BindView(R.id.market_sign_listview)
    PullToRefreshListView mListView;

    @BindView(R.id.sort_header)
    LinearLayout mSortLayout;

    @BindView(R.id.sort_header_update)
    TextView mCreateTimeTv;          // 创建时间

    @BindView(R.id.sort_header_create)
    TextView mUpdateTimeTv;          // 报名状态

    @BindView(R.id.market_sign_emptyview)
    BasicEmptyView mEmptyView;

    @BindView(R.id.et_search)
    TextView mSearch;

    @BindView(R.id.btn_cancel)
    Button mSearchBtn;

    @BindView(R.id.xSearch)
    XClearEditText mSearchEditText;

    @BindView(R.id.market_ll_search)
    LinearLayout mSearchLayout;
    @BindView(R.id.market_real_search)
    LinearLayout mSearchRealLayout;

    @BindView(R.id.search_filter_layout)
    ImageView mFilterBtn;

    /**
     * Intent flag that reopens this class as a search page.
     */
    public static final String IS_FROM_SEARCH = "isfromSearch";

    private boolean isFromSearch;

    private MarketSignListAdapter marketSignListAdapter;

    /**
     * Either 1 or 0, starting at 0; a click on the header already in use flips it with (x + 1) %
     * 2, and any other sort change sets it to 1.
     */
    private int currentSortDesc;

    /**
     * Only ever assigned one of the two sort constants below, which the header clicks compare
     * against by identity.
     */
    private String currentSortType = CREATED_DATE_SORT_TYPE;

    public static final String CREATED_DATE_SORT_TYPE = "createdDate";

    /**
     * Holds the status field; it is also the mapping name of the filter item built by the centre
     * menu.
     */
    public static final String UPDATE_DATE_SORT_TYPE = "status";

    public static final String BATCH_OPERATION = "batch_operation";

    private DocumentDetail documentDetailAsEdit;

    public static final String ALL_TEXT = "全部";

    public static final String ALREADY_CHECK_TEXT = "已签到";

    public static final String HAS_PAY_TEXT = "已付费未签到";

    public static final String ALREADY_PAY_TEXT = "已付费";

    public static final String NOT_PAY_TEXT = "已报名未付费";

    public static final String ALREADY_SIGN_TEXT = "已报名";

    public static final String NO_SIGN_UP_TEXT = "未报名";

    /**
     * State codes sent as the filter value id and matched against the PopModel type picked in the
     * centre menu; NO_SIGN_UP and ALREADY_SIGN share 1, and NOT_PAY and ALREADY_PAY share 2.
     */
    public static final int NO_SIGN_UP = 1;

    public static final int HAS_PAY = 3;

    public static final int ALREADY_CHECK = 4;

    public static final int ALL = 0;

    public static final int NOT_PAY = 2;

    public static final int ALREADY_PAY = 2;

    public static final int ALREADY_SIGN = 1;

    private MarketSignListPresenter mPresenter;

    /**
     * Stored and returned for SelEmpSetAccessible.
     */
    private Bundle selEmpBundle;

    private MarketActListInfo.DataBean mData;

    /**
     * Next page to request; set to 1 before a fresh load and raised by one in setLoadData after
     * each page arrives.
     */
    private int currentPage = 1;

    /**
     * Only written by refreshOwnerId.
     */
    private long ownerId = -1;

    /**
     * Search text sent with every load; stays empty until handleSearch sets it, then is kept for
     * later loads.
     */
    private String name = "";

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_maeket_act_sign_up;
    }

    @Override
    protected void onCreate(Bundle indicate) {
        super.onCreate(indicate);
        ButterKnife.bind(this);
        // The presenter must exist and the intent be read before initView, which checks
        // isFromSearch.
        mPresenter = new MarketSignListPresenter(this);
        handleIntent(getIntent());
        initView();
        // The normal list first loads filter data; setFilterData then starts the first list load.
        // Search mode waits for a query.
        if (!isFromSearch) {
            loadFilterData();
        }

    }

    private void handleIntent(Intent intent) {
        // A null intent leaves the defaults; missing extras give null ids and false flags.
        if (intent != null) {
            isFromSearch = intent.getBooleanExtra(IS_FROM_SEARCH, false);
            mActivityId = intent.getStringExtra("intent_param_activity_id");
            mChargeMode = intent.getStringExtra("intent_param_charge_mode");
            isNeedAply = intent.getBooleanExtra("intent_param_need_pay", false);
        }
    }

    private void loadFilterData() {
        mPresenter.loadFilterData(this);
    }

    private void initView() {
        mListView.setDefaultEmptyView();
        getTopbarTitle().setText(ALL_TEXT);
        getBtnCenter().setVisibility(View.VISIBLE);
        getBtnCenter().setImageResource(R.mipmap.customer_filter_down_new);
        setTvRightNextText(R.string.market_sign_up_batch);
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNext(0, R.mipmap.market_sign_edit);
        setTvRightLastDraw(R.mipmap.market_sign_entry_qr_code);
        // 筛选图标
        mFilterBtn.setVisibility(View.VISIBLE);
        // 默认按创建时间排序
        mSortLayout.setVisibility(View.VISIBLE);
        mCreateTimeTv.setText("创建时间");
        mUpdateTimeTv.setText("报名状态");
        // Same argument order a click on the creation-time header uses, matching the default
        // createdDate sort.
        ContactUtils.changeSelectedStuts(mCreateTimeTv, mUpdateTimeTv);
        mSearch.setText(R.string.search_for_market_act_text);
        // Search mode keeps only the search box and list: sort bar, state menu and title buttons
        // are hidden.
        if (isFromSearch) {
            mSearchLayout.setVisibility(View.GONE);
            mSearchRealLayout.setVisibility(View.VISIBLE);
            mSearchBtn.setText(R.string.search);
            mSortLayout.setVisibility(View.GONE);
            getTopbarTitle().setText("报名搜索");
            tvRightNext.setVisibility(View.GONE);
            tvRightLast.setVisibility(View.GONE);
            getBtnCenter().setVisibility(View.GONE);
            // Shows the content area, since no load starts on open in search mode.
            mEmptyView.showContent();
        }
        mSearchBtn.setOnClickListener(this);
        mFilterBtn.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        mCreateTimeTv.setOnClickListener(this);
        mUpdateTimeTv.setOnClickListener(this);

        // Listeners are set after the views are configured so no click or pull is handled before
        // setup ends.
        handleListViewRefresh();
    }

    /**
     * Pull-down restarts from page 1; pull-up asks for the page currentPage already points at.
     */
    private void handleListViewRefresh() {
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 是否加载中
                if (!isRefresh) {
                    // Set before loading so a second pull-down while waiting is ignored; the
                    // adapter is cleared so page 1 replaces the current rows.
                    isRefresh = true;
                    // 设置第一页
                    currentPage = 1;
                    loadData();
                    if (marketSignListAdapter != null) {
                        marketSignListAdapter.clearData();
                    }
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // currentPage is already the next page, so with totalPage 3 pages up to 3 load,
                // and once currentPage reaches 4 the pull ends with the no-more-data toast.
                if (currentPage <= totalPage && !isRefresh) {
                    isRefresh = true;
                    loadData();
                } else {
                    mListView.onRefreshComplete();
                    Utils.showToast(R.string.common_no_more_data);
                }
            }
        });
    }

    @Override
    protected void onBtnCenterClick() {
        super.onBtnCenterClick();
        // The centre menu only works in the normal list.
        if (!isFromSearch) {
            showCenterMenu();
        }
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    @Override
    protected void onTvRightLastClick() {
        super.onTvRightLastClick();
        handleShowAddMenu();
    }

    /**
     * Types 1 and 2 are matched in handleShowAddMenu to open the QR screen for sign-up or sign-in.
     */
    public List<PopModel> getMenus() {
        List<PopModel> menus = new ArrayList<>();
        menus.add(new PopModel(1, getResources().getString(R.string.market_download_up), R.mipmap.market_sign_up));
        menus.add(new PopModel(2, getResources().getString(R.string.market_download_in), R.mipmap.market_sign_in));
        return menus;
    }

    private void handleShowAddMenu() {
        final List<PopModel> menus = getMenus();
        // Anchored under the list's own top bar.
        final NormalListPopupWindow popupWindow = PopupWindowFactory.createNormalListPopupWindow(this, common_top_bar, menus);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopModel menu = menus.get(position);
                switch (menu.getType()) {
                    // Both entries open the same screen with the activity id; only the sign extra
                    // differs.
                    case 1:
                        startActivity(new Intent(MarketActSignUpActivity.this, MarketActDownloadQRActivity.class)
                                .putExtra("intent_param_activity_id", mActivityId)
                                .putExtra("sign", "sign_up"));
                        break;
                    case 2:
                        startActivity(new Intent(MarketActSignUpActivity.this, MarketActDownloadQRActivity.class)
                                .putExtra("intent_param_activity_id", mActivityId)
                                .putExtra("sign", "sign_in"));
                        break;
                    default:
                        break;
                }
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        // Request code 110 has no case in onActivityResult's switch; a result code of 1 from the
        // edit screen reloads from page 1.
        startActivityForResult(new Intent(MarketActSignUpActivity.this, MarketActSignUpEditActivity.class)
                .putExtra("intent_param_activity_id", mActivityId).
                        putExtra("intent_param_need_pay", isNeedAply), 110);
    }

    private void showCenterMenu() {
        // Entries come from the presenter and depend on the pay flag; the arrow turns up while the
        // menu is open, and the current title tells the popup which entry is selected.
        final List<PopModel> popModelList = mPresenter.loadPopData(isNeedAply);
        getBtnCenter().setImageResource(R.mipmap.customer_filter_up_new);
        centerPopupWindow = PopupWindowFactory.
                createCenterListPopupWindow(this, getCommonBar(),
                        popModelList, getTopbarTitle().getText().toString());
        centerPopupWindow.setTopCenterImg(getBtnCenter());
        centerPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopModel popModel = popModelList.get(position);
                int type = popModel.getType();
                // Picking the already-selected state does nothing, except ALREADY_CHECK, which
                // always reloads. A reload resets page and sort to page 1, newest-created first.
                if (currentSelectState != type || currentSelectState == ALREADY_CHECK) {
                    currentPage = 1;
                    currentSortDesc = 1;
                    currentSortType = CREATED_DATE_SORT_TYPE;
                    // Stores the matched code; for a type from 0 to 4 the stored value equals the
                    // type, and any other type leaves the state unchanged.
                    if (type == ALL) {
                        currentSelectState = ALL;
                    } else if (NO_SIGN_UP == type) {
                        currentSelectState = NO_SIGN_UP;
                    } else if (NOT_PAY == type) {
                        currentSelectState = NOT_PAY;
                    } else if (ALREADY_PAY == type) {
                        currentSelectState = ALREADY_PAY;
                    } else if (ALREADY_CHECK == type) {
                        currentSelectState = ALREADY_CHECK;
                    } else if (ALREADY_SIGN == type) {
                        currentSelectState = ALREADY_SIGN;
                    } else if (HAS_PAY == type) {
                        currentSelectState = HAS_PAY;
                    }


                    // A non-all state becomes one combobox filter on the status field whose only
                    // value id is the state code, e.g. HAS_PAY gives id 3; this replaces any
                    // filters chosen earlier.
                    if (currentSelectState != ALL) {
                        filterItems = new ArrayList<>();
                        FilterItem filterItem = new FilterItem();
                        List<FilterItemValue> selectedItemValues = new ArrayList<>();
                        FilterItemValue filterItemValue = new FilterItemValue();
                        filterItemValue.setId((long) currentSelectState);
                        selectedItemValues.add(filterItemValue);
                        filterItem.setSelItemValue(selectedItemValues);
                        filterItem.setMappingName(UPDATE_DATE_SORT_TYPE);
                        filterItem.setFtype("combobox");
                        filterItems.add(filterItem);
                    } else {
                        // 全部
                        filterItems.clear();
                    }
                    // The picked title is what the popup reads as current next time.
                    getTopbarTitle().setText(popModel.getTitleRes());
                    if (marketSignListAdapter != null) {
                        marketSignListAdapter.clearData();
                    }
                    // Sends the request and then shows loading in the list until a callback
                    // answers.
                    clearAndLoadData(filterItems);
                    mListView.showLoading(null);
                }
                centerPopupWindow.dismiss();

            }
        });
    }


    /**
     * loadData reads the filterItems field, not this parameter, so callers must set the field
     * before calling.
     */
    private void clearAndLoadData(List<FilterItem> filterItems) {
        if (marketSignListAdapter != null) {
            marketSignListAdapter.clearData();
        }
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_filter_layout:
                // Current filters go in as the preset; the chosen ones come back under request
                // code 10002.
                Intent filterIntent = new Intent(this, FilterActivity.class);
                filterIntent.putExtra("type", 10000);
                filterIntent.putExtra("flag", true);
                if (filterItems != null) {
                    filterIntent.putExtra("data", (ArrayList<FilterItem>) filterItems);
                }
                startActivityForResult(filterIntent, 10002);
                break;
            case R.id.btn_cancel:
                handleSearch();
                break;
            case R.id.et_search:
                // Opens this class in search mode under the same request code as the filter
                // screen, so a returned data extra is read as a filter list.
                Intent intent = new Intent(MarketActSignUpActivity.this, MarketActSignUpActivity.class).putExtra(IS_FROM_SEARCH, true).
                        putExtra("intent_param_activity_id", mActivityId);
                startActivityForResult(intent, 10002);
                break;
            // This id is bound to mUpdateTimeTv, the status header, so clicking it sorts by
            // status. Repeated clicks flip direction 1, 0, 1; coming from the other header starts
            // at 1.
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
            // Bound to mCreateTimeTv, so this header sorts by creation date with the same flip
            // rule.
            case R.id.sort_header_update:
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
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 from any screen reloads page 1, separately from the request-code switch
        // below.
        if (1 == resultCode) {
            if (marketSignListAdapter != null) {
                marketSignListAdapter.clearData();
            }
            currentPage = 1;
            loadData();

        }
        switch (requestCode) {
            case 10002:
                // A screen closed without data leaves the list as it is.
                if (data == null) {
                    return;
                }
                Serializable serializable = data.getSerializableExtra("data");
                if (serializable != null) {
                    List<FilterItem> tempFilterItems = (List<FilterItem>) serializable;
                    // An empty list is ignored, so the earlier filters stay in use.
                    if (tempFilterItems != null && tempFilterItems.size() > 0) {
                        currentPage = 1;
                        filterItems = tempFilterItems;
                        clearAndLoadData(filterItems);
                    }
                }
                break;
            case 10001:
                // Reloads with the filters already set.
                currentPage = 1;
                clearAndLoadData(filterItems);
                break;
            // Result of the presenter's payment screen; reloads from page 1 and clears the rows
            // already shown.
            case MarketSignListPresenter.SIGN_PAY_CODE:
                currentPage = 1;
                loadData();
                if (marketSignListAdapter != null) {
                    marketSignListAdapter.clearData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * An empty box only shows a toast. Otherwise the state goes back to 0 (all) and the typed text
     * is sent as the name, while filters and sort stay as they are.
     */
    private void handleSearch() {
        if (TextUtils.isEmpty(mSearchEditText.getText().toString())) {
            Utils.showToast(R.string.search_null);
        } else {
            if (marketSignListAdapter != null) {
                marketSignListAdapter.clearData();
            }
            // 设置第一页
            currentPage = 1;
            currentSelectState = 0;
            name = mSearchEditText.getText().toString();
            loadData();
        }
    }

    /**
     * Part of the list view contract; nothing happens here.
     */
    @Override
    public void jumpEditPage(long id) {

    }

    @Override
    public void jumpApproval() {

    }

    /**
     * The employee search sets are read from and written to the static holder on
     * ContractListActivity, not kept in this activity.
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
    public void setEmpBundle(Bundle empBundle) {
        this.selEmpBundle = empBundle;
    }

    @Override
    public Bundle getEmpBundle() {
        return selEmpBundle;
    }

    /**
     * Runs for each page: enables pulls both ways, clears the loading flag, stores the page count
     * and raises currentPage so the next pull-up asks for the following page.
     */
    @Override
    public void setLoadData(MarketActListInfo.DataBean mData) {
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        isRefresh = false;
        totalPage = mData.getTotalPages();
        currentPage++;
        mListView.onRefreshComplete();
        this.mData = mData;
        mEmptyView.showContent();
        // Runs before the adapter sees the items so each row already carries its display code.
        initStateCode(mData);
        if (mData != null && mData.getItems() != null) {
            // The first page with items builds the adapter with the current sort field and flags;
            // later pages are appended, so a fresh load depends on the adapter having been cleared
            // first.
            if (marketSignListAdapter == null) {
                marketSignListAdapter = new MarketSignListAdapter(this, mData.getItems(), mListView, currentSortType, getWindow(), isNeedAply, isBatchOperation, mChargeMode, mActivityId);
                // 设置条目点击监听
                marketSignListAdapter.setItemCliclListener(this);
                mListView.setAdapter(marketSignListAdapter);
            } else {
                marketSignListAdapter.addData(mData.getItems());
            }
        }
    }

    /**
     * Gives each item the enum value whose key matches its status as its state code; an item
     * matching no key keeps its previous state code.
     */
    private void initStateCode(MarketActListInfo.DataBean data) {
        for (MarketActListInfo.DataBean.MarketActInfo dataBean : data.getItems()) {
            // 未报名
            if (dataBean.getStatus() == MarketActStateEnum.NOT_SIGN_UP.getKey()) {
                dataBean.setStateCode(MarketActStateEnum.NOT_SIGN_UP.getValue());
                continue;
            }
            // 已报名未付费
            if (dataBean.getStatus() == MarketActStateEnum.SIGN_UP_NOT_PAY.getKey()) {
                dataBean.setStateCode(MarketActStateEnum.SIGN_UP_NOT_PAY.getValue());
                continue;
            }

            // 已付费未签到
            if (dataBean.getStatus() == MarketActStateEnum.PAY_NOT_SIGN_IN.getKey()) {
                dataBean.setStateCode(MarketActStateEnum.PAY_NOT_SIGN_IN.getValue());
                continue;
            }

            // 已签到
            if (dataBean.getStatus() == MarketActStateEnum.SIGN_IN.getKey()) {
                dataBean.setStateCode(MarketActStateEnum.SIGN_IN.getValue());
            }
        }
    }

    /**
     * Answer to loadFilterData: builds the initial filter list from the custom items with no
     * preset, then starts the first list load.
     */
    @Override
    public void setFilterData(List<CustomItem> list) {
        // 首次加载筛选数据
        mEmptyView.showContent();
        filterItems = FilterUtil.initFilterData(list, null, false);
        loadData();

    }


    /**
     * Every list request goes through here, reading page, state, sort, filters and name from
     * fields at call time, so callers set those first; the seventh argument is always empty.
     */
    @Override
    public void loadData() {
        mPresenter.loadSignList(mActivityId, currentSelectState, currentSortType, currentSortDesc, currentPage, filterItems, "", name);
    }

    @Override
    public void loading() {
        mListView.showLoading(null);
    }


    /**
     * Stops the pull animation and allows new pulls even when nothing came back.
     */
    @Override
    public void loadNotData() {
        if (mListView != null) {
            mListView.showEmpty(null);
            isRefresh = false;
            mListView.onRefreshComplete();
        }
    }

    /**
     * On failure the list shows its empty state and pulls are allowed again.
     */
    @Override
    public void loadError() {
        mListView.showEmpty(null);
        isRefresh = false;
        mListView.onRefreshComplete();
    }

    @Override
    public void loadContent() {

    }


    /**
     * The presenter decides which screen to open for the tapped sign-up.
     */
    @Override
    public void onItemClick(View v, MarketActListInfo.DataBean.MarketActInfo dataBean, int position) {
        mPresenter.jumpToOtherPart(this, dataBean, mActivityId);
    }

    @Override
    public void onItemLongClick(View v, MarketActListInfo.DataBean.MarketActInfo dataBean, int position) {

    }

    @Override
    public void refreshOwnerId(long id) {
        this.ownerId = id;
    }

    @Override
    public void refreshData() {
        mListView.setRefreshing(true);
    }

    /**
     * Reloads from page 1 and clears the rows already shown.
     */
    @Override
    public void refreshUI() {
        currentPage = 1;
        loadData();
        marketSignListAdapter.clearData();
    }

    @Override
    public void showErrorMessage(int resId) {
        Utils.showToast(resId);
    }

    /**
     * Kept in a field; nothing else here reads it.
     */
    @Override
    public void setDocumentData(DocumentDetail documentDetail) {
        this.documentDetailAsEdit = documentDetail;
    }

    @Override
    public void showToastMsg(int resId) {
        showToast(resId);
    }

    @Override
    public Context getContext() {
        return this;
    }
}
