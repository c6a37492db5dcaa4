/*
 * Shows one customer's home page. It loads the customer record from the server using the id passed
 * in the launching intent. It then fills a header (name, follow icon, action icons) and three
 * tabbed fragments that it hands to the base home-page class. A right-side drawer menu, built from
 * privilege checks, starts editing, transfer, sharing, deletion, cooperation-state changes and
 * pool changes; most of these send a request under a progress dialog and reload the record through
 * loadData on success. The fields entity, mCustomer and customItems hold the latest loaded record,
 * and the click, menu, broadcast and result handlers all read or edit them. Child screens report
 * back through onActivityResult, and a location client keeps the device position for navigation.
 */
package com.elvania.crm.activity.customer;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.BaseHomePageActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.call.DialingActivity;
import com.elvania.crm.activity.contract.ContractCreatActivity;
import com.elvania.crm.activity.dynamic.DynamicCreateActivity;
import com.elvania.crm.activity.opportunity.OppoCreatActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.adapter.DialogItemStrAdapter;
import com.elvania.crm.adapter.DialogItemWithColorAdapter;
import com.elvania.crm.adapter.customer.ContactsDialogAdapter;
import com.elvania.crm.adapter.customer.RightMenuListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.NaviAppDataHolder;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Login;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.data.model.customer.saas.ContactsDialogData;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.fragment.DynamicFragment;
import com.elvania.crm.fragment.customer.CustomerDetailFragment;
import com.elvania.crm.fragment.customer.RelatedInfoFragment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.customer.IHomePageMenuListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.dao.CboValueDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.EmailUtil;
import com.elvania.crm.util.PhoneUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.customer.CustomerRequestUtil;
import com.elvania.crm.util.map.NavigationUtils;
import com.elvania.crm.widget.SlidingTabIndicator;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.ListDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.navigation.NavigationAppGridDialog;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Serves as the click listener for the header icons and as the location listener. It also
 * implements SearchDataSetAccessible, whose five methods at the end delegate to
 * searchDataSetHolder.
 */
public class CustomerHomePageActivity2 extends BaseHomePageActivity
        implements View.OnClickListener, IHomePageMenuListener, AMapLocationListener, SearchDataSetAccessible<Employee> {

    /**
     * Created in getFragments. changeAttention uses it to push the new follow flag after a
     * successful toggle.
     */
    private DynamicFragment mDynamicFragment;
    /**
     * Receives mCustomer again after every reload and after every local edit of entity or the tag
     * list, so that its fields match the header.
     */
    private CustomerDetailFragment mDetailFragment;
    private RelatedInfoFragment mRelatedInfoFragment;
    private ImageView ivFocus;
    private ImageView ivNavigation;
    private ImageView ivPlace;
    private ImageView ivMail;
    private ImageView ivCall;
    private TextView tvName;
    private BaseEmptyView emptyView;

    /**
     * Labels taken from mTypes. They are built on the first menu opening and reused after that, so
     * the row at position i matches mTypes.get(i).
     */
    private List<String> mItems;
    /**
     * The dynamic-type menu dialog. MyDialogItemClickListener dismisses it before opening the
     * editor.
     */
    private ListDialog mDialog;
    /**
     * Dynamic-type options, read from the local database or else from the server. They stay null
     * until the write-dynamic menu is first requested.
     */
    private List<CboValue> mTypes;

    /**
     * Customer id from the intent. It is sent as a string in requests and parsed with Long.valueOf
     * wherever a numeric id is needed, so it has to hold digits only.
     */
    private String mCustId;
    /**
     * The latest loaded record. It stays null until the first successful load, and loadData uses
     * that null to tell a first load (build everything) from a refresh (update in place).
     */
    private CustomerBase mCustomer;
    /**
     * Filled by getFragments in tab order: dynamic, detail, related information.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Handles for in-flight requests. Each method cancels its previous handle before issuing the
     * same kind of request again, so a repeated tap replaces the earlier call instead of running
     * two.
     */
    private RequestResult<CustomerBase> loadCustomerRequestResult;
    private RequestResult<Customer> loadDynamicRequestResult;
    private RequestResult<String> attentionRequestResult;
    private RequestResult<List<CustomerContact>> customerContactsRequestResult;
    private RequestResult<List<CboValue>> cboValuesRequestResult;
    private RequestResult<String> changeCoopRequestResult;
    private RequestResult<String> changePoolsRequestResult;
    private RequestResult<Object> deleteCustomerRequestResult;
    private RequestResult<Object> shareRequestResult;

    private List<CustomItem> customItems;// 封装了下拉获取的配置信息：如合作状态对应的状态列表等

    /**
     * The cstName value from the latest load. delete checks it to refuse removal for two
     * cooperation states.
     */
    private String mCooperationState;

    /** 是否公海客户 **/
    private boolean isHighSea;
    /**
     * Read from the dataSource intent extra, default -1. showList attaches it to the customer's
     * own email or phone row, and doCall forwards it to the dialer.
     */
    private long dataSource;

    /**
     * Field map of mCustomer, with keys such as name, attention, ownerId, lat, lng, email and tel.
     * Handlers edit it in place after follow, location and principal changes, and each load
     * replaces it. A null ownerId marks a customer without an owner; showInfo then hides the
     * actions and locks the drawer.
     */
    private Map<String, String> entity;

    private boolean isHighSeaActived;// 是否开启高海

    // 高德定位
    private AMapLocationClient mlocationClient;
    /**
     * Built once in initLocation. It asks for a high-accuracy fix every 20 seconds.
     */
    private AMapLocationClientOption mLocationOption;

    /**
     * Navigation target. One object is reused across taps and refilled from entity on each tap.
     */
    private PointInfo destPoint;

    /**
     * Latest device position, written by onLocationChanged. It stays null until the first fix, and
     * navigation does nothing before then.
     */
    private PointInfo sourcePoint;

    /**
     * Holds the filter list (employees to show as excluded or preset) and the selected list of an
     * employee pick. Before a picker starts, the current owner is placed in the filter list, and
     * onActivityResult later reads the picked employees from the selected list.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder<>();

    /**
     * True when the screen is opened with is_from_market. It switches the detail load, the
     * transfer and the delete to their market variants.
     */
    private boolean isFromMarket = false;

    /**
     * From the marketId extra, default 0. It is sent with detail loads and transfers; a value
     * above 0, together with isFromMarket, turns delete into an unbind.
     */
    private Long activityId = 0L;

    /**
     * Reads the launch extras before the first load, because loadData builds its request from
     * mCustId, isHighSea, isFromMarket and activityId. Location starts here so a position may
     * already exist when navigation is tapped. The empty view shows loading until the detail
     * request answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromMarket = getIntent().getBooleanExtra("is_from_market", false);
        activityId = getIntent().getLongExtra("marketId", 0L);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.customer_main);
        if (getIntent() != null) {
            Bundle data = getIntent().getExtras();
            isHighSea = data.getBoolean("isHighSea", false);
            dataSource = getIntent().getLongExtra("dataSource", -1);
            // Without extras there is no customer id to load, so the screen closes instead of
            // sending a request with a null id.
            if (data != null) {
                mCustId = data.getString("custId");
            } else {
                finish();
            }
        }
        // Must run before any navigation tap, since sourcePoint is only filled by this client's
        // callbacks.
        initLocation();
        emptyView.showLoading();
        loadData();
        setTvRightNextDraw(R.mipmap.catalog);
    }

    /**
     * Requests the detail record, replacing any request still pending. The first success builds
     * the header and tabs; later successes refresh the header and the detail tab only. Errors show
     * the retry view.
     */
    private void loadData() {
        /**
         * 获取客户的基本资料,防止重复加载数据
         */
        if (loadCustomerRequestResult != null) {
            loadCustomerRequestResult.cancle();
            loadCustomerRequestResult = null;
        }

        // CONSTANT_OWNERID carries the logged-in employee, and activityId is sent even when it is
        // 0.
        Map<String, String> params = new HashMap<>();
        params.put("id", mCustId);
        params.put("CONSTANT_OWNERID", "" + employeeId);
        params.put("activityId", "" + activityId);
        // The action is chosen in two steps: first high-sea or normal detail, then the market
        // action overrides either one. For example, isHighSea true with isFromMarket false gives
        // the high-sea detail action, while isFromMarket true always gives the market action.
        int actionId = isHighSea ? R.string.action_highSeas_detailView : R.string.action_customer_detailView;
        actionId = isFromMarket ? R.string.action_market_contract_detail : actionId;
        loadCustomerRequestResult = HttpRequestProxy.getInstance().request(CustomerBase.class, actionId, params,
                new SubRequestCallback<CustomerBase>() {

                    @Override
                    public void success(CustomerBase result) {
                        mCooperationState = result.getEntity().get("cstName");
                        try {
                            emptyView.showContent();
                            if (result != null) {
                                // 第一次加载数据
                                if (mCustomer == null) {
                                    // The fields are set before showDetail because the header and
                                    // getFragments read entity and mCustomer.
                                    mCustomer = result;
                                    entity = mCustomer.getEntity();
                                    customItems = mCustomer.getItems();
                                    /** 显示基础信息 **/
                                    showDetail();
                                }
                                // 更新数据
                                else {
                                    // On a refresh the fragments already exist, so only the header
                                    // is redrawn and the detail tab receives the new record; the
                                    // dynamic and related tabs are not rebuilt.
                                    mCustomer = result;
                                    entity = mCustomer.getEntity();
                                    customItems = mCustomer.getItems();
                                    setData();
                                    if (mDetailFragment != null) {
                                        mDetailFragment.setData(mCustomer);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            // Runs on both the success and the exception paths. It closes the
                            // progress dialog that callers such as onActivityResult, doChangePools
                            // and doChangeCooperation open before calling loadData.
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        emptyView.showError();
                        CustomerHomePageActivity2.this.dismissDialog();
                        // A not-found answer means the customer is gone. A local remove broadcast
                        // carries its id in a list under key_customers, and then this screen
                        // closes.
                        if (errorCode == Common.HttpStatusCode.URL_NOT_FOUND.getValue()) {
                            Bundle bundle = new Bundle();
                            ArrayList<String> ids = new ArrayList<String>();
                            ids.add(mCustId);
                            bundle.putSerializable("key_customers", ids);
                            sendBroadcastLocal("com.action.customer.info.remove", bundle);
                            finish();
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        emptyView.showError();
                        CustomerHomePageActivity2.this.dismissDialog();
                    }
                }, new Boolean[]{Boolean.valueOf(true)});
    }

    /**
     * Redraws the name and the follow icon from entity. An attention value of "1" shows the
     * followed icon; any other value, null included, shows the unfollowed one.
     */
    private void setData() {
        tvName.setText(entity.get("name"));
        ivFocus.setImageResource("1".equals(entity.get("attention")) ? R.mipmap.homepage_focus :
                R.mipmap.homepage_unfocus);
    }

    /** 设置基础信息 **/
    private void showInfo() {
        // A customer with an owner gets the drawer menu and the follow and navigation buttons. The
        // location-report container stays hidden in both branches.
        if (entity != null && entity.get("ownerId") != null) {
            setTvRightNextDraw(R.mipmap.catalog);
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            findViewById(R.id.ll_customer_homepage_focus).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_customer_homepage_navi).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_customer_homepage_place).setVisibility(View.GONE);
        }
        /** 不能编辑 **/
        else {
            // No owner: the menu icon is hidden, the drawer is locked shut and every header action
            // container and icon is hidden, so none of the onClick branches can be reached from
            // the header.
            setTvRightNextDraw(R.mipmap.catalog).setVisibility(View.GONE);
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            findViewById(R.id.ll_customer_homepage_focus).setVisibility(View.GONE);
            findViewById(R.id.ll_customer_homepage_navi).setVisibility(View.GONE);
            findViewById(R.id.ll_customer_homepage_place).setVisibility(View.GONE);
            findViewById(R.id.ll_customer_homepage_mail).setVisibility(View.GONE);
            findViewById(R.id.ll_customer_homepage_call).setVisibility(View.GONE);

            ivFocus.setVisibility(View.GONE);
            ivNavigation.setVisibility(View.GONE);
            ivPlace.setVisibility(View.GONE);
        }
    }

    /**
     * Called only on the first load. showContent from the base class comes first, then showInfo
     * sets button visibility by ownership, then setData fills the header.
     */
    private void showDetail() {
        showContent();
        showInfo();
        setData();
    }

    /**
     * Builds the three tabs. Positions 0, 1 and 2 line up with getTitles and with the cases in
     * changPage. It reads entity and mCustomer, so it depends on a successful first load, and
     * Long.valueOf(mCustId) throws if the id is not numeric.
     */
    @Override
    protected List<Fragment> getFragments() {
        /** 需要传递参数到Fragment **/
        mDynamicFragment = new DynamicFragment();
        Bundle bundle = new Bundle();
        {
            bundle.putLong("id", Long.valueOf(mCustId));
            bundle.putString("name", entity.get("name"));
            // 18 is the same dynamic type value that MyDialogItemClickListener sends when it opens
            // the entry editor.
            bundle.putInt("mDynamicType", 18);
            bundle.putInt("mGroupTypeId", Common.ItemTypeEnum.Customer.getValue());
            // Uses the same "1" test as setData, so the tab starts with the header's follow state.
            bundle.putBoolean("isFocus", "1".equals(entity.get("attention")));
            bundle.putLong("employeeId", employeeId);
        }
        mDynamicFragment.setArguments(bundle);
        mDynamicFragment.setScrollTabHolder(this);
        mDynamicFragment.setFragmentPosition(0);
        fragments.add(mDynamicFragment);

        mDetailFragment = CustomerDetailFragment.newInstance(employeeId, mCustomer);
        mDetailFragment.setScrollTabHolder(this);
        mDetailFragment.setFragmentPosition(1);
        fragments.add(mDetailFragment);

        // The related tab opens in the high-sea module when ownerId is null and in the customer
        // module otherwise, the same ownership test that showInfo uses.
        mRelatedInfoFragment = RelatedInfoFragment
                .newInstance(employeeId, mCustId, entity.get("name"),
                        entity.get("ownerId") == null ? Common.Module.CUSTOMER_HIGHSEA : Common.Module.CUSTOMER);
        mRelatedInfoFragment.setScrollTabHolder(this);
        mRelatedInfoFragment.setFragmentPosition(2);
        fragments.add(mRelatedInfoFragment);
        return fragments;
    }

    /**
     * Local broadcast actions this screen subscribes to; onBroadcastReceive handles both.
     */
    @Override
    protected List<String> getActionsLocal() {
        List<String> actions = new ArrayList<>();
        actions.add("com.action.customer_tag_edit");
        actions.add("com.action.customer_tag_delete");
        return actions;
    }

    /**
     * Applies a tag edit or deletion made on another screen to mCustomer's tag list in place, then
     * passes the record to the detail tab. It returns early before the first load, without a
     * bundle, when the record has no tag list, or when the tag is not in the list.
     */
    @Override
    protected void onBroadcastReceive(String action, Bundle data) {
        if (mCustomer == null || data == null) {
            return;
        }

        Tag tag = (Tag) data.getSerializable("tag");
        List<Tag> mTags = mCustomer.getTags();
        if (mTags == null)
            return;

        Tag oriTag = null;
        // The loop has no break, so when tag ids repeat, the last matching tag is the one changed
        // or removed.
        for (Tag t : mTags) {
            if (t.getTagid().equals(tag.getTagid())) {
                oriTag = t;
            }
        }
        if (oriTag == null)
            return;
        if ("com.action.customer_tag_edit".equals(action)) {
            oriTag.setTagcolor(tag.getTagcolor());
            oriTag.setTagname(tag.getTagname());
        } else if ("com.action.customer_tag_delete".equals(action)) {
            // A delete removes the tag only when the broadcast names the customer module. Other
            // modules leave the list unchanged, but the detail tab is still refreshed.
            Common.Module module = (Common.Module) data.getSerializable("module");
            if (Common.Module.CUSTOMER == module) {
                mTags.remove(oriTag);
            }
        }
        if (mDetailFragment != null) {
            mDetailFragment.setData(mCustomer);
        }
    }

    /**
     * Titles follow the fragment order built in getFragments: dynamic, details, related
     * information.
     */
    @Override
    protected String[] getTitles() {
        return new String[]{getResources().getString(R.string.menu_dynamic), "资料", "相关信息"};
    }

    /**
     * This and the next six find methods give the base class the views of customer_homepage2 that
     * it drives: header, tab strip, pager, drawer, menu container and the two menu lists.
     */
    @Override
    protected View findHeadView() {
        return findViewById(R.id.header);
    }

    @Override
    protected SlidingTabIndicator findTabIndicator() {
        return (SlidingTabIndicator) findViewById(R.id.indicator);
    }

    @Override
    protected ViewPager findViewPager() {
        return (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected DrawerLayout findDrawerLayout() {
        return (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    @Override
    protected View findRightMenu() {
        return findViewById(R.id.right_menu);
    }

    @Override
    protected ListView findRightMenuListTop() {
        return (ListView) findViewById(R.id.right_menu_list1);
    }

    @Override
    protected ListView findRightMenuListBottom() {
        return (ListView) findViewById(R.id.right_menu_list2);
    }

    /**
     * Builds the upper drawer list from privilege checks. Each entry carries a type code that
     * onMenuItemClick switches on: 40005 edit, 40001 transfer, 40013 make public, -4 share, -1
     * delete, -2 cooperation state, -3 pool. Some checks pass DataUtils.getUserId() and others
     * employeeId.
     */
    @Override
    protected List<RightMenuListAdapter.RightMenuListItem> getMenuItemsTop() {
        List<RightMenuListAdapter.RightMenuListItem> items = new ArrayList<>();
        if (DataUtils.isPrivileged("Customer", "update", DataUtils.getUserId())) {
            items.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.customer_detail_edit),
                    R.mipmap.rightmenu_cust_edit, 40005));
        }

        // 有拥有者的客户才可转移、公开
        if (entity != null && entity.get("ownerId") != null) {
            // Transfer and make-public are offered only inside the owner check above; make-public
            // also needs isHighSeaActived from findView.
            if (DataUtils.isPrivileged("Customer", "transfer", employeeId)) {
                items.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.translate_customer),
                        R.mipmap.rightmenu_cust_translate, 40001));
            }
            // 公开客户【在有权限的时候】
            if (DataUtils.isPrivileged("Customer", "public", DataUtils.getUserId()) && isHighSeaActived) {
                items.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.public_customer),
                        R.mipmap.rightmenu_cust_open, 40013));
            }
        }
        // Share is always listed, without a privilege check.
        items.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.contact_share),
                R.mipmap.rightmenu_cust_share, -4));
        if (DataUtils.isPrivileged("Customer", "delete", DataUtils.getUserId())) {
            items.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.customer_delete),
                    R.mipmap.rightmenu_cust_delete, -1));
        }
        // 有权限改变客户合作状态
        if (DataUtils.isPrivileged("Customer", "confirmCust", employeeId)) {
            items.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.customer_change_cooperation),
                    R.mipmap.rightmenu_cust_cooperation, -2));
        }
        // 有权限修改客户所属公海分类
        if (DataUtils.isPrivileged("Customer", "updatepool", employeeId)) {
            items.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.customer_change_pool),
                    R.mipmap.rightmenu_cust_pool, -3));
        }
        return items;
    }

    /**
     * Lower list of creation shortcuts; add task is always listed. Code 40013 appears here for a
     * new opportunity and in the upper list for make public; onMenuItemClick tells the two apart
     * by which list was tapped.
     */
    @Override
    protected List<RightMenuListAdapter.RightMenuListItem> getMenuItemsBottom() {
        List<RightMenuListAdapter.RightMenuListItem> items = new ArrayList<>();
        if (DataUtils.isPrivileged("Contact", "add", DataUtils.getUserId())) {
            items.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.add_contacts),
                    R.mipmap.rightmenu_cust_addcontact, 40011));
        }
        if (DataUtils.isPrivileged("Opportunity", "add", DataUtils.getUserId())) {
            items.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.add_oppo),
                    R.mipmap.rightmenu_cust_add_oppo, 40013));
        }
        if (DataUtils.isPrivileged("Contract", "add", DataUtils.getUserId())) {
            items.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.add_contract),
                    R.mipmap.rightmenu_contract_add_contract, 40015));
        }
        items.add(new RightMenuListAdapter.RightMenuListItem(getResources().getString(R.string.add_tasks),
                R.mipmap.rightmenu_cust_addtask, 40012));
        return items;
    }

    /**
     * Dispatches first on the tapped list's view id and then on the item's type code, so equal
     * codes in the two lists run different actions.
     */
    @Override
    protected void onMenuItemClick(RightMenuListAdapter.RightMenuListItem item, AdapterView<?> parent, long id) {
        switch (parent.getId()) {
            case R.id.right_menu_list1: {
                switch (item.getType()) {
                    case -3:
                        MobclickAgent.onEvent(this, "s_Modify_the_high_seas");
                        closeDrawerLayout();
                        changePools();
                        break;
                    case 40005:
                        /** 跳转到编辑客户 **/
                        MobclickAgent.onEvent(this, "s_edit");
                        editCustomer();
                        break;
                    case 40001:
                        MobclickAgent.onEvent(this, "s_transfer");
                        transfer();
                        break;
                    case -4: {
                        MobclickAgent.onEvent(this, "s_Modify_the_state_of_cooperation");
                        closeDrawerLayout();
                        // 选择共享客户的同事
                        Intent intent = new Intent(CustomerHomePageActivity2.this, ContactsActivity.class);
                        // Puts the current owner into the picker's filter list, as
                        // toContactsActivity does. The chosen colleagues come back under
                        // RELATE_PERSON_RESULT and go to shareCust.
                        if (entity != null && entity.get("ownerId") != null) {
                            List<Employee> datas = new ArrayList<Employee>();
                            Employee emp = new Employee();
                            // Long.valueOf needs ownerId to be numeric; the surrounding check only
                            // rules out null.
                            emp.setId(Long.valueOf(entity.get("ownerId")));
                            datas.add(emp);
                            searchDataSetHolder.clear();
                            searchDataSetHolder.setFilterDataSet(datas);
                        }
                        intent.putExtra("module", Common.Module.CUSTOMER.getValue());
                        // Unlike the transfer picker, this one is started without the radio extra.
                        startActivityForResult(intent, RELATE_PERSON_RESULT);
                        break;
                    }
                    case 40013: {
                        MobclickAgent.onEvent(this, "s_open");
                        // Asks for confirmation first. On confirm it sends the open request for
                        // this one customer with an empty string argument, and the outcome arrives
                        // in mHandler.
                        final ConfirmDialog dialog = new ConfirmDialog(CustomerHomePageActivity2.this);
                        dialog.setMessageText(getResources().getString(R.string.public_customer_confirm));
                        dialog.setShowConfirm(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                showDialog();
                                List<String> ids = new ArrayList<>();
                                ids.add(mCustId);
                                CustomerRequestUtil.openCustomer(CustomerHomePageActivity2.this, mHandler, ids, "",
                                        String.valueOf(employeeId));
                            }
                        });
                        dialog.setmCancelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        break;
                    }
                    case -1:
                        MobclickAgent.onEvent(this, "s_delete");
                        // delete() runs only from the confirm button. delete can still refuse on
                        // the cooperation state after confirmation.
                        final ConfirmDialog confirmDialog = new ConfirmDialog(CustomerHomePageActivity2.this);
                        confirmDialog.setMessageText(getString(R.string.customer_delete_message));
                        confirmDialog.setShowConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                delete();
                            }
                        });
                        confirmDialog.show();
                        break;

                    case -2:
                        MobclickAgent.onEvent(this, "s_Modify_the_state_of_cooperation");
                        closeDrawerLayout();
                        changeCooperation();
                        break;
                }
                break;
            }

            case R.id.right_menu_list2: {
                switch (item.getType()) {
                    case 40015:
                        MobclickAgent.onEvent(this, "s_Add_business_contract");
                        addContract();
                        break;

                    case 40011:
                        MobclickAgent.onEvent(this, "s_Add_contacts");
                        // 新建联系人
                        addContacts();
                        break;

                    case 40013:
                        MobclickAgent.onEvent(this, "s_Add_business_opportunities");
                        // 新建商机
                        addOppo();
                        break;

                    case 40012:
                        MobclickAgent.onEvent(this, "s_Add_task");
                        addTasks();
                        break;
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Sends a page-view analytics event for the first two tabs, with a different event name when
     * the customer came from the high-sea list. For the related tab (position 2) the event stays
     * empty and the hasLength test skips sending.
     */
    @Override
    protected void changPage(int position) {
        String event = "";
        switch (position) {
            case 0:
                if (isHighSea) {
                    event = "ah_dynamic";
                } else {
                    event = "s_dynamic";
                }
                break;
            case 1:
                if (isHighSea) {
                    event = "ah_data";
                } else {
                    event = "s_data";
                }
                break;
            default:
                break;
        }
        if (StringUtils.hasLength(event)) {
            MobclickAgent.onEvent(this, event);
        }
    }

    /**
     * Handles only RESULT_OK returns and closes the drawer first. Codes 40011, 40012, 40013 and
     * 40015 from the creation shortcuts have no case here, so those results trigger no reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        closeDrawerLayout();
        switch (requestCode) {
            // After an edit the record is reloaded. The request is asynchronous, so the count
            // update in the next case writes to the entity map held now, and the reply then
            // replaces that map.
            case 40005:
                showDialog();
                loadData();
                // fall through
            case EDIT_PRINCIPAL:
                if (data != null) {
                    // Counts default to 0 when the child screen did not return them, and are
                    // stored as strings, for example 3 becomes "3".
                    int chargeNum = data.getIntExtra("chargeNum", 0);
                    int personNum = data.getIntExtra("personNum", 0);
                    if (entity != null) {
                        entity.put("participantsNum", "" + chargeNum);
                        entity.put("personNum", "" + personNum);
                        if (mDetailFragment != null) {
                            mDetailFragment.setData(mCustomer);
                        }
                    }
                }
                break;

            case 40001:
                if (data != null) {
                    // The picked employees come from searchDataSetHolder, not from the intent;
                    // data only has to be non-null. A null selected list sends no request.
                    List<Employee> mDataSet = searchDataSetHolder.getSelectedDataSet();
                    if (mDataSet != null) {
                        showDialog();
                        List<String> ids = new ArrayList<>();
                        ids.add(mCustId);
                        // Market mode and activityId travel with the transfer, and the outcome is
                        // delivered to mHandler.
                        CustomerRequestUtil.transferCustomer(this, mHandler, ids,
                                DataUtils.employeeListToString(mDataSet), String.valueOf(employeeId), isFromMarket,
                                activityId);
                    }
                }
                break;

            case CustomerHomePageActivity2.RELATE_PERSON_RESULT:
                if (data != null) {
                    // Same pattern as the transfer case: the intent only gates the step, and the
                    // picked list is read from the holder.
                    List<Employee> mDataSet = searchDataSetHolder.getSelectedDataSet();
                    if (mDataSet != null) {
                        shareCust(DataUtils.employeeListToString(mDataSet));
                    }
                }
                break;

            case REPORT_LOCATION:
                if (data != null) {
                    PointInfo pi = (PointInfo) data.getSerializableExtra("location");
                    if (pi != null) {
                        if (entity != null) {
                            // The address is stored as address immediately followed by name, with
                            // no separator. Empty country, city or province values keep the old
                            // entries, while lat and lng are always overwritten with the new
                            // doubles as strings.
                            entity.put("addr", pi.address + pi.name);
                            if (!TextUtils.isEmpty(pi.country)) {
                                entity.put("country", pi.country);
                            }
                            if (!TextUtils.isEmpty(pi.city)) {
                                entity.put("city", pi.city);
                            }
                            if (!TextUtils.isEmpty(pi.province)) {
                                entity.put("province", pi.province);
                            }
                            entity.put("lat", "" + pi.latitude);
                            entity.put("lng", "" + pi.longitude);

                            if (mDetailFragment != null) {
                                mDetailFragment.setData(mCustomer);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Besides finding the header views, sets isHighSeaActived: false only when the stored login
     * reports "N", true for any other value, and left at its default false when there is no stored
     * login. getMenuItemsTop reads it to decide whether make-public is offered.
     */
    @Override
    protected void findView() {
        super.findView();
        Login loginInfo = MainApplication.getInstance().getPreferces().getLogin();
        if (loginInfo != null) {
            if ("N".equals(loginInfo.getIsActivated())) {
                isHighSeaActived = false;
            } else {
                isHighSeaActived = true;
            }
        }
        ivFocus = (ImageView) findViewById(R.id.customer_homepage_focus);
        ivNavigation = (ImageView) findViewById(R.id.customer_homepage_navi);
        ivPlace = (ImageView) findViewById(R.id.customer_homepage_place);
        ivMail = (ImageView) findViewById(R.id.customer_homepage_mail);
        ivCall = (ImageView) findViewById(R.id.customer_homepage_call);
        tvName = (TextView) findViewById(R.id.customer_homepage_name);
        emptyView = (BaseEmptyView) findViewById(R.id.cust_empty);
        DisplayUtil.translucentStatus(CustomerHomePageActivity2.this, (TextView) findViewById(R.id.right_common_status));
    }

    /**
     * The base listeners are attached first. A tap on the error view retries the detail load with
     * the loading state shown, which is the only retry path after a failed load.
     */
    @Override
    protected void setListener() {
        super.setListener();
        ivFocus.setOnClickListener(this);
        ivNavigation.setOnClickListener(this);
        ivPlace.setOnClickListener(this);
        ivMail.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView container) {
                emptyView.showLoading();
                loadData();
            }
        });
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.customer_homepage2;
    }

    @Override
    protected void onTvLeftClick() {
        super.finish();
    }

    /**
     * Opens the drawer only for a customer with an owner, matching the lock that showInfo sets.
     */
    @Override
    protected void onTvRightNextClick() {
        if (entity != null && entity.get("ownerId") != null) {
            showDrawerLayout();
        }
    }

    /**
     * Routes header icon taps. Follow, location, mail and call also log an analytics event;
     * navigation does not.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_homepage_focus:
                MobclickAgent.onEvent(this, "s_follow");
                changeAttention();
                break;

            case R.id.customer_homepage_navi:
                // Navigation needs at least one of lat and lng. A missing one is replaced by a
                // fixed default coordinate string. For example, lat "31.2" with an empty lng gives
                // latitude 31.2 and the default longitude.
                if (entity != null && (StringUtils.hasLength(entity.get("lat")) ||
                        StringUtils.hasLength(entity.get("lng")))) {
                    if (destPoint == null) {
                        destPoint = new PointInfo();
                    }
                    destPoint.latitude = Double
                            .valueOf(StringUtils.hasLength(entity.get("lat")) ? entity.get("lat") : "39.98871");
                    destPoint.longitude = Double
                            .valueOf(StringUtils.hasLength(entity.get("lng")) ? entity.get("lng") : "116.43234");
                    destPoint.name = entity.get("name");
                    // destPoint is always set at this point, so only sourcePoint decides the
                    // outcome: before the first location fix the tap does nothing and shows no
                    // message.
                    if (sourcePoint != null && destPoint != null) {
                        goToNavigation(sourcePoint, destPoint);
                    }
                } else {
                    Utils.showToast(R.string.customer_location_no_tip);
                }
                break;
            case R.id.customer_homepage_place:
                MobclickAgent.onEvent(this, "s_Location");
                updateLocation();
                break;
            case R.id.customer_homepage_mail:
                MobclickAgent.onEvent(this, "s_mail");
                // The flag selects the rows showList builds: 0 email rows, 1 phone rows.
                loadContactsMsg(0);
                break;
            case R.id.customer_homepage_call:
                MobclickAgent.onEvent(this, "s_Telephone");
                loadContactsMsg(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefreshComplete() {
    }

    @Override
    public void onRefreshing() {
    }

    /**
     * Stores each fix in sourcePoint, reusing one object; a null location keeps the previous
     * position.
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (aLocation != null) {
            if (sourcePoint == null) {
                sourcePoint = new PointInfo();
            }
            sourcePoint.latitude = aLocation.getLatitude();
            sourcePoint.longitude = aLocation.getLongitude();
        }
    }

    /**
     * Creates and starts the location client only once; the null check makes repeat calls do
     * nothing. Fixes keep arriving in onLocationChanged at the interval set here.
     */
    private void initLocation() {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // The interval is in milliseconds: 20 * 1000 = 20000, one request every 20 seconds.
            mLocationOption.setInterval(20 * 1000);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 每隔固定时间发起一次定位请求，在deactivate()中停止
            mlocationClient.startLocation();// 启动定位
        }
    }

    /**
     * 停止 注销相关资源
     */
    public void deactivate() {

        // Stops updates and releases the client. Clearing the field afterwards lets initLocation
        // build a fresh client if it is called again. onDestroy calls this method.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;

    }

    /**
     * Scans installed packages for two navigation app package names and makes one holder per
     * match, typed 0 or 1. With no match it shows a toast. With exactly one, it asks the first
     * intent helper and falls back to the second when that returns null. With both, it shows a
     * grid dialog listing them.
     */
    private void goToNavigation(PointInfo sourcePoint, PointInfo destPoint) {
        if (sourcePoint == null || destPoint == null) {
            return;
        }
        PackageManager pm = getPackageManager();
        List<NaviAppDataHolder> data = new ArrayList<NaviAppDataHolder>();
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        if (packages != null) {
            for (PackageInfo p : packages) {
                if ("com.autonavi.minimap".equals(p.packageName)) {
                    NaviAppDataHolder holder = new NaviAppDataHolder(sourcePoint, destPoint);
                    holder.setPackageInfo(p);
                    holder.setNaviAppType(0);
                    data.add(holder);
                }
                if ("com.baidu.BaiduMap".equals(p.packageName)) {
                    NaviAppDataHolder holder = new NaviAppDataHolder(sourcePoint, destPoint);
                    holder.setPackageInfo(p);
                    holder.setNaviAppType(1);
                    data.add(holder);
                }
            }
        }
        if (data.size() < 1) {
            Utils.showToast(R.string.navi_no_app_available);
        } else {
            if (data.size() == 1) {
                Intent naviIntent = NavigationUtils.naviWithAMap(sourcePoint, destPoint);
                if (naviIntent == null) {
                    naviIntent = NavigationUtils.naviWithBaiduMap(sourcePoint, destPoint);
                }
                if (naviIntent != null) {
                    startActivity(naviIntent);
                }
            } else {
                NavigationAppGridDialog.newInstance(data).show(getFragmentManager(), "Fragment-Dialog-Navigation_app_list");
            }
        }
    }

    /**
     * Opens the location screen in report mode, but only with customer update privilege. The
     * chosen place returns under REPORT_LOCATION and is written into entity.
     */
    private void updateLocation() {
        if (DataUtils.isPrivileged("Customer", "update", DataUtils.getUserId())) {
            Intent intent = new Intent(CustomerHomePageActivity2.this,
                    CustomerLocationActivity.class);
            intent.putExtra("isReportLocation", true);
            intent.putExtra("custId", mCustId);
            startActivityForResult(intent, REPORT_LOCATION);
        } else {
            Utils.showToast("没有编辑权限");
        }
    }

    /**
     * Toggles the follow state. The type sent is 1 when the customer is currently followed and 0
     * otherwise. The new flag is set locally instead of reloading, then pushed to the dynamic tab
     * and redrawn in the header. The local update broadcast goes out before the request, whatever
     * its outcome.
     */
    private void changeAttention() {
        sendBroadcastLocal("com.action.customer.info.update", new Bundle());
        showDialog();
        if (attentionRequestResult != null) {
            attentionRequestResult.cancle();
            attentionRequestResult = null;
        }
        // Captured before the request so the success handler flips from the state that was sent.
        // For example, attention "1" sends type 1, and success stores "0" and shows the unfollow
        // toast.
        final String attention = entity.get("attention");
        Map<String, String> params = new HashMap<>();
        params.put("type", String.valueOf("1".equals(attention) ? 1 : 0));
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        params.put("id", mCustId);
        attentionRequestResult = HttpRequestProxy.getInstance().request(String.class,
                R.string.action_customer_attention, params, new SubRequestCallback<String>() {

                    @Override
                    public void success(String result) {
                        try {
                            if ("1".equals(attention)) {
                                if (entity != null) {
                                    entity.put("attention", "0");
                                }
                                showToast(R.string.customer_unfollow_success);
                            } else {
                                if (entity != null) {
                                    entity.put("attention", "1");
                                }
                                showToast(R.string.customer_followed_success);
                            }
                            mDynamicFragment.setIsFocus("1".equals(entity.get("attention")));
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            dismissDialog();
                            // Runs in finally so the header icon is redrawn even if the toggle
                            // code threw.
                            setData();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, new Boolean[]{Boolean.valueOf(true)});
    }

    /**
     * Fetches the customer's contacts again on every tap, stores them on mCustomer and opens the
     * pick list for flag (0 email, 1 phone). An exception while building the list shows the
     * no-contact toast. This request is sent with a plain true as its last argument, unlike the
     * Boolean arrays used elsewhere.
     */
    private void loadContactsMsg(final int flag) {
        if (customerContactsRequestResult != null) {
            customerContactsRequestResult.cancle();
            customerContactsRequestResult = null;
        }
        showDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", mCustId);
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        Type type = new TypeToken<Result<List<CustomerContact>>>() {
        }.getType();
        customerContactsRequestResult = HttpRequestProxy.getInstance().request(type,
                R.string.action_customer_contacts, params, new SubRequestCallback<List<CustomerContact>>() {
                    @Override
                    public void success(List<CustomerContact> result) {
                        try {
                            mCustomer.setContacts(result);
                            showList(mCustomer, flag);
                        } catch (Exception e) {
                            Utils.showToast(R.string.contacts_not_found_contact);
                        } finally {
                            Utils.dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        Utils.dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        Utils.dismissDialog();
                    }
                }, true);
    }

    /**
     * Sends the chosen pool id for this customer. On success it closes the dialog, shows a toast
     * and reopens the dialog for the reload, which loadData's callback closes. Failures only close
     * the dialog.
     */
    private void doChangePools(CustomItem item, final String poolId) {
        showDialog();
        if (changePoolsRequestResult != null) {
            changePoolsRequestResult.cancle();
            changePoolsRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        params.put("ids", mCustId);
        params.put("poolId", poolId);
        changePoolsRequestResult = HttpRequestProxy.getInstance().request(String.class,
                R.string.action_change_pools, params, new SubRequestCallback<String>() {

                    @Override
                    public void success(String result) {
                        dismissDialog();
                        showToast(R.string.contacts_update_success);
                        showDialog();
                        loadData();
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, new Boolean[]{Boolean.valueOf(true)});
    }

    /**
     * Same flow as doChangePools, sending statusId for the cooperation state; the reload also
     * refreshes mCooperationState.
     */
    private void doChangeCooperation(CustomItem item, final String statusId) {
        showDialog();
        if (changeCoopRequestResult != null) {
            changeCoopRequestResult.cancle();
            changeCoopRequestResult = null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        params.put("ids", mCustId);
        params.put("statusId", statusId);
        changeCoopRequestResult = HttpRequestProxy.getInstance().request(String.class,
                R.string.action_change_cooperation, params, new SubRequestCallback<String>() {

                    @Override
                    public void success(String result) {
                        dismissDialog();
                        showToast(R.string.contacts_update_success);
                        showDialog();
                        loadData();
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, new Boolean[]{Boolean.valueOf(true)});
    }

    /**
     * Builds pick rows from the contacts. For type 0 each contact with an email gives one email
     * row. Otherwise each contact gives up to two phone rows, tel first and then mobile. The
     * customer's own email or tel, when set, goes in at index 0. Example: customer tel set,
     * contact A with tel and mobile, contact B with mobile only gives four rows, with the customer
     * first.
     */
    private void showList(CustomerBase customer, final int type) {
        List<CustomerContact> customerContacts = customer.getContacts();
        final List<ContactsDialogData> dataList = new ArrayList<>();
        if (customerContacts != null) {
            for (int i = 0; i < customerContacts.size(); i++) {
                CustomerContact data = customerContacts.get(i);
                String name = null;
                if (type == 0) {
                    if (!TextUtils.isEmpty(data.getEmail())) {
                        // Data type 2 marks email rows and 0 marks phone rows; onItemClick
                        // switches on these two values.
                        ContactsDialogData dialogData = new ContactsDialogData(2,
                                data.getEmail(), data.getName() != null ? data.getName() : name, data.getId(),
                                data.getDataSource());
                        dataList.add(dialogData);
                    }
                } else {
                    if (!TextUtils.isEmpty(data.getTel())) {
                        ContactsDialogData dialogData = new ContactsDialogData(0,
                                data.getTel(), data.getName() == null ? null : data.getName(), data.getId(),
                                data.getDataSource());
                        dataList.add(dialogData);
                    }
                    if (!TextUtils.isEmpty(data.getMobile())) {
                        ContactsDialogData dialogData = new ContactsDialogData(0,
                                data.getMobile(), data.getName() != null ? data.getName() : name, data.getId(),
                                data.getDataSource());
                        dataList.add(dialogData);
                    }
                }
            }
        }
        // 发邮件时，客户邮箱不为空则添加至第一位
        if (type == 0) {
            // The customer's own rows use the four-argument constructor with dataSource from the
            // intent. Only the phone row is flagged as the customer, which tells doCall to skip
            // the contact extras.
            if (!TextUtils.isEmpty(entity.get("email"))) {
                dataList.add(0, new ContactsDialogData(2, entity.get("email"),
                        entity.get("name"), dataSource));
            }
        }
        // 打电话时，客户电话不为空则添加至第一位
        else {
            if (!TextUtils.isEmpty(entity.get("tel"))) {
                ContactsDialogData dilalogData = new ContactsDialogData(0,
                        entity.get("tel"), entity.get("name"), dataSource);
                dilalogData.setIsCustomer(true);
                dataList.add(0, dilalogData);
            }
        }
        // An empty row list shows a toast chosen by type instead of opening the dialog.
        if (dataList.size() == 0) {
            if (type == 0) {
                Utils.showToast(R.string.contacts_not_found_mail_address);
            } else {
                Utils.showToast(R.string.contacts_not_found_contact);
            }
        } else {
            final ListDialog mDialog = new ListDialog(CustomerHomePageActivity2.this);
            mDialog.setAdapter(new ContactsDialogAdapter(CustomerHomePageActivity2.this, dataList));
            mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // Row data is read back from dataList by the tapped position. Email rows go to
                    // the mail helper; phone rows go through doCall to the dialer screen.
                    int dataType = dataList.get(position).getDataType();
                    String data = dataList.get(position).getData();
                    switch (dataType) {
                        case 0:
                            doCall(position, data, dataList);
                            break;

                        case 2:
                            EmailUtil.sendMail(CustomerHomePageActivity2.this, data, DataUtils.getUserId());
                    }
                }
            });
            mDialog.show();
        }
    }

    /**
     * Opens the dialer with the customer's id and name. Contact rows also send linkerId (the
     * contact id when above 0, else an empty string) and linkerName; the customer's own row sends
     * neither. String.valueOf turns a null name into "null".
     */
    private void doCall(int position, String phoneNumber, List<ContactsDialogData> dataList) {
        Intent intent = new Intent(CustomerHomePageActivity2.this, DialingActivity.class);
        intent.putExtra("customerId", mCustId);
        intent.putExtra("customerName", entity.get("name"));
        if (!dataList.get(position).isCustomer()) {
            intent.putExtra("linkerId",
                    dataList.get(position).getContactId().longValue() > 0 ?
                            String.valueOf(dataList.get(position).getContactId()) : "");
            intent.putExtra("linkerName", String.valueOf(dataList.get(position).getName()));
        }
        intent.putExtra("calleeNbr", String.valueOf(phoneNumber));
        intent.putExtra("dataSource", dataList.get(position).getDataSource());
        CustomerHomePageActivity2.this.startActivity(intent);
    }

    /** 弹出写动态菜单的回调函数 **/
    @Override
    public void onMenuShouldShow() {
        getDynamicType();
    }

    /** 弹出写动态菜单 **/
    private void showCustomerFollowMenu() {
        // An empty label list shows no dialog, so the menu silently stays closed.
        List<String> mList = getMenuItems();
        if (mList.size() > 0) {
            mDialog = new ListDialog(CustomerHomePageActivity2.this);
            mDialog.setAdapter(new DialogItemStrAdapter(CustomerHomePageActivity2.this, mList));
            mDialog.setOnItemClickListener(new MyDialogItemClickListener());
            mDialog.show();
        }
    }

    /** 获取CBO配置数据后把动态的类型转换成ListView的条目显示 **/
    private List<String> getMenuItems() {
        // Built only on the first call. Later calls return the same labels even if mTypes has been
        // reassigned since then.
        if (mItems == null) {
            mItems = new ArrayList<String>();
            for (int i = 0; i < mTypes.size(); i++) {
                mItems.add(mTypes.get(i).getLabel());
            }
        }
        return mItems;
    }

    /** 获取联系人动态的配置数据 **/
    private void getDynamicType() {
        // 首先从本地数据库获取,若果没什么数据,再去网络获取
        if (mTypes == null) {
            // The local database is tried first with the key "7". An SQLException only prints a
            // trace and falls through to the network request.
            DBHelper dbHelper = DBHelper.getInstance();
            try {
                CboValueDaoImpl mCboDao = (CboValueDaoImpl) dbHelper.getDao(CboValue.class);
                mTypes = mCboDao.getById("7");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Any non-null list from the database, including an empty one, ends the method here
        // without a network request.
        if (mTypes != null) {
            showCustomerFollowMenu();
            return;
        }

        /** 获取CBO数据之前,取消联系人动态配置的请求 */
        if (cboValuesRequestResult != null) {
            cboValuesRequestResult.cancle();
            cboValuesRequestResult = null;
        }
        showDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "7");
        Type type = new TypeToken<Result<List<CboValue>>>() {
        }.getType();
        cboValuesRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_common_loadCboValue,
                params, new SubRequestCallback<List<CboValue>>() {

                    @Override
                    public void success(List<CboValue> result) {
                        try {
                            mTypes = result;
                            // A null or empty server result opens no menu. mTypes is still stored,
                            // so a non-null empty list also skips both lookups on the next call.
                            if (mTypes != null && mTypes.size() > 0) {
                                showCustomerFollowMenu();
                            }
                        } catch (Exception e) {
                        } finally {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        CustomerHomePageActivity2.this.dismissDialog();
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        CustomerHomePageActivity2.this.dismissDialog();
                    }
                }, true);
    }

    /**
     * Opens a contact pick list when the action_1 or action_2 view is clicked, or shows a toast
     * when there are no rows. The chosen row is called directly through PhoneUtils or mailed,
     * without the dialer screen that doCall opens.
     */
    class MyOnClickListener implements View.OnClickListener, AdapterView.OnItemClickListener {
        private List<ContactsDialogData> dataList;
        private ListDialog mDialog;

        public MyOnClickListener(List<ContactsDialogData> dataList) {
            this.dataList = dataList;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_1:
                case R.id.action_2:
                    if (dataList != null && dataList.size() > 0) {
                        mDialog = new ListDialog(CustomerHomePageActivity2.this);
                        mDialog.setAdapter(new ContactsDialogAdapter(CustomerHomePageActivity2.this, dataList));
                        mDialog.setOnItemClickListener(this);
                        mDialog.show();
                    } else {
                        Utils.showToast(R.string.contacts_not_found_contact);
                    }
                    break;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            int dataType = dataList.get(position).getDataType();
            String data = dataList.get(position).getData();
            switch (dataType) {
                case 0:
                    PhoneUtils.callHbyPhone(CustomerHomePageActivity2.this, String.valueOf(data));
                    break;

                case 2:
                    EmailUtil.sendMail(CustomerHomePageActivity2.this, data, DataUtils.getUserId());
            }
        }

    }

    /**
     * Maps the tapped position back to mTypes, which works because mItems was built from mTypes in
     * the same order, and opens the dynamic-entry editor. The value "66" gets actionType 2, the
     * business_callon title and image and file buttons. Any other value opens the general editor
     * with type, mention, add and first-visit options.
     */
    class MyDialogItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
            CboValue cboValue = mTypes.get(position);
            if ("66".equals(cboValue.getValue())) {
                Intent intent = new Intent(CustomerHomePageActivity2.this, DynamicCreateActivity.class);
                intent.putExtra("actionType", 2);
                intent.putExtra("groupTypeId", Common.ItemTypeEnum.Customer.getValue());
                intent.putExtra("groupId", mCustId);
                intent.putExtra("groupName", entity.get("name"));
                intent.putExtra("changeable", false);
                intent.putExtra("mDynamicType", 18);

                // Long.valueOf(mCustId) needs a numeric customer id, as in getFragments.
                intent.putExtra("id", Long.valueOf(mCustId));
                intent.putExtra("topBarTitle", getResources().getString(R.string.business_callon));
                intent.putExtra("isBtnFaceVisible", true);
                intent.putExtra("isBtnImageVisible", true);
                intent.putExtra("isEmpty2Visible", true);
                intent.putExtra("isBtnFileVisible", true);
                intent.putExtra("isEmpty3Visible", true);
                intent.putExtra("cboValue", cboValue);
                intent.putExtra("isFocus", "1".equals(entity.get("attention")));
                CustomerHomePageActivity2.this.startActivity(intent);

            } else {
                Intent intent = new Intent(CustomerHomePageActivity2.this, DynamicCreateActivity.class);
                intent.putExtra("groupTypeId", Common.ItemTypeEnum.Customer.getValue());
                intent.putExtra("mDynamicType", 18);
                intent.putExtra("groupId", mCustId);
                intent.putExtra("groupName", entity.get("name"));
                intent.putExtra("changeable", false);
                intent.putExtra("cboValue", cboValue);
                intent.putExtra("id", Long.valueOf(mCustId));
                intent.putExtra("topBarTitle", "写动态");
                intent.putExtra("isTypeLayoutVisible", true);
                intent.putExtra("isBtnFaceVisible", true);
                intent.putExtra("isTypeLayoutVisible", true);
                intent.putExtra("isBtnFaceVisible", true);
                intent.putExtra("isBtnAtVisible", true);
                intent.putExtra("isEmpty1Visible", true);
                intent.putExtra("isFromDynamic", true);
                intent.putExtra("isBtnAddVisible", true);
                intent.putExtra("isBtnFirstvisitVisible", true);
                intent.putExtra("isFocus", "1".equals(entity.get("attention")));
                CustomerHomePageActivity2.this.startActivity(intent);
            }
        }
    }

    /**
     * Refuses with a toast, before any request, when the cooperation state is "5011" or "5012".
     * From a market activity (isFromMarket and activityId above 0) it unbinds the customer using
     * customerIds and activityId; otherwise it deletes by id. Both paths send the remove broadcast
     * and close the screen on success.
     */
    private void delete() {
        if ("5011".equals(mCooperationState)) {
            showToast("正在合作的客户不允许删除");
            return;
        }
        if ("5012".equals(mCooperationState)) {
            showToast("曾经为合作的客户不允许删除");
            return;
        }
        if (deleteCustomerRequestResult != null) {
            deleteCustomerRequestResult.cancle();
            deleteCustomerRequestResult = null;
        }
        showDialog();
        Map<String, String> params = new HashMap<>();
        int actionId = R.string.action_deleteCustomer;

        // 从市场活动进入时解除绑定，否则删除客户
        if (isFromMarket && activityId > 0) {
            params.put("customerIds", mCustId);
            params.put("activityId", "" + activityId);
            actionId = R.string.action_market_contract_unbind;
        } else {
            params.put("id", mCustId);
            params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        }
        // The response type is the plain Result class, and the success callback ignores its
        // payload.
        deleteCustomerRequestResult = HttpRequestProxy.getInstance().request((Type) Result.class, actionId, params,
                new SubRequestCallback<Object>() {

                    @Override
                    public void success(Object result) {
                        try {
                            showToast(R.string.customer_delete_success);
                            Bundle bundle = new Bundle();
                            ArrayList<String> ids = new ArrayList<String>();
                            ids.add(mCustId);
                            bundle.putSerializable("key_customers", ids);
                            sendBroadcastLocal("com.action.customer.info.remove", bundle);
                            finish();
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                            showToast(R.string.customer_delete_exception);
                        } finally {
                            dismissDialog();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, new Boolean[]{Boolean.valueOf(true)});
    }

    /**
     * Passes the whole record to the create screen in edit mode. Request code 40005 brings the
     * result back to onActivityResult, which reloads.
     */
    private void editCustomer() {
        Intent intent = new Intent(CustomerHomePageActivity2.this, CustomerCreateActivity.class);
        intent.putExtra("isEdit", true);
        intent.putExtra("customer", mCustomer);
        startActivityForResult(intent, 40005);
    }

    /**
     * Checks the privilege again, even though the menu lists this item only when allowed. Code
     * 40011 has no case in onActivityResult.
     */
    private void addContacts() {
        if (!DataUtils.isPrivileged("Contact", "add", DataUtils.getUserId())) {
            Utils.showNoPrivilegesTips();
            return;
        }
        Intent intent = new Intent(CustomerHomePageActivity2.this, CustomerContactCreateActivity.class);
        intent.putExtra("customerId", mCustId);
        intent.putExtra("customerName", entity.get("name"));
        startActivityForResult(intent, 40011);
    }

    /**
     * No privilege check here, matching its always-listed menu entry. The module is passed as the
     * literal "Customer".
     */
    private void addTasks() {
        Intent intent = new Intent(CustomerHomePageActivity2.this, TaskCreateActivity.class);
        intent.putExtra("itemid", Long.valueOf(mCustId));
        intent.putExtra("itemName", entity.get("name"));
        intent.putExtra("module", "Customer");
        startActivityForResult(intent, 40012);
    }

    /**
     * The opportunity and contract shortcuts follow the contact pattern: privilege check, then the
     * customer's id and name plus the module name.
     */
    private void addOppo() {
        if (!DataUtils.isPrivileged("Opportunity", "add", DataUtils.getUserId())) {
            Utils.showNoPrivilegesTips();
            return;
        }
        Intent intent = new Intent(CustomerHomePageActivity2.this, OppoCreatActivity.class);
        intent.putExtra("customerId", mCustId);
        intent.putExtra("customerName", entity.get("name"));
        intent.putExtra("module", Common.Module.CUSTOMER.getName());
        startActivityForResult(intent, 40013);
    }

    private void addContract() {
        if (!DataUtils.isPrivileged("Contract", "add", DataUtils.getUserId())) {
            Utils.showNoPrivilegesTips();
            return;
        }
        Intent intent = new Intent(CustomerHomePageActivity2.this, ContractCreatActivity.class);
        intent.putExtra("customerId", mCustId);
        intent.putExtra("customerName", entity.get("name"));
        intent.putExtra("module", Common.Module.CUSTOMER.getName());
        startActivityForResult(intent, 40015);
    }

    private void transfer() {
        toContactsActivity();
    }

    /**
     * Compares the logged-in employee id with ownerId as strings. For example, employeeId 12 and
     * ownerId "12" pass; a null ownerId fails and shows the not-your-customer toast.
     */
    private boolean judgeRight() {
        if (!String.valueOf(employeeId).equals(entity.get("ownerId"))) {
            showToast(R.string.common_not_your_customer);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Finds the first configuration item mapped to cstName and lists the lable text of each of its
     * values, all in the normal dialog color. Nothing is shown when no such item exists.
     */
    private void changeCooperation() {
        CustomItem item = null;
        for (int i = 0; i < customItems.size(); i++) {
            if ("cstName".equals(customItems.get(i).getMappingName())) {
                item = customItems.get(i);
                break;
            }
        }
        if (item != null) {
            final List<Map<String, Object>> values = item.getValues();
            List<DialogItemWithColorAdapter.ItemWithColor> data = new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();
            for (int i = 0; i < values.size(); i++) {
                data.add(new DialogItemWithColorAdapter.ItemWithColor(String.valueOf(values.get(i).get("lable")),
                        R.color.dialog_bg_normal));
            }
            final ListDialog mDialog = new ListDialog(CustomerHomePageActivity2.this);
            mDialog.setAdapter(new DialogItemWithColorAdapter(CustomerHomePageActivity2.this, data));
            final CustomItem item1 = item;
            mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mDialog.dismiss();
                    // 获取当前修改的数据
                    String id2 = String.valueOf(new BigDecimal(String.valueOf(values.get(position).get("id"))).longValue());
                    doChangeCooperation(item1, id2);
                }
            });
            mDialog.show();
        }
    }

    /**
     * Same steps as changeCooperation for the cust_pool item, ending in doChangePools.
     */
    private void changePools() {
        CustomItem item = null;
        for (int i = 0; i < customItems.size(); i++) {
            if ("cust_pool".equals(customItems.get(i).getMappingName())) {
                item = customItems.get(i);
                break;
            }
        }
        if (item != null) {
            final List<Map<String, Object>> values = item.getValues();
            List<DialogItemWithColorAdapter.ItemWithColor> data = new ArrayList<DialogItemWithColorAdapter.ItemWithColor>();
            for (int i = 0; i < values.size(); i++) {
                data.add(new DialogItemWithColorAdapter.ItemWithColor(String.valueOf(values.get(i).get("lable")),
                        R.color.dialog_bg_normal));
            }
            final ListDialog mDialog = new ListDialog(CustomerHomePageActivity2.this);
            mDialog.setAdapter(new DialogItemWithColorAdapter(CustomerHomePageActivity2.this, data));
            final CustomItem item1 = item;
            mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mDialog.dismiss();
                    // 获取当前修改的数据
                    String id2 = String.valueOf(new BigDecimal(String.valueOf(values.get(position).get("id"))).longValue());
                    doChangePools(item1, id2);
                }
            });
            mDialog.show();
        }
    }

    /**
     * Starts the single-choice (radio) employee picker for a transfer. The owner goes into the
     * filter list first, and the choice comes back under 40001.
     */
    private void toContactsActivity() {
        Intent intent = new Intent(CustomerHomePageActivity2.this, ContactsActivity.class);
        if (entity != null && entity.get("ownerId") != null) {
            List<Employee> datas = new ArrayList<Employee>();
            Employee emp = new Employee();
            emp.setId(Long.valueOf(entity.get("ownerId")));
            datas.add(emp);
            searchDataSetHolder.clear();
            searchDataSetHolder.setFilterDataSet(datas);
        }
        intent.putExtra("module", Common.Module.CUSTOMER.getValue());
        intent.putExtra("radio", true);
        startActivityForResult(intent, 40001);
    }

    /**
     * Sends the picked colleagues as the string built by DataUtils.employeeListToString, together
     * with the customer id and the batch flag. Success only shows a toast, with no reload.
     */
    private void shareCust(String ids) {
        showDialog();
        if (shareRequestResult != null) {
            shareRequestResult.cancle();
            shareRequestResult = null;
        }
        Map<String, String> params = new HashMap<>();
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        params.put("userIds", ids);
        params.put("custId", mCustId);
        params.put("batch", "batch");
        shareRequestResult = HttpRequestProxy.getInstance().request(Object.class,
                R.string.action_updateCustShareAclsForBatch, params, new SubRequestCallback<Object>() {

                    @Override
                    public void success(Object result) {
                        dismissDialog();
                        showToast(R.string.customer_add_cust_success);
                    }

                    @Override
                    public void responseError(int errorCode, String message) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }

                }, new Boolean[]{Boolean.valueOf(true)});
    }

    /**
     * This and the next four methods only delegate to searchDataSetHolder, so reads and writes
     * through SearchDataSetAccessible see the same lists that the menu and onActivityResult use.
     */
    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> dataSet) {
        this.searchDataSetHolder.setFilterDataSet(dataSet);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> dataSet) {
        this.searchDataSetHolder.setSelectedDataSet(dataSet);
    }

    @Override
    public void clear() {
        this.searchDataSetHolder.clear();
    }

    /**
     * Cancels the pending requests held in these fields, then stops location updates through
     * deactivate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadDynamicRequestResult != null) {
            loadDynamicRequestResult.cancle();
            loadDynamicRequestResult = null;
        }
        if (deleteCustomerRequestResult != null) {
            deleteCustomerRequestResult.cancle();
            deleteCustomerRequestResult = null;
        }
        if (attentionRequestResult != null) {
            attentionRequestResult.cancle();
            attentionRequestResult = null;
        }
        if (customerContactsRequestResult != null) {
            customerContactsRequestResult.cancle();
            customerContactsRequestResult = null;
        }
        if (cboValuesRequestResult != null) {
            cboValuesRequestResult.cancle();
            cboValuesRequestResult = null;
        }
        if (shareRequestResult != null) {
            shareRequestResult.cancle();
            shareRequestResult = null;
        }
        deactivate();
    }

    /**
     * Request codes for the location report, principal edit and share picker. onActivityResult
     * matches them alongside the literal codes 40001 and 40005.
     */
    private final static int REPORT_LOCATION = 40010;

    private static final int EDIT_PRINCIPAL = 40008;

    private static final int RELATE_PERSON_RESULT = 40002;

    /**
     * Receives outcomes from the CustomerRequestUtil open and transfer calls. For -1108 and -1102
     * it closes the dialog, puts the customers id list from the message into the remove broadcast
     * under key_customers, and finishes the screen. -1109 and -1103 only close the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1108: {
                    dismissDialog();
                    Bundle data = msg.getData();
                    if (data != null) {
                        ArrayList<String> customers = (ArrayList<String>) data.getSerializable("customers");
                        Bundle bundle = new Bundle();
                        // 客户已移出,发送广播
                        bundle.putSerializable("key_customers", customers);
                        sendBroadcastLocal("com.action.customer.info.remove", bundle);
                        finish();
                    }
                    break;
                }

                case -1109:
                    dismissDialog();
                    break;

                case -1102: {
                    dismissDialog();
                    Bundle data = msg.getData();
                    if (data != null) {
                        ArrayList<String> customers = (ArrayList<String>) data.getSerializable("customers");
                        Bundle bundle = new Bundle();
                        // 客户已移出,发送广播
                        bundle.putSerializable("key_customers", customers);
                        sendBroadcastLocal("com.action.customer.info.remove", bundle);
                        finish();
                    }
                    break;
                }

                case -1103:
                    dismissDialog();
                    break;
            }
        }
    };
}
