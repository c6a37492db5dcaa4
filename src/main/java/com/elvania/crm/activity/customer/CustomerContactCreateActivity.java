/*
 * Creates, edits, or scan-creates a contact, choosing the mode from intent extras read in
 * onCreate. loadData fetches a CustomerBase form definition, and setData merges prefilled values
 * into the shared entity map before CustomDataView renders the items. Pressing save checks
 * required items, then saveOrUpdateContactToServer sends the map built by getParamsField from
 * customItems and entity. In scan mode, some server error messages open a confirm dialog that sets
 * ins and submits again. Region picking fills the local territory cache on first use, then shows
 * CityDialog, whose selection is sent with the save request.
 */
package com.elvania.crm.activity.customer;

import a_vcard.android.syncml.pim.vcard.VCardException;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.sytalin.saas.icrm.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.BusinessSearchActivity;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.opportunity.OppoCreatActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.Territories;
import com.elvania.crm.data.model.approval.TerritoriesList;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.data.model.customer.CustomerContactCreateResultError;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.listener.DataViewOnClickListener;
import com.elvania.crm.listener.PromptChangeListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.ContactApiWrapper;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.approval.TerritoriesDaoImpl;
import com.elvania.crm.storage.dao.customer.CustomerContactDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.VCardUtil;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.widget.approval.CityDialog;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.empty.BaseEmptyView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 创建，更新，扫描创建联系人共页面
 */
@SuppressLint("ShowToast")
public class CustomerContactCreateActivity extends CommonActivity implements DataViewOnClickListener, PromptChangeListener {

    private final Logger logger = LoggerFactory.getLogger(CustomerContactCreateActivity.class);

    /**
     * Local contact DAO, used only after a successful edit to store the returned contact; it stays
     * null if getDao throws.
     */
    private CustomerContactDaoImpl custContactsDao;

    private BaseEmptyView emptyView;

    private CustomDataView dataView;

    private ScrollView scrollView;

    /**
     * Extra value sent only with scan saves; savaByScanErrorTip sets it from the dialog choice,
     * and getParamsField leaves it out while it is empty.
     */
    private String ins = "";

    /**
     * Set when the intent extra isAddByScan is true; it selects the scan action ids, the merged
     * scan form and the scan-only save parameters.
     */
    boolean isAddByScan;

    /**
     * Starts from the intent extra and is forced to false when the employee may not add an
     * Opportunity.
     */
    boolean isAddOppoDialog = true;

    private boolean isFromMarket = false;

    /**
     * Sent as activityId only in scan mode, from market, and when greater than 0, so the default 0
     * is never sent.
     */
    private Long activityId = 0L;

    private String mCustomerName;

    private String mCustomerId;

    /**
     * Filled from the contact_number extra when it passes StringUtils.checkMobile; setData copies
     * it into entity under "mobile".
     */
    private String mobile;

    /**
     * Filled from contact_number only when it fails the mobile check and passes checkPhone;
     * setData copies it under "tel".
     */
    private String phone;

    boolean mIsEdit;

    /**
     * Extra field values from the caller; setData copies them into entity with putAll, so they
     * override values with the same key.
     */
    private Map<String, String> name_value;

    /**
     * Form definition and values; in edit mode it may come straight from the intent, otherwise
     * from the load response.
     */
    private CustomerBase mCustomer;

    /**
     * Captured from mCustomer in setData; getParamsField iterates over it, so a save needs setData
     * to have run first.
     */
    private List<CustomItem> customItems;

    /**
     * Its id is sent as the load parameter in edit mode.
     */
    private CustomerContact contact = new CustomerContact();

    /**
     * Set to true once a save error returned an extra form item; back reports it to the caller.
     */
    private boolean isAddCustomer;

    /**
     * Each request handle below is kept so that starting a request of the same kind first cancels
     * the pending one.
     */
    private RequestResult<CustomerContact> customerContactRequestResult;

    private RequestResult<CustomerBase> loadCustomerRequestResult;

    private RequestResult<TerritoriesList> territoriesListRequestResult;

    /**
     * Field name to value map shared by the loaded data, the prefilled extras, the form and the
     * save parameters.
     */
    private Map<String, String> entity;

    /**
     * Local territory cache; its hasData result decides whether tapping the area field fetches
     * territories first.
     */
    private TerritoriesDaoImpl tDao;

    /**
     * provinceStr, cityStr and areaStr hold the names chosen in CityDialog and are sent with the
     * save request.
     */
    private String provinceStr;

    private String cityStr;

    private String areaStr;

    CityDialog dialog = null;
    /**
     * Request code for BusinessSearchActivity, matched in onActivityResult.
     */
    static final int REQUEST_SEARCH = 0x37;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize the resource of top bar
        setTvLeft(0, R.mipmap.common_back);
        setTvRightNextText(R.string.common_save);

        try {
            // A failure here is only logged, leaving custContactsDao null.
            custContactsDao = (CustomerContactDaoImpl) DBHelper.getInstance().getDao(CustomerContact.class);
        } catch (SQLException e) {
            logger.error("Exception:" + Utils.getStackTrace(e));
        }

        Intent intent = getIntent();

        if (intent != null) {
            // checkMobile is tried first, so a number that passes both checks is kept as mobile; a
            // number that passes neither is dropped.
            String contactNumber = intent.getStringExtra("contact_number");
            if (StringUtils.hasLength(contactNumber)) {
                // 判断是部位哪种类型的号码
                if (StringUtils.checkMobile(contactNumber)) {
                    this.mobile = contactNumber;
                } else if (StringUtils.checkPhone(contactNumber)) {
                    this.phone = contactNumber;
                }
            }
        }

        DBHelper dbHelper = DBHelper.getInstance();
        try {
            tDao = (TerritoriesDaoImpl) dbHelper.getDao(Territories.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 判断当前操作是否是扫描创建
        if (intent != null && intent.getBooleanExtra("isAddByScan", false)) {
            isAddByScan = true;
            String vcard = intent.getStringExtra("vcard");
            if (StringUtils.hasLength(vcard)) {
                try {
                    // The decoded fields become entity, so setData later pushes this map into
                    // mCustomer instead of taking the server's entity.
                    entity = VCardUtil.decodeVCardToCustomer(vcard);
                    loadData();
                } catch (VCardException e) {
                    logger.error(Utils.getStackTrace(e));
                    finish();
                }
            } else {
                // If the scanner cannot be launched, the screen closes.
                boolean success = VCardUtil.forwardToScan(this, 40007, false, "");
                if (success) {
                    isFromMarket = intent.getBooleanExtra("is_from_market", false);
                    activityId = intent.getLongExtra("marketId", 0);
                    getTopbarTitle().setText(R.string.contacts_add);
                    // Returning here skips the rest of onCreate, including the edit/create branch
                    // and the reading of isAddOppoDialog.
                    return;
                } else {
                    finish();
                }
            }
        }

        // Market extras are read on every path that did not return early.
        if (null != intent) {
            isFromMarket = intent.getBooleanExtra("is_from_market", false);
            activityId = intent.getLongExtra("marketId", 0);
        }

        // 判断当前操作是否是编辑
        if (intent != null && intent.getBooleanExtra("isEdit", false)) {
            mIsEdit = true;
            mCustomer = (CustomerBase) intent.getSerializableExtra("mCustomer");
            if (mCustomer == null) {
                loadData();
            } else {
                setData();
            }
            getTopbarTitle().setText(R.string.contacts_update);
        } else {
            // Create mode keeps the parent customer and the prefilled map for setData, then loads
            // the create form.
            mCustomerId = intent.getStringExtra("customerId");
            mCustomerName = intent.getStringExtra("customerName");
            name_value = (Map<String, String>) intent.getSerializableExtra("name_value");
            getTopbarTitle().setText(R.string.contacts_add);
            loadData();
        }

        isAddOppoDialog = intent.getBooleanExtra("isAddOppoDialog", true);
        // The privilege check overrides whatever the intent asked for.
        if (!DataUtils.isPrivileged("Opportunity", "add", employeeId)) {
            isAddOppoDialog = false;
        }
    }

    @Override
    protected void findView() {
        super.findView();
        emptyView = (BaseEmptyView) findViewById(R.id.emptyview);
        dataView = (CustomDataView) findViewById(R.id.customer_create_detail);
        scrollView = (ScrollView) findViewById(R.id.customer_create_scrollview);
        // The data view is given the scroll view it sits in.
        dataView.setScrollView(scrollView);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Tapping the error view retries the form load.
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {

            @Override
            public void onErrorViewClick(BaseEmptyView view) {
                emptyView.showLoading();
                loadData();
            }

        });
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.contacts_add;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_SEARCH:
                if (resultCode != RESULT_OK) {
                    return;
                }
                // String.valueOf turns a null itemid into the text "null" before it reaches the
                // data view.
                String itemId = intent.getStringExtra("itemid");
                String itemName = intent.getStringExtra("itemname");
                if (dataView != null)
                    dataView.setSearchResult(String.valueOf(itemId), itemName);
                break;
            // Scanner result: on success the returned vCard is decoded and the form loaded; on
            // failure the error message extra is shown and the screen closes. When the result is
            // OK but the intent is null, nothing happens.
            case 40007:
                if (resultCode == RESULT_OK) {
                    if (intent != null) {
                        Utils.showToast(R.string.contacts_add_contacts_scan_success);
                        String resultVcf = intent.getStringExtra("result_vcf");
                        try {
                            entity = VCardUtil.decodeVCardToCustomer(resultVcf);
                            loadData();
                        } catch (VCardException e) {
                            logger.error(Utils.getStackTrace(e));
                            finish();
                        }
                    }
                } else {
                    if (intent != null) {
                        Utils.showToast(intent.getStringExtra("error-message"));
                    }
                    finish();
                }
                break;
        }
    }

    /**
     * 加载定义数据
     */
    private void loadData() {
        // Cancelling the pending load means a second call, such as the scan path followed by the
        // create branch in onCreate, replaces the first request.
        if (loadCustomerRequestResult != null) {
            loadCustomerRequestResult.cancle();
            loadCustomerRequestResult = null;
        }
        emptyView.showLoading();
        int actionId;
        // Scan mode takes precedence over edit mode when the action id is chosen.
        if (isAddByScan) {
            actionId = R.string.action_contact_createScanNew;
        } else if (mIsEdit) {
            actionId = R.string.action_contact_detailView;
        } else {
            actionId = R.string.action_contact_createView;
        }
        loadCustomerRequestResult = HttpRequestProxy.getInstance().request(CustomerBase.class, actionId, getLoadDataParamsField(), new SubRequestCallback<CustomerBase>() {

            @Override
            public void success(CustomerBase customerBase) {
                if (customerBase != null) {
                    try {
                        // The scan lists are merged before setData reads getItems. An exception is
                        // only logged, and the content view is shown anyway.
                        dealScanLoadDate(customerBase);
                        mCustomer = customerBase;
                        setData();
                    } catch (Exception e) {
                        logger.error("Exception: " + Utils.getStackTrace(e));
                    }
                }
                // A null response also ends in the content view, with no items rendered.
                emptyView.showContent();
            }

            @Override
            public void responseError(int errorCode, String errorMsg) {
                emptyView.showError();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                emptyView.showError();
            }
        }, true);
    }

    /**
     * 获取加载数据请求参数
     */
    private Map<String, String> getLoadDataParamsField() {
        // Edit sends the contact id and owner, create sends required=required, and scan sends an
        // empty map.
        Map<String, String> paramsMap = new HashMap<String, String>();
        if (mIsEdit) {
            paramsMap.put("id", String.valueOf(contact.getId()));
            paramsMap.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        }

        if (!mIsEdit && !isAddByScan) {
            paramsMap.put("required", "required");
        }
        return paramsMap;
    }

    /**
     * 设置数据
     */
    private void setData() {
        // entity set earlier, for example from a decoded vCard, wins over the server's map and is
        // written into mCustomer; otherwise the server's map is used, or an empty one.
        if (null == entity) {
            entity = mCustomer.getEntity();
            if (entity == null) {
                entity = new HashMap<String, String>();
            }
        } else {
            mCustomer.setEntity(entity);
        }
        // Caller values are applied after the base map, so they override it.
        if (name_value != null && !name_value.isEmpty()) {
            entity.putAll(name_value);
        }

        // Both id and name must be present before the parent customer is prefilled.
        if (mCustomerId != null && mCustomerName != null) {
            entity.put("cust_id", mCustomerId);
            entity.put("customerName", mCustomerName);
        }

        if (StringUtils.hasLength(mobile)) {
            entity.put("mobile", mobile);
        }

        if (StringUtils.hasLength(phone)) {
            entity.put("tel", phone);
        }
        if (mCustomer != null) {
            // The customer name field is flagged editable in edit mode, or when a parent customer
            // was passed in.
            if (mIsEdit || (mCustomerId != null && mCustomerName != null)) {
                dataView.setEditableCustmerName(true);
            }
        }
        if (isAddByScan) {
            dataView.setChangeCustmerMappingName(true);
        }

        setTvRightNextText(R.string.common_save);
        if (mCustomer != null) {
            customItems = mCustomer.getItems();

            // Edit mode re-reads the customer's map, while create mode makes sure mCustomer holds
            // this same map, so addFromItem renders exactly what the save reads back.
            if (mIsEdit) {
                entity = mCustomer.getEntity();
            } else {
                if (entity == null) {
                    entity = new HashMap<String, String>();
                }
                mCustomer.setEntity(entity);
            }
            // 2: 编辑, 1: 新建
            int type = mIsEdit ? 2 : 1;
            dataView.setModule(Common.Module.CONTACT.getValue());
            dataView.setAreaOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On the first tap with an empty cache, territories are fetched and the picker
                    // opens after they are stored.
                    if (!tDao.hasData()) {
                        loadTerritories(true);
                    } else {
                        showSelectCity();
                    }
                }
            });
            dataView.addFromItem(mCustomer.getItems(), mCustomer.getEntity(), this, type);
        }
        dataView.setOnDataViewClickListener(this);
        dataView.setPromptChangeListener(this);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // Saving stops when isMustItemFill reports a required item is missing.
        if (!dataView.isMustItemFill(mIsEdit)) {
            return;
        }

        saveOrUpdateContactToServer();
    }

    /**
     * 获取更新/创建联系人保存请求参数
     */
    private Map<String, String> getParamsField() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        for (CustomItem item : customItems) {
            // Autocomplete items send the entity value under the mapping name, when there is one,
            // and the item value under mappingFieldName; items without a mappingFieldName are
            // skipped.
            if (Common.CustomItemType.AUTOCOMPLETE.getValue().equals(item.getFtype())) {
                if (item.getMappingFieldName() != null) {
                    if (entity.get(item.getMappingName()) != null) {
                        paramsMap.put(item.getMappingName(), entity.get(item.getMappingName()));
                    }
                    paramsMap.put(item.getMappingFieldName(), item.getValue());
                }
            } else if (item.isEditable()) {
                // In scan mode the cust_id item is keyed by its mappingFieldName instead of its
                // mapping name.
                if (isAddByScan && item.getMappingFieldName() != null && "cust_id".equals(item.getMappingName())) {
                    entity.put(item.getMappingFieldName(), item.getValue());
                    paramsMap.put(item.getMappingFieldName(), item.getValue());
                } else {
                    entity.put(item.getMappingName(), item.getValue());
                    paramsMap.put(item.getMappingName(), item.getValue());
                    // Gender is re-encoded: empty gives "", the literal compared below gives "0",
                    // and any other text gives "1".
                    if ("gender".equals(item.getMappingName())) {
                        if (!StringUtils.hasLength(item.getValue())) {
                            paramsMap.put(item.getMappingName(), "");
                        } else {
                            paramsMap.put(item.getMappingName(), item.getValue().equals("男") ? "0" : "1");
                        }
                    }
                }
            }
        }
        if (mIsEdit) {
            // The id comes from entity, so the edit form's entity must contain it.
            paramsMap.put("id", entity.get("id"));
        }
        // Province and city are sent only as a pair, but area is always put, even when null.
        if (StringUtils.hasLength(provinceStr) && StringUtils.hasLength(cityStr)) {
            paramsMap.put("province", provinceStr);
            paramsMap.put("city", cityStr);
        }
        paramsMap.put("area", areaStr);
        paramsMap.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        // from=scan is added only for scan saves that are not edits.
        if (!mIsEdit && isAddByScan) {
            paramsMap.put("from", "scan");
        }

        if (isAddByScan && StringUtils.hasLength(ins)) {
            paramsMap.put("ins", ins);
        }

        if (isAddByScan && isFromMarket && activityId > 0) {
            paramsMap.put("activityId", String.valueOf(activityId));
        }

        return paramsMap;
    }

    /**
     * 同步联系人到服务器
     */
    private void saveOrUpdateContactToServer() {
        // Cancels a pending save so that only the latest submission, such as a resubmit from a
        // scan dialog, reports back.
        if (customerContactRequestResult != null) {
            customerContactRequestResult.cancle();
            customerContactRequestResult = null;
        }
        int actionId;
        // As in loadData, scan mode takes precedence over edit mode.
        if (isAddByScan) {
            actionId = R.string.action_contacts_saveContactStep;
        } else if (mIsEdit) {
            actionId = R.string.action_contacts_update;
        } else {
            actionId = R.string.action_contacts_save;
        }

        // The progress dialog shown here is dismissed by every callback path.
        showDialog();
        customerContactRequestResult = HttpRequestProxy.getInstance().request(CustomerContact.class, actionId, getParamsField(), new SubRequestCallback<CustomerContact>() {

            @Override
            @SuppressLint("ShowToast")
            public void success(CustomerContact serverContact) {
                // A scan save broadcasts customer_update_action so that other screens can refresh
                // their customer data.
                if (isAddByScan) {
                    Intent goodsIntent = new Intent("customer_update_action");
                    sendBroadcast(goodsIntent);
                }
                // Edit returns operate=update with mCustomer and stores the contact locally;
                // create returns the new contact's ids through back.
                if (mIsEdit) {
                    Intent intent = new Intent();
                    saveOrUpdate(serverContact);
                    Bundle bundle = new Bundle();
                    bundle.putString("operate", "update");
                    bundle.putSerializable("mCustomer", mCustomer);
                    intent.putExtras(bundle);
                    showToast(R.string.contacts_update_success);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    back(serverContact);
                }

                // The contact-added broadcast is posted 2000 ms later, after this activity has
                // already called finish.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sendBroadcastLocal("com.elvania.crm.ACTION_ADD_CONTACT", null);
                    }
                }, 2000);
                dismissDialog();
            }

            @Override
            public void responseError(int errorCode, String errorMsg) {

                // Scan-specific messages are handled first and skip the JSON parsing below.
                if (dealScanSava(errorCode, errorMsg)) {
                    dismissDialog();
                    return;
                }

                CustomerContactCreateResultError saveResultError;
                try {
                    Gson gson = new Gson();
                    // If the error text parses as CustomerContactCreateResultError, its message is
                    // shown and its item is appended to the form, which is then rendered again.
                    // Text that is not JSON is shown raw from the catch block, and a null parse
                    // result shows nothing.
                    saveResultError = gson.fromJson(errorMsg, CustomerContactCreateResultError.class);
                    if (saveResultError != null) {
                        showToast(saveResultError.getMsg());
                        customItems.add(saveResultError.getItem());
                        isAddCustomer = true;
                        setData();
                    }
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                    showToast(errorMsg);
                }
                dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                dismissDialog();
            }

        }, false);
    }

    private void saveOrUpdate(final CustomerContact contact) {
        // The DAO write runs on a new thread so it does not block the UI; any failure, including a
        // null DAO, is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    custContactsDao.saveOrUpdate(contact);
                } catch (Exception e) {
                    logger.error("Exception:" + Utils.getStackTrace(e));
                }
            }
        }).start();
    }

    @Override
    protected void onStop() {
        // Only the pending save request is cancelled here.
        if (customerContactRequestResult != null) {
            customerContactRequestResult.cancle();
            customerContactRequestResult = null;
        }
        super.onStop();
    }

    @Override
    public void onSearchBusiness(Common.Module module, String customerId, String customerName) {
        // Opens the search screen for the module; the parent is passed only when customerId is not
        // empty, and the choice comes back under REQUEST_SEARCH.
        Intent i = new Intent(this, BusinessSearchActivity.class);
        i.putExtra("module", module.getName());
        i.putExtra("isNeedAdd", true);
        if (!TextUtils.isEmpty(customerId)) {
            i.putExtra("parentId", customerId);
            i.putExtra("parentName", customerName);
        }
        startActivityForResult(i, REQUEST_SEARCH);
    }

    private void addOppoDialog(final CustomerContact contact) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText(getString(R.string.contact_tip_add_oppo));
        // Confirming opens opportunity creation prefilled with the contact and its customer.
        // Dismissing, after either button, calls back(contact), which sets the result and
        // finishes.
        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerContactCreateActivity.this, OppoCreatActivity.class);
                intent.putExtra("customerId", String.valueOf(contact.getCustomerId()));
                intent.putExtra("customerName", contact.getCustomerName());
                intent.putExtra("contactId", contact.getId() + "");
                intent.putExtra("contactName", contact.getName());
                intent.putExtra("module", Common.Module.CONTACT.getName());
                startActivity(intent);
                confirmDialog.dismiss();
            }

        });
        confirmDialog.setmCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                back(contact);
            }
        });
        confirmDialog.show();
    }

    private void back(CustomerContact serverContact) {
        Intent i = new Intent();
        i.putExtra("isAddCustomer", isAddCustomer);
        // Ids are sent as strings through String.valueOf, so a null id arrives as "null".
        i.putExtra("id", String.valueOf(serverContact.getId()));
        i.putExtra("name", serverContact.getName());
        i.putExtra("customerId", String.valueOf(serverContact.getCustomerId()));
        i.putExtra("customerName", serverContact.getCustomerName());
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * 处理扫描返回数据
     */
    private void dealScanLoadDate(CustomerBase customerBase) {

        // A scan response carries contact and customer definitions separately. They are joined,
        // contact items first, into one list so that a single form shows both; a null list is
        // skipped.
        if (isAddByScan) {
            List<CustomItem> contactList = customerBase.getContactDefineds();
            List<CustomItem> customerList = customerBase.getCustomerDefineds();
            List<CustomItem> itemList = new ArrayList<CustomItem>();
            if (contactList != null) {
                itemList.addAll(contactList);
            }
            if (customerList != null) {
                itemList.addAll(customerList);
            }
            customerBase.setItems(itemList);

        }
    }

    private void loadTerritories(final boolean isShowDialog) {
        if (territoriesListRequestResult != null) {
            territoriesListRequestResult.cancle();
            territoriesListRequestResult = null;
        }
        if (isShowDialog) {
            showDialog();
        }
        // The token describes the wrapped Result<TerritoriesList> response type the proxy parses.
        TypeToken<Result<TerritoriesList>> token = new TypeToken<Result<TerritoriesList>>() {
        };
        territoriesListRequestResult = HttpRequestProxy.getInstance().request(token.getType(), R.string.action_get_territories, null, new SubRequestCallback<TerritoriesList>() {
            @Override
            public void success(TerritoriesList territories) {
                // An empty response just closes the progress dialog and leaves the cache
                // unchanged.
                if (null == territories || territories.getTerritories() == null) {
                    dismissDialog();
                    return;
                }

                // If the screen is finishing, the result is dropped without storing it or
                // dismissing the dialog.
                if (CustomerContactCreateActivity.this == null || CustomerContactCreateActivity.this.isFinishing()) {
                    return;
                }
                // The territories are stored before the picker opens, because CityDialog is shown
                // only after this point.
                tDao.addTerritories(territories.getTerritories());
                dismissDialog();

                if (isShowDialog) {
                    showSelectCity();
                }
            }

            @Override
            public void responseError(int errorCode, String errorMsg) {
                dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError error) {
                dismissDialog();

            }
        }, true);

    }

    // 显示选择地区的弹窗
    private void showSelectCity() {
        // A fresh dialog is built on each tap; only onAreaSelected acts on the selection.
        dialog = CityDialog.newInstance();
        dialog.setNeedArea(true);
        dialog.setOnCitySelectListener(new CityDialog.OnCitySelected() {
            @Override
            public void onCitySelected(String provinceId, String cityId, int cityType) {
            }

            @Override
            public void onAreaSelected(String provinceName, String cityName, String areaName) {
                provinceStr = provinceName;
                cityStr = cityName;
                areaStr = areaName;
                // The chosen names are kept for the save parameters, and the formatted place is
                // shown in the area field.
                String city = CustomerUtil.getPlace(provinceName, cityName, areaName);
                dataView.setArea(city);
                dialog = null;
            }
        });
        // Reopening restores the previous choice once province and city are known.
        if (!TextUtils.isEmpty(provinceStr) && !TextUtils.isEmpty(cityStr)) {
            dialog.show(this, provinceStr, cityStr, areaStr);
        } else {
            dialog.show(this);
        }
    }

    /**
     * 根据扫描过来的报错信息显示
     */
    private void savaByScanErrorTip(final String savaScanType, String message, boolean ischangBtn) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessageText(message);
        if (ischangBtn) {
            confirmDialog.setmCancelText(getString(R.string.contact_btn_sava));
        }
        confirmDialog.setmConfirmText(getString(R.string.contact_btn_sure));
        // Confirming stores the given ins value and resubmits.
        confirmDialog.setShowConfirm(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ins = savaScanType;

                saveOrUpdateContactToServer();
                confirmDialog.dismiss();
            }

        });
        confirmDialog.setmCancelClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When ischangBtn is true, cancel is relabeled and also resubmits, with "N|Y".
                // Otherwise it clears ins and only closes. For example, the first case in
                // dealScanSava passes "Y|Y" with true, so confirm sends Y|Y and cancel sends N|Y.
                if (ischangBtn) {
                    ins = "N|Y";

                    saveOrUpdateContactToServer();
                } else {
                    ins = "";
                }

                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();

    }

    /**
     * 处理扫描保存客户和联系人提示语
     */
    private boolean dealScanSava(int errorCode, String errorMsg) {
        // Only scan mode with a non-empty message is checked; errorCode is ignored. A true return
        // tells responseError that the message has been handled.
        if (StringUtils.hasLength(errorMsg) && isAddByScan) {
            if (errorMsg.contains("\u60a8\u6b63\u5728\u8ddf\u8fdb\u8be5\u5ba2\u6237\uff0c\u662f\u5426\u8986\u76d6\u66f4\u65b0\u5ba2\u6237\u4fe1\u606f\u5e76\u6dfb\u52a0\u8054\u7cfb\u4eba")) {
                savaByScanErrorTip("Y|Y", errorMsg, true);
                return true;
            } else if (errorMsg.contains("\u60a8\u6b63\u5728\u8ddf\u8fdb\u8be5\u5ba2\u6237\uff0c\u4f46\u6ca1\u6709\u4fee\u6539\u5ba2\u6237\u4fe1\u606f\u7684\u6743\u9650\u3002\u60a8\u53ea\u80fd\u6dfb\u52a0\u8054\u7cfb\u4eba\uff0c\u662f\u5426\u6dfb\u52a0\u8054\u7cfb\u4eba")) {
                savaByScanErrorTip("N|Y", errorMsg, false);
                return true;
            } else if (errorMsg.contains("\u516c\u6d77\u5ba2\u6237\u6c60") || errorMsg.contains("\u6b63\u5728\u8ddf\u8fdb\u5ba2\u6237")) {
                showToast(errorMsg);
                return true;
            }

        }
        return false;

    }

    @Override
    public void onPrompt(String propertyName, String originalName) {
        // A blank value is not queried.
        if (!StringUtils.hasLength(originalName)) {
            return;
        }
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("propertyName", propertyName);
        paramMap.put("originalValue", originalName);
        // The property name and its value are sent to the repeat query, and the results are
        // delivered on the main thread.
        Subscription subscription = ContactApiWrapper.getInstence().getQueryRepeat(paramMap).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object result) {
            }
        });
        // The subscription is registered in mCompositeSubscription, which this activity's base
        // class holds.
        mCompositeSubscription.add(subscription);
    }
}
