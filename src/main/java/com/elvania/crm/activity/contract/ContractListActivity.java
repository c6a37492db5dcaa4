/*
 * Shows a paged, sortable and filterable list of contracts, with owner-scope switching and
 * multi-select transfer. Startup first fetches the filter definitions in loadFilterData; only its
 * success sets the title, enables the filter button and calls loadData(true) for page one.
 * loadData builds its request from getLoadDataParamsField, which reads the scope in
 * selContractStatus, the sort header, the paging counters and filterItems, then merges each
 * returned page into mDatas, skipping ids already present. Menu picks, sort clicks, filter
 * results, broadcasts and screen results all funnel into clearAndLoadData. The static fields keep
 * scope, picked employees and transfer targets across instances and are reachable from outside the
 * class.
 */
package com.elvania.crm.activity.contract;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.activity.XCommonEmpActivity;
import com.elvania.crm.adapter.contract.ContractListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.data.model.contract.ContractListInfo;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.listener.Count.FilterSuerListener;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.SelEmpSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.ContactUtils;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.contract.ContractUtil;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.multichoice.MultiChoiceUIListener;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 
 * Descriptions：合同列表界面
 *
 */

public class ContractListActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener, XCommonBottom.OnModuleUserListener, FilterSuerListener, SearchDataSetAccessible<Employee>,
        SelEmpSetAccessible, SwipeLayoutAdapter.ItemClickListener, MultiChoiceUIListener {
    /**
     * Used only to log exceptions caught while a list page is being merged.
     */
    Logger logger = LoggerFactory.getLogger(ContractListActivity.class);
    private PullToRefreshListView mList;
    private ContractListAdapter mAdapter;
    /**
     * Page number last reported by the server. A "load more" request asks for this plus one, and
     * any fresh load asks for page 1.
     */
    int mCurpage = 1;
    /**
     * Server-reported page count, passed with mCurpage to ListUtil.setListCanLoadMore after every
     * successful response.
     */
    int totalPage = 1;
    /**
     * Pending list request, kept so a newer loadData call or onDestroy can cancel it before
     * another response arrives.
     */
    private RequestResult<ContractListInfo> contractRequestResult;
    private View btnTransfer;
    /**
     * Pending transfer request; a new transferContract call cancels it first.
     */
    private RequestResult<Object> moveRequestResult;
    /**
     * Rows shown by the adapter. Fresh loads clear it only when their response arrives, load-more
     * appends to it, and a successful transfer removes ownerContracts from it.
     */
    private List<ContractInfo> mDatas = new ArrayList<>();
    private XCommonBottom bottomBar;
    private View mailCenterBottomCommon;
    private View mailCenterBottomAction;
    /**
     * Contract ids joined with commas into the "contractId" parameter of transferContract; cleared
     * only after a successful transfer.
     */
    public static List<String> transferContractIds = new ArrayList<String>();
    /**
     * Employees chosen through the picker for scope "60". It is refilled from selEmpBundle on
     * result 7003 and turned into the queryOwnerIds parameter and the title text.
     */
    public static ArrayList<Employee> selEmpList = new ArrayList<Employee>();
    /**
     * Passed to ContractUtil.transferContract when the transfer button is tapped, and removed from
     * mDatas once a transfer succeeds.
     */
    public static List<ContractInfo> ownerContracts = new ArrayList<ContractInfo>();

    private View mSearchBtn;
    private ViewGroup rootView;
    private View sortHead;
    /**
     * Sent as "orderBy". The sort headers switch it between "signdate" and "total".
     */
    private String sortType = "signdate";
    private View expendListBtn;
    private Context mContext;
    public static final String IS_FROM_MARKET = "is_from_market";
    private NormalListPopupWindow centerPopupWindow;
    private List<PopModel> popItems;

    private BaseEmptyView emptyView;
    private TextView tvSortUpdate;
    private TextView tvSortCreate;
    private ImageView imgCenter;
    private View filterBtn;
    private RequestResult<List<CustomItem>> filterItemsRequestResult;
    private String filtersString;
    private List<FilterItem> filterItems;
    public static final String MARKET_ID = "marketId";
    /**
     * Marketing activity id; only a positive value adds the "activityId" parameter and switches
     * loadData to the market actions.
     */
    private Long activityId;
    /**
     * Unit string from the latest list response, falling back to UserInfoUtil.unit when the
     * response has none. It is forwarded to the adapter and, as "type", to the search and filter
     * screens.
     */
    private String unit;

    // 营销活动跳转进来
    private boolean isFromAnalysis;
    /**
     * Together with reqParamsKey this forms the single extra request parameter used in analysis
     * mode, added only when both are non-empty.
     */
    private String reqParamsValue;
    private String reqParamsKey;
    private String topBarName;

    /**
     * Scope code, parsed with Integer.valueOf in getLoadDataParamsField. It takes the menu ids 0
     * all, 3 mine, 2 in charge, 1 participated and 60 picked employees. Being static, it outlives
     * the screen, so onCreate resets it to "3".
     */
    public static String selContractStatus = "3";
    /**
     * Static holder behind the SearchDataSetAccessible methods; its selected set supplies the
     * target employees on result 911.
     */
    public static SearchDataSetHolder searchDataSetHolder = new SearchDataSetHolder<Employee>();
    /**
     * One-element array that onCreate replaces; index 0 decides whether loadPopData offers the
     * "60" pick-employees option.
     */
    private Boolean[] managerPrivilege = new Boolean[] { false };
    private boolean isFromMarket = false;
    /**
     * Set through setEmpBundle and read on result 7003 to obtain the picked employees under the
     * "sel_data" key.
     */
    private Bundle selEmpBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
       
        // The module employee id drives permission checks, the adapter and the transfer owner
        // parameter; onModuleUser can change it later.
        employeeId = DataUtils.getModuleEmpId(Common.ModuleName.CONTRACT);
        selContractStatus = "3";
        managerPrivilege = CustomerUtil.getManagermanagerPrivilege(Common.Module.CONTRACT);

        // The list is not requested here. It loads only after the filter definitions arrive,
        // because the list parameters depend on filterItems.
        loadFilterData();
        this.mContext = this;
        
        UserInfoUtil.getUnit();
        ContractUtil.getContractCheckStatus(mCompositeSubscription);
    }

    private void handleIntent(Intent intent) {
        activityId = intent.getLongExtra(MARKET_ID, 0);
        // Zero or negative means MARKET_ID was absent, so the older "activityId" extra is tried
        // next.
        if (activityId <= 0) {
            activityId = intent.getLongExtra("activityId", 0);
        }
        isFromMarket = getIntent().getBooleanExtra(IS_FROM_MARKET, false);
        isFromAnalysis = intent.getBooleanExtra("isFromAnalysis", false);
        reqParamsValue = intent.getStringExtra("reqParamsValue");
        reqParamsKey = intent.getStringExtra("reqParamsKey");
        topBarName = intent.getStringExtra("topBarName");
    }

    private void initTitle() {
        // Called only after the filter definitions load, so it relies on imgCenter having been
        // assigned in findView. Only outside market mode does it show the add button and the scope
        // arrow.
        if (isFromMarket) {// 潜客营销进入时，不能切换人员列表
            imgCenter.setVisibility(View.GONE);
            getTopbarTitle().setText(R.string.market_contract_title);
            if (isFromAnalysis) {
                getTopbarTitle().setText("" + topBarName);
            }
        } else {
            setTvRightNextDraw(R.mipmap.common_add);
            imgCenter.setVisibility(View.VISIBLE);
            imgCenter.setImageResource(R.mipmap.customer_filter_down_new);
            getTopbarTitle().setText(R.string.contract_mine);
        }
    }

    @Override
    protected void findView() {
        super.findView();
        // Must run before the adapter is built, because the constructor choice and the later
        // visibility switches read isFromMarket and isFromAnalysis.
        handleIntent(getIntent());

        this.rootView = (ViewGroup) findViewById(R.id.root_view);
        mList = (PullToRefreshListView) findViewById(R.id.customer_list);
        mList.setDefaultEmptyView();
        mList.getRefreshableView().setCacheColorHint(0);
        if (isFromMarket) {
            // Market mode uses the adapter constructor that also takes the isFromMarket flag.
            mAdapter = new ContractListAdapter(this, mDatas, this, employeeId, isFromMarket);
        } else {
            mAdapter = new ContractListAdapter(this, mDatas, this, employeeId);
        }
        mList.setAdapter(mAdapter);

        btnTransfer = findViewById(R.id.btn_customer_transfer);
        btnTransfer.setVisibility(View.VISIBLE);

        bottomBar = (XCommonBottom) findViewById(R.id.customer_bottom_bar);
        bottomBar.initData(this, Common.ModuleName.CONTRACT, rootView, this);

        this.mailCenterBottomCommon = findViewById(R.id.common_bottom_normal);
        this.mailCenterBottomAction = findViewById(R.id.common_bottom_action);

        mSearchBtn = findViewById(R.id.ll_search);
        this.expendListBtn = findViewById(R.id.expend_list_btn);
        expendListBtn.setOnClickListener(this);
        this.sortHead = findViewById(R.id.sort_header);
        this.sortHead.setVisibility(View.VISIBLE);
        tvSortUpdate = (TextView) findViewById(R.id.sort_header_update);
        tvSortCreate = (TextView) findViewById(R.id.sort_header_create);
        // The sort-by-sign-date header starts selected, matching the initial sortType "signdate".
        ContactUtils.changeSelectedStuts(tvSortUpdate, tvSortCreate);

        this.filterBtn = findViewById(R.id.search_filter_layout);
        // Stays unclickable until loadFilterData succeeds, so the filter screen never opens
        // without filterItems.
        filterBtn.setClickable(false);
        this.filterBtn.setVisibility(View.VISIBLE);
        emptyView = (BaseEmptyView) findViewById(R.id.emptyview);
        imgCenter = getBtnCenter();
        // Analysis mode hides search and sorting and shows the button that closes the screen with
        // a slide-out animation.
        if (isFromAnalysis) {// 营销活动跳转过来的
            mSearchBtn.setVisibility(View.GONE);
            sortHead.setVisibility(View.GONE);
            expendListBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Pull-to-refresh starts disabled; pull-down gives a fresh load and pull-up the next page
        // through the callbacks below.
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
        mList.setOnRefreshListener(this);

        findViewById(R.id.ll_search).setOnClickListener(this);
        findViewById(R.id.sort_header_update_layout).setOnClickListener(this);
        findViewById(R.id.sort_header_create_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.sort_header_update)).setText(getString(R.string.contract_list_item_signdate));
        ((TextView) findViewById(R.id.sort_header_create)).setText(getString(R.string.contract_list_item_totalmoney));

        filterBtn.setOnClickListener(this);

        // The page-level empty view covers a failed filter-definition load, so its retry restarts
        // from loadFilterData, which reloads the list on success.
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                ContractListActivity.this.emptyView.showLoading();
                loadFilterData();
            }
        });

        // The list's own empty view covers a failed list load, so its retry reloads only page one
        // with the current filters.
        mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData(true);
            }
        });

        btnTransfer.setOnClickListener(this);
        mAdapter.setUIListener(this);
    }


    @Override
    public void sureOnclick(List data) {
        // A null or empty result keeps the current filters and triggers no reload.
        if (data != null && data.size() > 0) {
            this.filterItems = (List<FilterItem>) data;
            clearAndLoadData();
        }
    }

    /**
     * Unchecks all rows and pushes the emptied list to the adapter so stale rows vanish at once,
     * then requests page one. Used by every scope, sort, filter and broadcast change.
     */
    private void clearAndLoadData() {
        mAdapter.unCheckAllItems();
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged(mDatas, true);
        loadData(true);
    }

    @Override
    protected void onTvLeftClick() {
        onBackPressed();
    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        // Only users with the "add" privilege for this employee reach the create screen; its
        // result code 9040 reloads the list.
        if (DataUtils.isPrivileged("Contract", "add", employeeId)) {
            Intent conAddActivity = new Intent(this, ContractCreatActivity.class);
            startActivityForResult(conAddActivity, 9040);
        } else {
            showToast(R.string.contract_no_add_permission);
        }
    }

    @Override
    protected void onBtnCenterClick() {
        // Market mode has no scope menu, matching the hidden arrow set in initTitle.
        if (isFromMarket) {
            return;
        }
        MobclickAgent.onEvent(this, "ad_choice");
        showMenu();
    }

    @Override
    protected void onCenterSwichRightClick() {
        super.onCenterSwichRightClick();
    }

    private void showMenu() {
        // Flips the arrow up while the popup is open; the popup receives imgCenter so it can
        // manage the arrow itself.
        imgCenter.setImageResource(R.mipmap.customer_filter_up_new);
        centerPopupWindow = PopupWindowFactory.createCenterListPopupWindow(this, getCommonBar(), loadPopData(),
                getTopbarTitle().getText().toString());
        centerPopupWindow.setTopCenterImg(imgCenter);
        centerPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopModel item = popItems.get(position);

                // Id "60" opens the employee picker every time, even when already selected. The
                // scope is set before the result comes back, so a cancelled pick leaves scope "60"
                // with the previous selEmpList and no reload.
                if ("60".equals(item.getId())) {
                    selContractStatus = item.getId();
                    Intent transEmpListIntent = new Intent(ContractListActivity.this, XCommonEmpActivity.class);
                    transEmpListIntent.putExtra("module", Common.ModuleName.CONTRACT.getValue());
                    startActivityForResult(transEmpListIntent, 7003);
                } else if (!selContractStatus.equals(item.getId())) {
                    selContractStatus = item.getId();
                    getTopbarTitle().setText(item.getTitleRes());
                    clearAndLoadData();
                }
               
                centerPopupWindow.dismiss();
            }
        });
    }

    /**
     * Maps menu positions 0 to 2 to analytics event ids; any other position produces an empty id
     * and sends no event.
     */
    private void dealMobclickAgent(int position) {
        String confilterId = "";
        switch (position) {
        case 0:
            confilterId = "k_allContract";
            break;
        case 1:
            confilterId = "k_myChargeContract";
            break;
        case 2:
            confilterId = "k_myJoinedContract";
            break;

        default:
            break;
        }
        if (StringUtils.hasLength(confilterId)) {
            MobclickAgent.onEvent(this, confilterId);
        }
    }

    private List<PopModel> loadPopData() {
        // Built once and cached. managerPrivilege is read only on this first build, and
        // onItemClick indexes popItems by the same positions.
        if (popItems == null) {
            popItems = new ArrayList<>();
            popItems.add(new PopModel(String.valueOf(0),
                    getResources().getString(
                    R.string.contract_all)));
            popItems.add(new PopModel(String.valueOf(3),
                    getResources().getString(R.string.contract_mine)));
            popItems.add(new PopModel(String.valueOf(2),
                    getResources().getString(R.string.contract_charded)));
            popItems.add(new PopModel(String.valueOf(1),
                    getResources().getString(R.string.contract_participated)));
            if (managerPrivilege[0]) {
                popItems.add(new PopModel(String.valueOf(60),
                        getResources().getString(R.string.contract_sel_user)));
            }
        }

        return popItems;
    }

    /**
     * Hands the list and the current employeeId to the adapter; the refresh flag does not change
     * what is done.
     */
    private void notifyDataSetChanged(List<ContractInfo> mDatas2, boolean refresh) {
        mAdapter.setListData(mDatas2);
        mAdapter.setEmployeeId(employeeId);
    }

    private void showBottomAction(boolean show) {
        if (show) {
            bottomBar.setVisibility(View.VISIBLE);
            // Swaps the normal and action panels only when the action panel is not already in the
            // wanted state.
            if (mailCenterBottomAction.getVisibility() != View.VISIBLE) {
                mailCenterBottomCommon.setVisibility(View.GONE);
                mailCenterBottomAction.setVisibility(View.VISIBLE);
            }
        } else {
            bottomBar.setVisibility(View.GONE);
            if (mailCenterBottomAction.getVisibility() != View.GONE) {
                mailCenterBottomCommon.setVisibility(View.VISIBLE);
                mailCenterBottomAction.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.expend_list_btn:
            finish();
            overridePendingTransition(0, R.anim.push_bottom_out_emp);
            break;
        case R.id.ll_search:
            MobclickAgent.onEvent(this, "ad_search");
            Intent intent = new Intent(this, SearchNetWorkActivity.class);
            intent.putExtra("search_type", 30002);
            // filtersString is the value computed during the last getLoadDataParamsField call, so
            // search reuses the filters of the last list request.
            intent.putExtra("search_id", employeeId);// 混合搜索的人员ID
            intent.putExtra("filter", filtersString);
            intent.putExtra(IS_FROM_MARKET, isFromMarket);
            // Sent as a string even when activityId is 0 outside market mode.
            intent.putExtra(MARKET_ID, String.valueOf(activityId));
            intent.putExtra("type", unit);
            startActivityForResult(intent, 40004);
            break;
        case R.id.sort_header_update_layout:
            MobclickAgent.onEvent(this, "ad_Signing_time");
            sortType = "signdate";
            // The selected header is passed first; getLoadDataParamsField later reads which header
            // is selected to derive "desc".
            ContactUtils.changeSelectedStuts(tvSortUpdate, tvSortCreate);
            clearAndLoadData();
            break;
        case R.id.sort_header_create_layout:
            MobclickAgent.onEvent(this, "ad_Contract_amount");
            sortType = "total";
            ContactUtils.changeSelectedStuts(tvSortCreate, tvSortUpdate);
            clearAndLoadData();
            break;
        case R.id.search_filter_layout:
            MobclickAgent.onEvent(this, "ad_screen");
            Intent filterIntent = new Intent(this, FilterActivity.class);
            filterIntent.putExtra("type", 10000);
            // Filter values are passed only once filterItems exists; without them the "type" extra
            // stays 10000.
            if (filterItems != null) {
                for (int i = 0; i < filterItems.size(); i++) {
                    if (TextUtils.equals("checkstatus", filterItems.get(i).getMappingName())) {
                        // Approval-status options are filled lazily, and only while the item has
                        // no options, so repeated opens do not append duplicates.
                        if (0 == filterItems.get(i).getItems().size()) {
                            addApprovalStatusItemValues(filterItems.get(i).getItems());
                        }
                    }
                }
                filterIntent.putExtra("data", (ArrayList) filterItems);
                // This replaces the earlier "type" extra of 10000 with the unit string, because
                // Intent extras keep one value per key.
                filterIntent.putExtra("type", unit);
            }
            filterIntent.putExtra("module", Common.Module.CONTRACT.getName());
            startActivityForResult(filterIntent, 10002);
            break;
        case R.id.btn_customer_transfer:
            // The adapter's checked rows are passed together with ownerContracts and the current
            // employee id; the transfer itself runs in ContractUtil.
            ContractUtil.transferContract(ContractListActivity.this, ownerContracts, mAdapter.getSelectedItems(),
                    employeeId, true);
            break;
        default:
            break;
        }

    }

    private void addApprovalStatusItemValues(List<FilterItemValue> optionList) {
        // Entries come from Gson maps where JSON numbers arrive as Double, so the id is cast to
        // double and then truncated to long; a null or empty source adds nothing.
        ArrayList<LinkedTreeMap<String, Object>> mList = ContractUtil.mList;
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                LinkedTreeMap<String, Object> linkedTreeMap = mList.get(i);
                double id = (double) linkedTreeMap.get("id");
                String label = (String) linkedTreeMap.get("label");
                FilterItemValue filterItem = new FilterItemValue((long) id, label);
                optionList.add(filterItem);
            }
        }
    }

    private Map<String, String> getLoadDataParamsField(boolean isLoadNew) {
        Map<String, String> param = new HashMap<>();
        if (isLoadNew) {
            // A fresh load always asks for page 1; otherwise, after page 2 has loaded, mCurpage +
            // 1 requests page 3.
            param.put("curpage", String.valueOf(1));
        } else {
            param.put("curpage", String.valueOf(mCurpage + 1));
        }
        // Analysis mode returns early with only the page number and the optional key/value pair:
        // no page size, sort, scope or filters, and filtersString is left unchanged.
        if (isFromAnalysis) {// 来自营销活动分析
            if (!TextUtils.isEmpty(reqParamsKey) && !TextUtils.isEmpty(reqParamsValue)) {
                param.put(reqParamsKey, reqParamsValue);
            }
            return param;
        } else {
            // Scopes 1 and 2 have no break, so they fall into case 3; scope 2 sends selectType=2
            // plus queryOwnerIds set to the current user id. Scope 0 sends no owner limit, and a
            // value without a case also sends none.
            switch (Integer.valueOf(selContractStatus)) {
            case 0:
                break;
            case 1:
            case 2:
                param.put("selectType", selContractStatus);
            case 3:
                param.put("queryOwnerIds", DataUtils.getUserId() + "");
                break;
            case 60:
                // Scope 60 sends the picked employees' ids, and skips the parameter entirely when
                // none are picked.
                String empIds = OppoUtil.getQueryOwnerIds(selEmpList);
                if (StringUtils.hasLength(empIds)) {
                    param.put("queryOwnerIds", empIds);
                }
                break;
            }
        }
        param.put("pageSize", "20");
        // "desc" follows whichever header is selected: "1" when that header holds a tag under its
        // own view id, otherwise "0".
        param.put("desc", tvSortUpdate.isSelected() ? (tvSortUpdate.getTag(tvSortUpdate
                .getId()) == null ? "0" : "1") : (tvSortCreate.getTag(tvSortCreate.getId()) == null ? "0" : "1"));
        param.put("orderBy", sortType);
        // The returned string is kept for the search screen.
        filtersString = FilterUtil.getFilterList(filterItems, param);
        return param;
    }


    
    private void loadData(boolean isLoadNew) {
        this.mList.showLoading(null);
        // Cancels an earlier page request so a slower old response cannot merge into mDatas after
        // the new one.
        if (null != contractRequestResult) {
            contractRequestResult.cancle();
            contractRequestResult = null;
        }
        Map<String, String> param = getLoadDataParamsField(isLoadNew);
        int reqestAction = R.string.action_contract_list;
        // Both market actions need a positive activityId; otherwise even market mode uses the
        // ordinary contract list action.
        if (isFromMarket && activityId > 0) {
            param.put("activityId", String.valueOf(activityId));
            if (isFromAnalysis) {
                reqestAction = R.string.action_market_contract_analysis;
            } else {
                reqestAction = R.string.action_market_contract_list;
            }
        }
        Type type = new TypeToken<Result<ContractListInfo>>() {
        }.getType();
        contractRequestResult = HttpRequestProxy.getInstance().request(type, reqestAction, param,
                new SubRequestCallback<ContractListInfo>() {

                    @Override
                    public void success(ContractListInfo data) {
                        try {
                            unit = data.getUnit();
                            // An empty unit in the response falls back to the cached user unit so
                            // amounts still show a unit.
                            if(TextUtils.isEmpty(unit)){
                                unit = UserInfoUtil.unit;
                            }
                            if (null != mAdapter && null != data) {
                                mAdapter.setUnit(unit);
                                mAdapter.unCheckAllItems();
                            }

                            mList.showEmpty(null);
                            mList.onRefreshComplete(true);
                            List<ContractInfo> dataList = data.getItems();
                            List<ContractInfo> newDataList = new ArrayList<ContractInfo>();

                            if (null != dataList) {
                                Iterator<ContractInfo> iterator = dataList.iterator();
                                while (iterator.hasNext()) {
                                    ContractInfo customer = iterator.next();
                                    newDataList.add(customer);
                                }
                            }

                            // Clearing waits for the response, so a pull-down refresh keeps the
                            // old rows visible until new data arrives.
                            if (isLoadNew) {
                                mDatas.clear();
                            }

                            // An empty page triggers a toast and adds nothing: "no data" for a
                            // fresh load and "no more" for a later page.
                            if (newDataList.size() == 0) {
                                if (isLoadNew) {
                                    showToast(R.string.common_no_data_tips);
                                } else {
                                    showToast(R.string.common_no_more_data);
                                }
                            } else {
                                // Rows are merged by id compared as strings. If mDatas has ids 5
                                // and 7 and the page returns 7 and 9, only 9 is appended.
                                List<String> oldId = new ArrayList<String>();
                                for (ContractInfo customer : mDatas) {
                                    oldId.add(String.valueOf(customer.getId()));
                                }

                                for (ContractInfo customer : newDataList) {
                                    if (!oldId.contains(String.valueOf(customer.getId()))) {
                                        mDatas.add(customer);
                                    }
                                }
                            }

                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            // Runs even when merging threw, so the adapter and paging state still
                            // refresh. With null data, mCurpage and totalPage keep their old
                            // values. Both branches do the same work.
                            if (null != ContractListActivity.this) {
                                if (!isLoadNew) {
                                    notifyDataSetChanged(mDatas, false);
                                    if (data != null) {
                                        mCurpage = data.getCurrentPage();
                                        totalPage = data.getTotalPages();
                                    }
                                    ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);
                                } else {
                                    notifyDataSetChanged(mDatas, true);
                                    if (data != null) {
                                        mCurpage = data.getCurrentPage();
                                        totalPage = data.getTotalPages();
                                    }
                                    ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);
                                }
                            }
                        }
                    }

                    @Override
                    public void responseError(int errCode, String msg) {
                        // On failure the existing rows are kept and re-pushed, while the list
                        // shows its error view with a retry.
                        if (null != ContractListActivity.this) {
                            mList.onRefreshComplete();
                            mList.showError(null);

                            notifyDataSetChanged(mDatas, true);
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (null != ContractListActivity.this) {
                            mList.onRefreshComplete();
                            mList.showError(null);
                            notifyDataSetChanged(mDatas, true);
                        }
                    }
                }, true);
    }

    // 筛选项
    private void loadFilterData() {
        // Fetches the filter definitions, cancelling any pending fetch. Success triggers the first
        // list load in order: content view, title, filter button, filterItems, then loadData.
        // Error code 999666 also starts FunctionUpgradeTask with the server message, and every
        // failure shows the page error view, whose retry calls this method again.
        if (null != filterItemsRequestResult) {
            filterItemsRequestResult.cancle();
            filterItemsRequestResult = null;
        }

        Map<String, String> param = new HashMap<String, String>();
        Type type = new TypeToken<Result<List<CustomItem>>>() {
        }.getType();
        filterItemsRequestResult = HttpRequestProxy.getInstance().request(type,
                R.string.action_contract_createSearchView, param, new SubRequestCallback<List<CustomItem>>() {
                    @Override
                    public void success(List<CustomItem> data) {
                        emptyView.showContent();
                        initTitle();
                        filterBtn.setClickable(true);
                        filterItems = FilterUtil.initFilterData(data, null, false);
                        loadData(true);
                    }

                    @Override
                    public void responseError(int errCode, String msg) {
                        if (errCode == 999666) {
                            FunctionUpgradeTask functionUpgradeTask = new FunctionUpgradeTask(mContext, msg);
                            functionUpgradeTask.execute();
                        }
                        emptyView.showError();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        emptyView.showError();
                    }
                }, true);
    }

    /**
     * These accessors delegate to the static holder, so all instances of this screen share one
     * filter and selection state.
     */
    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> dataSet) {
        searchDataSetHolder.setFilterDataSet(dataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> dataSet) {
        searchDataSetHolder.setSelectedDataSet(dataSet);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    /**
     * Switching the module user clears the adapter rows and stores the new id for later permission
     * checks and requests; the list reloads only when isReload is set.
     */
    @Override
    public void onModuleUser(Long employeeId, String employeeName, boolean isReload) {
        this.employeeId = employeeId;
        if (null != mAdapter) {
            mAdapter.setEmployeeId(this.employeeId);
            mAdapter.setListData(null);
        }
        if (isReload) {
            loadData(true);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    /**
     * Broadcast actions returned to the base class and handled in onBroadcastReceive.
     */
    @Override
    protected List<String> getActionsLocal() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.contract.info.remove");
        actions.add("com.action.contract.info.update");
        actions.add("com.action.contract.info.checkstatus");
        return actions;
    }

    @Override
    protected void onBroadcastReceive(String action, Bundle bundle) {
        super.onBroadcastReceive(action, bundle);
        // Broadcasts without a bundle are ignored, including update and status broadcasts that
        // would otherwise reload the list.
        if (null == bundle || null == mAdapter) {
            return;
        }

        if ("com.action.contract.info.remove".equals(action)) {
            Serializable sel = bundle.getSerializable("data");
            // Removal updates only the adapter, with no server reload; update and approval-status
            // changes reload page one.
            if (null != sel) {
                ContractInfo contractInfo = (ContractInfo) sel;
                mAdapter.removeItem(contractInfo);
            }
        } else if ("com.action.contract.info.update".equals(action)) {
            clearAndLoadData();
        } else if ("com.action.contract.info.checkstatus".equals(action)) {
            clearAndLoadData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so cancelled screens change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 7003:// 系统管理员选人回调
                // When the bundle or its "sel_data" entry is missing, the previous selEmpList is
                // kept and the list still reloads with it.
                if (null != selEmpBundle && null != selEmpBundle.getSerializable("sel_data")) {
                    ContractListActivity.selEmpList.clear();
                    ContractListActivity.selEmpList.addAll((ArrayList<Employee>) selEmpBundle
                            .getSerializable("sel_data"));
                }
                clearAndLoadData();
                getTopbarTitle().setText(OppoUtil.getEmployeesName(ContractListActivity.selEmpList));
                break;
            case 9040:
                clearAndLoadData();
                break;
            case 10002:// 新的筛选值,进行列表加载
                if (null == data) {
                    return;
                }
                Serializable serializable = data.getSerializableExtra("data");
                if (null != serializable) {
                    // Goes through sureOnclick, so an empty returned filter list leaves the
                    // current filters in place.
                    sureOnclick((ArrayList<FilterItem>) serializable);
                }
                break;
            case 911:
                if (null == data) {
                    return;
                }
                // Targets come from the shared holder rather than the result Intent; the Intent
                // only has to be non-null.
                List<Employee> selectedDataSet = searchDataSetHolder.getSelectedDataSet();
                if (null != selectedDataSet) {
                    showDialog();
                    String userId = DataUtils.employeeListToString(selectedDataSet);
                    transferContract(userId);
                }
                break;
            }
        }
    }

    /**
     * 调用合同转移接口
     * 
     * @param userId
     */
    private void transferContract(String userId) {
        // Cancels any pending move, then sends the target user, the current employee as the
        // previous owner and the joined contract ids. On success the moved contracts leave the
        // list and the id list is cleared; on failure the ids are kept.
        if (null != moveRequestResult) {
            moveRequestResult.cancle();
            moveRequestResult = null;
        }
        showDialog();
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", userId);
        param.put("CONSTANT_OWNERID", employeeId + "");

        StringBuilder builder = new StringBuilder();
        // Joins the ids with commas and no trailing comma, so ["11", "12", "13"] becomes
        // "11,12,13"; an empty list sends an empty string.
        for (int i = 0; i < transferContractIds.size(); i++) {
            builder.append(transferContractIds.get(i));
            if (i != transferContractIds.size() - 1) {
                builder.append(",");
            }
        }
        param.put("contractId", builder.toString());
        moveRequestResult = HttpRequestProxy.getInstance().request((Type) Result.class,
                R.string.action_contract_move, param, new SubRequestCallback<Object>() {

                    @Override
                    public void success(Object obj) {
                        dismissDialog();
                        mAdapter.unCheckAllItems();
                        // Rows are removed locally from ownerContracts, not re-fetched, so the
                        // list shows the transfer result without a new request.
                        mDatas.removeAll(ownerContracts);
                        mAdapter.notifyDataSetChanged();
                        Utils.showToast(R.string.contract_tip_translate_success);
                        transferContractIds.clear();
                    }

                    @Override
                    public void responseError(int errCode, String msg) {
                        // A server-reported error unchecks the rows; a network failure only closes
                        // the dialog and leaves the selection in place.
                        mAdapter.unCheckAllItems();
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }

                }, true);

    }

    @Override
    protected void onDestroy() {
        // Cancels the pending list request so its callback cannot touch views after destruction;
        // the bottom bar is then released.
        if (contractRequestResult != null) {
            contractRequestResult.cancle();
            contractRequestResult = null;
        }
        if(bottomBar!=null){
            bottomBar.destroy();
        }
        
        super.onDestroy();
    }

    @Override
    public void setEmpBundle(Bundle bundle) {
        // Receives the picker's result bundle, which is read later on result 7003.
        selEmpBundle = bundle;
    }

    @Override
    public Bundle getEmpBundle() {
        return selEmpBundle;
    }

    @Override
    public void onItemClick(View v, Object item, int position) {
        // 采用多选适配器的点击回调，如果适配器返回true，表示此次作用在多选逻辑上
        if (mAdapter.onItemClick(position)) {
            return;
        } else {

            // The "detail" privilege is required. In market mode each row's isCanDetail flag is
            // also checked, and either failing shows a toast instead.
            if (!DataUtils.isPrivileged("Contract", "detail", employeeId)
                    || (isFromMarket && !mDatas.get(position).isCanDetail())) {
                Utils.showToast("没有查看详情权限");
            } else {
                ContractInfo info = mAdapter.getItem(position);
                if (info == null) {
                    return;
                }
                Intent infoIntent = new Intent(this, ContractHomePageActivity.class);
                infoIntent.putExtra("id", String.valueOf(info.getId()));
                startActivity(infoIntent);
            }
        }
    }

    @Override
    public void onItemLongClick(View v, Object item, int position) {
        // Long presses outside the current rows are ignored before the adapter enters
        // multi-select.
        if (position < 0 || position >= mDatas.size())
            return;

        mAdapter.onItemLongClick(position);
    }

    @Override
    public void showMultiChoiceUI(int position) {
        // 显示批量操作UI
        showBottomAction(true);
        // 确保选中的position在屏幕内有2个headerView+当前listView不包括的内容，以显示出下面的操作栏
        ListView listView = mList.getRefreshableView();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if ((position == lastVisiblePosition - 2 || position == lastVisiblePosition - 1)
                && position != listView.getAdapter().getCount() - 3) {
            listView.smoothScrollToPositionFromTop(position - 2, -320);
        }
        if (position == listView.getAdapter().getCount() - 3) {
            listView.smoothScrollToPositionFromTop(position - 3, -700);
        }
    }

    @Override
    public void dismisMultiChoiceUI() {
        // 移除批量操作UI
        showBottomAction(false);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the bottom bar's employee list, then clears any checked rows, and only
        // then leaves the screen.
        if (bottomBar != null && bottomBar.hideEmpList()) {
            bottomBar.hideEmpList();
        } else if (mAdapter != null && mAdapter.getCheckedItemCount() > 0) {
            mAdapter.unCheckAllItems();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutResID() {
        // Reuses the layout with the customer ids looked up in findView.
        return R.layout.customer;
    }

    /**
     * Select-all changes need no extra handling here; the bottom action panel is driven by
     * showMultiChoiceUI and dismisMultiChoiceUI.
     */
    @Override
    public void onAllItemChecked() {

    }

    @Override
    public void onNotAllItemChecked(int position) {

    }

}
