/*
 * An Android screen that lists sales opportunities from the server, a page at a time. Pull-down
 * reloads from page 1 and pull-up appends the next page. onCreate loads the filter options first,
 * and only when they succeed are the title set up and the first list request sent. Most later
 * changes (list type, sort header, filter result, employee choice, broadcasts) go through
 * clearAndLoadData, which drops the shown items and calls loadData. loadData cancels any pending
 * request and builds its parameters from mType, the selected sort header, the filter items and the
 * current page. When opened for a market activity, requests carry activityId and use a
 * market-specific action.
 */
package com.elvania.crm.activity.opportunity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.activity.XCommonEmpActivity;
import com.elvania.crm.adapter.opportunity.OppoListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.data.model.opportunity.OppoPreInfo;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.SelEmpSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.AmountUtil;
import com.elvania.crm.util.ContactUtils;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
import com.elvania.crm.util.OperationListener;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.XCommonBottom;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;
import com.elvania.crm.widget.swipeLayout.SwipeLayoutAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Acts as its own pull-to-refresh, click, item-click and module-user listener, and also stores
 * employee selections for other screens through the SearchDataSetAccessible and
 * SelEmpSetAccessible methods at the end.
 */
public class OppoListActivity extends CommonActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, SwipeLayoutAdapter.ItemClickListener<OppoInfo>, XCommonBottom.OnModuleUserListener, SearchDataSetAccessible<Employee>, SelEmpSetAccessible {

    /**
     * 是否点击市场活动内容
     */
	public static final String IS_FROM_MARKET = "is_from_market";
	/**
	 * Intent key for the market id. handleIntent reads it first and falls back to the "activityId"
	 * extra when this yields 0 or less.
	 */
	public static final String MARKET_ID 	  = "marketId";
	
	/**
	 * Positive only when a market id came in the intent; 0 means none. loadData adds it to the
	 * request only when isFromMarket is also true.
	 */
	private Long activityId;

    /**
     * List types, offered as popup entries in loadPopData. TYPE_CHARED and TYPE_PARTICIPATED are
     * also sent to the server as "selectType", and TYPE_ALL sends no owner filter.
     */
    final int TYPE_ALL = 0;

    final int TYPE_PARTICIPATED = 1;

    final int TYPE_CHARED = 2;

    final int TYPE_MINE = 3;

    /** 列表数据排序类型 */
    private String sortType = "createdDate";

    /**
     * Handle of the list request in flight. Each loadData call cancels and replaces it, so at most
     * one list request is tracked at a time.
     */
    private RequestResult<OppoPreInfo> oppoRequestResult;

    private ViewGroup rootView;

    private PullToRefreshListView listView;

    /**
     * Sort header row, hidden in analysis mode.
     */
    private View sortHead;

    /**
     * Labelled with the finish time. Clicking its layout selects it and sorts by "finishDate".
     */
    private TextView tvSortCreate;

    /**
     * Labelled with the creation time and selected by default. Clicking its layout sorts by
     * "createdDate", and its selected state decides which header's tag sets the "desc" parameter.
     */
    private TextView tvSortUpdate;

    private View mSearchBtn;

    private View filterBtn;

    private BaseEmptyView emptyView;

    private OppoListAdapter adapter;

    /**
     * Set by setEmpBundle. On result 7003 it is read for the employees picked under "sel_data".
     */
    private Bundle selEmpBundle;

    /**
     * Rebuilt on every showMenu call.
     */
    private NormalListPopupWindow centerPopupWindow;

    /** 获取列表数据当前页数 */
    private int mCurrentPage = 1;

    /** 列表类型，默认为我的商机 */
    private int mType = TYPE_MINE;

    /** 列表数据集 */
    private List<OppoInfo> oppoList;

    /** 选择员工列表 */
    private ArrayList<Employee> selEmpList = new ArrayList<Employee>();

    /** 弹框数据集合 */
    private List<PopModel> popItems;

    /** 判断是否显示查看别人的商机 */
    private Boolean[] managerPrivilege = new Boolean[] { false };

    /**
     * Created lazily by loadFilterList, then cancelled and cleared in onDestroy.
     */
    private FilterUtil filterUtil;

    /**
     * Selected filter items, set by the loadFilterList success callback or by a non-empty
     * FilterActivity result, and turned into request parameters by FilterUtil.getFilterList.
     */
    private List<FilterItem> filterItemsList;

    private String topBarName;

    /**
     * In analysis mode the search and sort controls are hidden, the close button is shown, and
     * requests carry only the page number.
     */
    private boolean isFromAnalysis;

    /**
     * Unit from the last response, passed to FilterActivity as "type".
     */
    private String unit;
    private boolean isFromMarket = false;
    
    /**
     * 搜索过滤参数
     */
    private String filterString;
    
    private View expendListBtn;
    
    /**
     * Declared with a raw type. Its selected employee set is used as the transfer targets on
     * result 9014.
     */
    private SearchDataSetHolder searchDataSetHolder = new SearchDataSetHolder<Employee>();

    /**
     * handleIntent runs later from findView and reads mType again from the same extra.
     * loadFilterList starts the loading chain that ends in the first list request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置返回按钮
        setTvLeft(0, R.mipmap.common_back);
        employeeId = DataUtils.getModuleEmpId(Common.ModuleName.OPPORTUNITY);
        managerPrivilege = CustomerUtil.getManagermanagerPrivilege(Common.Module.opportunity);
        mType = getIntent().getIntExtra("mType", TYPE_MINE);
        loadFilterList();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.oppo_list_activity;
    }

    /**
     * handleIntent must run before the isFromAnalysis check below, or analysis mode would leave
     * the search and sort controls visible.
     */
    @Override
    protected void findView() {
        super.findView();
        handleIntent(getIntent());
        listView = (PullToRefreshListView) findViewById(R.id.oppo_list_listview);
        listView.setDefaultEmptyView();
        rootView = (ViewGroup) findViewById(R.id.oppo_root_view);
        sortHead = findViewById(R.id.sort_header);
        sortHead.setVisibility(View.VISIBLE);
        tvSortUpdate = (TextView) findViewById(R.id.sort_header_update);
        tvSortUpdate.setText(getString(R.string.create_time));
        tvSortCreate = (TextView) findViewById(R.id.sort_header_create);
        // Same argument order as the creation-time click in onClick, so the default selection
        // matches the initial sortType of "createdDate".
        ContactUtils.changeSelectedStuts(tvSortUpdate, tvSortCreate);
        tvSortCreate.setText(getString(R.string.oppo_finish_time));
        filterBtn = findViewById(R.id.search_filter_layout);
        filterBtn.setVisibility(View.VISIBLE);
        emptyView = (BaseEmptyView) findViewById(R.id.emptyview);
        mSearchBtn = findViewById(R.id.oppo_ll_search);
        expendListBtn = findViewById(R.id.expend_list_btn);
        expendListBtn.setOnClickListener(this);
        if(isFromAnalysis){
            mSearchBtn.setVisibility(View.GONE);
            sortHead.setVisibility(View.GONE);
            expendListBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only ever called with getIntent(), so the extras read through getIntent() and through the
     * parameter come from the same intent. Example: with neither market key present, activityId
     * ends as 0 and no market parameters are sent.
     */
    private void handleIntent(Intent intent) {
    	isFromMarket = getIntent().getBooleanExtra(IS_FROM_MARKET, false);
		mType = getIntent().getIntExtra("mType", TYPE_MINE);
		activityId = getIntent().getLongExtra(MARKET_ID, 0l);
		if (activityId <= 0) {
			activityId = getIntent().getLongExtra("activityId", 0l);
		}
        isFromAnalysis = intent.getBooleanExtra("isFromAnalysis", false);
        topBarName = intent.getStringExtra("topBarName");    
    }
    
    /**
     * Called from the filter-load success callback, so the title and add button appear only once
     * filters have loaded. The add button needs the "add" privilege and is never shown in market
     * mode.
     */
    private void initTitle(){
    	//标题
        if (DataUtils.isPrivileged("Opportunity", "add", DataUtils.getUserId()) &&
        		!isFromMarket) {
            // 设置默认创建商机按钮图标
            setTvRightNextDraw(R.mipmap.common_add);
        }
        // Market mode has no type popup, so the center dropdown button is hidden. In analysis mode
        // the caller's title replaces the fixed one.
        if(isFromMarket){
			getTopbarTitle().setText(R.string.market_oppo_title);
			getBtnCenter().setVisibility(View.GONE);
			if (isFromAnalysis) {
				getTopbarTitle().setText(topBarName + "");
			}
		} else{
			getTopbarTitle().setText(R.string.oppo_mine);
			getBtnCenter().setVisibility(View.VISIBLE);
			getBtnCenter().setImageResource(R.mipmap.customer_filter_down_new);
		}
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.sort_header_create_layout).setOnClickListener(this);
        findViewById(R.id.sort_header_update_layout).setOnClickListener(this);
        findViewById(R.id.oppo_ll_search).setOnClickListener(this);
        filterBtn.setOnClickListener(this);
        listView.setOnRefreshListener(this);
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView v) {
                loadFilterList();
            }
        });
        listView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView v) {
                loadData(true);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    /**
     * Request code 9030 makes onActivityResult reload the list when creation returns RESULT_OK.
     */
    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        MobclickAgent.onEvent(OppoListActivity.this, "z_Commonly_used_function");
        Intent intent = new Intent(this, OppoCreatActivity.class);
        intent.putExtra("employeeId", DataUtils.getUserId());
        intent.putExtra("module", Common.Module.opportunity.getName());
        startActivityForResult(intent, 9030);
    }

    /**
     * Market lists have no type choice, so the click is ignored there.
     */
    @Override
    protected void onBtnCenterClick() {
    	if(isFromMarket){
    		 return;
    	}
        MobclickAgent.onEvent(this, "z_Choice");
        showMenu();
    }

    /**
     * The employee-picker entry opens XCommonEmpActivity under request code 7003, and the chosen
     * employees arrive later through setEmpBundle. Any other entry reloads from page 1 only when
     * it differs from the current type. The popup is dismissed in every case.
     */
    private void showMenu() {
        final List<PopModel> popModelList = loadPopData();
        getBtnCenter().setImageResource(R.mipmap.customer_filter_up_new);
        centerPopupWindow = PopupWindowFactory
                .createCenterListPopupWindow(this, getCommonBar(), popModelList, getTopbarTitle().getText().toString());
        centerPopupWindow.setTopCenterImg(getBtnCenter());
        centerPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopModel tmpModel = popModelList.get(position);
                dealMobclick(position);
                // 上级查看下级的情况需要跳转到选择人的界面
                if (AmountUtil.SEL_EMP_PEOPLE == tmpModel.getType()) {
                    Intent intent = new Intent(OppoListActivity.this, XCommonEmpActivity.class);
                    intent.putExtra("module", Common.ModuleName.OPPORTUNITY.getValue());
                    startActivityForResult(intent, 7003);
                } else {
                    if (mType != tmpModel.getType()) {
                        getTopbarTitle().setText(tmpModel.getTitleRes());
                        mType = tmpModel.getType();
                        clearAndLoadData(true);
                    }
                }
                centerPopupWindow.dismiss();
            }
        });
    }

    /**
     * Keyed by popup position, not type. With loadPopData's order, position 0 is all, 2 is in
     * charge and 3 is participated. Position 1 (mine) and position 4 (employee picker) send no
     * event, because an empty key is skipped.
     */
    private void dealMobclick(int position) {
    	String key = "";
    	switch (position) {
    	case 0:
    		key = "z_All_business_opportunities";
    		break;
    	case 2:
    		key = "z_I_am_in_charge_of_business_opportunities";
    		break;
    	case 3:
    		key = "z_I_am_involved_in_business_opportunities";
    		break;
    	}
    	if(StringUtils.hasLength(key)) {
    		MobclickAgent.onEvent(this, key);
    	}
    }
    
    /**
     * 获取弹框中的数据
     */
    private List<PopModel> loadPopData() {
        // Built once and cached, so a privilege change after the first open does not add or remove
        // the SEL_EMP_PEOPLE entry.
        if (popItems == null) {
            popItems = new ArrayList<PopModel>();
            popItems.add(new PopModel(TYPE_ALL, getResources().getString(R.string.oppo_all)));
            popItems.add(new PopModel(TYPE_MINE, getResources().getString(R.string.oppo_mine)));
            popItems.add(new PopModel(TYPE_CHARED, getResources().getString(R.string.oppo_charded)));
            popItems.add(new PopModel(TYPE_PARTICIPATED, getResources().getString(R.string.oppo_participated)));
            if (managerPrivilege[0]) {
                popItems.add(new PopModel(AmountUtil.SEL_EMP_PEOPLE, getResources().getString(R.string.oppo_user)));
            }
        }
        return popItems;
    }

    /**
     * 本地加载，如果筛选，排序使用
     * 
     * @param isRefresh
     */
    private void clearAndLoadData(boolean isRefresh) {
        if (adapter != null) {
            adapter.setItems(null);
        }
        oppoList = null;
        loadData(isRefresh);
    }

    /**
     * 加载筛选项
     */
    private void loadFilterList() {
        if (filterUtil == null) {
            filterUtil = new FilterUtil();
        }
        filterUtil.loadFilterData(this, R.string.action_oppo_createSearchView, null,
                new FilterUtil.FilterResult() {

                    @Override
                    public void success(List<FilterItem> selFilterItem, List<Tag> unSelFilterItem) {
                    	initTitle();
                        emptyView.showContent();
                        filterItemsList = selFilterItem;
                        loadData(true);
                    }

                    @Override
                    public void fail() {
                        emptyView.showError();
                    }
                }, false);
    }

    /**
     * Success on a refresh replaces oppoList with the response items. A load-more appends only the
     * items oppoList does not already contain, compared with equals. Example: 20 shown items and a
     * next page of 20 that repeats one of them leave 39 items. A null response or item list leaves
     * the data and page unchanged.
     */
    private void loadData(final boolean isRefresh) {
        //显示loading
        listView.showLoading(null);
        // 如果网络请求存在，取消
        if (oppoRequestResult != null) {
            oppoRequestResult.cancle();
            oppoRequestResult = null;
        }
        // 请求参数
        Map<String, String> params = getLoadDataParamsField(isRefresh);
        // 请求action
        int action = R.string.action_oppo_list;
		// Analysis mode uses the market analysis action, otherwise the market list action. Without
		// a positive activityId the normal list action is used even in market mode.
		if (isFromMarket && activityId > 0l) {
			// request market business opportunities
			params.put("activityId", String.valueOf(activityId));
			action = isFromAnalysis ? R.string.action_market_oppo_analysis
					: R.string.action_market_oppo_list;
		}

        oppoRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<OppoPreInfo>>() {
                }.getType(),
                action,
                params,
                new SubRequestCallback<OppoPreInfo>() {

                    @Override
                    public void success(OppoPreInfo oppoInfos) {
                        listView.showEmpty(null);
                        listView.onRefreshComplete(true);
                        if (oppoInfos != null && oppoInfos.getItems() != null) {
                            if (isRefresh) {
                                oppoList = oppoInfos.getItems();
                            } else {
                                List<OppoInfo> list = oppoInfos.getItems();
                                if (list.size() > 0) {
                                    if (oppoList == null) {
                                        oppoList = new ArrayList<OppoInfo>();
                                    }
                                    for (OppoInfo info : list) {
                                        if (!oppoList.contains(info))
                                            oppoList.add(info);
                                    }
                                }
                            }
                            // The server's page number and total pages decide whether pull-up
                            // loading stays enabled.
                            mCurrentPage = oppoInfos.getCurrentPage();
                            ListUtil.setListCanLoadMore(listView, oppoInfos.getTotalPages(), mCurrentPage);
                            showData(oppoInfos.getUnit());
                        }
                    }

                    // Either failure path ends the refresh spinner and shows the list's error
                    // view, whose click reloads page 1.
                    @Override
                    public void responseError(int erroCode, String error) {
                        if (OppoListActivity.this != null) {
                            listView.onRefreshComplete(true);
                            listView.showError(null);
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        if (OppoListActivity.this != null) {
                            listView.onRefreshComplete(true);
                            listView.showError(null);
                        }
                    }
                }, true);
    }

    /**
     * 获取请求参数
     * 
     * @param isRefresh
     *            是否刷新操作
     * @return
     */
    private Map<String, String> getLoadDataParamsField(boolean isRefresh) {
        Map<String, String> params = new HashMap<String, String>();
        if (isRefresh) {
            params.put("curpage", String.valueOf(1));
        } else {
            params.put("curpage", String.valueOf(mCurrentPage + 1));
        }
        if (isFromAnalysis) {
            return params;
        }
        // Participated and charged types set selectType and then fall through to also limit owners
        // to the current user. Type 60 sends the joined ids of the picked employees, or no owner
        // when the join is empty. TYPE_ALL adds nothing.
        switch (mType) {
        	case TYPE_CHARED:
        	case TYPE_PARTICIPATED:
        		params.put("selectType", String.valueOf(mType));
        		// fall through: these types also filter by the current user
        	case TYPE_MINE:
        		params.put("queryOwnerIds", "" + DataUtils.getUserId());
        		break;
        	case 60:
            String empIds = OppoUtil.getQueryOwnerIds(selEmpList);
            if(StringUtils.hasLength(empIds)){
            	params.put("queryOwnerIds", empIds);
            }
            break;
            
        }
        // 排序方式
        params.put("orderBy", sortType);
        // 排序类型
        params.put("desc", (tvSortUpdate.isSelected() ? tvSortUpdate : tvSortCreate).getTag((tvSortUpdate
                .isSelected() ? tvSortUpdate : tvSortCreate).getId()) == null ? "0" : "1");
        // 筛选参数
        filterString = FilterUtil.getFilterList(filterItemsList, params);
        return params;
    }

    /**
     * The adapter is built once, with the market flag and unit. Later calls only hand it the new
     * list.
     */
    private void showData(String unit) {
        this.unit = unit;
        //设置适配器
        if (adapter == null) {
        	adapter = new OppoListAdapter(this, oppoList, this, employeeId, null);
	        adapter.setFromMarket(isFromMarket);
	        adapter.setUnit(unit);
	        listView.setAdapter(adapter);
        } else {
            adapter.setItems(oppoList);
        }
    }

    /**
     * Opens the detail when employeeId has the "detail" privilege and, in market mode, the item
     * itself allows viewing. Otherwise a toast is shown.
     */
    @Override
    public void onItemClick(View view, OppoInfo item, int position) {
        if (DataUtils.isPrivileged("Opportunity", "detail", employeeId) &&
        		(!isFromMarket || item.isCanDetail())) {
            OppoUtil.oppoToDetail(this, employeeId, item);
        } else {
            Utils.showToast("没有查看详情权限");
        }
    }

    @Override
    public void onItemLongClick(View view, OppoInfo item, int position) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes the screen with a slide-down exit animation. The button is shown only in
            // analysis mode.
            case R.id.expend_list_btn:
                finish();
                overridePendingTransition(0,R.anim.push_bottom_out_emp);
                break;
            // Each sort header sets sortType, moves the selection to itself and reloads from page
            // 1.
            case R.id.sort_header_update_layout:
                MobclickAgent.onEvent(this, "z_Creation_time");
                sortType = "createdDate";
                ContactUtils.changeSelectedStuts(tvSortUpdate, tvSortCreate);
                clearAndLoadData(true);
                break;
            case R.id.sort_header_create_layout:
                MobclickAgent.onEvent(this, "z_Single_time");
                sortType = "finishDate";
                ContactUtils.changeSelectedStuts(tvSortCreate, tvSortUpdate);
                clearAndLoadData(true);
                break;
            // Current filters and unit are passed only once filters have loaded. Result 10002 is
            // handled in onActivityResult.
            case R.id.search_filter_layout:
                MobclickAgent.onEvent(this, "z_screen");
                Intent filterIntent = new Intent(this, FilterActivity.class);
                if (filterItemsList != null) {
                    filterIntent.putExtra("data", (ArrayList<FilterItem>) filterItemsList);
                    filterIntent.putExtra("type", unit);
                }
                filterIntent.putExtra("module", Common.Module.opportunity.getName());
                startActivityForResult(filterIntent, 10002);
                break;
            // The market id is sent as text, and "0" when none was given.
            case R.id.oppo_ll_search:
                MobclickAgent.onEvent(this, "z_search");
                Intent searchIntent = new Intent(this, SearchNetWorkActivity.class);
                searchIntent.putExtra("search_type", AmountUtil.SEARCH_OPPO_TYPE);
                searchIntent.putExtra("search_id", employeeId);
                searchIntent.putExtra("filter", filterString);
                searchIntent.putExtra(IS_FROM_MARKET, isFromMarket);
                searchIntent.putExtra(MARKET_ID, String.valueOf(activityId));
                startActivityForResult(searchIntent, 40004);
                break;
            default:
                break;
        }
    }

    /**
     * Pull-down restarts at page 1, while pull-up requests the page after mCurrentPage.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false);
    }

    /**
     * Switches the employee whose privileges and detail views apply, and passes it to the adapter
     * so items use the same id. The list reloads only when asked.
     */
    @Override
    public void onModuleUser(Long id, String moduleName, boolean isReLoadData) {
        employeeId = id;
        if (adapter != null) {
            adapter.setEmployeeId(id);
        }
        if (isReLoadData) {
            clearAndLoadData(true);
        }
    }

    /**
     * Any result other than RESULT_OK is ignored for all request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 10002:
                if(data == null){
                    return;
                }
                // A missing or empty filter list keeps the old filters and skips the reload.
                Serializable seri = data.getSerializableExtra("data");
                if (seri != null) {
                    List<FilterItem> tmpItems = (ArrayList<FilterItem>) seri;
                    if (tmpItems != null && tmpItems.size() > 0) {
                        filterItemsList = tmpItems;
                        clearAndLoadData(true);
                    }
                }
                break;
            case 9030:
                clearAndLoadData(true);
                break;
            case 7003:
                // The picker's choice comes through selEmpBundle, not the result intent. Without a
                // selection the old selEmpList is kept, but the type still switches to 60 and
                // reloads.
                if(selEmpBundle != null && selEmpBundle.getSerializable("sel_data") != null){
                    selEmpList.clear();
                    selEmpList.addAll((ArrayList<Employee>)selEmpBundle.getSerializable("sel_data"));
                }
                mType = 60;
                clearAndLoadData(true);
                getTopbarTitle().setText(OppoUtil.getEmployeesName(selEmpList));
                break;
            // Transfers the returned opportunity to the employees selected in searchDataSetHolder,
            // and removes it from the list once the transfer reports success. Nothing happens when
            // no selection is stored.
            case 9014:
                if(data != null && data.getSerializableExtra("data") != null){
                    final OppoInfo delItem = (OppoInfo) data.getSerializableExtra("data");
                    List<Employee> selectedDataSet = searchDataSetHolder.getSelectedDataSet();
                    if(selectedDataSet != null){
                        OppoUtil.oppoToTransferHttp(this, delItem.getId() + "",employeeId, 
                                DataUtils.employeeListToString(selectedDataSet),new OperationListener() {
                            
                            @Override
                            public void successful() {
                                adapter.romoveItem(delItem);
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Broadcast actions this screen listens for. Each one is handled in onBroadcastReceive.
     */
    @Override
    protected List<String> getActionsLocal() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.oppo.info.remove");
        actions.add("com.action.oppo.info.update");
        return actions;
    }
    
    /**
     * A removal drops just that item from the adapter, while an update reloads the whole list from
     * page 1.
     */
    @Override
    protected void onBroadcastReceive(String action, Bundle bundle) {
        if ("com.action.oppo.info.remove".equals(action)) {
            OppoInfo item = (OppoInfo) bundle.getSerializable("data");
            if (adapter != null) {
                adapter.romoveItem(item);
            }
        } else if ("com.action.oppo.info.update".equals(action)) {
            clearAndLoadData(true);
        }
    }
    
    /**
     * Cancels any pending filter request from loadFilterList.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (filterUtil != null) {
            filterUtil.cancelHttp();
            filterUtil = null;
        }
    }

    /**
     * These five methods only pass through to searchDataSetHolder, which keeps the filtered and
     * selected employee sets used on result 9014.
     */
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

    /**
     * The stored bundle is read when the employee picker returns with request code 7003.
     */
    @Override
    public void setEmpBundle(Bundle empBundle) {
        this.selEmpBundle = empBundle;
    }

    @Override
    public Bundle getEmpBundle() {
        return selEmpBundle;
    }
}
