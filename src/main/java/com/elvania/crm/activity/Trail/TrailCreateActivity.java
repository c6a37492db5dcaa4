/*
 * Runs a form screen that either creates a new lead or edits an existing one. loadData fetches the
 * field definitions from the server, and in edit mode also the current values. setData then
 * renders them in a CustomDataView and wires the area, tag and location pickers. The pickers
 * report back through onActivityResult and the area dialog, which write the shared addrInfo and
 * province/city/county fields and the entity map. The save button runs onTvRightNextClick, then
 * getParamsField, then createTrail or updateTrail, which read all of that shared state. Before
 * each request a pending one of the same kind is cancelled, so only one create, update, detail or
 * territories call is in flight at a time.
 */
package com.elvania.crm.activity.Trail;

import a_vcard.android.syncml.pim.vcard.VCardException;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.activity.customer.CustomerLocationActivity;
import com.elvania.crm.activity.tag.TagActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.PointInfo;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.approval.Territories;
import com.elvania.crm.data.model.approval.TerritoriesList;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.listener.PromptChangeListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.TrailApiWrapper;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.approval.TerritoriesDaoImpl;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.VCardUtil;
import com.elvania.crm.util.customer.CustomerUtil;
import com.elvania.crm.widget.approval.CityDialog;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.empty.BaseEmptyView;

import java.io.Serializable;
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
 * 功能 (1).新建线索 (2).编辑线索
 */
public class TrailCreateActivity extends CommonActivity implements PromptChangeListener {
    /**
     * Intent extra key read in onCreate into marketActId. When it is non-empty, createTrail
     * switches to the market-activity add action and getParamsField adds an activityId parameter.
     */
    public static final String MARKET_ACT_ID = "marketActId";
    /**
     * Handle for the pending create request, cancelled before a new create starts and in
     * onDestroy.
     */
    private RequestResult<TrailInfo> newCustomerRequestResult;
    // 更新线索请求
    private RequestResult<TrailInfo> updateCustomerRequestResult;
    /**
     * Handle for the territories download started by loadTerritories; a repeat call cancels the
     * previous one.
     */
    private RequestResult<TerritoriesList> territoriesListRequestResult;
    // 线索详情请求
    private RequestResult<CustomerBase> loadTrailRequestResult;

    /**
     * Field definitions taken from the loaded CustomerBase after setData has removed the owner and
     * region items. getParamsField walks this list to build the request, and saving is refused
     * while it is null.
     */
    private List<CustomItem> customItems;
    Intent intent;
    private ScrollView scrollView;
    private CustomDataView dataView;
    private BaseEmptyView emptyView;
    private View closeReasonView;
    /**
     * Last place chosen in the location picker. When set, getParamsField takes lat, lng, county
     * and street from it instead of from entity.
     */
    private PointInfo addrInfo;
    /**
     * Region currently shown in the form, written by setData from the loaded values, by setAddress
     * and by the area dialog, with the last writer winning. getParamsField sends province and city
     * only when both are non-empty.
     */
    private String provinceStr;
    private String cityStr;
    private String areaStr;
    /**
     * Mirrors the isAddByScan extra; it adds from=scan to the request and triggers the removal
     * broadcast after a successful create.
     */
    private boolean isVcard;
    private boolean isFromMarketAct;
    /**
     * Taken from the "type" extra and sent as visitorType when non-empty.
     */
    private String currentType;

    /**
     * Value map of the form. setData makes it a fresh map attached to mCustomer in create mode, or
     * uses the server's own map in edit mode, so getParamsField's writes land in the customer's
     * entity.
     */
    private Map<String, String> entity;
    /**
     * Local territories table; the area click checks hasData to decide whether the list must be
     * downloaded before the picker opens.
     */
    private TerritoriesDaoImpl tDao;
    Logger logger = LoggerFactory.getLogger(TrailCreateActivity.class);

    private String mTrailId;// 线索id
    boolean mIsEdit;// 编辑状态标识
    private String marketActId;// 市场活动ID
    /**
     * City picker currently open; set to null once an area has been chosen.
     */
    CityDialog dialog = null;
    /**
     * Form model returned by loadData. Its entity, tags and deptName are refreshed at save time,
     * and updateTrail sends it in the update broadcast.
     */
    private CustomerBase mCustomer;

    private boolean isShowReason;

    @Override
    protected int getLayoutResID() {
        return R.layout.customer_creat;
    }

    @Override
    protected void findView() {
        super.findView();
        emptyView = (BaseEmptyView) findViewById(R.id.emptyview);
        dataView = (CustomDataView) findViewById(R.id.customer_create_detail);
        scrollView = (ScrollView) findViewById(R.id.custom_scrollView);
        // Gives the data view the surrounding scroll view to work with.
        dataView.setScrollView(scrollView);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Tapping the error view shows the loading state and repeats the whole load with the same
        // parameters.
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView v) {
                emptyView.showLoading();
                loadData();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTvLeft(0, R.mipmap.common_back);

        // Setup order: the territories DAO, then scan handling, then intent extras and the title,
        // and finally loadData, which needs mTrailId and isFromMarketAct already set.
        DBHelper helper = DBHelper.getInstance();
        try {
            tDao = (TerritoriesDaoImpl) helper.getDao(Territories.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        intent = getIntent();
        if (null != intent && null != intent.getExtras() && intent.getExtras().getBoolean(
                "isAddByScan", false)) {
            // A scanned card arrives as a vCard string; a null decode result or a VCardException
            // closes the screen.
            String vcard = intent.getStringExtra("vcard");
            if (StringUtils.hasLength(vcard)) {
                try {
                    entity = VCardUtil.decodeVCardToCustomer(vcard);
                    if (null == entity) {
                        finish();
                    }
                } catch (VCardException e) {
                    logger.error(Utils.getStackTrace(e));
                    finish();
                }
            } else {
                // Without a vCard string, the card scanner is launched and its result returns in
                // onActivityResult under 40007. If the scanner cannot start, the screen closes and
                // returns before loadData.
                boolean goScan = VCardUtil.forwardToScan(
                        this, 40007, false, "");
                if (!goScan) {
                    finish();
                    return;
                }
            }
        }
        isVcard = intent.getBooleanExtra("isAddByScan", false);
        marketActId = intent.getStringExtra(MARKET_ACT_ID);
        currentType = intent.getStringExtra("type");
        isFromMarketAct = intent.getBooleanExtra("isFromMarketAct", false);
        Bundle extras = intent.getExtras();
        // Edit mode needs isEdit true and the lead id under "mCustomerId". Create mode shows the
        // save button at once, while edit mode gets it only when setData runs after the load.
        if (extras != null && extras.getBoolean("isEdit")) {
            mIsEdit = true;
            mTrailId = extras.getString("mCustomerId");
            getTopbarTitle().setText(R.string.trail_datail_update);
        } else {
            setTvRightNextText(R.string.common_save);
            getTopbarTitle().setText(R.string.trail_new);
        }
        loadData();
    }

    private Map<String, String> getLoadDataParamsField() {
        // Builds the load parameters. Example: editing id "t1" outside a market activity gives
        // {id=t1, CONSTANT_OWNERID=employeeId}, and a new lead from a market activity gives
        // {source=activity}. The owner is sent only together with an id.
        Map<String, String> map = new HashMap<String, String>();
        if (mTrailId != null) {
            map.put("id", mTrailId);
            map.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        }
        if (isFromMarketAct) {
            map.put("source", "activity");
        }
        return map;
    }

    private void loadData() {
        showDialog();
        // Cancels a load still in flight so that only the latest response fills the form.
        if (null != loadTrailRequestResult) {
            loadTrailRequestResult.cancle();
            loadTrailRequestResult = null;
        }

        // Chooses the action. Without an id it is the create view, and with an id from a market
        // activity it is still the create view. With an id otherwise it is the detail view.
        int action = R.string.action_trail_createView;
        if (StringUtils.hasLength(mTrailId)) {
            if (isFromMarketAct) {
                action = R.string.action_trail_createView;
            } else {
                action = R.string.action_trail_detail;
            }
        }

        loadTrailRequestResult = HttpRequestProxy.getInstance().request(
                CustomerBase.class, action, getLoadDataParamsField(),
                new SubRequestCallback<CustomerBase>() {

                    @Override
                    public void success(CustomerBase data) {
                        // Every callback path dismisses the dialog. A null body or any failure
                        // shows the error view, whose tap handler retries loadData.
                        dismissDialog();
                        if (null == data) {
                            emptyView.showError();
                            return;
                        }
                        try {
                            // Marks the close-reason field as required before setData hands the
                            // items to the form view.
                            handleCloseReasonIsMust(data);
                            if (null != data) {
                                mCustomer = data;
                                setData();

                                // After the form is built, the scanned vCard is decoded again from
                                // the intent and layered over the rendered fields through
                                // initScanData. Any exception is only logged, and the finally
                                // block shows the form regardless.
                                if (null != intent && null != intent.getExtras() && intent.getExtras().getBoolean("isAddByScan", false)) {
                                    String vcard = intent.getStringExtra("vcard");
                                    if (StringUtils.hasLength(vcard)) {
                                        Map<String, String> entity;
                                        entity = VCardUtil.decodeVCardToCustomer(vcard);
                                        initScanData(entity);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            emptyView.showContent();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String error) {
                        dismissDialog();
                        emptyView.showError();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                        emptyView.showError();
                    }
                }, true);
    }

    private void handleCloseReasonIsMust(CustomerBase data) {
        // Sets must on every item whose mapping name is closeReason, changing the server's item
        // list in place.
        for (int i = 0; i < data.getItems().size(); i++) {
            if ("closeReason".equals(data.getItems().get(i).getMappingName())) {
                data.getItems().get(i).setMust(true);
            }
        }
    }

    private void setData() {
        // Builds the form from mCustomer and wires its pickers; it must run only after mCustomer
        // has been set by a successful load.
        setTvRightNextText(R.string.common_save);
        customItems = mCustomer.getItems();

        // Create mode starts from an empty value map, and edit mode keeps the server's values so
        // the form opens prefilled.
        if (!mIsEdit) {
            entity = new HashMap<String, String>();
            mCustomer.setEntity(entity);
        } else {
            entity = mCustomer.getEntity();
        }

        // The index advances only when nothing was removed, because remove shifts later items
        // down. Example: for [ownerId, province, name], i stays 0 while ownerId and then province
        // are removed, keeps name, and ends at 1. The owner is later set from employeeId and the
        // region through the area picker.
        for (int i = 0; i < customItems.size(); ) {
            CustomItem item = customItems.get(i);
            if ("ownerId".equals(item.getMappingName()) || "province".equals(item.getMappingName())
                    || "city".equals(item.getMappingName()) || "county".equals(item.getMappingName())) {
                customItems.remove(item);
            } else {
                ++i;
            }
        }

        dataView.setAreaOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the local territories table is empty, loadTerritories(true) downloads it
                // and opens the picker on success; otherwise the picker opens directly.
                if (!tDao.hasData()) {
                    loadTerritories(true);
                } else {
                    showSelectCity();
                }
            }
        });

        // 2: edit mode, 1: create mode
        int dataViewMode = mIsEdit ? 2 : 1;
        dataView.setModule(Common.Module.TRAIL.getValue());
        // customItems and mCustomer.getItems() are the same list, so the removals above also apply
        // to the rendered form. Mode 2 is edit and mode 1 is create.
        dataView.addFromItem(mCustomer.getItems(), mCustomer.getEntity(), this, dataViewMode);
        dataView.setTags(mCustomer.getTags(), new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The analytics event is recorded only in edit mode.
                if (mIsEdit) {
                    MobclickAgent.onEvent(TrailCreateActivity.this, "o_Label");
                }
                // The tag picker gets the current tags and returns under 40014, where
                // onActivityResult replaces the tag view.
                Intent it = new Intent(TrailCreateActivity.this, TagActivity.class);
                // tag module
                it.putExtra("module", Common.Module.TRAIL);
                if (dataView.getTags() != null) {
                    it.putExtra("tags", (Serializable) dataView.getTags());
                }
                startActivityForResult(it, 40014);
            }
        });

        // Restores the region display from the loaded values. The area text is built only when
        // province and city are both present, while county may be missing.
        provinceStr = entity.get("province");
        cityStr = entity.get("city");
        areaStr = entity.get("county");
        if (StringUtils.hasLength(provinceStr) && StringUtils.hasLength(cityStr)) {
            String area = CustomerUtil.getPlace(provinceStr, cityStr, areaStr);
            dataView.setArea(area);
        }
        dataView.setLocationView("address", R.mipmap.icon_location, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIsEdit) {
                    MobclickAgent.onEvent(TrailCreateActivity.this, "o_region");
                }
                // The location picker returns a PointInfo under 40010, handled by setAddress.
                Intent intent = new Intent(TrailCreateActivity.this, CustomerLocationActivity.class);
                startActivityForResult(intent, 40010);
            }
        });
        // Registers this activity so that onPrompt runs a duplicate check on field values.
        dataView.setPromptChangeListener(this);
    }

    /**
     * 地址选择结果的回显，填充customItems
     */
    private void setAddress(PointInfo obj) {
        addrInfo = obj;
        // A local map shadows the entity field, so these five values only fill the form fields and
        // the stored entity is left unchanged. The address is the picked address followed directly
        // by the place name, with no separator.
        Map<String, String> entity = new HashMap<String, String>();
        String addr = obj.address + obj.name;
        String country = obj.country;
        provinceStr = obj.province;
        cityStr = obj.city;
        areaStr = obj.area;
        entity.put("address", addr);
        entity.put("country", country);
        entity.put("province", provinceStr);
        entity.put("city", cityStr);
        entity.put("county", areaStr);
        dataView.setItemData(entity);
        String area = CustomerUtil.getPlace(provinceStr, cityStr, areaStr);
        dataView.setArea(area);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // Nothing is saved until a load has succeeded. isMustItemFill gates the save, and the
        // analytics event is recorded only for edits.
        if (null == mCustomer || null == customItems) {
            return;
        }
        boolean mustFill = dataView.isMustItemFill(mIsEdit);

        if (!mustFill) {
            return;
        }
        if (mIsEdit) {
            updateTrail();
            MobclickAgent.onEvent(TrailCreateActivity.this, "o_Preservation");
        } else {
            createTrail();
        }
    }

    private Map<String, String> getParamsField() {
        // Skips system fields such as created, updated, follow-period and distribute values. Each
        // remaining item is written into both entity and params. cust_pool is renamed to poolId
        // only when creating.
        Map<String, String> params = new HashMap<String, String>();
        for (CustomItem item : customItems) {
            if (!"createdDate".equals(item.getMappingName()) && !"createdBy".equals(item.getMappingName())
                    && !"updatedDate".equals(item.getMappingName()) && !"updatedBy".equals(item.getMappingName())
                    && !"followPeriod".equals(item.getMappingName()) && !"distributeDate".equals(
                    item.getMappingName()) && !"distributeStatus".equals(item.getMappingName())) {
                entity.put(item.getMappingName(), item.getValue());
                if (item.getMappingName().equals("cust_pool") && !mIsEdit) {
                    params.put("poolId", item.getValue());
                } else {
                    params.put(item.getMappingName(), item.getValue());
                }
                // Gender is encoded: an empty value becomes "", a value equal to the fixed literal
                // becomes "0", and any other value becomes "1".
                if ("gender".equals(item.getMappingName())) {
                    if (!StringUtils.hasLength(item.getValue())) {
                        params.put(item.getMappingName(), "");
                    } else {
                        params.put(item.getMappingName(), "\u7537".equals(item.getValue()) ? "0" : "1");
                    }
                }
            }
        }

        // 设置经纬度
        if (null != addrInfo) {
            // Picker coordinates and region parts override the form values, and in edit mode they
            // are also copied into entity so the broadcast customer carries them.
            params.put("lat", String.valueOf(addrInfo.latitude));
            params.put("lng", String.valueOf(addrInfo.longitude));
            params.put("county", String.valueOf(addrInfo.area));
            params.put("street", String.valueOf(addrInfo.townShip));
            if (mIsEdit) {
                entity.put("lat", String.valueOf(addrInfo.latitude));
                entity.put("lng", String.valueOf(addrInfo.longitude));
                entity.put("county", String.valueOf(addrInfo.area));
                entity.put("street", String.valueOf(addrInfo.townShip));
            }
        } else {
            // Without a picked place, the stored values are sent as they are and may be null.
            params.put("lat", entity.get("lat"));
            params.put("lng", entity.get("lng"));
            params.put("county", entity.get("county"));
            params.put("street", entity.get("street"));
        }
        if (StringUtils.hasLength(provinceStr) && StringUtils.hasLength(cityStr)) {
            params.put("province", provinceStr);
            params.put("city", cityStr);
        }

        // A county picked in the area picker replaces the one put above.
        if (StringUtils.hasLength(areaStr)) {
            params.put("county", areaStr);
            mCustomer.getEntity().put("county", areaStr);
        }
        // The owner is always the current employee, since the ownerId field was removed from the
        // form in setData.
        params.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        // 负责人
        params.put("ownerId", "" + employeeId);
        params.put("tagIds", getTagIds(dataView.getTags()));
        // The tags are stored back on mCustomer so that the update broadcast reflects the tags
        // being saved.
        mCustomer.setTags(dataView.getTags());

        if (isVcard) {
            params.put("from", "scan");
        }
        if (!TextUtils.isEmpty(marketActId)) {
            params.put("activityId", "" + marketActId);
        }
        if (!TextUtils.isEmpty(currentType)) {
            params.put("visitorType", currentType);
        }
        return params;
    }

    private String getTagIds(List<Tag> tags) {
        // Joins tag ids with commas, for example three tags a, b and c give "a,b,c". A null list
        // or an empty list both give "".
        if (tags == null) {
            return "";
        }
        StringBuffer tagids = new StringBuffer();
        for (int i = 0; i < tags.size(); i++) {
            tagids.append(tags.get(i).getTagid());
            if (i != tags.size() - 1) {
                tagids.append(",");
            }
        }
        return tagids.toString();
    }

    private void updateTrail() {
        Map<String, String> params = getParamsField();
        if (params == null) {
            return;
        }

        // Falls back to the id inside the loaded entity when no id came with the intent.
        params.put("id", mTrailId == null ? entity.get("id") : mTrailId);
        if (null != updateCustomerRequestResult) {
            updateCustomerRequestResult.cancle();
            updateCustomerRequestResult = null;
        }
        showDialog();

        // Errors only dismiss the dialog, so the form stays open with its values for another save.
        updateCustomerRequestResult = HttpRequestProxy.getInstance().request(TrailInfo.class, R.string.action_update_trail,
                params, new SubRequestCallback<TrailInfo>() {

                    @Override
                    public void responseError(int errorCode, String error) {
                        dismissDialog();

                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();

                    }

                    @Override
                    public void success(TrailInfo result) {
                        try {
                            showToast(R.string.trail_edit_success);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("key_trail", result);

                            // The result goes out twice, in a bundle under key_trail and as the
                            // data extra. It is sent alongside mCustomer, with its deptName taken
                            // from the form text, both as a local broadcast and as this screen's
                            // result.
                            Intent it = new Intent();
                            it.setAction("com.action.trail.info.update");
                            it.putExtras(bundle);
                            it.putExtra("data", result);
                            String deptName = dataView.getItemTextViewName("deptName");
                            if (StringUtils.hasLength(deptName)) {
                                mCustomer.getEntity().put("deptName", deptName);
                            }
                            it.putExtra("CustomerBase", mCustomer);
                            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(it);
                            setResult(RESULT_OK, it);
                            finish();
                        } catch (Exception e) {
                            showToast(R.string.trail_edit_fail);
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            dismissDialog();
                        }
                    }
                }, true);
    }

    private void createTrail() {
        if (null != newCustomerRequestResult) {
            newCustomerRequestResult.cancle();
            newCustomerRequestResult = null;
        }

        Map<String, String> params = getParamsField();
        if (params == null) {
            return;
        }

        // Leads created from a market activity use a separate add action.
        int action = R.string.action_create_trail;
        if (!TextUtils.isEmpty(marketActId)) {
            action = R.string.action_market_act_add_trail;
        }

        showDialog();
        newCustomerRequestResult = HttpRequestProxy.getInstance().request(TrailInfo.class, action,
                params, new SubRequestCallback<TrailInfo>() {

                    @Override
                    public void responseError(int errorCode, String error) {
                        dismissDialog();

                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();

                    }

                    @Override
                    public void success(TrailInfo result) {
                        try {
                            showToast(R.string.trail_tip_create_success);
                            // Returns the new id and company name to the caller before the screen
                            // closes.
                            Intent it = new Intent();
                            it.putExtra("id", String.valueOf(result.getId()));
                            it.putExtra("name", result.getCompName());
                            setResult(RESULT_OK, it);
                            // The removal broadcast is sent only when the activity was opened from a
                            // card scan (isAddByScan), whose list started no screen for a result.
                            if (isVcard) {
                                sendBroadcastLocal("com.action.trail_info_remove", new Bundle());
                            }
                            finish();
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            dismissDialog();
                        }
                    }
                }, true);
    }

    private void loadTerritories(final boolean showDialog) {
        if (null != territoriesListRequestResult) {
            territoriesListRequestResult.cancle();
            territoriesListRequestResult = null;
        }
        if (showDialog) {
            showDialog();
        }

        // The Gson TypeToken gives the full Result<TerritoriesList> response type. A null result
        // or a list with no territories ends silently, and a finishing activity stores nothing.
        territoriesListRequestResult = HttpRequestProxy.getInstance().request(
                new TypeToken<Result<TerritoriesList>>() {
                }.getType(), R.string.action_get_territories, null,
                new SubRequestCallback<TerritoriesList>() {

                    @Override
                    public void success(TerritoriesList result) {
                        dismissDialog();
                        if (result == null || result.getTerritories() == null) {
                            return;
                        }
                        if (TrailCreateActivity.this == null || TrailCreateActivity.this.isFinishing()) {
                            return;
                        }
                        // Saves the list locally so later area clicks skip the download. The
                        // picker opens only when the call came from a click.
                        tDao.addTerritories(result.getTerritories());
                        if (showDialog) {
                            showSelectCity();
                        }
                    }

                    @Override
                    public void responseError(int errorCode, String error) {
                        dismissDialog();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                    }
                }, true);
    }

    private void showSelectCity() {
        // A new dialog is made on each open and asks for the county level too. It is preselected
        // only when both province and city are known.
        dialog = CityDialog.newInstance();
        dialog.setNeedArea(true);
        dialog.setOnCitySelectListener(new CityDialog.OnCitySelected() {

            @Override
            public void onAreaSelected(String province, String city, String area) {
                // Writes all three region fields read by getParamsField, overriding any place set
                // earlier by the location picker.
                provinceStr = province;
                cityStr = city;
                areaStr = area;
                String place = CustomerUtil.getPlace(province, city, area);
                dataView.setArea(place);
                dialog = null;
            }

            @Override
            public void onCitySelected(String province, String city, int cityLevel) {
            }
        });
        if (!TextUtils.isEmpty(provinceStr) && !TextUtils.isEmpty(cityStr)) {
            dialog.show(TrailCreateActivity.this, provinceStr, cityStr, areaStr);
        } else {
            dialog.show(TrailCreateActivity.this);
        }
    }

    private void initScanData(Map<String, String> entity) {
        if (entity == null) {
            return;
        }
        // Copies vCard keys onto the form's mapping names: customerName becomes compName and
        // cust_addr becomes address. The passed map is changed in place, and a null map does
        // nothing.
        String NAME = "customerName";
        String customerName = entity.get(NAME);
        if (StringUtils.hasLength(customerName)) {
            entity.put("compName", customerName);
        }

        String AD = "cust_addr";
        String addr = entity.get(AD);
        if (StringUtils.hasLength(addr)) {
            entity.put("address", addr);
        }
        dataView.setItemData(entity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan result is handled before the generic check below. Success with data decodes and
        // fills the form; a decode failure or a non-OK result closes the screen, showing any
        // error-message first.
        if (requestCode == 40007) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Utils.showToast(R.string.contacts_add_contacts_scan_success);
                    String vCard = data.getStringExtra("result_vcf");
                    try {
                        entity = VCardUtil.decodeVCardToCustomer(vCard);
                        if (null == entity) {
                            finish();
                        } else {
                            initScanData(entity);
                        }
                    } catch (VCardException e) {
                        logger.error(Utils.getStackTrace(e));
                        finish();
                    }
                }
            } else {
                if (data != null) {
                    Utils.showToast(data.getStringExtra("error-message"));
                }
                finish();
            }
        }
        // Any other request that did not return RESULT_OK is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 40010:
                if (data == null) {
                    return;
                }
                PointInfo pois = (PointInfo) data.getSerializableExtra("location");
                if (pois != null) {
                    setAddress(pois);
                }
                break;
            case 40014:
                // Replaces the shown tags with the picker's result, passing no click listener.
                ArrayList<Tag> tags = (ArrayList<Tag>) data.getSerializableExtra("tags");
                dataView.setTags(tags, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending create, update and detail requests before the base class tears down.
        if (null != newCustomerRequestResult) {
            newCustomerRequestResult.cancle();
            newCustomerRequestResult = null;
        }
        // 更新
        if (null != updateCustomerRequestResult) {
            updateCustomerRequestResult.cancle();
            updateCustomerRequestResult = null;
        }
        // 详情
        if (null != loadTrailRequestResult) {
            loadTrailRequestResult.cancle();
            loadTrailRequestResult = null;
        }

        super.onDestroy();
    }

    @Override
    public void onPrompt(String mappingName, String value) {
        // Empty values are not checked. Otherwise the field name and value are sent to the
        // duplicate query, observed on the main thread, and the subscription is kept in the
        // inherited composite subscription.
        if (!StringUtils.hasLength(value)) {
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("propertyName", mappingName);
        map.put("originalValue", value);

        Subscription subscribe = TrailApiWrapper.getInstence().getQueryRepeat(map).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Subscriber<Object>() {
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
                    public void onNext(Object repeatInfo) {

                    }
                });
        mCompositeSubscription.add(subscribe);
    }
}
