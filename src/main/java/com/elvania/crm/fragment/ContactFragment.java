/*
 * Shows a paged, pull-to-refresh list of customer contacts that is loaded from the server and
 * copied into a local database. Its behaviour depends on the "module" argument. Inside a customer
 * or high-sea customer, it loads that customer's contacts with a small fixed parameter set and
 * hides search, sort and the bottom bar. Otherwise it lists contacts for a scope picked from a
 * title popup, with sort, filter and search controls. Each network load goes through loadData,
 * which cancels the pending request, builds parameters from mType, sortType, filterItems and the
 * page counters, merges the reply into custContactsList and hands that list to the adapter through
 * showData. The filter, employee-selection and create screens report back through
 * onActivityResult, which resets the list and reloads it.
 */
package com.elvania.crm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.FilterActivity;
import com.elvania.crm.activity.SearchNetWorkActivity;
import com.elvania.crm.activity.XCommonEmpActivity;
import com.elvania.crm.activity.customer.CustomerContactCreateActivity;
import com.elvania.crm.activity.vcard.Camera2Activity;
import com.elvania.crm.activity.vcard.CameraActivity;
import com.elvania.crm.adapter.customer.ContactsAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.PopModel;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.SortItem;
import com.elvania.crm.listener.SelEmpSetAccessible;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.customer.CustomerContactDaoImpl;
import com.elvania.crm.util.ContactUtils;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.ListUtil;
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

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

/**
 * 客户联系人
 *
 */
public class ContactFragment extends CommonFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener, XCommonBottom.OnModuleUserListener, SelEmpSetAccessible {
    private final Logger logger = LoggerFactory.getLogger(ContactFragment.class);
    /**
     * Static, so every instance of this fragment shares one worker thread: local deletes and saves
     * run one at a time, in submission order, off the UI thread.
     */
    private static final ExecutorService localDbExecutor = Executors.newSingleThreadExecutor();

    /**
     * Request codes matched in onActivityResult; a RESULT_OK for either one reloads page one with
     * a loading dialog.
     */
    public final static int REQUEST_CODE_DETIALS = 0;
    public final static int REQUEST_CODE_ADD = 1;

    /**
     * Scope values held in mType; getParams turns each into query parameters, and the same numbers
     * are the PopModel types in the title popup. The literal 60, used further down, means contacts
     * of employees picked on the selection screen.
     */
    final int TYPE_ALL = 0;//全部联系人
    final int TYPE_PARTICIPATED = 1;//参与的联系人
    final int TYPE_CHARED = 2;//负责的联系人
    final int TYPE_NO_CONTACT_7 = 3;//七天未跟进
    final int TYPE_MINE = 4;//我的联系人
    /**
     * Starts as TYPE_MINE, which matches the "mine" title that onActivityCreated sets outside the
     * customer modes.
     */
    int mType = TYPE_MINE;

    /********************
     * 控件定义处
     ******************************/
    private ImageView imgCenter;

    private LinearLayout llSearch; //搜索部分

    private PullToRefreshListView xlvContacts;
    private ContactsAdapter contactsAdapter;
    private ViewGroup rootView;
    private XCommonBottom bottomBar;//底部布局
    private View searchFromService;

    private View sortHead;
    private View filterBtn;
    private TextView tvSortUpdate;
    private TextView tvSortCreate;

    private CustomerContactDaoImpl custContactsDao;
    /**
     * The list the adapter displays; each page is appended with already-present ids skipped, and a
     * refresh clears it first.
     */
    private List<CustomerContact> custContactsList = new ArrayList<CustomerContact>();

    // 查询参数
    private String module;
    private String itemId;
    private String itemName;
    /**
     * Set from outside through setEmpBundle; when result 7003 arrives, its "sel_data" entry
     * replaces selEmpList.
     */
    private Bundle selEmpBundle;

    private List<PopModel> contactTypes;
    private List<PopModel> addMenus;
    private NormalListPopupWindow popupWindow;

    private List<FilterItem> filterItems;
    /**
     * Written by FilterUtil.getFilterList on every loadData and passed to the search screen as
     * "filter".
     */
    private String filterString;
    private List<SortItem> sortItems;

    /**
     * Handle of the list request in flight, kept so loadData and onDestroy can cancel it before
     * issuing another or tearing down.
     */
    private RequestResult<PageList<CustomerContact>> listContactsRequestResult;
    /**
     * Sent as "orderBy"; the sort header switches it between "updatedDate" and "createdDate".
     */
    private String sortType = "updatedDate";//更新时间
    /**
     * Added to the request as "time" only when non-empty.
     */
    private String time = "";

    /**
     * Both counters come from the last successful page; load-more asks for currentPage + 1, and
     * ListUtil.setListCanLoadMore compares the two to allow or stop further pulls.
     */
    private int currentPage;
    private int totalPages;//总页数

    private ArrayList<Employee> selEmpList = new ArrayList<Employee>();// 选择的员工
    /**
     * A one-element array filled by CustomerUtil; element 0 decides whether the select-employee
     * entry (type 60) is added to the scope popup. It must be assigned before getContactTypes
     * first builds its cached list.
     */
    private Boolean[] managerPrivilege = new Boolean[]{false};

    public XCommonBottom getBottomBar() {
        return bottomBar;
    }

    /**
     * Reads the arguments, configures the top bar for the chosen mode, opens the contact DAO and
     * starts the first page load without a dialog.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        Bundle data = getArguments();
        if (data != null) {
            module = data.getString("module");
            itemId = data.getString("itemId");
            itemName = data.getString("itemName");
            // Outside the customer modes this value is replaced further down by the contact
            // module's stored employee id.
            employeeId = data.getLong("employeeId");
            if (data.getSerializable("data") != null) {
                // An incoming filter list becomes the initial filter, so the first request is
                // already filtered.
                filterItems = (List<FilterItem>) data.getSerializable("data");
            }
        }

        // Customer and high-sea modes show a plain title and hide the bottom bar, search row and
        // sort header, since getCustomerParams ignores scope, sort and search.
        if (Common.Module.CUSTOMER_HIGHSEA.getName().equals(module)
                || Common.Module.CUSTOMER.getName().equals(module)) {
            getTopbarTitle().setText(R.string.menu_contacts);
            bottomBar.setVisibility(View.GONE);
            llSearch.setVisibility(View.GONE);
            sortHead.setVisibility(View.GONE);
        } else {
            employeeId = DataUtils.getModuleEmpId(Common.ModuleName.CONTACT);
            getTopbarTitle().setText(R.string.contacts_mine);
            // The center button becomes a dropdown arrow; imgCenter stays null in the customer
            // modes, which is why showMenu checks it.
            getBtnCenter().setVisibility(View.VISIBLE);
            imgCenter = (ImageView) getBtnCenter();
            imgCenter.setImageResource(R.mipmap.customer_filter_down_new);
        }

        try {
            // If this throws, custContactsDao stays null and later local reads and writes run
            // against null.
            custContactsDao = (CustomerContactDaoImpl) DBHelper.getInstance().getDao(CustomerContact.class);
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        // Assigned here, before any popup click, so getContactTypes sees the manager flag when it
        // first builds its list.
        managerPrivilege = CustomerUtil.getManagermanagerPrivilege(Common.Module.CONTACT);
        loadData(true, false);

        boolean isHighAndCustDetail = Common.Module.CUSTOMER_HIGHSEA.getName().equals(module);
        boolean addPrivileged = DataUtils.isPrivileged("Contact", "add", DataUtils.getUserId());
        boolean scanPrivileged = DataUtils.isPrivileged("Contact", "scan", DataUtils.getUserId());
        // The add button appears only outside the high-sea module, and only if the user may add or
        // scan contacts.
        if (!isHighAndCustDetail && (addPrivileged || scanPrivileged)) {
            setTvRightNextDraw(R.mipmap.common_add);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled screen leaves the list and
        // filters as they were.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_DETIALS:// 详情
                    searchFromService.setVisibility(View.GONE);
                    loadData(true, true);
                    break;
                case REQUEST_CODE_ADD:// 新建
                    loadData(true, true);
                    break;
                // 10002 is the code onClick uses for the filter screen; the returned list replaces
                // the old filters and the list restarts from page one.
                case 10002: {
                    if (data == null) {
                        return;
                    }
                    Serializable serializable = data.getSerializableExtra("data");
                    if (serializable != null) {
                        filterItems = (ArrayList<FilterItem>) serializable;
                        clearAndLoadData();
                    }
                    break;
                }
                // 7003 comes back from employee selection. The employees are read from
                // selEmpBundle, set through setEmpBundle, not from the intent; without "sel_data"
                // the previous selEmpList is kept, yet mType still becomes 60.
                case 7003:
                    if (selEmpBundle != null) {
                        if (selEmpBundle.getSerializable("sel_data") != null) {
                            selEmpList.clear();
                            selEmpList.addAll((ArrayList<Employee>) selEmpBundle.getSerializable("sel_data"));
                        }
                    }
                    mType = 60;
                    clearAndLoadData();

                    // The title shows the selected employees' names in place of a scope label.
                    getTopbarTitle().setText(OppoUtil.getEmployeesName(selEmpList));
                    break;
            }

        }
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        rootView = (ViewGroup) view.findViewById(R.id.root_view);
        xlvContacts = (PullToRefreshListView) view.findViewById(R.id.xlv_contacts);
        xlvContacts.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        xlvContacts.setDefaultEmptyView();
        searchFromService = view.findViewById(R.id.search_from_service);

        bottomBar = (XCommonBottom) view.findViewById(R.id.contacts_bottom_bar);
        // Passes this fragment as the listener, so employee switches on the bottom bar arrive in
        // onModuleUser.
        bottomBar.initData(getActivity(), Common.ModuleName.CONTACT, rootView, this);

        llSearch = (LinearLayout) view.findViewById(R.id.ll_search);

        //排序部分
        sortHead = view.findViewById(R.id.sort_header);
        sortHead.setVisibility(View.VISIBLE);
        tvSortUpdate = (TextView) view.findViewById(R.id.sort_header_update);
        tvSortCreate = (TextView) view.findViewById(R.id.sort_header_create);
        // Same argument order as the update-time branch of onClick, matching the default sortType;
        // getParams later reads which header is selected.
        ContactUtils.changeSelectedStuts(tvSortUpdate, tvSortCreate);
        view.findViewById(R.id.sort_header_create_layout).setOnClickListener(this);
        view.findViewById(R.id.sort_header_update_layout).setOnClickListener(this);
        filterBtn = view.findViewById(R.id.search_filter_layout);
        filterBtn.setVisibility(View.VISIBLE);

    }

    @Override
    protected void setListener() {
        super.setListener();

        xlvContacts.setOnRefreshListener(this);
        // The two true flags pause image loading both while the list scrolls and while it flings.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        xlvContacts.setOnScrollListener(listener);

        // Tapping the error view retries from page one.
        xlvContacts.getEmptyView().setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                loadData(true, false);
            }
        });
        searchFromService.setOnClickListener(this);

        llSearch.setOnClickListener(this);
        filterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            // Changing the sort tells the adapter which date to display, moves the header
            // selection and reloads from page one.
            case R.id.sort_header_create_layout:
                MobclickAgent.onEvent(getActivity(), "u_Creation_time");
                if (null != contactsAdapter) {
                    contactsAdapter.setSortCreatTime(true);
                }
                sortType = "createdDate";
                ContactUtils.changeSelectedStuts(tvSortCreate, tvSortUpdate);
                clearAndLoadData();
                break;
            case R.id.sort_header_update_layout:
                MobclickAgent.onEvent(getActivity(), "u_Update_time");
                if (null != contactsAdapter) {
                    contactsAdapter.setSortCreatTime(false);
                }
                sortType = "updatedDate";
                ContactUtils.changeSelectedStuts(tvSortUpdate, tvSortCreate);
                clearAndLoadData();
                break;
            // Opens the filter screen with the current filters; its answer returns under 10002.
            case R.id.search_filter_layout: {
                MobclickAgent.onEvent(getActivity(), "u_screen");
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                if (filterItems != null) {
                    intent.putExtra("data", (ArrayList<FilterItem>) filterItems);
                }
                intent.putExtra("module", Common.Module.CONTACT.getName());
                startActivityForResult(intent, 10002);
            }
            break;
            // The search screen gets type 10004, the current employee id, the last filter string
            // and the already loaded contacts. It is started without a result, so searching never
            // changes this list.
            case R.id.ll_search:
                MobclickAgent.onEvent(getActivity(), "u_search");
                Intent intent = new Intent(getActivity(), SearchNetWorkActivity.class);
                intent.putExtra("search_type", 10004);
                intent.putExtra("search_id", getEmpId());
                intent.putExtra("filter", filterString);
                intent.putExtra("search_old_data", (ArrayList<CustomerContact>) custContactsList);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightLastClick();
        // In a customer the add button opens the create screen directly; elsewhere it opens a menu
        // whose entries depend on the add and scan permissions.
        boolean createContact = Common.Module.CUSTOMER.getName().equals(module);
        MobclickAgent.onEvent(getActivity(), "u_Commonly_used_function");
        if (createContact) {
            toContactCreate();
        } else {
            showAddMenus();
        }
    }

    @Override
    protected void onTvLeftClick() {
        getActivity().finish();
    }

    @Override
    protected void onBtnCenterClick() {
        // 显示选择按钮
        MobclickAgent.onEvent(getActivity(), "u_choice");
        showMenu();
    }

    private void showMenu() {
        // Built from the cached scope list, anchored on the common bar and given the current title
        // text.
        popupWindow = PopupWindowFactory.createCenterListPopupWindow(getActivity(), getCommonBar(), getContactTypes(), getTopbarTitle().getText().toString());
        if (imgCenter != null) {
            // The arrow points up while the popup is open; setTopCenterImg hands the same image to
            // the popup.
            imgCenter.setImageResource(R.mipmap.customer_filter_up_new);
        }
        // 显示在标题下
        popupWindow.setTopCenterImg(imgCenter);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopModel popModel = contactTypes.get(position);
                // Type 60 opens employee selection; mType is set and the list reloads only when
                // code 7003 returns.
                if (60 == popModel.getType()) {
                    // 选择员工
                    Intent intent = new Intent(getActivity(), XCommonEmpActivity.class);
                    intent.putExtra("module", Common.ModuleName.CONTACT.getValue());
                    startActivityForResult(intent, 7003);
                } else {
                    // 选择联系人
                    if (mType != popModel.getType()) {
                        // Picking the scope that is already active changes nothing apart from the
                        // analytics event below.
                        getTopbarTitle().setText(popModel.getTitleRes());
                        mType = popModel.getType();
                        clearAndLoadData();
                    }
                }
                // Logged for every pick; TYPE_MINE and 60 map to no event, so nothing is sent for
                // them.
                dealMobclickAgent(popModel.getType());
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Maps the four scopes 0 to 3 to analytics event names; any other type leaves event null, and
     * hasLength then skips the send.
     */
    private void dealMobclickAgent(int type) {
        String event = null;
        switch (type) {
            case TYPE_ALL:
                event = "u_All_contacts";//全部联系人
                break;
            case TYPE_PARTICIPATED:
                event = "u_Participating_contact";//参与的联系人
                break;
            case TYPE_CHARED:
                event = "u_Responsible_contact";//负责的联系人
                break;
            case TYPE_NO_CONTACT_7:
                event = "u_Seven_days_follow-up_contact";//7天以上未跟进
                break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(getActivity(), event);
        }
    }

    /**
     * Built once and cached in the order all, mine, responsible, participated, seven days, with 60
     * last only when the manager flag was true at that first build.
     */
    private List<PopModel> getContactTypes() {
        if (contactTypes == null) {
            Resources res = getResources();
            contactTypes = new ArrayList<PopModel>();
            contactTypes.add(new PopModel(TYPE_ALL, res.getString(R.string.contacts_all)));
            contactTypes.add(new PopModel(TYPE_MINE, res.getString(R.string.contacts_mine)));
            contactTypes.add(new PopModel(TYPE_CHARED, res.getString(R.string.contacts_charded)));
            contactTypes.add(new PopModel(TYPE_PARTICIPATED, res.getString(R.string.contacts_participated)));
            contactTypes.add(new PopModel(TYPE_NO_CONTACT_7, res.getString(R.string.contacts_no_contact_7)));
            if (managerPrivilege[0] == true) {
                contactTypes.add(new PopModel(60, res.getString(R.string.contacts_sel_user)));
            }
        }
        return contactTypes;
    }

    /**
     * Built and cached on first use, so permissions are checked only once. With neither permission
     * the list is empty. showAddMenus tells the entries apart by icon resource, not by position.
     */
    private List<PopModel> getAddMenus() {
        if (addMenus == null) {
            Resources res = getResources();
            addMenus = new ArrayList<PopModel>();

            boolean addPrivileged = DataUtils.isPrivileged("Contact", "add", DataUtils.getUserId());
            boolean scanPrivileged = DataUtils.isPrivileged("Contact", "scan", DataUtils.getUserId());
            if (addPrivileged) {
                addMenus.add(new PopModel(res.getString(R.string.contacts_add_contacts_manually), R.mipmap.contact_white));
            }
            if (scanPrivileged) {//"扫一扫"权限
                addMenus.add(new PopModel(res.getString(R.string.contacts_add_contacts_scan), R.mipmap.scan_white));
            }
        }
        return addMenus;
    }

    /**
     * 到联系人新建页面
     */
    private void toContactCreate() {
        // In a customer the new contact is tied to its id and name; elsewhere the current user id
        // is sent as the owner. REQUEST_CODE_ADD makes onActivityResult reload.
        boolean createContact = Common.Module.CUSTOMER.getName().equals(module);
        Intent intent = new Intent(getActivity(), CustomerContactCreateActivity.class);
        if (createContact) {
            intent.putExtra("customerId", itemId);
            intent.putExtra("customerName", itemName);
        } else {
            intent.putExtra("employeeId", DataUtils.getUserId());
        }
        startActivityForResult(intent, REQUEST_CODE_ADD);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads page one; pull-up, below, asks for the page after currentPage.
        loadData(true, false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadData(false, false);
    }

    @Override
    public void setEmpBundle(Bundle bundle) {
        this.selEmpBundle = bundle;
    }

    @Override
    public Bundle getEmpBundle() {
        return selEmpBundle;
    }

    /**
     * Clearing the shared list and showing it empties the screen right away, before the new first
     * page arrives.
     */
    private void clearAndLoadData() {
        if (custContactsList == null) {
            custContactsList = new ArrayList<CustomerContact>();
        } else {
            custContactsList.clear();
        }
        showData(custContactsList);
        loadData(true, false);
    }

    /**
     * Example: TYPE_CHARED, user id 5, update-time sort selected with a non-null tag gives
     * pagesize=20, selectType=2, queryOwnerIds=5, orderBy=updatedDate, desc=1. TYPE_ALL adds no
     * owner filter.
     */
    private Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pagesize", String.valueOf(20L));
        switch (mType) {
            case TYPE_PARTICIPATED:// 参与的联系人
            case TYPE_CHARED:// 负责的联系人
                params.put("selectType", String.valueOf(mType));
                params.put("queryOwnerIds", DataUtils.getUserId() + "");
                break;
            case TYPE_MINE:// 我的联系人
                params.put("queryOwnerIds", DataUtils.getUserId() + "");
                break;
            case TYPE_NO_CONTACT_7:// 7日以上未联系
                params.put("day", "7");
                params.put("queryOwnerIds", DataUtils.getUserId() + "");
                break;

            // With no employee ids, no queryOwnerIds is sent, so the request carries the same
            // scope parameters as TYPE_ALL.
            case 60:// 选择员工联系人
                String employees = OppoUtil.getQueryOwnerIds(selEmpList);
                if (StringUtils.hasLength(employees)) {
                    params.put("queryOwnerIds", employees);
                }
                break;
            default:
                break;
        }
        params.put("orderBy", sortType);
        if (!TextUtils.isEmpty(time))
            params.put("time", time);

        // "desc" is "1" when the selected header has a tag stored under its own view id, otherwise
        // "0".
        params.put("desc", (tvSortUpdate.isSelected() ? tvSortUpdate : tvSortCreate).getTag(
                (tvSortUpdate.isSelected() ? tvSortUpdate : tvSortCreate).getId()) == null ? "0" : "1");//升序或降序
        return params;
    }

    /**
     * Customer modes send only the customer id and owner id; loadData then adds curpage and runs
     * the map through FilterUtil.getFilterList.
     */
    private Map<String, String> getCustomerParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", itemId);
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        return params;
    }

    /**
     * 加载数据
     *
     * @param refresh    是否刷新，下拉为true
     * @param needDialog 是否需要加载中对话框
     */
    public void loadData(final boolean refresh, boolean needDialog) {
        // Cancels the earlier list request before a new one, for example when the sort changes
        // during a load-more.
        if (listContactsRequestResult != null) {
            listContactsRequestResult.cancle();
            listContactsRequestResult = null;
        }
        xlvContacts.showLoading(null);
        if (needDialog) {
            showDialog();
        }

        Map<String, String> params = null;
        int action = 0;
        if (Common.Module.CUSTOMER_HIGHSEA.getName().equals(module)
                || Common.Module.CUSTOMER.getName().equals(module)) {
            params = getCustomerParams();
            action = R.string.action_customer_load_contacts;
        } else {
            params = getParams();
            action = R.string.action_contact_listView;
        }
        // A refresh always asks for page 1; a load-more after page 2 asks for page 3.
        if (refresh) {
            params.put("curpage", String.valueOf(1));
        } else {
            params.put("curpage", String.valueOf(currentPage + 1));
        }
        filterString = FilterUtil.getFilterList(filterItems, params);
        TypeToken<Result<PageList<CustomerContact>>> typeToken = new TypeToken<Result<PageList<CustomerContact>>>() {
        };
        listContactsRequestResult = HttpRequestProxy.getInstance().request(typeToken.getType(), action, params,
            new SubRequestCallback<PageList<CustomerContact>>() {
                @Override
                public void success(PageList<CustomerContact> page) {
                    try {
                        // The counters are updated even when the page has no items, so load-more
                        // state follows the server.
                        currentPage = page.getCurrentPage();
                        totalPages = page.getTotalPages();
                        List<CustomerContact> list = page.getItems();
                        // 一页时，走刷新方法时，全部覆盖
                        if (refresh) {
                            // A refresh deletes the stored rows for the current employee and
                            // clears the list, so page one replaces everything; the delete is
                            // queued before this reply's save.
                            deleteLocalDataByUserId(getEmpId());
                            custContactsList.clear();
                        }
                        if (list != null && list.size() > 0) {
                            // Removes duplicates by id: if the list holds ids 1 and 2 and the page
                            // brings 2 and 3, only 3 is appended. The save below still writes all
                            // incoming rows, 2 included.
                            List<Long> idList = new ArrayList<Long>();
                            for (CustomerContact custContact : custContactsList) {
                                idList.add(custContact.getId());
                            }
                            for (CustomerContact custContact : list) {
                                if (!idList.contains(custContact.getId())) {
                                    custContactsList.add(custContact);
                                }
                            }
                            saveOrUpdateLocalData(list);
                        }
                    } catch (Exception e) {
                        logger.error(Utils.getStackTrace(e));
                    } finally {
                        // Runs even if merging throws: the dialog closes, refreshing stops,
                        // load-more state and the empty view update, and showData runs only while
                        // attached, since the adapter needs getActivity.
                        dismissDialog();
                        xlvContacts.onRefreshComplete(true);
                        ListUtil.setListCanLoadMore(xlvContacts, totalPages, currentPage);
                        xlvContacts.showEmpty(null);
                        if (getActivity() != null) {
                            showData(custContactsList);
                        }
                    }

                }

                @Override
                public void responseError(int errorCode, String errorMesg) {
                    // A failed load keeps rows already shown; only when nothing is loaded does the
                    // adapter get an empty list.
                    dismissDialog();
                    xlvContacts.onRefreshComplete();
                    xlvContacts.showError(null);
                    if (custContactsList == null || custContactsList.size() == 0)
                        showData(new ArrayList<CustomerContact>());
                }

                @Override
                public void serverFailure(RetrofitError error) {
                    // Handled the same way as responseError.
                    dismissDialog();
                    xlvContacts.onRefreshComplete();
                    xlvContacts.showError(null);
                    if (custContactsList == null || custContactsList.size() == 0)
                        showData(new ArrayList<CustomerContact>());
                }

            }, true);
    }

    /**
     * The first call creates and attaches the adapter; later calls swap in the list and pass the
     * current getEmpId, so the adapter follows employee switches.
     */
    private void showData(List<CustomerContact> contactList) {
        if (contactsAdapter == null) {
            contactsAdapter = new ContactsAdapter(getActivity(), this, contactList, getEmpId(), module);
            xlvContacts.setAdapter(contactsAdapter);
        } else {
            contactsAdapter.setContactList(contactList, getEmpId());
            contactsAdapter.notifyDataSetChanged();
        }
        dismissDialog();
    }

    /**
     * Reads the stored contacts for the current employee on a background thread. With rows, it
     * shows them and sets the counters so the next pull continues after the cached pages, with
     * totalPages one higher to permit it. With none, it falls back to a network load with a
     * dialog.
     */
    class LoadLocalData extends AsyncTask<String, String, List<CustomerContact>> {

        @Override
        protected List<CustomerContact> doInBackground(String... str) {
            return custContactsDao.getDataByUserId(getEmpId());
        }

        @Override
        protected void onPostExecute(List<CustomerContact> result) {
            if (result != null && result.size() > 0) {
                custContactsList = result;
                currentPage = getLocalPageCount(result);
                totalPages = currentPage + 1;
                showData(result);
            } else {
                loadData(true, true);
            }
        }
    }

    private void saveOrUpdateLocalData(final List<CustomerContact> netList) {
        // Writes run off the UI thread on one shared background thread, in the order they are queued.
        localDbExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Each contact is written with its own saveOrUpdate call, so a row that is already
                // stored is updated, not duplicated.
                for (CustomerContact custContact : netList) {
                    custContactsDao.saveOrUpdate(custContact);
                }
            }
        });
    }

    private void deleteLocalDataByUserId(final Long employeeId) {
        // The delete is queued on the same background thread, so it runs before the save started for the same reply.
        localDbExecutor.execute(new Runnable() {

            @Override
            public void run() {
                custContactsDao.deleteDataByUserId(employeeId);
            }
        });
    }

    private Long getEmpId() {
        return employeeId;
    }

    private void showAddMenus() {
        final List<PopModel> menus = getAddMenus();
        // Shows the permission-based add menu under the common bar.
        popupWindow = PopupWindowFactory.createNormalListPopupWindow(getActivity(), getCommonBar(), menus);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopModel popModel = menus.get(position);
                // Switches on the icon resource, so each action is identified by its icon rather
                // than by its label.
                switch (popModel.getIconRes()) {
                    case R.mipmap.contact_white:
                        toContactCreate();
                        break;

                    case R.mipmap.scan_white:
                        Intent intent;
                        // The camera2 API exists from Lollipop (API 21), so newer devices get
                        // Camera2Activity and older ones CameraActivity; neither is started for a
                        // result.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//判断Android系统版本，使用对应的camera
                            intent = new Intent(getContext(), Camera2Activity.class);
                        } else {
                            intent = new Intent(getContext(), CameraActivity.class);
                        }
                        startActivity(intent);
                        break;
                }

                popupWindow.dismiss();
            }
        });
    }

    /**
     * Called by the bottom bar when another employee is chosen; the list reloads only when reload
     * is true.
     */
    @Override
    public void onModuleUser(Long employeeId, String module, boolean reload) {
        this.employeeId = employeeId;
        if (reload) {
            clearAndLoadData();
        }
    }

    /**
     * Either registered local action, contact removed or contact updated, reloads the list from
     * page one.
     */
    @Override
    protected void onBroadcastReceive(String action, Bundle extras) {
        clearAndLoadData();
    }

    @Override
    protected List<String> getActionsLocal() {
        List<String> actions = new ArrayList<String>();
        actions.add("com.action.contact.info.remove");
        actions.add("com.action.contact.info.update");
        return actions;
    }

    /**
     * Cancels the pending list request and releases the bottom bar before the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        if (listContactsRequestResult != null) {
            listContactsRequestResult.cancle();
            listContactsRequestResult = null;
        }

        if (bottomBar != null) {
            bottomBar.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.contacts;
    }

}
