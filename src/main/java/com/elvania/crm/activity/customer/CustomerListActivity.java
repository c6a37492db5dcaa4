/*
 * Shows a paged list of CRM customers, either the user's own customer views or the customers tied
 * to one marketing activity when the intent sets IS_FROM_MARKET. At startup, loadFilterData
 * fetches the filter definitions, and its success handler builds the title, may show the guide,
 * and calls loadData for page one. Every list request takes its parameters from
 * getLoadDataParamsField, which combines mType, sortType, the sort direction and filterItems, and
 * the results are merged into mDatas, a list the adapter shares. Broadcasts, activity results, the
 * sort headers, the type menu and the filter screen each trigger a reload, mostly through
 * clearAndLoadData. Items picked in multi-select can be shared or transferred through
 * confirmOperation, and mHandler receives the outcome of those requests.
 */
package com.elvania.crm.activity.customer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.activity.XCommonEmpActivity;
import com.elvania.crm.activity.tag.TagManagerActivity;
import com.elvania.crm.activity.vcard.Camera2Activity;
import com.elvania.crm.activity.vcard.CameraActivity;
import com.elvania.crm.adapter.customer.CustomerListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.customer.saas.CustomerFilterData;
import com.elvania.crm.data.model.customer.saas.CustomerWithFilter;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.listener.Count.FilterSuerListener;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.SelEmpSetAccessible;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.task.FunctionUpgradeTask;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.ContactUtils;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.ViewHelper;
import com.elvania.crm.util.customer.CustomerRequestUtil;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.guide.XCommonGuideView;
import com.elvania.crm.widget.multichoice.MultiChoiceUIListener;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * A single activity handles pull-to-refresh paging, clicks, adapter item clicks, the bottom bar's
 * employee switch, multi-select UI callbacks and filter confirmation. Through
 * SearchDataSetAccessible and SelEmpSetAccessible it also exposes the employee selection that the
 * contacts and employee picker screens read and write.
 */
public class CustomerListActivity extends CommonActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,
        View.OnClickListener, SwipeLayoutAdapter.ItemClickListener<Customer>, XCommonBottom.OnModuleUserListener,
        MultiChoiceUIListener, FilterSuerListener, SearchDataSetAccessible<Employee>, SelEmpSetAccessible {
    /** 客户更新的广播标识 */
    public static final String CUSTOMER_UPDATE_ACTION = "customer_update_action";
    /** 关联联系人 FROM_MARKET参数KEY */
    public static final String IS_FROM_MARKET = "is_from_market";
    /** 关联联系人 MARKET参数KEY */
    public static final String MARKET_ID = "marketId";
    
    /**
     * Request code for adding from a business-card scan. An OK result under this code posts a list
     * refresh 250 ms later, the same way a newly created customer does.
     */
    public static final int REQUEST_ADD_SCAN = 2;
    /** 关联客户返回的客户ID参数KEY */
    public static final String REQUEST_RELATIVING_PARAMS = "relativing_ids";
    /**
     * Assigned in onCreate and used as the context for FunctionUpgradeTask when the filter request
     * fails with its special error code.
     */
    private Context mContext;
    Logger logger = LoggerFactory.getLogger(CustomerListActivity.class);

    /**
     * Message codes for mHandler. Code 1 dismisses the progress dialog and repaints mDatas, and
     * code 3 reloads page one from the server.
     */
    private static final int MSG_LOAD_LOACAL_DATA_SUCCESS = 1;
    private static final int MSG_LOAD_LOACAL_DATA_FAILED = 3;
    
    /**选人*/
    public static final int             REQUEST_SELECT             = 66;

    /**
     * List scopes picked from the center menu. getLoadDataParamsField maps each one to request
     * parameters, and the literal 60 (not a named constant) marks the "selected employees" scope.
     */
    final int TYPE_ALL = 0;
    final int TYPE_CHARED = 1;
    final int TYPE_PARTICIPATED = 2;
    final int TYPE_NO_CONTACT_7 = 3;

    final int TYPE_MY_SELF = 5;
    final int TYPE_ATTENTION = 6;
    
    /**
     * Starts as "mine" but handleIntent replaces it with the "mType" extra, whose default is also
     * TYPE_MY_SELF.
     */
    int mType = TYPE_MY_SELF;
    /**
     * Page state copied from each server response. A load-more request asks for mCurpage + 1, and
     * both values decide whether pull-up stays enabled.
     */
    int mCurpage = 1;
    int totalPage = 1;

    private PullToRefreshListView mList;
    private CustomerListAdapter mAdapter;
    /**
     * Shared with mAdapter. It is cleared and refilled in place and then passed back through
     * setItems, so the adapter and the activity always see the same list object.
     */
    private List<Customer> mDatas = new ArrayList<Customer>();
    private XCommonBottom bottomBar;
    private ViewGroup rootView;
    private View mSearchBtn, filterBtn, expendListBtn;
    private TextView tvSortUpdate;
    private TextView tvSortCreate;
    private ImageView imgCenter;

    /**
     * In-flight request handles. Each one is cancelled and replaced before a new request of its
     * kind is sent, so only the latest callback changes the list; onDestroy cancels three of them.
     */
    private RequestResult<PageList<Customer>> customersRequestResult;
    private RequestResult<Object> deleteCustomerRequestResult;
    private RequestResult<CustomerFilterData> customerItemsRequestResult;
    private RequestResult<CustomerWithFilter> customerInitItemsRequestResult;
    private NormalListPopupWindow rightPopupWindow;
    private NormalListPopupWindow centerPopupWindow;
    private List<PopModel> popItems;
    private List<PopModel> popItems2;
    /**
     * Filled as a side effect of getLoadDataParamsField and forwarded to the search screen so that
     * search applies the same filters.
     */
    private String filterString;
    private View btnShare, btnTransfer;
    private List<FilterItem> filterItems;
    /**
     * Set by the customer update broadcast and cleared by every startActivityForResult. It is then
     * checked in onActivityResult, so a refresh happens only when an update arrived while the
     * child screen was open.
     */
    private boolean isNeedToRefresh;
    private boolean isOutTime;

    private BaseEmptyView emptyView;
    private View mailCenterBottomCommon, mailCenterBottomAction; // 邮件列表中既有普通bar，也有多选bar
    /**
     * Value sent as "orderBy". The two sort headers switch it between creation time and last
     * contact time, which is last follow period in market mode.
     */
    private String sortType = "createdDate";
    /**
     * Ids of the selected customers that the current user may transfer. They are saved when the
     * transfer is confirmed and read when the recipient picker returns under request 40001.
     */
    private List<String> transferCustomerIds = null;
    /**
     * Controls whether the share button appears. It becomes false only when the login's activation
     * flag is "N", and it keeps its default of false when no login is stored.
     */
    private boolean isHighSeaActived;
    private ArrayList<Tag> allTags;
    private ArrayList<Employee> selEmpList = new ArrayList<Employee>();
    /**
     * A one-element holder. Index 0 decides whether the "select employees" entry (type 60) is
     * added to the center menu.
     */
    private Boolean[] managerPrivilege = new Boolean[]{(false)};
    private View sortHead;
    /**
     * Intent-supplied state for market and analysis mode. The reqParams pair, reqFilters and
     * queryOwnerIds are sent only when isFromAnalysis is set, in place of the normal scope and
     * sort parameters.
     */
    private boolean isFromMarket = false;
    private String reqParamsKey;
    private String reqParamsValue;
    private String topBarName;
    private String reqFilters;
    private String queryOwnerIds;

    /**
     * Id of the marketing activity. Market endpoints and the market-specific intent extras are
     * used only while this is greater than 0.
     */
    private Long activityId = 0l;
    private MarketActListInfo.DataBean.MarketActInfo marketActInfo;
    /** 活动状态 */
    private String actState;
    /**
     * Analysis mode hides search and sorting, blocks long-press selection and calls the analysis
     * endpoint with the caller's fixed query.
     */
    private boolean isFromAnalysis;
    /** 选人集合 */
	private Bundle selEmpBundle;
	/** 新手指引 */
	XCommonGuideView xCommonGuideView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before employeeId and managerPrivilege are set below, so any work the base
        // class does during this call sees their previous values.
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        // This is the employee whose customers the list treats as "own". The bottom bar can change
        // it later through onModuleUser.
        employeeId = DataUtils.getModuleEmpId(Common.ModuleName.CUSTOMER);
        
        managerPrivilege = CustomerUtil.getManagermanagerPrivilege(Common.Module.CUSTOMER);
        // Starts the startup chain: the filter definitions load first, and their success handler
        // then requests the first page of customers.
        loadFilterData();
        mContext = this;
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        regiestBroadcast();
    }
    
    /**
     * 注册广播
     */
    private void regiestBroadcast(){
        // Registers the dynamic receiver below for CUSTOMER_UPDATE_ACTION. When that action
        // arrives, the list is cleared and page one is reloaded at once, unlike the local update
        // action, which only sets isNeedToRefresh.
        IntentFilter filter = new IntentFilter();
        filter.addAction(CUSTOMER_UPDATE_ACTION);
        registerReceiver(receiver, filter);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.customer;
    }
    
    /**
     * Copies all launch extras into fields. findView calls it first because the adapter setup, the
     * button visibility and the title all depend on these values.
     */
    private void handleIntent(Intent intent){
        isOutTime = intent.getBooleanExtra("outTime", false);
        isFromMarket = intent.getBooleanExtra(IS_FROM_MARKET, false);
        isFromAnalysis = intent.getBooleanExtra("isFromAnalysis", false);
        activityId = intent.getLongExtra(MARKET_ID, 0);
        actState = intent.getStringExtra("actState");
        // The market id is read from MARKET_ID and falls back to "activityId". For example,
        // MARKET_ID missing and activityId=12 gives 12; MARKET_ID=5 keeps 5 whatever the other
        // extra holds.
        if (activityId <= 0) {
            activityId = intent.getLongExtra("activityId", 0);
        }
        marketActInfo = (MarketActListInfo.DataBean.MarketActInfo) intent.getSerializableExtra("marketData");
        /** 数据类型 */
        mType = intent.getIntExtra("mType", TYPE_MY_SELF);
        /** 键值对关键字 */
        reqParamsKey = intent.getStringExtra("reqParamsKey");
        /** 键值对值 */
        reqParamsValue = intent.getStringExtra("reqParamsValue");
        topBarName = intent.getStringExtra("topBarName");
        reqFilters = intent.getStringExtra("filters");
        queryOwnerIds = intent.getStringExtra("queryOwnerIds");
    }

    @Override
    protected List<String> getActionsLocal() {
        // Lists the local broadcast actions whose handling is written in onBroadcastReceive below:
        // customer removal, customer update, and tag add, edit and delete.
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.customer.info.remove");
        actions.add("com.action.customer.info.update");
        actions.add("com.action.customer_tag_add");
        actions.add("com.action.customer_tag_edit");
        actions.add("com.action.customer_tag_delete");
        return actions;
    }
    @Override
    protected void onBroadcastReceive(String action, Bundle extras) {
        // A removal drops the listed ids from mDatas directly, with no server reload, and clears
        // any multi-select. A market list ignores this broadcast.
        if ("com.action.customer.info.remove".equals(action)) {
            if (isFromMarket) {
                return;
            }
            List<String> ids = (List<String>) extras.getSerializable("key_customers");
            if (mDatas == null || ids == null)
                return;
            List<Customer> deletedItems = new ArrayList<Customer>();
            for (int i = 0; i < ids.size(); i++) {
                // Each string id is parsed with Long.valueOf, so every id must be numeric. The
                // id-only Customer objects are then matched against mDatas by removeAll through
                // Customer.equals.
                deletedItems.add(new Customer(Long.valueOf(ids.get(i))));
            }
            mDatas.removeAll(deletedItems);
            if (mAdapter != null){ 
                mAdapter.setItems(mDatas);
                mAdapter.unCheckAllItems();
            }
        } else if("com.action.customer.info.update".equals(action)){
            // An update only sets a flag. The actual reload is posted from onActivityResult once
            // the user returns to this screen.
            isNeedToRefresh = true;
        } else {
            // Tag broadcasts change the local filter model so that the filter screen shows current
            // tags. The code takes the last filter item as the tag group, so nothing happens until
            // filters have loaded.
            if (filterItems == null) return;
            if (filterItems.size() == 0) return;

            Common.Module module = (Common.Module) extras.getSerializable("module");
            if (Common.Module.CUSTOMER != module) return;
            Tag tag = (Tag) extras.getSerializable("tag");
            FilterItem item = filterItems.get(filterItems.size() - 1);
            List<FilterItemValue> fiValues = item.getItems();
            if (fiValues == null) {
                fiValues = new ArrayList<FilterItemValue>();
                item.setItems(fiValues);
            }
            // Edit and delete look up the value by tag id and stop at the first match. The break
            // also makes it safe to remove an element from fiValues inside the index loop.
            if (!"com.action.customer_tag_add".equals(action)) {
                FilterItemValue value;
                for (int i = 0; i < fiValues.size(); i++) {
                    value = fiValues.get(i);
                    if (value.getId().equals(tag.getTagid())) {
                        if ("com.action.customer_tag_edit".equals(action)) {
                            value.setLabel(tag.getTagname());
                        } else if ("com.action.customer_tag_delete".equals(action)) {
                            // A deleted tag is removed from both the choices and the current
                            // selection, so a stale tag is never sent as a filter.
                            fiValues.remove(i);
                            List<FilterItemValue> selItemValues = item.getSelItemValue();
                            if (selItemValues != null) {
                                if (selItemValues.contains(value)) {
                                    selItemValues.remove(value);
                                }
                            }
                        }
                        break;
                    }
                }
            } else {// 添加
                // A new tag is added as a top-level value with parent id -1L and is not selected.
                FilterItemValue fiValue = new FilterItemValue();
                fiValue.setId(tag.getTagid());
                fiValue.setLabel(tag.getTagname());
                fiValue.setParentId(-1L);
                fiValues.add(fiValue);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled here. Whatever the result code, the delayed check at the end
        // still reloads when an update broadcast arrived meanwhile.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT:
                    if (data != null) {
                        String customerIds = data.getStringExtra(REQUEST_RELATIVING_PARAMS);
                        connectCustomer(customerIds);
                    }
                    break;
                case REQUEST_ADD_SCAN:
                    // The refresh is posted 250 ms later instead of run at once, which gives the
                    // returning screen time to lay out before setRefreshing starts the pull-down
                    // animation.
                    mList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mList.setRefreshing();
                        }
                    }, 250);
                    break;
                case 30003: // 新建联系人
                    if (data != null && data.getBooleanExtra("isAddCustomer", false)) {
                        mList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mList.setRefreshing();
                            }
                        }, 250);
                    }
                    break;
                case 40005: // 新建客户
                    mList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mList.setRefreshing();
                        }
                    }, 250);
                    break;
                // The picker result comes from selEmpBundle, which the picker screen sets through
                // setEmpBundle, not from the result intent. The scope then switches to 60 and the
                // title shows the chosen names.
                case 7003: // 选择员工
                        if (selEmpBundle != null && selEmpBundle.getSerializable("sel_data") != null) {
                            selEmpList.clear();
                            selEmpList.addAll((List<Employee>) selEmpBundle.getSerializable("sel_data"));
                        }
                        mType = 60;
                        clearAndLoadData();
                        getTopbarTitle().setText(OppoUtil.getEmployeesName(selEmpList));
                    break;
                // A filter result replaces filterItems and reloads the list through sureOnclick. A
                // null or empty list keeps the previous filters.
                case 10002: // 筛选
                    if (data == null) return;
                    Object confirm = data.getSerializableExtra("data");
                    if (confirm != null) {
                        sureOnclick((ArrayList<FilterItem>) confirm);
                    }
                    break;
                // Transfer step two: the recipient comes from searchDataSetHolder, and the request
                // uses the ids saved in confirmOperation. CustomerRequestUtil reports the outcome
                // to mHandler, which dismisses the dialog and may reload.
                case 40001: // 转移客户时选择接收人
                    if (data != null) {
                        List<Employee> selectedDataSet = getSelectedDataSet();
                        if (selectedDataSet != null) {
                            showDialog();
                            if (transferCustomerIds != null) {
                                CustomerRequestUtil.transferCustomer(this, mHandler, transferCustomerIds, DataUtils.employeeListToString(selectedDataSet), String.valueOf(employeeId), isFromMarket, activityId);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // This runs for every result code, so customer updates that arrived while a child screen
        // was open trigger exactly one refresh on return.
        mList.postDelayed(new Runnable() {
            @Override
            public void run() {
        		if (isNeedToRefresh) {
        			mList.setRefreshing();
				}
            }
        }, 250);
    }

    /**
     * The add button is shown in normal mode, and in market mode only when the user may either
     * associate customers or add them. For example, market mode with only associate permission
     * still shows it.
     */
    private void initTitle() {
        if (!isFromMarket || getAssociatedPrivileged() || getAddCustomerPrivileged()) {
            setTvRightNextDraw(R.mipmap.common_add);
        }
        if (isFromMarket) {
            getTopbarTitle().setText(R.string.market_cus_list_act_title);
            getBtnCenter().setVisibility(View.GONE);
            // In market analysis mode the title comes from the intent's topBarName. String
            // concatenation turns a missing name into the text "null".
            if(isFromAnalysis){
                mSearchBtn.setVisibility(View.GONE);
                sortHead.setVisibility(View.GONE);
                getTopbarTitle().setText(""+topBarName);
            }
        } else {
            getTopbarTitle().setText(R.string.customer_mine);
            getBtnCenter().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void findView() {
    	super.findView();
        // The intent must be read before any view setup below, because adapter type, share button
        // visibility and the analysis-only controls all depend on it.
        handleIntent(getIntent());
        Login login = MainApplication.getInstance().getPreferces().getLogin();
        if (login != null) {
            if ("N".equals(login.getIsActivated())) {
                isHighSeaActived = false;
            } else {
                isHighSeaActived = true;
            }
        }

        // bind view
        rootView = (ViewGroup) findViewById(R.id.root_view);
        mList = (PullToRefreshListView) findViewById(R.id.customer_list);
        mList.setDefaultEmptyView();

        // Sets a fully transparent cache color hint for the list.
        mList.getRefreshableView().setCacheColorHint(0x0000);

        // set adapter
        mAdapter = new CustomerListAdapter(this, mDatas, this, employeeId);
        mAdapter.setUIListener(this);
        if (isFromMarket) {
            mAdapter.setListType(4);
            mAdapter.setActivityId(activityId);
            mAdapter.setOutTime(isOutTime);
            mAdapter.setIsFromMarket(isFromMarket);
        } else {
            mAdapter.setListType(0);
        }
        mList.setAdapter(mAdapter);

        btnShare = findViewById(R.id.btn_customer_open);
        // Sharing to the public pool is offered only when the pool is active and the list is not a
        // market list. Transfer is always visible but is checked again on click.
        if (isHighSeaActived && !isFromMarket)
            btnShare.setVisibility(View.VISIBLE);
        else
            btnShare.setVisibility(View.GONE);

        btnTransfer = findViewById(R.id.btn_customer_transfer);
        btnTransfer.setVisibility(View.VISIBLE);

        bottomBar = (XCommonBottom) findViewById(R.id.customer_bottom_bar);
        bottomBar.initData(this, Common.ModuleName.CUSTOMER, rootView, this);

        mailCenterBottomCommon = findViewById(R.id.common_bottom_normal);
        mailCenterBottomAction = findViewById(R.id.common_bottom_action);

        sortHead = findViewById(R.id.sort_header);
        sortHead.setVisibility(View.VISIBLE);
        tvSortUpdate = (TextView) findViewById(R.id.sort_header_update);
        tvSortCreate = (TextView) findViewById(R.id.sort_header_create);
        // Despite its id, tvSortUpdate is the header setListener labels "create time". It pairs
        // with the default sortType "createdDate", so it starts as the selected header.
        ContactUtils.changeSelectedStuts(tvSortUpdate, tvSortCreate);
        mSearchBtn = findViewById(R.id.ll_search);
        filterBtn = findViewById(R.id.search_filter_layout);
        filterBtn.setVisibility(View.VISIBLE);
        emptyView = (BaseEmptyView) findViewById(R.id.emptyview);
        imgCenter = getBtnCenter();
        imgCenter.setImageResource(R.mipmap.customer_filter_down_new);
        expendListBtn = findViewById(R.id.expend_list_btn);
        expendListBtn.setOnClickListener(this);
        // Analysis mode swaps search and sorting for a collapse button that closes the screen with
        // a slide-down animation.
        if(isFromAnalysis){
            mSearchBtn.setVisibility(View.GONE);
            sortHead.setVisibility(View.GONE);
            expendListBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {
    	super.setListener();
        // Pull-to-refresh starts disabled. After each load, ListUtil.setListCanLoadMore receives
        // the page counts that decide whether paging may continue.
        mList.setMode(PullToRefreshBase.Mode.DISABLED); // 禁用上拉下拉
        mList.setOnRefreshListener(this);
        btnShare.setOnClickListener(this);
        btnTransfer.setOnClickListener(this);
        findViewById(R.id.ll_search).setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        findViewById(R.id.sort_header_create_layout).setOnClickListener(this);
        findViewById(R.id.sort_header_update_layout).setOnClickListener(this);
        // The header text is swapped: the view with id sort_header_create is labeled update time
        // in normal mode and last follow time in market mode, and the sort_header_update view is
        // labeled create time.
        TextView updateText = (TextView) findViewById(R.id.sort_header_create);
        if (!isFromMarket) {
            updateText.setText(getString(R.string.update_time));
        } else {
            updateText.setText(getString(R.string.market_customer_last_time));
        }
        TextView createText = (TextView) findViewById(R.id.sort_header_update);
        createText.setText(getString(R.string.create_time));

        // Retrying from the page-level empty view restarts the whole startup chain with the
        // filters. Retrying from the list's own empty view only reloads page one.
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                CustomerListActivity.this.emptyView.showLoading();
                loadFilterData();
            }
        });
        mList.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData(true, false);
            }
        });

    }

    /** 显示或隐藏底部动作栏，多选时会显示 */
    @Override
    public void showMultiChoiceUI(int pos) {
        // Shows the action bar and, when the checked row sits in the last two visible positions,
        // scrolls it up. For example, with last visible 20 and pos 19, the list scrolls to
        // position 14 with a -240 px offset.
        showBottomAction(true);
        ListView lv = mList.mRefreshableView;
        int lastShowPos = lv.getLastVisiblePosition();
        if((pos == lastShowPos - 2 ||pos == lastShowPos -1) && pos != lv.getAdapter().getCount() - 3){
            lv.smoothScrollToPositionFromTop(pos - 5, -240);
        }
      //底部筛选条
        if(pos == lv.getAdapter().getCount() - 3) {
            lv.smoothScrollToPositionFromTop(pos - 7, -940);
        }
    }

    @Override
    public void onAllItemChecked() {

    }

    @Override
    public void onNotAllItemChecked(int size) {

    }

    @Override
    public void dismisMultiChoiceUI() {
        showBottomAction(false);
    }

    /**
     * Sometimes we need to handle the event of back press, so here we can just
     * do in the {@link CustomerListActivity#onBackPressed()}
     */
    @Override
    public void onBackPressed() {
        // Back dismisses things in order: the bottom bar's employee list first, then any
        // multi-select, and only then the screen itself.
        if (bottomBar != null && bottomBar.hideEmpList()) {
            bottomBar.hideEmpList();
        } else if (mAdapter != null && mAdapter.getCheckedItemCount() > 0) {
            mAdapter.unCheckAllItems();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void sureOnclick(List filterItems) {
        // An empty or null confirmation is ignored, so the current filters and list stay as they
        // are.
        List<FilterItem> fItems = (List<FilterItem>) filterItems;
        if (fItems == null || fItems.size() <= 0)
            return;
        this.filterItems = fItems;
        clearAndLoadData();
    }

    /**
     * 清空数据并加载
     */
    private void clearAndLoadData() {
        // Clears the checks and the rows before the request is sent, so stale rows never mix with
        // the new query's results.
        mAdapter.unCheckAllItems();
        if (mDatas != null)
            mDatas.clear();
        notifyDataSetChanged(mDatas, true);
        loadData(true, false);
    }

    @Override
    protected void onTvLeftClick() {
        onBackPressed();
    }

    @Override
    protected void onTvRightNextClick() {
        MobclickAgent.onEvent(this, "q_Commonly_used_function");
        // Adding is blocked entirely after time-out. In market mode, the five activity states that
        // block adding each get their own toast, and every other state opens the add menu.
        if (!isOutTime){
            if (isFromMarket && isCanAddCustomerBystate()) {
                // 审批未通过的活动不能关联客户和创建客户
                if (MarketActStateEnum.APPROVAL_NOT_PASS.getValue().equals(actState)) {
                    Utils.showToast(R.string.not_add_trail_or_customer_by_not_approval_customer);
                } else if (MarketActStateEnum.TERMINATION.getValue().equals(actState)) {
                    // 已终止的活动不能关联客户和创建客户
                    Utils.showToast(R.string.not_add_trail_or_customer_by_termination_customer);
                } else if (MarketActStateEnum.APPROVAL_SUMMITING.getValue().equals(actState) || MarketActStateEnum.MODIFY_APPROVAL.getValue().equals(actState)) {
                    // 审批中的活动不能关联客户和创建客户
                    Utils.showToast(R.string.not_add_trail_or_customer_by_approval_summiting_customer);
                } else if (MarketActStateEnum.NOT_SUMMIT_APPROVAL.getValue().equals(actState)) {
                    // 未提交审批的活动不能关联客户和创建客户
                    Utils.showToast(R.string.not_add_trail_or_customer_by_not_summit_approva_customer);
                }
            } else {
                showAddMenus();
            }
        } else {
            Utils.showToast(R.string.out_time_tips_str);
        }

    }

    /**
     * 活动状态是否限制添加客户
     */
    private boolean isCanAddCustomerBystate() {
        // Returns true when the activity state blocks adding customers. actState must not be null
        // here, since equals is called on it.
        return actState.equals(MarketActStateEnum.APPROVAL_NOT_PASS.getValue()) ||
                actState.equals(MarketActStateEnum.TERMINATION.getValue()) ||
                actState.equals(MarketActStateEnum.APPROVAL_SUMMITING.getValue()) ||
                actState.equals(MarketActStateEnum.MODIFY_APPROVAL.getValue()) ||
                actState.equals(MarketActStateEnum.NOT_SUMMIT_APPROVAL.getValue());
    }

    /**
     * Items are matched by icon resource, not by position, because getAddMenus adds or leaves out
     * entries according to privileges.
     */
    private void showAddMenus() {
        final List<PopModel> menus = getAddMenus();
        rightPopupWindow = PopupWindowFactory.createNormalListPopupWindow(this, getCommonBar(), menus);
        rightPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (menus.get(position).getIconRes()) {
                    case R.mipmap.contact_white:
                        toCustomerCreateActivity();
                        break;
                    case R.mipmap.tag:
                        TagManagerActivity.toMe(CustomerListActivity.this, null, new ArrayList<Tag>(), Common.Module.CUSTOMER);
                        break;
                    case R.mipmap.comm_connect_trail:
                        toConnectCustomer();
                        break;
                    case R.mipmap.scan_white:
                        Intent intent = null;
                        // Picks the camera screen by SDK level: Camera2Activity on Lollipop and
                        // later, CameraActivity before.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent = new Intent(CustomerListActivity.this, Camera2Activity.class);

                        } else {
                            intent = new Intent(CustomerListActivity.this, CameraActivity.class);
                        }
                        if (isFromMarket && activityId > 0l) {
                            intent.putExtra(IS_FROM_MARKET, isFromMarket);
                            intent.putExtra(MARKET_ID, activityId);
                        }
                        startActivity(intent);
                        break;
                    default:
                        break;
                }

                rightPopupWindow.dismiss();
            }
        });

    }

    private void toConnectCustomer() {
        // Opens the customer picker for association. The chosen ids come back under REQUEST_SELECT
        // as a single string extra.
        startActivityForResult(new Intent(this, CommonRelativeActivity.class).putExtra(IS_FROM_MARKET, isFromMarket).putExtra(MARKET_ID, activityId), REQUEST_SELECT);
    }

    /**
     * Binds the chosen customers to the current market activity. On success it reloads page one so
     * the new links appear, and both error paths show the same failure toast.
     */
    private void connectCustomer(String customerIds) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("customerIds", customerIds);
        params.put("activityId", String.valueOf(activityId));
        HttpRequestProxy.getInstance().request(Result.class,
                R.string.action_market_contract_bind, params, new SubRequestCallback<Object>() {
                    @Override
                    public void success(Object response) {
                        Utils.showToast(R.string.market_customer_relative_success);
                        loadData(true, false);
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        Utils.showToast(R.string.market_customer_relative_fail);
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                        Utils.showToast(R.string.market_customer_relative_fail);
                    }
                }, true);
    }

    private List<PopModel> getAddMenus() {
        boolean isCanAddCustomer;
        boolean isCanScanAddCustomer;
        // The menu is built once and cached in popItems2, so privileges are read only on the first
        // tap for the life of this activity.
        if (popItems2 == null) {
            popItems2 = new ArrayList<PopModel>();
            // 签到客户
            if (isFromMarket) {
                isCanAddCustomer = getAddCustomerPrivileged();
                isCanScanAddCustomer = getAddCustomerPrivileged();
            } else {
                isCanAddCustomer = DataUtils.isPrivileged("Customer", "add", DataUtils.getUserId());
                // In normal mode, scanning depends on the Contact "scan" privilege. In market mode
                // it depends on the same market add-customer privilege as creating.
                DataUtils.isPrivileged("Contact", "add", DataUtils.getUserId());
                isCanScanAddCustomer = DataUtils.isPrivileged("Contact", "scan", DataUtils.getUserId());
            }
            if (isCanAddCustomer) {
                popItems2.add(new PopModel(getResources().getString(R.string.customer_add_customer), R.mipmap.contact_white));
            }
            if (isCanScanAddCustomer) {
                popItems2.add(new PopModel(getResources().getString(R.string.scan_card), R.mipmap.scan_white));
            }
            if (isFromMarket) {
                // 关联客户
                if (getAssociatedPrivileged()) {
                    popItems2.add(new PopModel(getResources().getString(R.string.market_customer_connect_tip), R.mipmap.comm_connect_trail));
                }
            } else {
                // 标签管理
                popItems2.add(new PopModel(getResources().getString(R.string.tag_manager), R.mipmap.tag));
            }
        }
        return popItems2;
    }

    /**
     * 签到添加客户权限
     *
     * @return true 能添加客户；false不能添加客户
     */
    private boolean getAddCustomerPrivileged() {
        // Allowed only when the user has the market "addCustomer" privilege, activity data is
        // present, and the activity's deletePermissions list does not include "addCustomer". No
        // activity data means not allowed.
        if (!DataUtils.isPrivileged("MarketActivity", "addCustomer", DataUtils.getUserId()) || this.marketActInfo == null || (this.marketActInfo.getDeletePermissions() != null && this.marketActInfo.getDeletePermissions().contains("addCustomer"))) {
            return false;
        }
        return true;
    }

    /**
     * 关联客户/潜客权限
     *
     * @return true 能关联客户/潜客；false不能关联客户/潜客
     */
    private boolean getAssociatedPrivileged() {
        // Uses the same three-part rule as getAddCustomerPrivileged, but for "associatedCustomer".
        if (!DataUtils.isPrivileged("MarketActivity", "associatedCustomer", DataUtils.getUserId()) || this.marketActInfo == null || (this.marketActInfo.getDeletePermissions() != null && this.marketActInfo.getDeletePermissions().contains("associatedCustomer"))) {
            return false;
        }
        return true;
    }

    /**
     * 客户明细权限
     *
     * @param position 客户位置
     * @return true 拥有客户查看详情权限；false 没有客户查看详情权限
     */
    private boolean getJumpDetailPrivileged(int position) {
        // Checks the market detail privilege and the customer's own deletePermissions list. pos
        // must index into mDatas, because this runs before the bounds check in onItemClick.
        if (!DataUtils.isPrivileged("MarketActivity", "detailCustomer", DataUtils.getUserId()) || (mDatas.get(position).getDeletePermissions() != null && mDatas.get(position).getDeletePermissions().contains("detailCustomer"))) {
            return false;
        }
        return true;
    }

    private void toCustomerCreateActivity() {
        Intent intent = new Intent(this, CustomerCreateActivity.class);
        intent.putExtra("employeeId", DataUtils.getUserId());
        // Market extras are added only for a real activity id, so the create screen can link the
        // new customer to the activity. Its result under 40005 triggers a refresh.
        if (isFromMarket && activityId > 0l) {
            intent.putExtra(IS_FROM_MARKET, isFromMarket);
            intent.putExtra(MARKET_ID, activityId);
        }
        startActivityForResult(intent, 40005);

    }

    private void toContactCreate(Bundle bundle) {
        Intent intent = new Intent(this, CustomerContactCreateActivity.class);
        // Employee id and the caller's extras go along only when a bundle is supplied. A null
        // bundle starts the screen with no extras.
        if (bundle != null) {
            bundle.putLong("employeeId", DataUtils.getUserId());
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, 30003);
    }

    @Override
    protected void onBtnCenterClick() {
        // Market lists have a single scope, so the center menu is disabled there.
        if (isFromMarket)
            return;
        MobclickAgent.onEvent(this, "q_Choice");
        showMenu();
    }

    private void showMenu() {
        // The arrow flips up while the menu is open. The popup gets the arrow view and the current
        // title, which it can use to restore the arrow and mark the active entry.
        imgCenter.setImageResource(R.mipmap.customer_filter_up_new);
        centerPopupWindow = PopupWindowFactory.createCenterListPopupWindow(this, getCommonBar(), loadPopData(), getTopbarTitle().getText().toString());
        centerPopupWindow.setTopCenterImg(imgCenter);
        centerPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopModel pm = popItems.get(position);
                // Mode 60 opens the employee picker. mType becomes 60 and the list reloads only
                // when the picker returns OK under request 7003.
                if (pm.getType() == 60) {
                    Intent intent = new Intent(CustomerListActivity.this, XCommonEmpActivity.class);
                    intent.putExtra("module", Common.ModuleName.CUSTOMER.getValue());
                    startActivityForResult(intent, 7003);
                } else {
                    // Picking the scope that is already active changes nothing, so no request is
                    // made.
                    if (mType != pm.getType()) {
                        getTopbarTitle().setText(pm.getTitleRes());
                        mType = pm.getType();
                        clearAndLoadData();
                    }
                }
                // The analytics event is recorded even when the scope did not change.
                dealMobclickAgent(pm.getType());
                centerPopupWindow.dismiss();
            }
        });

    }

    /**
     * Only scopes 0 to 3 have analytics keys. Other types leave key empty, and no event is sent.
     */
    private void dealMobclickAgent(int type) {
        String key = "";
        switch (type) {
            case 0:
                key = "q_All_customer";
                break;
            case 1:
                key = "q_Responsible_client";
                break;
            case 2:
                key = "q_Participating_customers";
                break;
            case 3:
                key = "q_Seven_days_of_follow-up_to_the_customer";
                break;
            default:
                break;
        }
        if (StringUtils.hasLength(key))
            MobclickAgent.onEvent(this, key);
    }

    private List<PopModel> loadPopData() {
        // Built once and cached. Market mode offers only the "all" scope, and managers also get
        // the employee picker entry, type 60.
        if (popItems == null) {
            popItems = new ArrayList<PopModel>();
            if (!isFromMarket) {
                popItems.add(new PopModel(TYPE_ALL, getResources().getString(R.string.customer_all)));
                popItems.add(new PopModel(TYPE_MY_SELF, getResources().getString(R.string.customer_mine)));
                popItems.add(new PopModel(TYPE_CHARED, getResources().getString(R.string.customer_charded)));
                popItems.add(new PopModel(TYPE_PARTICIPATED, getResources().getString(R.string.customer_participated)));
                popItems.add(new PopModel(TYPE_NO_CONTACT_7, getResources().getString(R.string.customer_no_contact_7)));
                popItems.add(new PopModel(TYPE_ATTENTION, getResources().getString(R.string.customer_attention)));
            } else {
                popItems.add(new PopModel(TYPE_ALL, getResources().getString(R.string.market_cus_list_title)));
            }
            if (managerPrivilege[0]) {
                popItems.add(new PopModel(60, getResources().getString(R.string.customer_sel_user)));
            }
        }
        return popItems;
    }

    private void notifyDataSetChanged(List<Customer> data, boolean isClear) {
        // This keeps the list out of the loading state. isClear also drops checked items before
        // the adapter takes the new list.
        mList.showEmpty(null);
        if (isClear) {
            mAdapter.unCheckAllItems();
        }
        mAdapter.setItems(data);
    }

    private void removeSelectedItem(List<Customer> data) {
        if (data == null)
            return;
        // Removes the given customers from the shared list, then repaints and clears checks. A
        // null argument changes nothing.
        mDatas.removeAll(data);
        notifyDataSetChanged(mDatas, true);
        mAdapter.unCheckAllItems();
    }

    /**
     * 显示或隐藏底部多选操作栏
     *
     * @param show
     */
    private void showBottomAction(boolean show) {
        // Switches the bottom area between the normal bar and the multi-select bar. The inner
        // visibility checks skip redundant changes when the bar is already in the wanted state.
        if (show) {
            bottomBar.setVisibility(View.VISIBLE);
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

    /**
     * Opens a customer's home page. context must be an Activity, because it is cast for
     * startActivityForResult. A null customer does nothing, and a null name is sent as the text
     * "null".
     */
    public static void toCustomerDynamicActivity(Customer customer, Context context, boolean isFromMarket, Long activityId) {
        if (customer == null)
            return;
        Intent intent = new Intent(context, CustomerHomePageActivity2.class);
        intent.putExtra("custId", customer.getId() + "");
        intent.putExtra("custName", customer.getName() + "");
        intent.putExtra(IS_FROM_MARKET, isFromMarket);
        intent.putExtra(MARKET_ID, activityId);
        intent.putExtra("dataSource", customer.getDataSource());
        ((Activity) context).startActivityForResult(intent, 40003);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every child launch closes the keyboard and resets the refresh flag, so only update
        // broadcasts that arrive after this launch cause a refresh on return.
        ViewHelper.retractKeyboard(this);
        isNeedToRefresh = false;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_customer_open:
                // Button type 0 means share to the public pool and type 1 means transfer. Transfer
                // is refused after time-out, but sharing is not.
                confirmOperation(0);
                break;
            case R.id.btn_customer_transfer:
                if(!isOutTime)
                    confirmOperation(1);
                else
                    Utils.showToast(R.string.out_time_tips_str);
                break;
            case R.id.ll_search:
                MobclickAgent.onEvent(this, "q_search");
                Intent intent = new Intent(this, SearchNetWorkActivity.class);
                // The search screen gets the current filter string and the market id, which here
                // is sent as a String, unlike the long sent elsewhere.
                intent.putExtra("search_type", 10006);
                intent.putExtra("search_id", employeeId);
                intent.putExtra("filter", filterString);
                intent.putExtra(IS_FROM_MARKET, isFromMarket);
                intent.putExtra(MARKET_ID, activityId + "");
                startActivityForResult(intent, 40004);
                break;
            case R.id.search_filter_layout:
                MobclickAgent.onEvent(this, "q_screen");
                Intent intentF = new Intent(this, FilterActivity.class);
                // Current filters, including selections, are sent so the filter screen opens in
                // its present state. The confirmed result comes back under 10002.
                if (filterItems != null) {
                    intentF.putExtra("data", (ArrayList<FilterItem>) filterItems);
                }
                intentF.putExtra("module", Common.Module.CUSTOMER.getName());
                startActivityForResult(intentF, 10002);
                break;
            case R.id.sort_header_create_layout:
                MobclickAgent.onEvent(this, "q_Last_contact_time");
                // This header sorts by last contact date, or by last follow period in market mode.
                // The adapter's time type 2 picks the matching date for each row.
                sortType = "lastContactDate";
                if (isFromMarket) {
                    sortType = "lastFollowPeriod";
                }
                ContactUtils.changeSelectedStuts(tvSortCreate, tvSortUpdate);
                clearAndLoadData();
                if (mAdapter != null) {
                    mAdapter.setmTimeType(2);
                }
                break;
            case R.id.sort_header_update_layout:
                MobclickAgent.onEvent(this, "q_Creation_time");
                sortType = "createdDate";
                ContactUtils.changeSelectedStuts(tvSortUpdate, tvSortCreate);
                clearAndLoadData();
                if (mAdapter != null) {
                    mAdapter.setmTimeType(1);
                }
                break;
            case R.id.expend_list_btn:
                finish();
                overridePendingTransition(0, R.anim.push_bottom_out_emp);
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 shares and type 1 transfers, and each needs its own Customer privilege. Only selected
     * customers owned by the current employee, or in scope 60 by any picked employee, are acted
     * on. The rest are counted as others.
     */
    private void confirmOperation(final int type) {
        if (DataUtils.isPrivileged("Customer", type == 0 ? "public" : "transfer", DataUtils.getUserId())) {
            int selectedCount = 0;
            final List<String> ownerCustomerIds = new ArrayList<String>();
            final List<Customer> ownerCustomers = new ArrayList<Customer>();
            List<Customer> customers = mAdapter.getSelectedItems();
            if (customers != null) {
                selectedCount = customers.size();
                int myselfCount = 0;// 属于自己的客户数量

                ConfirmDialog dialog = null;
                String message = null;
                // 共享时查看客户名,进入公海客户
                for (Customer customer : customers) {
                    // When sharing, customers whose cstName is not "5010" are skipped before the
                    // ownership check, so they count as "other" and are never shared.
                    if (type == 0 && !"5010".equals(customer.getCstName())) {
                        continue;
                    }
                    if(mType == 60){
                    	int size = selEmpList.size();
                    	 for (int i = 0; i < size; i++) {
                             if (customer.getOwnerId().equals(selEmpList.get(i).getUserId())) {
                                 ownerCustomers.add(customer);
                                 ownerCustomerIds.add(customer.getId() + "");
                                 myselfCount++;
                             }
                         }
                    }else{
                    	if (customer.getOwnerId().equals(employeeId)) {
                            ownerCustomers.add(customer);
                            ownerCustomerIds.add(customer.getId() + "");
                            myselfCount++;
                        }
                    }
                }
                // Example: 5 selected with 3 owned gives otherCount 2 and the "ask" message with 5
                // and 3. With all 5 owned, otherCount is 0 and the "allow" message appears. With
                // none owned, otherCount equals selectedCount and the no-permission toast appears.
                int otherCount = selectedCount - myselfCount;
               
                if (otherCount != selectedCount) {// 非选中员工的责任人客户不为空
                    if (otherCount == 0) {
                        if (type == 1) {
                            message = String.format(getResources().getString(R.string.transfer_multi_allow_tips), selectedCount);
                        } else if (type == 0) {
                            message = String.format(getResources().getString(R.string.open_multi_allow_tips), selectedCount);
                        }
                    } else {
                        if (type == 1) {
                            message = String.format(getResources().getString(R.string.transfer_multi_ask_tips), selectedCount, myselfCount);
                        } else if (type == 0) {
                            message = String.format(getResources().getString(R.string.open_multi_ask_tips), selectedCount, myselfCount);
                        }
                    }
                    // 提示对话框
                    dialog = new ConfirmDialog(this);
                    dialog.setMessageText(message);
                    final ConfirmDialog confirmDialog1 = dialog;
                    confirmDialog1.setShowConfirm(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            confirmDialog1.dismiss();
                            // Transfer defers the request until a recipient is picked, and 40001
                            // completes it. Share sends the request at once, with the outcome
                            // handled by mHandler.
                            if (type == 1) {// 转移客户，进入选择人员页面
                                transferCustomerIds = ownerCustomerIds;
                                toContactsActivity();
                            } else if (type == 0) {// 共享客户
                                showDialog();
                                CustomerRequestUtil.openCustomer(CustomerListActivity.this, mHandler, ownerCustomerIds, "", String.valueOf(employeeId));
                            }
                        }
                    });
                    dialog.show();

                } else {
                    if (type == 0) {
                        showToast(String.format(getResources().getString(R.string.open_multi_no_permission),
                                otherCount));
                    } else
                        showToast(String.format(getResources().getString(R.string.transfer_multi_no_permission),
                                otherCount));
                }
            }

        } else {
            Utils.showNoPrivilegesTips();
        }
    }

    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> data) {
        searchDataSetHolder.setFilterDataSet(data);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> data) {
        searchDataSetHolder.setSelectedDataSet(data);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    private void toContactsActivity() {
        // The earlier selection is cleared so that the 40001 handler reads only the recipient
        // picked now. "radio" asks the picker for a single choice.
        clear();
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("module", Common.Module.CUSTOMER.getValue());
        intent.putExtra("radio", true);
        startActivityForResult(intent, 40001);
    }

    private SearchDataSetHolder searchDataSetHolder = new SearchDataSetHolder();

    /**
     * 获取加载数据的参数字段
     *
     * @param isRefresh 是否加载第一页
     */
    private Map<String, String> getLoadDataParamsField(boolean isRefresh) {
        // Page one is asked for on refresh and mCurpage + 1 otherwise. For example, after loading
        // page 2, a load-more sends curpage=3.
        Map<String, String> params = new HashMap<String, String>();
        if (isRefresh) {
            params.put("curpage", String.valueOf(1));
        } else {
            params.put("curpage", String.valueOf(mCurpage + 1));
        }
        // Analysis mode sends only the caller's fixed query and returns early. It skips scope,
        // orderBy, filters and desc, and leaves filterString unchanged.
        if (isFromAnalysis) {
            if(!TextUtils.isEmpty(reqFilters)){
                params.put("filters", reqFilters);
            }
            if(!TextUtils.isEmpty(queryOwnerIds)){
                params.put("queryOwnerIds", queryOwnerIds);
            }
            if (!TextUtils.isEmpty(reqParamsKey) && !TextUtils.isEmpty(reqParamsValue)) {
                params.put(reqParamsKey, reqParamsValue);
            }
            return params;
        }
        // Scope mapping: charged, participated and no-contact send selectType 2, 1 and 3 with the
        // current user as owner, and no-contact also sends day=7. "All" sends selectType 0, "mine"
        // sends only the owner, and "attention" sends attention=0.
        if (mType == TYPE_CHARED) {
            params.put("selectType", "2");
            params.put("queryOwnerIds", DataUtils.getUserId() + "");
        } else if (mType == TYPE_PARTICIPATED) {
            params.put("selectType", "1");
            params.put("queryOwnerIds", DataUtils.getUserId() + "");
        } else if (mType == TYPE_ALL) {
            params.put("selectType", "0");
        } else if (mType == TYPE_NO_CONTACT_7) {
            params.put("selectType", "3");
            params.put("day", "7");
            params.put("queryOwnerIds", DataUtils.getUserId() + "");
        } else if (mType == 60) {
            // Scope 60 sends the picked employees as owners. An empty id string adds no owner
            // filter.
            String ownerIds = OppoUtil.getQueryOwnerIds(selEmpList);
            if (StringUtils.hasLength(ownerIds)) {
                params.put("queryOwnerIds", ownerIds);
            }
        } else if (mType == TYPE_MY_SELF) {
            params.put("queryOwnerIds", DataUtils.getUserId() + "");
        } else if (mType == TYPE_ATTENTION) {
            params.put("attention", "0");
        }
        params.put("orderBy", sortType);
        // FilterUtil adds the filter parameters to params and returns the filter string, which is
        // saved for the search screen.
        filterString = FilterUtil.getFilterList(filterItems, params);
        // The direction comes from whichever sort header is selected. desc is "1" when that view
        // has any tag stored under its own id, and "0" otherwise.
        TextView tmp = tvSortUpdate.isSelected() ? tvSortUpdate : tvSortCreate;
        params.put("desc", tmp.getTag(tmp.getId()) == null ? "0" : "1");
        return params;
    }

    /**
     * 首页加载数据
     *
     * @param isRefresh    是否为下拉刷新
     * @param showProgress 是否显示progressBar
     */
    private void loadData(final boolean isRefresh, boolean showProgress) {
        // Shows the list's loading state and cancels any earlier customer request, so a slow older
        // response cannot overwrite newer results.
        mList.showLoading(null);
        if (showProgress)
            showDialog();
        if (customersRequestResult != null) {
            customersRequestResult.cancle();
            customersRequestResult = null;
        }

        Map<String, String> params = getLoadDataParamsField(isRefresh);
        int actionId = R.string.action_getCustomers;
        // With a market id, the list comes from the market endpoint, or the analysis endpoint in
        // analysis mode, and is scoped by activityId.
        if (isFromMarket && activityId > 0l) {
            params.put("activityId", String.valueOf(activityId));
            actionId = isFromAnalysis ? R.string.action_market_customer_analysis : R.string.action_market_customer_list;
        }
        Type type = new TypeToken<Result<PageList<Customer>>>() {
        }.getType();
        customersRequestResult = HttpRequestProxy.getInstance().request(type, actionId, params, new SubRequestCallback<PageList<Customer>>() {
            @Override
            public void success(PageList<Customer> response) {
                try {
                    mList.onRefreshComplete(true);

                    List<Customer> items = response.getItems();
                    // A refresh replaces the list, while load-more appends to it. contains() skips
                    // customers already present, which stops duplicates when page boundaries move
                    // between requests.
                    if (isRefresh) {
                        mAdapter.unCheckAllItems();
                        mDatas.clear();
                    }

                    if (items != null && items.size() != 0) {

                        for (Customer customer : items) {
                            if (!mDatas.contains(customer)) {
                                // Each row is stamped with the current employee id before it is
                                // added.
                                customer.setUserId(employeeId);
                                mDatas.add(customer);
                            }
                        }

                    } else {
                        // An empty page gives "no data" on refresh and "no more data" on
                        // load-more. mDatas stays cleared after an empty refresh.
                        if (isRefresh) {
                            showToast(R.string.common_no_data_tips);
                        } else {
                            showToast(R.string.common_no_more_data);
                        }
                    }
                } catch (Exception e) {
                    logger.error("Exception: " + Utils.getStackTrace(e));
                } finally {
                    if(CustomerListActivity.this == null){
                        return;
                    }
                    dismissDialog();
                    if (isRefresh) {
                        // Both branches repaint and update paging. Only a refresh also clears the
                        // adapter's checked items.
                        notifyDataSetChanged(mDatas, true);
                        if (response != null) {
                            mCurpage = response.getCurrentPage();
                            totalPage = response.getTotalPages();
                        }
                        ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);
                    } else {

                        notifyDataSetChanged(mDatas, false);
                        if (response != null) {
                            mCurpage = response.getCurrentPage();
                            totalPage = response.getTotalPages();
                        }
                        ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);

                    }

                }
            }

            @Override
            public void responseError(int errorCode, String message) {
                // Either kind of failure ends the refresh animation and shows the list's error
                // view, whose retry calls loadData again.
                if(CustomerListActivity.this == null){
                    return;
                }
                mList.onRefreshComplete();
                mList.showError(null);
                dismissDialog();

            }

            @Override
            public void serverFailure(RetrofitError error) {
                if(CustomerListActivity.this == null){
                    return;
                }
                mList.onRefreshComplete();
                mList.showError(null);
                dismissDialog();
            }
        }, true);
    }

    /**
     * 获取搜索数据
     */
    private void loadInitData() {
        // Fetches the filter definitions and page one of customers in a single request, using the
        // same parameters as a first-page load.
        if (customerInitItemsRequestResult != null) {
            customerInitItemsRequestResult.cancle();
            customerInitItemsRequestResult = null;
        }
        customerInitItemsRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<CustomerWithFilter>>() {
                }.getType(), R.string.action_listViewMobile, getLoadDataParamsField(true),
                new SubRequestCallback<CustomerWithFilter>() {
                    @Override
                    public void success(CustomerWithFilter response) {
                        try {
                            emptyView.showContent();

                            initTitle();
                            if (response == null) {
                                return;
                            }

                            // The do-while(false) is a breakable block. The filter data is applied
                            // first, and break skips only the list update when the page is empty.
                            do {

                                CustomerFilterData data = response.getCreateSearchView();
                                if (data != null) {
                                    allTags = (ArrayList<Tag>) data.getTags();
                                    if (allTags != null) {
                                        // Tags are sorted by id in descending order. For example,
                                        // ids 3, 9 and 5 become 9, 5, 3.
                                        Collections.sort(allTags, new Comparator<Tag>() {
                                            @Override
                                            public int compare(Tag lhs, Tag rhs) {
                                                return rhs.getTagid().compareTo(lhs.getTagid());
                                            }
                                        });
                                    }
                                    filterItems = FilterUtil.initFilterData(data.getItems(), data.getTags(), true);
                                }

                                PageList<Customer> pageList = response.getData();
                                if (pageList == null || pageList.getItems() == null || pageList.getItems().size() <= 0) {
                                    break;
                                }

                                List<Customer> items = pageList.getItems();
                                mDatas.clear();
                                mDatas.addAll(items);
                                mAdapter.notifyDataSetChanged();
                            } while (false);

                        } catch (Exception e) {
                            logger.error(Utils.getStackTrace(e));
                        } finally {
                            // The page counters are read in finally, so they are updated even when
                            // an exception was caught above.
                            mList.showEmpty(null);
                            mCurpage = response.getData().getCurrentPage();
                            totalPage = response.getData().getTotalPages();
                            ListUtil.setListCanLoadMore(mList, totalPage, mCurpage);
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        emptyView.showError();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        emptyView.showError();
                    }
                }, true);
    }

    /**
     * 获取搜索的项
     */
    private void loadFilterData() {
        if (customerItemsRequestResult != null) {
            customerItemsRequestResult.cancle();
            customerItemsRequestResult = null;
        }
        Map<String, String> reqMap = new HashMap<String, String>();
        // Market lists ask for the activity's filter set. The other two flags are sent on every
        // call.
        if (isFromMarket) {
            reqMap.put("source", "activity");
        }
        reqMap.put("isNewversion", "1");
        // 大数据产品是否联动
        reqMap.put("isLinkage", "1");
        customerItemsRequestResult = HttpRequestProxy.getInstance().request(new TypeToken<Result<CustomerFilterData>>() {
                }.getType(), R.string.action_customer_filter, reqMap,
                new SubRequestCallback<CustomerFilterData>() {
                    @Override
                    public void success(CustomerFilterData response) {
                        try {
                            emptyView.showContent();

                            initTitle();

                            CustomerFilterData data = response;
                            if (data != null) {
                                filterItems = FilterUtil.initFilterData(data.getItems(), data.getTags(), true);
                            }
                            // 新功能引导
                            showGuide();
                            // The customer list is requested only after the filters arrive,
                            // because getLoadDataParamsField reads filterItems.
                            loadData(true, false);
                        } catch (Exception e) {
                            logger.error(Utils.getStackTrace(e));
                            emptyView.showError();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        emptyView.showError();
                        // This one error code also starts FunctionUpgradeTask with the server
                        // message, on top of the error view.
                        if (errorCode == 999666) {
                            new FunctionUpgradeTask(mContext, message).execute();
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        emptyView.showError();
                    }
                }, true);
    }

    @Override
    public void onItemClick(View view, Customer item, int pos) {
        // Both modes check the detail privilege first and the row bounds second. The detail page
        // opens only when mAdapter.onItemClick(pos) returns false.
        if(isFromMarket){
        	if (getJumpDetailPrivileged(pos)) {
        		if (pos >= 0 && pos < mDatas.size() && !mAdapter.onItemClick(pos)) {
        			toCustomerDynamicActivity(mDatas.get(pos), this, this.isFromMarket, activityId);
        		}
			} else {
				Utils.showToast("没有查看详情权限");
			}
        	
        }else{
        	 if(DataUtils.isPrivileged("Customer", "detail", DataUtils.getUserId())){
        		 if (pos >= 0 && pos < mDatas.size() && !mAdapter.onItemClick(pos)) {
                     toCustomerDynamicActivity(mDatas.get(pos), this, this.isFromMarket, activityId);
                 }
        	 }else{
        		 Utils.showToast("没有查看详情权限");
        	 }
        }
       
    }

    @Override
    public void onItemLongClick(View view, Customer item, int pos) {
        // Long press, which starts multi-select, is turned off in analysis mode and ignores
        // positions outside mDatas.
        if(!isFromAnalysis){
            if (pos >= 0 && pos < mDatas.size())
                mAdapter.onItemLongClick(pos);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests so no callback touches views after destroy, then releases the
        // bottom bar and the receiver registered in onCreate.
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
        if (bottomBar != null)
            bottomBar.destroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onModuleUser(Long entityId, String name, boolean isOpean) {
        // The bottom bar switches the "own" employee. The adapter always gets the new id, but the
        // list reloads only when isOpean is true.
        employeeId = entityId;
        if (mAdapter != null) {
            mAdapter.setEmployeeId(employeeId);
        }
        if (isOpean) {
            clearAndLoadData();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull down reloads page one. Pull up asks for the page after mCurpage.
        loadData(true, false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false, false);
    }

    /**
     * 监听客户更新的广播
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("receiver update customer data :"+intent.getAction());
            if (CUSTOMER_UPDATE_ACTION.equals(intent.getAction())) {
                clearAndLoadData();
            }
        }

    };

    /**
     * 处理数据加载及开放、转移客户请求的结果
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_LOACAL_DATA_SUCCESS: {
                    dismissDialog();
                    notifyDataSetChanged(mDatas, true);
                }
                break;
                case MSG_LOAD_LOACAL_DATA_FAILED: {
                    loadData(true, false);
                }
                break;
                case -1103:
                case -1109:
                    dismissDialog();
                    break;
                case -1102:
                case -1108:
                    dismissDialog();
                    CustomerListActivity.this.clearAndLoadData();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }

    };

	@Override
	public void setEmpBundle(Bundle empBundle) {
		// The employee picker stores its selection here, and the 7003 result handler reads it back
		// through selEmpBundle.
		this.selEmpBundle = empBundle;
	}

	@Override
	public Bundle getEmpBundle() {
		return selEmpBundle;
	}

	/**
	 * The first of five chained guide pages. Each page's listener moves on to the next method, and
	 * the whole guide is skipped when AmountUtil reports "guide_customer_list" as already shown.
	 */
	public void showGuide() {
		if (AmountUtil.isGuideShow("guide_customer_list")) {
			return;
		}
		xCommonGuideView = new XCommonGuideView(this);
		xCommonGuideView.setCenterTipImage(R.mipmap.guide_customer_1_tip, 0,
				13);
		xCommonGuideView.setTargetView(getCenterLayout());
		xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
		xCommonGuideView.setCurrentPage(5, 0);
		xCommonGuideView.setScaleType(ImageView.ScaleType.FIT_XY);
		xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {

			@Override
			public void onGuideNextListener() {
				longOpeanGuide();
			}
		});
		xCommonGuideView.show();
	}

    /**
     * Guide page 2 of 5 reuses the same view and listener pattern. Its listener opens page 3.
     */
    public void longOpeanGuide() {
        xCommonGuideView.setCenterTipImage(R.mipmap.guide_customer_2_tip, 0,
                13);
        xCommonGuideView.setTargetView(getCenterLayout());
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
        xCommonGuideView.setCurrentPage(5, 1);
        xCommonGuideView.setScaleType(ImageView.ScaleType.FIT_XY);
		xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {

            @Override
            public void onGuideNextListener() {
                transferOpeanGuide();
            }
        });
		xCommonGuideView.showNextView();
		
    }
    
    /**
     * Guide page 3 of 5. Its listener opens page 4.
     */
    public void transferOpeanGuide() {
        xCommonGuideView.setCenterTipImage(R.mipmap.guide_customer_3_tip, 0,
                13);
        xCommonGuideView.setTargetView(getCenterLayout());
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
        xCommonGuideView.setCurrentPage(5, 2);
        xCommonGuideView.setScaleType(ImageView.ScaleType.FIT_XY);
		xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {

            @Override
            public void onGuideNextListener() {
                moreOpeanGuide();
            }
        });
		xCommonGuideView.showNextView();
    }
    
    /**
     * Guide page 4 of 5. Its listener opens the last page.
     */
    public void moreOpeanGuide() {
        xCommonGuideView.setCenterTipImage(R.mipmap.guide_customer_4_tip, 0,
                13);
        xCommonGuideView.setTargetView(getCenterLayout());
        xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
        xCommonGuideView.setCurrentPage(5, 3);
        xCommonGuideView.setScaleType(ImageView.ScaleType.FIT_XY);
		xCommonGuideView.setGuideListener(new XCommonGuideView.GuideListener() {

            @Override
            public void onGuideNextListener() {
                sildeOpeanGuide();
            }
        });
		xCommonGuideView.showNextView();
    }
    
    /**
     * The last guide page points at the sort header instead of the center layout and sets no
     * further listener, so the chain ends here.
     */
    public void sildeOpeanGuide() {
        xCommonGuideView.setCenterTipImage(0, R.mipmap.guide_customer_5_tip, 13);
		xCommonGuideView.setCenterBackgrouthight(ViewGroup.LayoutParams.WRAP_CONTENT);
        xCommonGuideView.setTargetView(sortHead);
        xCommonGuideView.setCurrentPage(5, 4);
		xCommonGuideView.setDirection(XCommonGuideView.Direction.CENTER);
		xCommonGuideView.showNextView();
    }
}
