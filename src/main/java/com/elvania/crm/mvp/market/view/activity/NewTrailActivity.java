/*
 * Lists the leads of one marketing activity in a pull-to-refresh list and lets the user sort,
 * filter, search, add, relate and assign them. handleIntent reads the launch mode and market
 * activity id, and initView shapes the top bar and the bottom select/confirm bar for that mode.
 * The first load waits until the presenter hands filter definitions to setFilterData. Every reload
 * goes through loadData, which sends the current type, params, sort, page, query, filters and isAC
 * to NewTrailPresenter; setData then appends the returned page and advances currentPage. Child
 * screens started for a result report back in onActivityResult, which either assigns the selected
 * leads to a picked employee or reloads the list.
 */
package com.elvania.crm.mvp.market.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sytalin.saas.icrm.R;
import com.jakewharton.rxbinding.view.RxView;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.activity.Trail.TrailCreateActivity;
import com.elvania.crm.activity.vcard.Camera2Activity;
import com.elvania.crm.activity.vcard.CameraActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.mvp.market.adapter.NewTrailAdapter;
import com.elvania.crm.mvp.market.bean.MarketActListInfo;
import com.elvania.crm.mvp.market.bean.MarketActStateEnum;
import com.elvania.crm.mvp.market.presenter.NewTrailPresenter;
import com.elvania.crm.mvp.market.view.INewTrailView;
import com.elvania.crm.util.ContactUtils;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.filter.FilterUtil;
import com.elvania.crm.widget.customer.XClearEditText;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.popupwindow.NormalListPopupWindow;
import com.elvania.crm.widget.popupwindow.PopupWindowFactory;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshBase;
import com.elvania.crm.widget.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;

public class NewTrailActivity extends CommonActivity implements View.OnClickListener, INewTrailView, SearchDataSetAccessible<Employee> {

    /**
     * Screen modes carried in the FROM_WHERE extra and held in currentType; the title menu's types
     * 0 and 2 map onto NEW_TRAIL and ALL_TRAIL.
     */
    public static final int ALL_TRAIL = 2;
    /**
     * Sort keys sent to the presenter as currentSortType; the creation-time header uses
     * CREATED_DATE and the holding-time header uses STATUS_NAME.
     */
    public static final String CREATED_DATE = "createdDate";
    public static final String STATUS_NAME = "lastFollowPeriod";
    public static final String FROM_WHERE = "fromWhere";
    public static final int ASSIGN_TRAIL = 3;
    public static final int RELATIVING_TRAIL = 4;
    public static final int NEW_TRAIL = 0;
    public static final String ALL_TRAIL_STR = "全部活动线索";
    public static final String IS_MANAGER = "isManager";
    public static final String NEW_TRAIL_STR = "未分配线索";
    public static final int TO_CONTACTS_REQ_CODE = 10;
    /**
     * Trail params sent while the unallocated view is shown; the all-leads view sends an empty
     * string instead.
     */
    public static final String ASSIGN_TRAIL_PARAMS = "unallocated";

    public String currentSortType = CREATED_DATE;
    /**
     * Starts at 1, flips between 1 and 0 when the active sort header is tapped again, and is reset
     * to 1 when the other header is chosen.
     */
    public int currentSortDesc = 1;
    /**
     * Per-activity permission keys; listing addLeads or associatedLeads here withholds that action
     * even from privileged users, and null withholds nothing.
     */
    private List<?> mDeletePermissions;
    private int currentType = ALL_TRAIL;
    public String currentTrailParams = "";
    //查询条件内容字符串，为模糊查询
    private String orname = "";
    private NewTrailAdapter mAdapter;
    private NewTrailPresenter mPresenter;
    private String actState;
    private String macketActId;
    private NormalListPopupWindow centerPopupWindow;
    /**
     * 1 while assign mode is on through the top-right button, 0 otherwise; passed unchanged to the
     * presenter on every load.
     */
    private int isAC = 0;
    /**
     * Tracks the select-all toggle; setData sets it back to false on every page it receives.
     */
    private boolean isAllSelect;
    /**
     * Ids captured when confirm is pressed in assign mode, kept until the contacts picker returns
     * under request code 30001.
     */
    private String selectedIdParamsString;
    /**
     * Page to request next; setData advances it after each page and every reset puts it back to 1.
     */
    private int currentPage = 1;
    private int totalPage;
    /**
     * Blocks overlapping pull requests; cleared when a page, an empty result or an error arrives.
     */
    private boolean isRefresh;
    private boolean isFromSearch;
    /**
     * Mode and params in force before assign mode was entered, restored when the assign button is
     * pressed again.
     */
    private int NotClickAssignBtnType;
    private String NotClickAssignBtnParams;
    private boolean isOutTime;
    private List<FilterItem> filterItems;

    @BindView(R.id.search_filter_layout)
    ImageView mFiterLayout;

    @BindView(R.id.sort_header)
    View SortView;

    @BindView(R.id.market_act_new_trail_list)
    PullToRefreshListView mListView;

    @BindView(R.id.sort_header_create)
    TextView mStatusNameTv;

    @BindView(R.id.sort_header_update)
    TextView mCreateTimeTv;

    @BindView(R.id.filter_bottom)
    LinearLayout mBtnLayout;

    @BindView(R.id.count_filter_reset)
    TextView mAllSelectTv;

    @BindView(R.id.count_filter_sure)
    TextView mAssignTv;

    @BindView(R.id.new_trail_search)
    View mSearch;

    @BindView(R.id.search_layout)
    LinearLayout mSearchEditLayout;

    @BindView(R.id.xSearch)
    XClearEditText mSearchEditText;

    @BindView(R.id.btn_cancel)
    Button mSearchBtn;

    @BindView(R.id.common_top_bar)
    LinearLayout common_top_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        mPresenter = new NewTrailPresenter(this);
        // The intent has to be read before initView, which branches on currentType and
        // isFromSearch; the list itself is loaded later, once filter data arrives.
        handleIntent(getIntent());
        initView();
        loadFilterData();
    }

    private void loadFilterData() {
        mPresenter.loadFilterData();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.market_act_new_trail_layout;
    }

    private void handleIntent(Intent intent) {
        // A missing extra yields -1, which initView lays out like the all-leads view.
        currentType = intent.getIntExtra(FROM_WHERE, -1);
        macketActId = intent.getStringExtra("marketActId");
        isOutTime = intent.getBooleanExtra("outTime", false);
        isFromSearch = intent.getBooleanExtra("isFromSearch", false);
        actState = intent.getStringExtra("actState");
        // Optional; when present it supplies mDeletePermissions for the add and relate privilege
        // checks.
        marketDetailData = (MarketActListInfo.DataBean.MarketActInfo) intent.getSerializableExtra("marketDetailData");
        if (marketDetailData != null) {
            mDeletePermissions = marketDetailData.getDeletePermissions();
        }
    }

    private void initView() {
        mListView.setDefaultEmptyView();
        setTvLeft(0, R.mipmap.common_back);//设置顶部左图标
        // The assign icon appears only when the user holds both the activity's allocateLeads and
        // the leads transfer privilege.
        if (DataUtils.isPrivileged("MarketActivity", "allocateLeads", employeeId) && DataUtils.isPrivileged("Leads", "transfer", employeeId)) {
            setTvRightLastDraw(R.mipmap.comm_assign_btn);
        }
        mFiterLayout.setVisibility(View.VISIBLE);
        SortView.setVisibility(View.VISIBLE);
        mCreateTimeTv.setText("创建时间");
        mStatusNameTv.setText("持有时长");
        // Marks the creation-time header as the active sort, matching the CREATED_DATE default.
        ContactUtils.changeSelectedStuts(mCreateTimeTv, mStatusNameTv);
        // Relate mode hides the assign icon, filter and sort header, and setCurrentType shows the
        // bottom bar with a confirm button.
        if (currentType == RELATIVING_TRAIL) {
            getTopbarTitle().setText("选择要关联的线索");
            setTvRightNextText(R.string.comm_null);
            tvRightLast.setVisibility(View.GONE);
            mFiterLayout.setVisibility(View.GONE);
            SortView.setVisibility(View.GONE);
            setCurrentType(currentType);
            mAllSelectTv.setText("全选");
            mAssignTv.setText("确定");
            // A nested copy opened from a search entry swaps the search button for an inline text
            // box.
            if (isFromSearch) {
                searchWindowSetting();
            }
        } else if (currentType == ASSIGN_TRAIL) {
            getTopbarTitle().setText("分配线索");
            tvRightLast.setVisibility(View.GONE);
            setTvRightNextText(R.string.comm_null);
            mAllSelectTv.setText("全选");
            mAssignTv.setText("分配(0)");
            currentType = ASSIGN_TRAIL;
            if (isFromSearch) {
                searchWindowSetting();
            }
        } else {
            // Any other mode, the -1 default included, gets the switchable title menu and the add
            // icon, with the bottom bar hidden.
            getTopbarTitle().setText(ALL_TRAIL_STR);
            getBtnCenter().setVisibility(View.VISIBLE);
            getBtnCenter().setImageResource(R.mipmap.customer_filter_down_new);
            setTvRightNextDraw(R.mipmap.common_add);//设置顶部右图标
            mAllSelectTv.setText("全选");
            mAssignTv.setText("分配(0)");
            setAssignBtnShow(false);
        }

        // Runs after the branches so it can hide the add icon set in the default branch when
        // neither add nor relate is allowed.
        handleAddBtnShowOrHidden();

        mAllSelectTv.setOnClickListener(this);
        mAssignTv.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        handleBtnDuplicateClick();
        mFiterLayout.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);

        mListView.setOnRefreshListener(onRefreshListener);


        // Retrying from the error view reloads with the current page and parameters unchanged.
        mListView.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                loadData();
            }
        });
    }

    private void handleBtnDuplicateClick() {
        // throttleFirst drops taps within 500 ms of the last accepted one, so rapid taps on a
        // header do not start several reloads.
        RxView.clicks(mCreateTimeTv).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Tapping the already active header flips the order: 1 becomes (1+1)%2 = 0
                        // and 0 becomes (0+1)%2 = 1; coming from the other header starts at 1.
                        if (currentSortType == CREATED_DATE) {
                            currentSortDesc = (currentSortDesc + 1) % 2;
                        } else {
                            currentSortDesc = 1;
                        }
                        currentPage = 1;
                        currentSortType = CREATED_DATE;
                        ContactUtils.changeSelectedStuts(mCreateTimeTv, mStatusNameTv);
                        clearAndloadData();
                    }
                });

        RxView.clicks(mStatusNameTv).throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Same toggle as the creation-time header, applied to the holding-time
                        // sort key.
                        if (currentSortType == STATUS_NAME) {
                            currentSortDesc = (currentSortDesc + 1) % 2;
                        } else {
                            currentSortDesc = 1;
                        }
                        currentPage = 1;
                        currentSortType = STATUS_NAME;
                        ContactUtils.changeSelectedStuts(mStatusNameTv, mCreateTimeTv);
                        clearAndloadData();
                    }
                });
    }


    private void handleAddBtnShowOrHidden() {
        // Hides the add icon only when both the add-leads and relate-leads checks fail, since the
        // add menu is built from both.
        if (!getAddTrailPrivileged() && !getAssociatedLeadsPrivileged()) {
            setTvRightNextText(R.string.comm_null);
            tvRightNext.setVisibility(View.GONE);
        }
    }

    /**
     * Search layout: the sort header and search button are hidden and the text box's button is
     * relabelled; onClick reads the box when that button is pressed.
     */
    private void searchWindowSetting() {
        mSearch.setVisibility(View.GONE);
        SortView.setVisibility(View.GONE);
        mSearchEditLayout.setVisibility(View.VISIBLE);
        getTopbarTitle().setText("线索搜索");
        mSearchBtn.setText("确定");
    }

    @Override
    public void loadData() {
        // The page sent is currentPage, which setData advances afterwards; orname carries the
        // fuzzy query and stays empty until a search is submitted.
        mPresenter.loadData(currentType, macketActId, currentTrailParams, currentSortType, currentSortDesc, currentPage, orname, filterItems, isAC);
    }

    @Override
    public void setFilterData(List<CustomItem> filterItem) {
        // The search variant shows the empty view and waits for a query; every other mode loads
        // the first page with the default filters.
        filterItems = FilterUtil.initFilterData(filterItem, null, false);
        if (isFromSearch) {
            loadNotData();
        } else {
            loadData();
        }
    }

    /**
     * Pulling in both directions is enabled only once a page has arrived.
     */
    @Override
    public void setData(PageList<TrailInfo> data) {
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        isRefresh = false;
        mListView.onRefreshComplete();
        // Moved forward so the next pull-up requests the following page; e.g. with 3 total pages,
        // after page 3 it becomes 4 and pull-up stops loading.
        currentPage++;
        isAllSelect = false;
        totalPage = data.getTotalPages();
        List<TrailInfo> items = data.getItems();
        // The adapter is created on the first page only; later pages, including the first page
        // after clearData, are appended, with currentType passed so rows follow mode changes.
        if (mAdapter == null) {
            handleIsHead(items);
            mAdapter = new NewTrailAdapter(this, items, mListView, currentType, mAssignTv, macketActId);
            mAdapter.setOutTime(isOutTime);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.addData(items, currentType);
        }
    }

    private boolean handleIsHead(List<TrailInfo> items) {
        // True only when the first item is owned by the current user; a null or empty list gives
        // false.
        return (items != null && items.size() > 0) && (items.get(0).getOwnerId().longValue() == DataUtils.getUserId().longValue());
    }

    @Override
    protected void onBtnCenterClick() {
        super.onBtnCenterClick();
        showCenterMenu();
    }

    private void showCenterMenu() {
        // The title menu's items come from the presenter, and the current title text is handed to
        // the popup along with them.
        final List<PopModel> popModelList = mPresenter.loadPopData();
        getBtnCenter().setImageResource(R.mipmap.customer_filter_up_new);
        centerPopupWindow = PopupWindowFactory.createCenterListPopupWindow(this, getCommonBar(),
                popModelList, getTopbarTitle().getText().toString());
        centerPopupWindow.setTopCenterImg(getBtnCenter());
        centerPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                currentPage = 1;
                PopModel model = popModelList.get(position);

                // Type 0 switches to unallocated leads with the unallocated params, ALL_TRAIL
                // clears the params; any other type only changes the title without reloading.
                if (model.getType() == 0) {
                    setCurrentType(0);
                    currentTrailParams = ASSIGN_TRAIL_PARAMS;
                    clearAndloadData();
                } else if (ALL_TRAIL == model.getType()) {
                    setCurrentType(ALL_TRAIL);
                    currentTrailParams = "";
                    clearAndloadData();
                }
                mListView.showLoading(null);
                getTopbarTitle().setText(model.getTitleRes());
                centerPopupWindow.dismiss();
            }
        });
    }

    private void clearAndloadData() {
        // Starting again at page 1 with an emptied adapter keeps the reloaded first page from
        // being appended after old rows.
        currentPage = 1;
        if (mAdapter != null) {
            mAdapter.clearData();
        }

        loadData();
    }

    @Override
    protected void onTvLeftClick() {
        super.onTvLeftClick();
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        // An expired activity blocks adding entirely; otherwise each blocking state gets its own
        // message, and MODIFY_APPROVAL shares the message for a pending submission.
        if (!isOutTime) {
            if (MarketActStateEnum.APPROVAL_NOT_PASS.getValue().equals(actState)) {
                Utils.showToast(R.string.not_add_trail_or_customer_by_not_approval);
            } else if (MarketActStateEnum.TERMINATION.getValue().equals(actState)) {
                Utils.showToast(R.string.not_add_trail_or_customer_by_termination);
            } else if (MarketActStateEnum.APPROVAL_SUMMITING.getValue().equals(actState) || MarketActStateEnum.MODIFY_APPROVAL.getValue().equals(actState)) {
                Utils.showToast(R.string.not_add_trail_or_customer_by_approval_summiting);
            } else if (MarketActStateEnum.NOT_SUMMIT_APPROVAL.getValue().equals(actState)) {
                Utils.showToast(R.string.not_add_trail_or_customer_by_not_summit_approva);
            }
            // isCanAddTrailBystate returns true for a blocking state, so the negation opens the
            // menu only for states outside the five listed; a null actState matches none and opens
            // it.
            if (!isCanAddTrailBystate()) handleShowAddMenu();
        } else {
            Utils.showToast(R.string.out_time_tips_str);
        }
    }

    private boolean isCanAddTrailBystate() {
        // True when actState equals any of the five states in which adding leads is refused.
        return MarketActStateEnum.APPROVAL_NOT_PASS.getValue().equals(actState) ||
                MarketActStateEnum.TERMINATION.getValue().equals(actState) ||
                MarketActStateEnum.APPROVAL_SUMMITING.getValue().equals(actState) ||
                MarketActStateEnum.NOT_SUMMIT_APPROVAL.getValue().equals(actState) ||
                MarketActStateEnum.MODIFY_APPROVAL.getValue().equals(actState);
    }

    private void handleShowAddMenu() {
        // The menu holds only the actions the user may take, so it can be empty.
        final List<PopModel> menus = getMenus();
        final NormalListPopupWindow normalListPopupWindow = PopupWindowFactory.createNormalListPopupWindow(this, common_top_bar, menus);
        normalListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Entries are told apart by icon resource, the same icons getMenus assigns.
                int iconRes = menus.get(i).getIconRes();
                switch (iconRes) {
                    case R.mipmap.contact_white:
                        // All three children return under request code 11, which makes
                        // onActivityResult reload the list from page 1.
                        startActivityForResult(new Intent(NewTrailActivity.this, TrailCreateActivity.class).putExtra("marketActId", macketActId), 11);
                        break;
                    case R.mipmap.scan_white:
                        Intent intent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            intent = new Intent(NewTrailActivity.this, Camera2Activity.class);
                        } else {
                            intent = new Intent(NewTrailActivity.this, CameraActivity.class);
                        }
                        startActivityForResult(intent.putExtra("type", 14).putExtra("marketActId", "" + macketActId), 11);
                        break;
                    case R.mipmap.comm_relative_trail:
                        // Opens this same screen in relate mode for the same market activity.
                        startActivityForResult(new Intent(NewTrailActivity.this, NewTrailActivity.class).
                                putExtra(NewTrailActivity.FROM_WHERE, NewTrailActivity.RELATIVING_TRAIL).
                                putExtra("marketActId", "" + macketActId), 11);
                        break;
                }
                normalListPopupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onTvRightLastClick() {
        super.onTvRightLastClick();
        if (!isOutTime) {
            // Entering assign mode remembers the current mode and params so a second press returns
            // to them; isAC tells the presenter which of the two is active.
            if (currentType != ASSIGN_TRAIL) {
                NotClickAssignBtnType = currentType;
                currentType = ASSIGN_TRAIL;
                isAC = 1;
                NotClickAssignBtnParams = currentTrailParams;
                setAssignBtnShow(true);
            } else {
                currentType = NotClickAssignBtnType;
                currentTrailParams = NotClickAssignBtnParams;
                isAC = 0;
                setAssignBtnShow(false);
            }
            currentPage = 1;
            clearAndloadData();
        } else {
            Utils.showToast(R.string.out_time_tips_str);
        }
    }

    /**
     * Acts only when the mode changes, except relate mode, which always reapplies. NEW_TRAIL and
     * ALL_TRAIL hide the bottom bar, relate shows it without touching currentType, and any other
     * value becomes ASSIGN_TRAIL with the bar shown.
     */
    private void setCurrentType(int allTrail) {
        if (currentType != allTrail || allTrail == RELATIVING_TRAIL) {
            if (allTrail == NEW_TRAIL) {
                currentType = NEW_TRAIL;
                setAssignBtnShow(false);
            } else if (allTrail == ALL_TRAIL) {
                currentType = ALL_TRAIL;
                setAssignBtnShow(false);
            } else if (allTrail == RELATIVING_TRAIL) {
                setAssignBtnShow(true);
            } else {
                currentType = ASSIGN_TRAIL;
                setAssignBtnShow(true);
            }
        }
    }

    private void setAssignBtnShow(boolean show) {
        if (show) {
            mBtnLayout.setVisibility(View.VISIBLE);
        } else {
            mBtnLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // 搜索按钮
                if (TextUtils.isEmpty(mSearchEditText.getText())) {
                    Utils.showToast("搜索的内容不能为空");
                    return;
                }
                orname = mSearchEditText.getText().toString();
                clearAndloadData();
                break;
            case R.id.new_trail_search:
                // Assign and relate modes search in a nested copy of this screen; other modes open
                // the network search screen with the market id and current mode.
                if (currentType == ASSIGN_TRAIL) {
                    handleJumpSearch(ASSIGN_TRAIL, macketActId);
                    return;
                } else if (currentType == RELATIVING_TRAIL) {
                    handleJumpSearch(RELATIVING_TRAIL, macketActId);
                    return;
                }
                Intent intent = new Intent(this, SearchNetWorkActivity.class);
                intent.putExtra("search_type", 10009);
                intent.putExtra("search_id", employeeId);
                intent.putExtra("isFromNewTrail", true);
                intent.putExtra("marketId", "" + macketActId);
                intent.putExtra("currentType", currentType);
                startActivityForResult(intent, 40004);
                break;
            case R.id.search_filter_layout:
                //1.启动FilterActivity
                Intent filterIntent = new Intent(this, FilterActivity.class);
                //2.先判断是否有结果集。
                if (filterItems != null) {
                    filterIntent.putExtra("data", (ArrayList<FilterItem>) filterItems);
                }
                //3.模块名称
                filterIntent.putExtra("module", Common.Module.TRAIL.getName());
                filterIntent.putExtra("isFromNewTrail", true);
                startActivityForResult(filterIntent, 10002);
                break;
            case R.id.count_filter_reset:
                // Toggles between selecting and clearing every row; the break after selecting
                // keeps the second block from undoing it in the same tap, and nothing happens
                // before the adapter exists.
                if (!isAllSelect && mAdapter != null) {
                    //全选
                    mAdapter.allSelect();
                    isAllSelect = !isAllSelect;
                    mAllSelectTv.setText("全清");
                    break;
                }

                if (isAllSelect && mAdapter != null) {
                    mAdapter.unAllSelect();
                    isAllSelect = !isAllSelect;
                    mAllSelectTv.setText("全选");
                }
                break;
            case R.id.count_filter_sure:
                //确定
                handleBtnIsAssignOrConfirm();
                break;
        }
    }

    /**
     * The parameter shadows the constant of the same name, so the mode passed in, assign or
     * relate, is what goes into FROM_WHERE.
     */
    private void handleJumpSearch(int ASSIGN_TRAIL, String macketActId) {
        Intent intent = new Intent(this, NewTrailActivity.class);
        intent.putExtra(FROM_WHERE, ASSIGN_TRAIL);
        intent.putExtra("isFromSearch", true);
        intent.putExtra("marketActId", macketActId);
        startActivityForResult(intent, 11);
    }

    private void handleBtnIsAssignOrConfirm() {
        // Assign mode stores the selected ids and opens the contacts picker, sending the
        // assignment only after it returns; relate mode sends the selected ids at once behind a
        // progress dialog.
        if (currentType == ASSIGN_TRAIL) {
            if (mAdapter != null) {
                selectedIdParamsString = mAdapter.getSelectedIdParamsString();
            }
            if (!TextUtils.isEmpty(selectedIdParamsString)) {
                toContactsActivity();
            } else {
                Utils.showToast(getString(R.string.please_select_assign_trail_str));
            }
        } else if (currentType == RELATIVING_TRAIL) {
            // A null id string does nothing; an empty one prompts the user to pick a lead.
            if (mAdapter != null && mAdapter.getSelectedIdParamsString() != null) {
                if (!TextUtils.isEmpty(mAdapter.getSelectedIdParamsString())) {
                    showDialog();
                    saveRelativeTrailReq(mAdapter.getSelectedIdParamsString(), macketActId);
                } else {
                    Utils.showToast(getString(R.string.please_select_relative_trail_str));
                }
            }
        }
    }

    private void loadMemberData() {
        mPresenter.loadMemberData("" + macketActId);
    }

    @Override
    public void loadMemberSuccess(List<Employee> data) {

    }

    @Override
    public void refreshPage() {
        // Reloads from page 1 with the current sort, filters and query.
        clearAndloadData();
    }

    public void toContactsActivity() {
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("module", Common.Module.CUSTOMER.getValue());
        intent.putExtra("radio", true);
        // Clearing the earlier pick makes a picker closed without a choice yield no employee in
        // onActivityResult.
        searchDataSetHolder.clear();
        startActivityForResult(intent, 30001);
    }

    private void saveRelativeTrailReq(String selectedIds, String marketActId) {
        mPresenter.saveRelativeTrailReq(selectedIds, marketActId);
    }


    @Override
    public void loading() {
        mListView.getEmptyView().showLoading();
    }

    @Override
    public void loadNotData() {
        mListView.getEmptyView().showEmpty();
        isRefresh = false;
        mListView.onRefreshComplete();
    }

    @Override
    public void loadError() {
        mListView.getEmptyView().showError();
        isRefresh = false;
        mListView.onRefreshComplete();
    }

    @Override
    public void loadContent() {
        mListView.getEmptyView().showContent();
    }

    @Override
    public Context getContext() {
        return this;
    }

    PullToRefreshBase.OnRefreshListener2 onRefreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase arg0) {
            // Pull-down starts over at page 1 and drops the row selections; it is ignored while
            // another load is running.
            if (!isRefresh) {
                isRefresh = true;
                currentPage = 1;
                if (mAdapter != null) {
                    mAdapter.clearData();
                    mAdapter.resetSelectState();
                }

                loadData();
            }
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase arg0) {
            // Loads only while pages remain; e.g. totalPage 2 with currentPage 3 ends the gesture
            // with a no-more-data toast. Before any page arrives totalPage is 0, so pull-up shows
            // only that toast.
            if (currentPage <= totalPage && !isRefresh) {
                isRefresh = true;
                loadData();
            } else {
                mListView.onRefreshComplete();
                Utils.showToast(R.string.common_no_more_data);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 30001:
                // Takes the first employee in the holder's selected set; with no result data or no
                // selection it is null and assignTrailReq prompts instead of sending.
                if (data != null) {
                    if (searchDataSetHolder.getSelectedDataSet() == null || searchDataSetHolder.getSelectedDataSet().size() == 0) {
                        currentSelectedEmployee = null;
                    } else {
                        currentSelectedEmployee = searchDataSetHolder.getSelectedDataSet().get(0);
                    }
                } else {
                    currentSelectedEmployee = null;
                }
                assignTrailReq(currentSelectedEmployee, selectedIdParamsString);
                break;
            // Any child returning under 11 triggers a full reload, whatever its result code.
            case 11:
                currentPage = 1;
                if (mAdapter != null) {
                    mAdapter.clearData();
                }
                loadData();
                break;
            case 10002:
                // A filter screen closed without data leaves the list as it is; data without
                // filter items keeps the old filters but still reloads.
                if (data == null) return;
                Serializable serializableExtra = data.getSerializableExtra("data");
                if (serializableExtra != null) {
                    filterItems = (List<FilterItem>) serializableExtra;
                }
                clearAndloadData();
                break;
        }
    }

    /**
     * The employee chosen for the pending assignment, set only in onActivityResult.
     */
    private Employee currentSelectedEmployee;

    private void assignTrailReq(Employee employee, String selectedIdParamsString) {
        if (null == employee) {
            Utils.showToast("请选择线索要分配或转移的人员");
            return;
        } else {
            mPresenter.assignTrailReq(employee, selectedIdParamsString, macketActId);
        }
    }

    private MarketActListInfo.DataBean.MarketActInfo marketDetailData;
    /**
     * Backs the SearchDataSetAccessible methods below; its selected set is what onActivityResult
     * reads after the contacts picker returns.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<>();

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

    public List<PopModel> getMenus() {
        // The add and scan entries both need the add-leads check, while the relate entry needs the
        // associated-leads check.
        List<PopModel> menus = new ArrayList<>();
        if (getAddTrailPrivileged()) {
            menus.add(new PopModel(getResources().getString(R.string.add_trail), R.mipmap.contact_white));
        }

        if (getAddTrailPrivileged()) {
            menus.add(new PopModel(getResources().getString(R.string.contacts_add_contacts_scan), R.mipmap.scan_white));
        }

        if (getAssociatedLeadsPrivileged()) {
            menus.add(new PopModel(getResources().getString(R.string.relative_trail), R.mipmap.comm_relative_trail));
        }
        return menus;
    }

    private boolean getAddTrailPrivileged() {
        // Needs the addLeads privilege on market activities and that this activity does not list
        // addLeads in mDeletePermissions.
        return (DataUtils.isPrivileged("MarketActivity", "addLeads", employeeId)
                && (mDeletePermissions == null || (!mDeletePermissions.contains("addLeads"))));
    }

    private boolean getAssociatedLeadsPrivileged() {
        return (DataUtils.isPrivileged("MarketActivity", "associatedLeads", employeeId)
                && (mDeletePermissions == null || (!mDeletePermissions.contains("associatedLeads"))));
    }
}
