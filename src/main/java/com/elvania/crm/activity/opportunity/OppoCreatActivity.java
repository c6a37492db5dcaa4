/*
 * Runs an Android screen that creates a new opportunity or edits an existing one, using a form
 * whose fields and values come from the server. onCreate decides between edit and create mode from
 * the intent, and loadData fetches a CustomerBase. That object's item list describes the fields
 * and its entity map holds their values. The items are pruned and then handed to CustomDataView in
 * setData. Search fields open BusinessSearchActivity, and the picks return through
 * onActivityResult into the form; picking a customer also triggers a lookup of a linked market
 * activity. The save button validates required fields, builds parameters in getParamsField, and
 * posts either a create or an update. Each pending request is kept in a field and cancelled before
 * it is replaced and in onDestroy.
 */
package com.elvania.crm.activity.opportunity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.sytalin.saas.icrm.R;
import com.umeng.analytics.MobclickAgent;
import com.elvania.crm.activity.BusinessSearchActivity;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.BusinessData;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.data.model.opportunity.OppoInfo;
import com.elvania.crm.listener.DataViewOnClickListener;
import com.elvania.crm.listener.PromptChangeListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.OppoApiWrapper;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.approval.ApprovalUtils;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.customer.CustomDataView;
import com.elvania.crm.widget.empty.BaseEmptyView;

import common.utils.CommUtils;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Receives search clicks and prompt callbacks from the form, because setData registers this
 * activity as both listeners on dataView.
 */
public class OppoCreatActivity extends CommonActivity implements DataViewOnClickListener, PromptChangeListener
{
    private Logger logger = LoggerFactory.getLogger(OppoCreatActivity.class);
    
    private ScrollView scrollView;
    
    private BaseEmptyView emptyView;
    
    private CustomDataView dataView;
    
    /**
     * Form definition from the last successful load: items, entity values, unit and contract
     * names. It is set only in the load success callback, so it stays null while no load has
     * succeeded.
     */
    private CustomerBase mCustomer;
    
    /**
     * True only when the isEdit extra is true. It selects the detail or create load action, update
     * or save on submit, form type 2 or 1, and whether createDate is added to market activity
     * queries.
     */
    boolean mIsEdit;
    
    private String mOppoId;
    
    private ConfirmDialog confirmDialog;
    
    /**
     * Both this list and the entity map below are taken from mCustomer in setData. getParamsField
     * iterates this list and reads and writes that map, so saving depends on setData having run
     * with a loaded form.
     */
    private List<CustomItem> customItems;
    
    private Map<String, String> entity;
    
    /**
     * Request code for a market activity pick, matched in onActivityResult.
     */
    static final int RESULT_MARKET_ACT = 54;
    
    /**
     * Request code for a customer or contact pick, matched in onActivityResult.
     */
    static final int REQUEST_SEARCH = 55;
    
    /**
     * Handles of in-flight requests. Each is cancelled before a new request of the same kind is
     * issued, and all three are cancelled in onDestroy.
     */
    private RequestResult<OppoInfo> newOpppRequestResult;
    
    private RequestResult<CustomerBase> loadCustomerRequestResult;
    
    private RequestResult<Object> updateCustomerRequestResult;
    
    /**
     * The module extra from the launching intent, read only by countOppo.
     */
    private String moduel;
    
    /**
     * In create mode these come from the intent. customerId and customerName are also replaced by
     * a customer search result. When customerId or contactId is non-null, setData locks that field
     * and writes the id and name into the entity.
     */
    private String customerId;
    
    private String customerName;
    
    private String contactId;
    
    private String contactName;
    
    /**
     * Stage field saved by delItemDate before it is removed from the form, so getOppInfo can still
     * turn the saved stageId into a stage label after an update.
     */
    private CustomItem stageCustomItem = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        
        Intent intent = getIntent();
        moduel = intent.getStringExtra("module");
        // Edit mode with an id loads the existing record. Edit mode without an id calls setData
        // directly; because mCustomer is still null then, that only sets the save button text.
        if (intent != null && intent.getBooleanExtra("isEdit", false))
        {
            mIsEdit = true;
            
            mOppoId = intent.getStringExtra("id");
            if (StringUtils.hasLength(mOppoId))
            {
                emptyView.showLoading();
                loadData();
            }
            else
            {
                setData();
            }
            getTopbarTitle().setText(R.string.oppo_update);
        }
        else
        {
            getTopbarTitle().setText(R.string.oppo_create);
            // Create mode always loads the create form. The customer and contact extras are
            // captured before loadData so that setData can prefill and lock them when the response
            // arrives.
            emptyView.showLoading();
            if (intent != null)
            {
                customerId = intent.getStringExtra("customerId");
                customerName = intent.getStringExtra("customerName");
                contactId = intent.getStringExtra("contactId");
                contactName = intent.getStringExtra("contactName");
            }
            loadData();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the form unchanged.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        switch (requestCode)
        {
            // A market activity pick writes id and name into the active search field and into the
            // activityId and activityName entries. A null result resets the search field to "0"
            // and an empty name.
            case RESULT_MARKET_ACT:
                if (data != null)
                {
                    String id = data.getStringExtra("itemid");
                    String name = data.getStringExtra("itemname");
                    
                    if (null != dataView)
                    {
                        dataView.setSearchResult(id, name);
                    }
                    dataView.setItemData("activityId", id, "activityName", name);
                }
                else
                {
                    dataView.setSearchResult("0", "");
                }
                break;
            // A customer or contact pick fills the active search field with itemid and itemname.
            // When a customerId extra is present, it also fills custId and custName.
            case REQUEST_SEARCH:
                if (data != null)
                {
                    String id = data.getStringExtra("itemid");
                    String name = data.getStringExtra("itemname");
                    // Starts an asynchronous lookup keyed by the picked id. Its result arrives
                    // later on the main thread and may overwrite activityId.
                    getActByCustomer(id, name);
                    customerId = data.getStringExtra("customerId");
                    customerName = data.getStringExtra("customerName");
                    
                    if (null != dataView)
                    {
                        dataView.setSearchResult(id, name);
                    }
                    
                    if (null != customerId)
                    {
                        dataView.setItemData("custId", customerId, "custName", customerName);
                    }
                }
                else
                {
                    dataView.setSearchResult("0", "");
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Queries market activities for the picked record. A result passes the filter only when it has
     * exactly one item, and only that case fills activityId. No match, several matches and errors
     * are all ignored, so the field keeps its value.
     */
    private void getActByCustomer(final String id, final String name)
    {
        Subscription actSubscription = OppoApiWrapper.getInstance()
            .getActByCustomer(createParams(id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter(new Func1<PageList<BusinessData>, Boolean>()
            {
                
                @Override
                public Boolean call(PageList<BusinessData> pageList)
                {
                    // For example, a page with 1 item fills the field automatically, while a page
                    // with 0 or 3 items is dropped.
                    return pageList != null && pageList.getItems() != null && pageList.getItems().size() == 1;
                }
            })
            .subscribe(new Subscriber<PageList<BusinessData>>()
            {
                @Override
                public void onCompleted()
                {
                    
                }
                
                @Override
                public void onError(Throwable e)
                {
                    
                }
                
                @Override
                public void onNext(PageList<BusinessData> activities)
                {
                    addActInfoToList(activities.getItems());
                }
            });
        mCompositeSubscription.add(actSubscription);
    }
    
    /**
     * <p> 获取市场活动link的请求参数</p><br>
     */
    private Map<String, String> createParams(String customerId)
    {
        // Create mode sends only cust_id. Edit mode also sends the form's createdDate value,
        // converted by CommUtils to milliseconds and sent as a decimal string.
        Map<String, String> params = new HashMap<String, String>();
        params.put("cust_id", customerId);
        if (mIsEdit)
        {
            params.put("createDate",
                "" + CommUtils.getInstance()
                    .getMillSecondByTimestamp(dataView.getItemValueByMappingName("createdDate")));
        }
        return params;
    }
    
    /**
     * <p> 将从后台得到的市场活动的数据添加到链接列表</p><br>
     */
    private void addActInfoToList(List<BusinessData> businessDataList)
    {
        // Only the first element is used; the filter in getActByCustomer guarantees the list holds
        // exactly one.
        dataView.setItemData("activityId", businessDataList.get(0).getId(), businessDataList.get(0).getName());
    }
    
    /**
     * Builds the load parameters. For example, a create with no id gives {required=required}, and
     * an edit with id 7 gives {id=7, CONSTANT_OWNERID=<employeeId>}.
     */
    private Map<String, String> getLoadDataParamsField()
    {
        Map<String, String> paramsField = new HashMap<String, String>();
        
        if (mOppoId != null)
        {
            paramsField.put("id", mOppoId);
            paramsField.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        }
        
        if (!mIsEdit)
        {
            paramsField.put("required", "required");
        }
        return paramsField;
    }
    
    private void loadData()
    {
        // Cancels any earlier load first, so a retry from the error view cannot leave two loads
        // competing to fill the form.
        if (loadCustomerRequestResult != null)
        {
            loadCustomerRequestResult.cancle();
            loadCustomerRequestResult = null;
        }
        
        int actionId = mIsEdit ? R.string.action_oppo_detailView : R.string.action_oppo_createView;
        loadCustomerRequestResult = HttpRequestProxy.getInstance().request(CustomerBase.class,
            actionId,
            getLoadDataParamsField(),
            new SubRequestCallback<CustomerBase>()
            {
                
                @Override
                public void success(CustomerBase result)
                {
                    try
                    {
                        if (result != null)
                        {
                            // The item list is pruned before setData builds the views. With an
                            // opportunity id, delItemDate removes fields; otherwise
                            // removeLoseReason removes one stage option.
                            mCustomer = result;
                            
                            if (StringUtils.hasLength(mOppoId))
                            {
                                delItemDate();
                            }
                            else
                            {
                                removeLoseReason();
                            }
                            
                            setData();
                        }
                    }
                    catch (Exception e)
                    {
                        logger.error("Exception: " + Utils.getStackTrace(e));
                    }
                    finally
                    {
                        // Runs even when processing threw, so the loading state always ends; the
                        // exception is only logged.
                        emptyView.showContent();
                    }
                }
                
                @Override
                public void responseError(int errorID, String errorMsg)
                {
                    // Both failure paths show the error view, whose click handler in setListener
                    // retries loadData.
                    emptyView.showError();
                }
                
                @Override
                public void serverFailure(RetrofitError retrofitError)
                {
                    emptyView.showError();
                }
            },
            new Boolean[] {true});
    }
    
    /**
     * Binds the views and gives the form its scroll view. Every other method in this class that
     * uses emptyView or dataView depends on this binding.
     */
    protected void findView()
    {
        super.findView();
        
        emptyView = (BaseEmptyView)findViewById(R.id.emptyview);
        dataView = (CustomDataView)findViewById(R.id.customer_create_detail);
        scrollView = (ScrollView)findViewById(R.id.custom_scrollView);
        dataView.setScrollView(scrollView);
    }
    
    /**
     * Removes from the item list each field whose mappingName appears in getDelMap, keeping the
     * stage field in stageCustomItem first. The index is stepped back after each removal so the
     * element that shifts into slot i is also checked. For example, [name, stageId, loseReason],
     * with an entity lacking loseReason, becomes [name].
     */
    private void delItemDate()
    {
        List<CustomItem> items = mCustomer.getItems();
        Map<String, String> delMap = getDelMap();
        if (items != null)
        {
            for (int i = 0; i < items.size(); i++)
            {
                CustomItem item = items.get(i);
                if (delMap.containsKey(item.getMappingName()))
                {
                    if ("stageId".equals(item.getMappingName()))
                    {
                        stageCustomItem = item;
                    }
                    
                    items.remove(i);
                    i--;
                    continue;
                }
            }
        }
    }
    
    /**
     * Inside the stageId field's option list, drops each option map that has a "lable" key and
     * whose statusName equals the fixed string tested below. Options without a "lable" key are
     * kept. The index is stepped back after each removal so no option is skipped.
     */
    private void removeLoseReason()
    {
        List<CustomItem> items = mCustomer.getItems();
        if (items != null)
        {
            for (CustomItem item : items)
            {
                if ("stageId".equals(item.getMappingName()))
                {
                    List<Map<String, Object>> valuse = item.getValues();
                    if (valuse != null)
                    {
                        for (int i = 0; i < valuse.size(); i++)
                        {
                            Map<String, Object> temp = valuse.get(i);
                            if (temp != null && temp.containsKey("lable"))
                            {
                                if ("输单".equals(temp.get("statusName")))
                                {
                                    valuse.remove(temp);
                                    i--;
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    private Map<String, String> getDelMap()
    {
        Map<String, String> delMap = new HashMap<String, String>();
        Map<String, String> entity = mCustomer.getEntity();
        // stageId is always listed. loseReason is listed only when the entity exists and has no
        // loseReason key; a null entity leaves stageId as the only entry.
        if (entity != null && !entity.containsKey("loseReason"))
        {
            delMap.put("loseReason", "loseReason");
        }
        delMap.put("stageId", "stageId");
        return delMap;
    }
    
    /**
     * Sets the save button text, then builds the form only when a form has been loaded. Create
     * mode attaches a fresh empty entity to mCustomer. Edit mode reuses the server's entity. In
     * both cases the field and mCustomer share one map, so values written here or in
     * getParamsField are the ones the form and the update result see.
     */
    private void setData()
    {
        setTvRightNextText(R.string.common_save);
        
        if (mCustomer != null)
        {
            customItems = mCustomer.getItems();
            if (!mIsEdit)
            {
                entity = new HashMap<String, String>();
                mCustomer.setEntity(entity);
            }
            else
            {
                entity = mCustomer.getEntity();
            }
            
            for (CustomItem item : customItems)
            {
                // custId is made editable first, then locked again when a customer is preset.
                // contactId is locked only when a contact is preset; otherwise its editable flag
                // stays as the server sent it.
                if (item.getMappingName().equals("custId"))
                {
                    item.setEditable(true);
                    if (null != customerId)
                    {
                        item.setEditable(false);
                        entity.put("custId", customerId);
                        entity.put("custName", customerName);
                    }
                }
                else if (item.getMappingName().equals("contactId"))
                {
                    if (null != contactId)
                    {
                        item.setEditable(false);
                        entity.put("contactId", contactId);
                        entity.put("contactName", contactName);
                    }
                }
            }
            // Form type passed to addFromItem: 1 for create, 2 for edit.
            int type = 1;
            if (mIsEdit)
            {
                type = 2;
            }
            
            dataView.setUnit(mCustomer.getUnit());
            dataView.setModule(Common.Module.opportunity.getValue());
            dataView.addFromItem(mCustomer.getItems(), mCustomer.getEntity(), this, type);
            dataView.setOnDataViewClickListener(this);
            dataView.setPromptChangeListener(this);
        }
    }
    
    private void countOppo()
    {
        if (!StringUtils.hasLength(moduel))
        {
            return;
        }
        switch (moduel)
        {
            case "Customer":
            case "Customer_Highsea":
            case "Opportunity":
                break;
        }
    }
    
    /**
     * Retrying from the error view shows loading again and repeats the same load.
     */
    protected void setListener()
    {
        super.setListener();
        emptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener()
        {
            
            @Override
            public void onErrorViewClick(BaseEmptyView v)
            {
                emptyView.showLoading();
                loadData();
            }
        });
        
    }
    
    @Override
    protected void onTvLeftClick()
    {
        finish();
    }
    
    @Override
    protected void onTvRightNextClick()
    {
        countOppo();
        // Stops when isMustItemFill reports a required field unfilled. Edit mode records an
        // analytics event before updating; create mode saves.
        if (!dataView.isMustItemFill(mIsEdit))
        {
            return;
        }
        
        if (mIsEdit)
        {
            MobclickAgent.onEvent(this, "ac_Preservation");
            updateOppo();
        }
        else
        {
            creatOppo();
        }
    }
    
    /**
     * Builds the save parameters from each form field, skipping the four audit fields. A field
     * with a non-null entity value sends item.getValue(). A field with no entity value and no
     * mappingFieldName sends its item value and also copies it into the entity. Otherwise only
     * contactId is sent, using its entity value. For example, entity {name=A} with fields name and
     * salesAmount (no entity value, mappingFieldName set) gives name plus the owner keys and
     * salesAmount "0.00".
     */
    private Map<String, String> getParamsField()
    {
        Map<String, String> paramsField = new HashMap<String, String>();
        for (CustomItem item : customItems)
        {
            if ("createdDate".equals(item.getMappingName())
                || "createdBy".equals(item.getMappingName())
                || "updatedDate".equals(item.getMappingName())
                || "updatedBy".equals(item.getMappingName()))
            {
                continue;
            }
            if (entity.get(item.getMappingName()) != null)
            {
                paramsField.put(item.getMappingName(), item.getValue());
            }
            else if (item.getMappingFieldName() == null)
            {
                paramsField.put(item.getMappingName(), item.getValue());
                entity.put(item.getMappingName(), item.getValue());
            }
            else if ("contactId".equals(item.getMappingName()))
            {
                paramsField.put(item.getMappingName(), entity.get(item.getMappingName()));
            }
            // This check runs after the branches above, so for contactId, custId and activityId
            // the entity value always wins, even when it is null.
            if ("contactId".equals(item.getMappingName()) || ("custId".equals(item.getMappingName())
                || "activityId".equals(item.getMappingName())))
            {
                paramsField.put(item.getMappingName(), entity.get(item.getMappingName()));
            }
        }
        // Both owner keys are always the current employee, overriding any value taken from the
        // form.
        paramsField.put("CONSTANT_OWNERID", String.valueOf(employeeId));
        paramsField.put("ownerId", String.valueOf(employeeId));
        
        // A missing or empty amount is sent as "0.00".
        if (TextUtils.isEmpty(paramsField.get("salesAmount")))
        {
            paramsField.put("salesAmount", "0.00");
        }
        
        return paramsField;
        
    }
    
    private void updateOppo()
    {
        Map<String, String> paramsField = getParamsField();
        if (paramsField == null)
        {
            return;
        }
        // Uses mOppoId, or the entity's id when the screen was opened in edit mode without an id.
        paramsField.put("id", mOppoId == null ? entity.get("id") : mOppoId);
        
        if (updateCustomerRequestResult != null)
        {
            updateCustomerRequestResult.cancle();
            updateCustomerRequestResult = null;
        }
        // The progress dialog shown here is dismissed in every one of the three callbacks.
        showDialog();
        updateCustomerRequestResult = HttpRequestProxy.getInstance().request((Type)Result.class,
            R.string.action_oppo_update,
            paramsField,
            new SubRequestCallback<Object>()
            {
                
                @Override
                public void success(Object result)
                {
                    try
                    {
                        showToast(R.string.oppo_tip_update_success);
                        // Copies the displayed department name into the entity so the customer
                        // returned to the caller carries it.
                        String deptName = dataView.getItemTextViewName("deptName");
                        if (StringUtils.hasLength(deptName))
                        {
                            mCustomer.getEntity().put("deptName", deptName);
                        }
                        
                        Intent intent = getIntent();
                        // The caller receives the updated mCustomer as the "customer" extra on its
                        // own launch intent.
                        intent.putExtra("customer", mCustomer);
                        setResult(RESULT_OK, intent);
                        Bundle bundle = new Bundle();
                        // The broadcast and the home page launch both use this summary, so a
                        // failure building it lands in the catch and shows the update-exception
                        // toast instead of finishing.
                        OppoInfo oppoInfo = getOppInfo();
                        bundle.putSerializable("data", oppoInfo);
                        sendBroadcastLocal("com.action.oppo.info.update", bundle);
                        startActivity(new Intent(OppoCreatActivity.this, OppoHomePageActivity.class).putExtra("id",
                            "" + oppoInfo.getId()).putExtra("name", oppoInfo.getCustName()));
                        finish();
                    }
                    catch (Exception e)
                    {
                        showToast(R.string.oppo_tip_update_exception);
                        logger.error("Exception: " + Utils.getStackTrace(e));
                    }
                    finally
                    {
                        dismissDialog();
                    }
                }
                
                @Override
                public void responseError(int errorID, String errorMsg)
                {
                    dismissDialog();
                }
                
                @Override
                public void serverFailure(RetrofitError retrofitError)
                {
                    dismissDialog();
                }
            },
            new Boolean[] {true});
    }
    
    /**
     * Builds a summary from entity values. mOppoId must be a numeric string, since Long.valueOf
     * throws otherwise. The stage label is found by matching stageId against each option's id;
     * that id is parsed through BigDecimal and truncated to a long, so "3", 3 and 3.0 all match
     * "3". When several options match, the last one's lable is used. Without a saved stage field,
     * no stage name is set.
     */
    private OppoInfo getOppInfo()
    {
        OppoInfo oppoInfo = new OppoInfo(Long.valueOf(mOppoId));
        oppoInfo.setCustName(entity.get("custName"));
        oppoInfo.setName(entity.get("name"));
        oppoInfo.setSalesAmount(entity.get("salesAmount"));
        String stageId = entity.get("stageId");
        if (stageCustomItem != null && stageCustomItem.getValues() != null)
        {
            for (Map<String, Object> temp : stageCustomItem.getValues())
            {
                if (stageId.equals(String.valueOf(new BigDecimal(String.valueOf(temp.get("id"))).longValue())))
                {
                    oppoInfo.setStageName(String.valueOf(temp.get("lable")));
                }
            }
        }
        return oppoInfo;
    }
    
    private void creatOppo()
    {
        // Cancels a pending create so that two saves cannot both reach the success handler.
        if (newOpppRequestResult != null)
        {
            newOpppRequestResult.cancle();
            newOpppRequestResult = null;
        }
        
        Map<String, String> paramsField = getParamsField();
        if (paramsField == null)
        {
            return;
        }
        showDialog();
        newOpppRequestResult = HttpRequestProxy.getInstance().request(OppoInfo.class,
            R.string.action_oppo_save,
            paramsField,
            new SubRequestCallback<OppoInfo>()
            {
                
                @Override
                public void success(OppoInfo result)
                {
                    try
                    {
                        // After a create, the add-product prompt appears only when the server
                        // returned an OppoInfo and the user holds the Product add privilege.
                        // Otherwise the activity finishes with RESULT_OK right away.
                        boolean hasPrivilege = DataUtils.isPrivileged("Product",
                            "add",
                            DataUtils.getUserId());
                        if (result != null && hasPrivilege)
                        {
                            addProduct(result);
                        }
                        else
                        {
                            showToast(R.string.oppo_tip_create_success);
                            setResult(RESULT_OK, getIntent());
                            finish();
                        }
                    }
                    catch (Exception e)
                    {
                        logger.error("Exception: " + Utils.getStackTrace(e));
                    }
                    finally
                    {
                        dismissDialog();
                    }
                }
                
                @Override
                public void responseError(int errorID, String errorMsg)
                {
                    // Failures only close the dialog, leaving the filled form in place for another
                    // attempt.
                    dismissDialog();
                }
                
                @Override
                public void serverFailure(RetrofitError retrofitError)
                {
                    dismissDialog();
                }
            },
            new Boolean[] {true});
    }
    
    /**
     * Asks whether to add products to the new opportunity. Confirm passes the new id to
     * OppoUtil.toAddProduct and dismisses the dialog; cancel only dismisses it. Either way the
     * dismiss listener calls back(), so the screen closes with RESULT_OK whichever button is
     * pressed.
     */
    private void addProduct(final OppoInfo oppoInfo)
    {
        confirmDialog = new ConfirmDialog(OppoCreatActivity.this);
        confirmDialog.setMessageText(getString(R.string.oppo_tip_add_product));
        confirmDialog.setShowConfirm(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                OppoUtil.toAddProduct(OppoCreatActivity.this, oppoInfo.getId());
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setmCancelClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setDismissListener(new DialogInterface.OnDismissListener()
        {
            
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                back();
            }
        });
        confirmDialog.show();
    }
    
    private void back()
    {
        setResult(RESULT_OK, getIntent());
        finish();
    }
    
    @Override
    protected void onDestroy()
    {
        // Cancels each of the three tracked requests before the base class tears down.
        if (newOpppRequestResult != null)
        {
            newOpppRequestResult.cancle();
            newOpppRequestResult = null;
        }
        
        if (updateCustomerRequestResult != null)
        {
            updateCustomerRequestResult.cancle();
            updateCustomerRequestResult = null;
        }
        
        if (loadCustomerRequestResult != null)
        {
            loadCustomerRequestResult.cancle();
            loadCustomerRequestResult = null;
        }
        
        super.onDestroy();
    }
    
    @Override
    protected int getLayoutResID()
    {
        return R.layout.customer_creat;
    }
    
    /**
     * Opens the search screen for the clicked search field. Customer and contact searches allow
     * adding a new entry and pass the current contact name, plus the given id as parentId when it
     * is non-empty; their result returns as REQUEST_SEARCH. Market activity searches pass
     * customerId "-1" when no id is given, createDate in edit mode, and the whole mCustomer when
     * it has contract names; their result returns as RESULT_MARKET_ACT. Any other module opens
     * nothing.
     */
    @Override
    public void onSearchBusiness(Common.Module module, String id, String name)
    {
        Intent notFoundIntenebt = new Intent(this, BusinessSearchActivity.class);
        notFoundIntenebt.putExtra("module", module.getName());
        if (module.getValue() == Common.Module.CUSTOMER.getValue()
            || module.getValue() == Common.Module.CONTACT.getValue())
        {
            notFoundIntenebt.putExtra("isNeedAdd", true);
            notFoundIntenebt.putExtra("contactName", entity.get("contactName"));
            if (!TextUtils.isEmpty(id))
            {
                notFoundIntenebt.putExtra("parentId", id);
                notFoundIntenebt.putExtra("parentName", name);
            }
            startActivityForResult(notFoundIntenebt, REQUEST_SEARCH);
        }
        else if (module.getValue() == Common.Module.MARKET_ACT.getValue())
        {
            notFoundIntenebt.putExtra("customerId", TextUtils.isEmpty(id) ? "-1" : id);
            if (mIsEdit)
            {
                notFoundIntenebt.putExtra("createDate",
                    "" + CommUtils.getInstance()
                        .getMillSecondByTimestamp(dataView.getItemValueByMappingName("createdDate")));
            }
            notFoundIntenebt.putExtra("select_the_prompt", 1);
            if (mCustomer.getContractNames() != null && !mCustomer.getContractNames().isEmpty())
            {
                notFoundIntenebt.putExtra("contractNames", mCustomer);
            }
            startActivityForResult(notFoundIntenebt, RESULT_MARKET_ACT);
        }
    }
    
    @Override
    public void onPrompt(String mappingName, String value)
    {
        // Only a non-empty value in the name field triggers the duplicate check. When editing, the
        // opportunity id is sent along with the value.
        if (!StringUtils.hasLength(value) || !"name".equals(mappingName))
        {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (mOppoId != null)
        {
            params.put("id", mOppoId);
        }
        params.put("propertyName", mappingName);
        params.put("value", value);
        Subscription queryRepeat = OppoApiWrapper.getInstance()
            .getQueryRepeat(params)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<String>()
            {
                
                @Override
                public void onStart()
                {
                    super.onStart();
                }
                
                @Override
                public void onCompleted()
                {
                }
                
                @Override
                public void onError(Throwable e)
                {
                    ApprovalUtils.showExceptionToast(e);
                }
                
                @Override
                public void onNext(String result)
                {
                    // The server's reply text is shown as a toast. Errors are shown through
                    // ApprovalUtils, and the subscription is added to mCompositeSubscription like
                    // the activity lookup.
                    showToast(result);
                }
            });
        
        mCompositeSubscription.add(queryRepeat);
    }
}
