/*
 * Shows one contact's home page: a header with name, follow icon and mail/call shortcuts, three
 * swipeable tabs, and a right-hand drawer menu. onCreate reads the contact id and module from the
 * intent and calls loadData, whose success path stores the returned CustomerBase and its entity
 * map, then fills the header, tabs, drawer and shortcuts through showDetail. The entity map is
 * shared state: the header, tab fragments, menu actions and result handlers all read its keys, and
 * follow toggles and edit results write back into it. Drawer actions and the follow icon fire
 * further requests or start other activities for a result, which onActivityResult then applies by
 * request code. Each request handle is cancelled before it is reissued, and again in onDestroy.
 */
package com.elvania.crm.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.BaseHomePageActivity;
import com.elvania.crm.activity.ContactsActivity;
import com.elvania.crm.activity.opportunity.OppoCreatActivity;
import com.elvania.crm.activity.task.TaskCreateActivity;
import com.elvania.crm.adapter.customer.RightMenuListAdapter;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.holder.SearchDataSetHolder;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.fragment.DynamicFragment;
import com.elvania.crm.fragment.customer.RelatedInfoFragment;
import com.elvania.crm.listener.SearchDataSetAccessible;
import com.elvania.crm.listener.contact.OnContactClickListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DisplayUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.widget.SlidingTabIndicator;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * Also implements SearchDataSetAccessible so an employee selection can be kept in
 * searchDataSetHolder across the round trip to the contact picker.
 */
public class ContactMainActivity2 extends BaseHomePageActivity implements View.OnClickListener, SearchDataSetAccessible<Employee> {

    /**
     * Switches between loading, content and error states around the detail request; its error view
     * doubles as a retry button.
     */
    private BaseEmptyView emptyView;

    private ImageView ivFocus, ivPlace, ivMail, ivCall;

    private TextView tvName;

    /**
     * Last loaded or edited contact record; entity and customItems are always taken from this same
     * object when it is replaced.
     */
    private CustomerBase mCustomer;

    /**
     * Read from the intent with a default of 0, then sent as the "id" of the detail, follow and
     * location requests.
     */
    private Long contactId;

    private RequestResult<CustomerBase> loadCustomerRequestResult;

    private RequestResult<Result> transferResult;

    /**
     * Field map of the contact keyed by server names such as "name", "attention", "id", "cust_id"
     * and "customerName"; null until the first successful load.
     */
    private Map<String, String> entity;

    private List<CustomItem> customItems;

    /**
     * Tab fragments in display order; getFragments appends to this list rather than replacing it.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private RelatedInfoFragment mRelatedInfoFragment;

    private ContactDetialsFragment mDetailFragment;

    private DynamicFragment mDynamicFragment;

    /**
     * Starts as the customer module but is overwritten in onCreate by the "module" extra, which is
     * null if the extra is absent; a null module is treated like any value other than the high-sea
     * module.
     */
    private String module = Common.Module.CUSTOMER.getName();

    /**
     * Holds the employee selection; it is cleared before the picker opens and read back when
     * request 30001 returns.
     */
    private SearchDataSetHolder<Employee> searchDataSetHolder = new SearchDataSetHolder();

    private Long dataSource;

    /**
     * Reads contactId (default 0) and dataSource (default -1) from the launching intent; the
     * header views and emptyView must already be bound before loadData runs, since it calls
     * emptyView.showLoading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.contacts_dynamic);
        if (null != getIntent()) {
            module = getIntent().getStringExtra("module");
            contactId = getIntent().getLongExtra("contactId", 0);
            dataSource = getIntent().getLongExtra("dataSource", -1L);
        } else {
            finish();
        }
        // Runs on both branches, so the detail request is issued even when finish has been called.
        loadData();

    }

    /**
     * Calls cancle on every request handle this activity can hold and nulls each one before the
     * base class tears down.
     */
    @Override
    protected void onDestroy() {
        if (null != getAttentionInfoResult) {
            getAttentionInfoResult.cancle();
            getAttentionInfoResult = null;
        }
        if (null != loadCustomerRequestResult) {
            loadCustomerRequestResult.cancle();
            loadCustomerRequestResult = null;
        }
        if (null != transferResult) {
            transferResult.cancle();
            transferResult = null;
        }
        if (null != attentionResult) {
            attentionResult.cancle();
            attentionResult = null;
        }
        if (null != deleteRequestResult) {
            deleteRequestResult.cancle();
            deleteRequestResult = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches the contact detail; any earlier load still in flight is cancelled first so only one
     * success callback can update the fields.
     */
    private void loadData() {
        if (null != loadCustomerRequestResult) {
            loadCustomerRequestResult.cancle();
            loadCustomerRequestResult = null;
        }

        // CONSTANT_OWNERID carries the current employeeId alongside the contact id, the same pair
        // the follow, transfer and delete requests send.
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(contactId));
        map.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        emptyView.showLoading();
        loadCustomerRequestResult = HttpRequestProxy.getInstance().request(CustomerBase.class, R.string.action_contact_detailView, map,
                new SubRequestCallback<CustomerBase>() {

                    @Override
                    public void success(CustomerBase result) {
                        try {
                            // A null result leaves mCustomer and entity unchanged, yet the finally
                            // block still switches to the content state.
                            if (null != result) {
                                mCustomer = result;
                                entity = mCustomer.getEntity();
                                customItems = mCustomer.getItems();
                                showDetail();
                            }
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            emptyView.showContent();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        emptyView.showError();
                        // 客户不存在则finish
                        if (errorCode == Common.HttpStatusCode.URL_NOT_FOUND.getValue()) {
                            finish();
                        }
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                        // Network or server failures also land on the retryable error view rather
                        // than closing the screen.
                        emptyView.showError();
                    }

                }, new Boolean[]{true});
    }

    /**
     * Fills the header from entity; the follow icon is shown as followed only when "attention" is
     * exactly "1".
     */
    private void setData() {
        tvName.setText(entity.get("name"));
        ivFocus.setImageResource("1".equals(entity.get("attention")) ? R.mipmap.homepage_focus : R.mipmap.homepage_unfocus);
    }

    /**
     * Opposite test to setData: only "0" shows unfollowed, and any other value, null included,
     * shows followed; during showDetail setData runs afterwards, so its "1" rule decides the icon
     * after a load.
     */
    private void showAttention(String attention) {
        ivFocus.setImageResource("0".equals(attention) ? R.mipmap.homepage_unfocus : R.mipmap.homepage_focus);
    }

    /**
     * Holds an integer attention flag and serves as the response type of getAttentionInfoResult.
     */
    private class Attention {
        int attention;

        public int getAttention() {
            return attention;
        }
    }

    /**
     * Order matters only in that every step reads entity, which the load callback assigns just
     * before calling this.
     */
    private void showDetail() {
        // show focus/place
        showAttention(entity.get("attention"));

        // show tabs/content
        showContent();

        // show menu
        showInfo();

        // assign value to main detail
        setData();

        // set onclicklistener for call/email
        setOnIconClickListener();

    }

    /**
     * Outside the high-sea module the catalog icon and drawer are enabled and the follow row
     * shown; in the high-sea module the drawer is locked closed and the follow and place icons
     * hidden.
     */
    private void showInfo() {
        if (!Common.Module.CUSTOMER_HIGHSEA.getName().equals(module)) {
            setTvRightNextDraw(R.mipmap.catalog);
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            findViewById(R.id.ll_customer_homepage_focus).setVisibility(View.VISIBLE);
        } else {
            getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            findViewById(R.id.ll_customer_homepage_focus).setVisibility(View.GONE);
            ivFocus.setVisibility(View.GONE);
            ivPlace.setVisibility(View.GONE);
        }
    }

    /**
     * setOnClickListener replaces the listener set in setListener, so after a successful load mail
     * and call taps go to OnContactClickListener instead of onClick; the listeners capture the
     * current entity and are rebuilt when an edit replaces it.
     */
    private void setOnIconClickListener() {
        // 2: send mail, 0: dial
        ivMail.setOnClickListener(new OnContactClickListener(this, entity, employeeId, 2));
        ivCall.setOnClickListener(new OnContactClickListener(this, entity, employeeId, 0));
    }

    /**
     * Builds the three tabs with positions 0, 1 and 2 matching the order of getTitles; every
     * argument is read from entity, so this can only work once the detail request has filled it.
     */
    @Override
    protected List<Fragment> getFragments() {
        mDynamicFragment = new DynamicFragment();
        Bundle b = new Bundle();
        b.putLong("id", contactId);
        b.putString("name", entity.get("name"));
        b.putInt("mDynamicType", 19);
        b.putInt("mGroupTypeId", Common.ItemTypeEnum.Contact.getValue());
        b.putBoolean("isFocus", "1".equals(entity.get("attention")));
        b.putLong("employeeId", employeeId);
        mDynamicFragment.setArguments(b);
        // Each fragment reports scrolling back to this activity and is told its tab index, which
        // must match its place in the list.
        mDynamicFragment.setScrollTabHolder(ContactMainActivity2.this);
        mDynamicFragment.setFragmentPosition(0);
        fragments.add(mDynamicFragment);

        // The last flag lets the detail tab offer editing only outside the high-sea module,
        // mirroring the drawer rule in showInfo.
        mDetailFragment = ContactDetialsFragment.newInstance(employeeId, mCustomer,
                !Common.Module.CUSTOMER_HIGHSEA.getName().equals(module));
        mDetailFragment.setScrollTabHolder(ContactMainActivity2.this);
        mDetailFragment.setFragmentPosition(1);
        fragments.add(mDetailFragment);

        // The related-info tab is keyed by the contact id as a string and also told the owning
        // customer's id and name from entity.
        mRelatedInfoFragment = RelatedInfoFragment.newInstance(employeeId, String.valueOf(contactId), entity.get("name"),
                Common.Module.CONTACT);
        mRelatedInfoFragment.setCustomerId(entity.get("cust_id"));
        mRelatedInfoFragment.setScrollTabHolder(ContactMainActivity2.this);
        mRelatedInfoFragment.setFragmentPosition(2);
        mRelatedInfoFragment.setCustomerId(entity.get("cust_id"));
        mRelatedInfoFragment.setCustomerName(entity.get("customerName"));
        fragments.add(mRelatedInfoFragment);

        return fragments;
    }

    /**
     * Three titles in the same order as getFragments: dynamic, profile and related info.
     */
    @Override
    protected String[] getTitles() {

        return new String[]{getResources().getString(R.string.menu_dynamic), "资料", "相关信息"};
    }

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
     * Top drawer list; each entry is added only if the current user holds the matching Contact
     * privilege, so the list can be empty. Type 30003 is edit and 30004 is delete, the codes
     * onMenuItemClick dispatches on.
     */
    @Override
    protected List<RightMenuListAdapter.RightMenuListItem> getMenuItemsTop() {
        List<RightMenuListAdapter.RightMenuListItem> str = new ArrayList<>();

        if (DataUtils.isPrivileged("Contact", "update", DataUtils.getUserId())) {
            str.add(new RightMenuListAdapter.RightMenuListItem(getString(R.string.customer_detail_edit), R.mipmap.rightmenu_cust_edit,
                    30003));
        }

        if (DataUtils.isPrivileged("Contact", "delete", DataUtils.getUserId())) {
            str.add(new RightMenuListAdapter.RightMenuListItem(getString(R.string.contact_delete), R.mipmap.rightmenu_cust_delete,
                    30004));
        }

        return str;
    }

    /**
     * Bottom drawer list; add task (30005) is always present, add opportunity (30006) only with
     * the Opportunity add privilege.
     */
    @Override
    protected List<RightMenuListAdapter.RightMenuListItem> getMenuItemsBottom() {
        List<RightMenuListAdapter.RightMenuListItem> str = new ArrayList<>();
        str.add(new RightMenuListAdapter.RightMenuListItem(getString(R.string.add_tasks), R.mipmap.rightmenu_cust_addtask,
                30005));
        if (DataUtils.isPrivileged("Opportunity", "add", DataUtils.getUserId())) {
            str.add(new RightMenuListAdapter.RightMenuListItem(getString(R.string.add_oppo), R.mipmap.rightmenu_cust_add_oppo,
                    30006));
        }
        return str;
    }

    /**
     * Dispatches first on which list was tapped, then on the item type code, so the same code in
     * the other list would not match; unknown codes are ignored.
     */
    @Override
    protected void onMenuItemClick(RightMenuListAdapter.RightMenuListItem item, AdapterView<?> parent, long id) {
        switch (parent.getId()) {
            case R.id.right_menu_list1:
                switch (item.getType()) {
                    case 30001:
                        transfer();
                        break;
                    case 30004:
                        MobclickAgent.onEvent(this, "w_delete");
                        deleteContact();
                        break;
                    case 30003:
                        MobclickAgent.onEvent(this, "w_edit");
                        // mDetailFragment is only created in getFragments, hence the null check
                        // before delegating the edit.
                        if (null != mDetailFragment) {
                            mDetailFragment.editContact();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case R.id.right_menu_list2:
                switch (item.getType()) {
                    case 30005:
                        MobclickAgent.onEvent(this, "w_Add_task");
                        addTasks();
                        break;
                    case 30006:
                        MobclickAgent.onEvent(this, "w_Add_business_opportunities");
                        addOppo();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records an analytics event when the user moves to tab 0 or 1; the related-info tab at index
     * 2 logs nothing.
     */
    @Override
    protected void changPage(int i) {
        switch (i) {
            case 0:
                MobclickAgent.onEvent(this, "w_dynamic");
                break;
            case 1:
                MobclickAgent.onEvent(this, "w_data");
                break;
            default:
                break;
        }
    }

    /**
     * Only RESULT_OK results are acted on; cancelled or custom result codes return before the
     * drawer is closed. Request codes 40010, 40012 and 30006 have no case below, so for them only
     * the drawer closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                break;
            case RESULT_CANCELED:
                return;
            default:
                return;
        }
        closeDrawerLayout();
        switch (requestCode) {
            case 30001:
                if (data != null) {
                    // The new owner is the first employee in the shared selection, not anything in
                    // data; an empty or null selection sends no transfer.
                    List<Employee> employees = searchDataSetHolder.getSelectedDataSet();
                    if (null != employees && employees.size() > 0) {
                        transferContact(entity.get("id"), String.valueOf(employees.get(0).getId()));
                    }
                }
                break;
            case 30002:
                if (data != null && entity != null) {
                    // Stores the returned counts as strings in entity (missing extras become "0")
                    // and asks the detail tab to redraw from mCustomer.
                    entity.put("participantsNum", "" + data.getIntExtra("chargeNum", 0));
                    entity.put("personNum", "" + data.getIntExtra("personNum", 0));
                    if (null != mDetailFragment) {
                        mDetailFragment.setData(mCustomer);
                    }
                }
                break;
            case 30003:
                if (data != null) {
                    // The edit screen returns the whole updated record; swapping it in refreshes
                    // the header, rebinds the mail/call listeners to the new entity, and updates
                    // the detail tab.
                    CustomerBase tempCustomerBase = (CustomerBase) data.getSerializableExtra("mCustomer");
                    if (null != tempCustomerBase) {
                        mCustomer = tempCustomerBase;
                        entity = mCustomer.getEntity();
                        customItems = mCustomer.getItems();
                        setData();
                        setOnIconClickListener();
                        if (null != mDetailFragment) {
                            mDetailFragment.setData(mCustomer);
                        }
                    }
                }
                // Marks this screen's own result as OK for its caller on any edit return, even
                // when no record came back.
                setResult(RESULT_OK);
                break;
        }
    }

    /**
     * Reassigns the contact to ownerId; any previous transfer request is cancelled first and a
     * progress dialog stays up until a callback dismisses it.
     */
    public void transferContact(String contactId, String ownerId) {
        if (null != transferResult) {
            transferResult.cancle();
            transferResult = null;
        }
        showDialog();
        Map<String, String> param = new HashMap<>();
        param.put("id", contactId);
        param.put("ownerId", ownerId);
        param.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        transferResult = HttpRequestProxy.getInstance().request(Result.class, R.string.action_updateContactOwner, param,
                new SubRequestCallback<Result>() {
                    @Override
                    public void success(Result result) {
                        showToast("转移联系人成功");
                        dismissDialog();
                        Bundle bundle = new Bundle();
                        // Tells local receivers the contact left this user's view, then closes the
                        // page; the delete path sends the same action.
                        sendBroadcastLocal("com.action.contact.info.remove", bundle);
                        ContactMainActivity2.this.finish();
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        showToast("转移联系人失败");
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                        showToast("转移联系人失败");
                        dismissDialog();
                    }
                }, new Boolean[]{true});
    }

    /**
     * Binds header views after the base class binds its own; the place row is hidden here on every
     * module, not only in the high-sea case handled by showInfo.
     */
    @Override
    protected void findView() {
        super.findView();
        ivFocus = (ImageView) findViewById(R.id.customer_homepage_focus);
        ivPlace = (ImageView) findViewById(R.id.customer_homepage_place);
        ivMail = (ImageView) findViewById(R.id.customer_homepage_mail);
        ivCall = (ImageView) findViewById(R.id.customer_homepage_call);
        tvName = (TextView) findViewById(R.id.customer_homepage_name);
        emptyView = (BaseEmptyView) findViewById(R.id.cust_empty);
        findViewById(R.id.ll_customer_homepage_place).setVisibility(View.GONE);
        DisplayUtil.translucentStatus(this, (TextView) findViewById(R.id.right_common_status));
    }

    /**
     * Registers this activity for the four header icons; mail and call are later overridden by
     * setOnIconClickListener.
     */
    @Override
    protected void setListener() {
        super.setListener();
        ivFocus.setOnClickListener(this);
        ivPlace.setOnClickListener(this);
        ivMail.setOnClickListener(this);
        ivCall.setOnClickListener(this);
        // Tapping the error view shows loading and repeats loadData, which cancels any load still
        // pending.
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                ContactMainActivity2.this.emptyView.showLoading();
                loadData();
            }
        });
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    /**
     * The catalog icon opens the drawer only outside the high-sea module, matching the lock mode
     * chosen in showInfo.
     */
    @Override
    protected void onTvRightNextClick() {
        if (!Common.Module.CUSTOMER_HIGHSEA.getName().equals(module)) {
            showDrawerLayout();
        }
    }

    /**
     * Mail taps reach this switch only before a load succeeds, and then do nothing; call taps fall
     * to the default case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customer_homepage_focus:
                MobclickAgent.onEvent(this, "w_follow");
                changeAttention();
                break;
            case R.id.customer_homepage_place:
                updateLocation();
                break;
            case R.id.customer_homepage_mail:
                break;
            default:
                break;
        }

    }

    /**
     * Requires the Customer update privilege, passes contactId as the custId extra and starts the
     * location screen with request code 40010.
     */
    private void updateLocation() {
        if (DataUtils.isPrivileged("Customer", "update", DataUtils.getUserId())) {
            Intent intent = new Intent(this, CustomerLocationActivity.class);
            intent.putExtra("isReportLocation", true);
            intent.putExtra("custId", contactId);
            startActivityForResult(intent, 40010);
        } else {
            Utils.showToast("没有编辑权限");
        }
    }

    /**
     * Handle for the follow toggle request; cancelled before each new toggle and in onDestroy.
     */
    private RequestResult<String> attentionResult;

    /**
     * Sends the current attention value as "type" and flips it locally only after the server
     * accepts the call.
     */
    private void changeAttention() {
        if (null != attentionResult) {
            attentionResult.cancle();
            attentionResult = null;
        }

        // With no loaded entity or no "attention" key nothing is sent and no progress dialog is
        // shown.
        final String attention = null == entity ? null : entity.get("attention");
        if (attention == null) {
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("type", attention);
        param.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        param.put("id", String.valueOf(contactId));
        showDialog();
        attentionResult = HttpRequestProxy.getInstance().request(String.class, R.string.action_contact_attention, param,
                new SubRequestCallback<String>() {

                    @Override
                    public void success(String json) {
                        dismissDialog();
                        // Flips "0" to "1" and anything else to "0"; for example a current "1"
                        // becomes "0", which selects the unfollow message and the unfocused icon.
                        final String attentionNew = "0".equals(attention) ? "1" : "0";
                        int attentionStrId = "0".equals(attentionNew) ? R.string.contacts_unfollow_success : R.string.contacts_followed_success;
                        showAttention(attentionNew);
                        showToast(attentionStrId);
                        // Writes the new value back so the next toggle and setData see it, and
                        // keeps the dynamic tab's focus flag in line.
                        entity.put("attention", String.valueOf(attentionNew));
                        mDynamicFragment.setIsFocus("1".equals(entity.get("attention")));
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                        dismissDialog();
                    }
                }, new Boolean[]{true});

    }

    /**
     * Handle typed with Attention; onDestroy cancels it if set.
     */
    private RequestResult<Attention> getAttentionInfoResult;

    /**
     * Long.valueOf requires entity "id" to be a numeric string; otherwise it throws
     * NumberFormatException before the task screen opens with request code 40012.
     */
    private void addTasks() {
        Intent intent = new Intent(this, TaskCreateActivity.class);
        intent.putExtra("itemid", Long.valueOf(entity.get("id")));
        intent.putExtra("itemName", entity.get("name"));
        intent.putExtra("module", "Contact");
        startActivityForResult(intent, 40012);
    }

    /**
     * Checks the privilege again even though the menu item is only listed when it holds, then
     * passes the contact and its customer to the opportunity screen.
     */
    private void addOppo() {
        if (!DataUtils.isPrivileged("Opportunity", "add", DataUtils.getUserId())) {
            Utils.showNoPrivilegesTips();
            return;
        }
        Intent intent = new Intent(this, OppoCreatActivity.class);
        intent.putExtra("customerId", entity.get("cust_id"));
        intent.putExtra("customerName", entity.get("customerName"));
        intent.putExtra("contactId", entity.get("id"));
        intent.putExtra("contactName", entity.get("name"));
        intent.putExtra("module", Common.Module.CONTACT.getName());
        startActivityForResult(intent, 30006);
    }

    /**
     * Starts the owner-transfer flow; the chosen owner comes back through onActivityResult with
     * request code 30001.
     */
    private void transfer() {
        toContactsActivity();
    }

    /**
     * Refresh callbacks required by the base class; this screen does nothing on them.
     */
    @Override
    public void onRefreshComplete() {
    }

    @Override
    public void onRefreshing() {
    }

    /**
     * The SearchDataSetAccessible methods all delegate to searchDataSetHolder, the same holder
     * onActivityResult reads for request 30001.
     */
    @Override
    public List<Employee> getFilterDataSet() {
        return searchDataSetHolder.getFilterDataSet();
    }

    @Override
    public void setFilterDataSet(List<Employee> employeeLst) {
        searchDataSetHolder.setFilterDataSet(employeeLst);
    }

    @Override
    public List<Employee> getSelectedDataSet() {
        return searchDataSetHolder.getSelectedDataSet();
    }

    @Override
    public void setSelectedDataSet(List<Employee> employeeLst) {
        searchDataSetHolder.setSelectedDataSet(employeeLst);
    }

    @Override
    public void clear() {
        searchDataSetHolder.clear();
    }

    /**
     * Opens the employee picker in radio mode for request 30001.
     */
    private void toContactsActivity() {
        // Clearing first ensures the selection read on return comes only from this picker session.
        searchDataSetHolder.clear();
        Intent intent = new Intent(this, ContactsActivity.class);
        intent.putExtra("module", Common.Module.CUSTOMER.getValue());
        intent.putExtra("radio", true);
        startActivityForResult(intent, 30001);
    }

    private RequestResult<Object> deleteRequestResult;

    /**
     * Checks the Contact delete privilege for employeeId, then asks for confirmation before any
     * request is sent.
     */
    private void deleteContact() {
        if (!DataUtils.isPrivileged("Contact", "delete", employeeId)) {
            Utils.showToast("没有删除权限");
            return;
        }
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText(getString(R.string.contacts_delete_message));
        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // entity is null when no load has succeeded, so there is no id to delete and a
                // message is shown instead.
                if (null == entity) {
                    ContactMainActivity2.this.showToast(R.string.contacts_cannot_delete);
                    return;
                }
                deleteServiceContacts();
            }
        });
        confirmDialog.show();
    }

    /**
     * Deletes the contact by entity "id"; a request already in flight is cancelled first.
     */
    private void deleteServiceContacts() {
        if (deleteRequestResult != null) {
            deleteRequestResult.cancle();
            deleteRequestResult = null;
        }
        showDialog();
        final Map<String, String> param = new HashMap<String, String>();
        param.put("id", entity.get("id"));
        param.put("CONSTANT_OWNERID", employeeId + "");
        // Raw casts let an Object callback be paired with the Result response type.
        deleteRequestResult = HttpRequestProxy.getInstance().request((Type) Result.class, R.string.action_contacts_delete, param,
                (SubRequestCallback) new SubRequestCallback<Object>() {

                    @Override
                    public void success(Object result) {
                        dismissDialog();
                        ContactMainActivity2.this.showToast(R.string.common_delete_success);
                        Bundle bundle = new Bundle();
                        // Same local broadcast as a successful transfer, then the page closes;
                        // error callbacks only dismiss the dialog and keep the page open.
                        sendBroadcastLocal("com.action.contact.info.remove", bundle);
                        ContactMainActivity2.this.finish();
                    }

                    @Override
                    public void responseError(int errorCode, String errorMsg) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                        dismissDialog();
                    }
                }, new Boolean[]{true});
    }

    /**
     * Layout supplying the header, indicator, view pager, drawer and both menu lists looked up by
     * the find methods above.
     */
    @Override
    protected int getLayoutResID() {
        return R.layout.customer_homepage2;
    }

}
