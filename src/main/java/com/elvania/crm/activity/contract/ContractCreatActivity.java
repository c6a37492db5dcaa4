/*
 * Runs the screen for creating a contract, editing one, or changing one when the "type" extra is
 * "modify". It loads the form definition and values from the server, renders them in a
 * ContractView, and lets the user pick related records, products and attachments. On save it
 * uploads any new attachments, sends the contract, and then may start an approval flow chosen by
 * ContractUtil.mApprovelStates. Form building runs onCreate → loadData → setData. Saving runs
 * saveContract → uploadDocs/upFileToService when there are attachments → upLoadContract or
 * upLoadContractModify. The attachment list in ContractUtil.getContractAttachment() and the
 * product list in Utils.getList() are static and shared, so they are filled here and cleared on
 * exit, on destroy and after a successful save.
 */
package com.elvania.crm.activity.contract;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sytalin.saas.icrm.R;
import com.netease.notification.FileUploaded;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.activity.BusinessSearchActivity;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.BusinessData;
import com.elvania.crm.data.model.FileUpload;
import com.elvania.crm.data.model.PageList;
import com.elvania.crm.data.model.QiniuUploadResult;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.ContractInfo;
import com.elvania.crm.data.model.contract.ContractProductInfo;
import com.elvania.crm.data.model.customer.CustDocument;
import com.elvania.crm.data.model.customer.saas.CustomItem;
import com.elvania.crm.data.model.customer.saas.CustomerBase;
import com.elvania.crm.data.model.opportunity.OppoProduct;
import com.elvania.crm.data.model.opportunity.OppoProductInfo;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.listener.DataItemInfoListener;
import com.elvania.crm.listener.DataViewOnClickListener;
import com.elvania.crm.retrofit.ProgressListener;
import com.elvania.crm.retrofit.QiniuUploadListener;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.retrofit2.apiwrapper.ContractApiWrapper;
import com.elvania.crm.retrofit2.apiwrapper.OppoApiWrapper;
import com.elvania.crm.storage.DBHelper;
import com.elvania.crm.storage.dao.customer.CustDocumentDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.DateUtils;
import com.elvania.crm.util.FileUtils;
import com.elvania.crm.util.ImageUtil;
import com.elvania.crm.util.StringUtils;
import com.elvania.crm.util.UserInfoUtil;
import com.elvania.crm.util.Utils;
import com.elvania.crm.util.approval.ApprovalUtils;
import com.elvania.crm.util.contract.ContractUtil;
import com.elvania.crm.util.opportunity.OppoUtil;
import com.elvania.crm.widget.contract.ContractView;
import com.elvania.crm.widget.customer.ConfirmDialog;
import com.elvania.crm.widget.empty.BaseEmptyView;

import common.utils.CommUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as ContractView's DataViewOnClickListener, so tapping a lookup field calls
 * onSearchBusiness. It is also the click listener for the two bottom save buttons and for the
 * empty view's retry.
 */
public class ContractCreatActivity extends CommonActivity implements DataViewOnClickListener, View.OnClickListener {

    boolean mIsEdit = false;// 判断是编辑还是新建

    /**
     * Comes from the "customerId" extra. When it is non-null, setData locks the customName field
     * and pre-fills the entity with this id and mCustomerName.
     */
    private String mCustomerId;

    private String mCustomerName;
    /**
     * Holds the list returned by the attachment picker. showAttachment also stores its argument
     * here, which it casts to ArrayList.
     */
    private List<WorkReportAttachment> mAttachments;

    private String module;

    /**
     * Comma-terminated lists of file keys, names and sizes, sent as fileKeyList, fileNameList and
     * fileSizeList. uploadDocs resets them and adds entries for attachments that are already
     * stored. upFileToService then appends the newly uploaded files, so two files end up as
     * "k1,k2,".
     */
    private String mFileKeyStr = "";
    private String mFileNameStr = "";
    private String mFileSizeStr = "";
    /**
     * Set by the subscriber in onTvRightNextClick: onNext stores the server value and onError
     * forces "N". Only "Y" makes the confirm dialog save with approval.
     */
    private String checkApprovelStates;
    /**
     * 合同Id
     */
    private String mContractId;
    /**
     * 变更后的合同Id
     */
    private String mContractNewId;

    /**
     * The field definitions of the form, taken from mCustomer.getItems() each time setData runs.
     */
    private List<CustomItem> customItems;
    private BaseEmptyView emptyView;
    private ContractView contractView;
    private ScrollView mScrollView;
    /**
     * The in-flight form request. loadData cancels it before issuing a new one, so a late response
     * from an older request cannot refill the form.
     */
    private RequestResult<CustomerBase> loadCustomerRequestResult;
    private RequestResult<ContractInfo> mRequestResult;
    private RequestResult<Long> mContractModifyRequest;
    /**
     * Each approval subscription is kept so that a repeated call can unsubscribe the previous one
     * before it subscribes again.
     */
    private Subscription newContractApproveSubscription;
    public Subscription withoutContractApproveSubscription;
    private Subscription mContractCancelApprovalSubscription;
    private RequestResult<List<FileUploaded>> fileUploadedListRequestResult;
    private RequestResult<List<CustDocument>> custDocumentsRequestResult;
    /**
     * Maps field mapping names to values. For a plain create it is a fresh empty map attached to
     * mCustomer. For edit or modify it is the server's entity. ContractView receives it in
     * addFromItem, and getParamsMap reads ownerId and activityId back from it.
     */
    private Map<String, String> entity;
    /**
     * The server response that drives the form: its items, entity, existing products and
     * oppoNames. It stays null until loadData succeeds.
     */
    private CustomerBase mCustomer;
    /**
     * 下拉市场活动页面
     */
    static final int RESULT_MARKET_ACT = 0x36;
    /**
     * Taken from the attachment picker result. uploadDocs passes it to ImageUtil when it
     * compresses pictures and reads their dimensions.
     */
    private Common.ImageCompressibility compressibility;

    private TextView mSave, mSaveSubmit;
    /**
     * Hidden in modify mode, where the top-bar right button (onTvRightNextClick) is the only save
     * path.
     */
    private LinearLayout mSaveParentView;

    /**
     * 判断合同是否分析审批
     */
    private boolean mApprovelStates;

    /**
     * 合同标题类型为修改类型
     */
    private String mType;
    /**
     * Name of the opportunity last picked through search. When creating, onSearchBusiness forwards
     * it to the market-activity search as "opponame".
     */
    private String mOppoName;
    /**
     * Local table of contract documents. It stays null if getDao throws, and LoadLocalData and
     * saveOrUpdate both use it.
     */
    private CustDocumentDaoImpl documentDao;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_contract_creat;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvLeft(0, R.mipmap.common_back);
        // The currency unit is given to the view before any items are rendered. setData and
        // getParamsMap later strip UserInfoUtil.unit from displayed amounts.
        contractView.setUnit(UserInfoUtil.unit);
        Intent intent = getIntent();
        // Reads the launch mode and ids. "isEdit" selects edit, "type" set to "modify" selects a
        // contract change, and "id" is the existing contract.
        if (intent != null) {
            mIsEdit = intent.getBooleanExtra("isEdit", false);
            mCustomerId = intent.getStringExtra("customerId");
            mCustomerName = intent.getStringExtra("customerName");
            module = intent.getStringExtra("module");
            mType = intent.getStringExtra("type");
            mContractId = intent.getStringExtra("id");
            mApprovelStates = intent.getBooleanExtra("flag", false);
        }
        DBHelper dbHelper = DBHelper.getInstance();
        try {
            documentDao = (CustDocumentDaoImpl) dbHelper.getDao(CustDocument.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // In edit mode with an id, both the form and the root documents (pid 0) are requested.
        // Without an id, setData runs on the current mCustomer and returns at once when that is
        // null.
        if (mIsEdit) {
            mContractId = getIntent().getStringExtra("id");
            if (StringUtils.hasLength(mContractId)) {
                emptyView.showLoading();
                loadData();
                loadDocumentData(0l);
            } else {
                setData();
            }
            getTopbarTitle().setText(R.string.contract_edit);
        } else {
            getTopbarTitle().setText(R.string.contract_create);
            emptyView.showLoading();
            loadData();
        }
        // The modify title replaces the create or edit title set above. If edit and modify are
        // both set, the second root loadDocumentData call cancels the first, because both pass pid
        // 0.
        if (mType != null) {
            if ("modify".equals(mType)) {
                getTopbarTitle().setText(R.string.contract_modify);
                loadDocumentData(0l);
            }
        }
        // Requested again in saveContract before every save. The save callbacks then read
        // ContractUtil.mApprovelStates as "Y" or "N".
        ContractUtil.loadCheckApproval(mCompositeSubscription);
    }

    @Override
    protected void findView() {
        super.findView();

        emptyView = (BaseEmptyView) findViewById(R.id.contract_emptyview);

        contractView = (ContractView) findViewById(R.id.creat_contractview);

        mScrollView = (ScrollView) findViewById(R.id.contract_scrollView);
        mSave = (TextView) findViewById(R.id.tv_create_contract_save);
        mSaveSubmit = (TextView) findViewById(R.id.tv_create_contract_save_submit);
        mSaveParentView = (LinearLayout) findViewById(R.id.contract_save_parent_view);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mSave.setOnClickListener(this);
        mSaveSubmit.setOnClickListener(this);
        // A click on the empty view (shown in its error state) reaches onClick, which calls
        // loadData again to retry.
        emptyView.setOnClickListener(this);
    }

    /**
     * Cancels any pending form request, then asks for the form with the createView action, or
     * detailView in edit mode. On success it stores the result and calls setData. Any exception
     * thrown while building is logged, and the content is still shown because showContent runs in
     * finally. Response and server errors switch the empty view to its error state, where a click
     * retries.
     */
    private void loadData() {
        if (loadCustomerRequestResult != null) {
            loadCustomerRequestResult.cancle();
            loadCustomerRequestResult = null;
        }
        int coustomerViewType = R.string.action_contract_createView;
        if (mIsEdit) {
            coustomerViewType = R.string.action_contract_detailView;
        }

        // Parameters come from getLoadDataParamsField. The trailing true is passed through to the
        // request proxy unchanged.
        loadCustomerRequestResult = HttpRequestProxy.getInstance().request(CustomerBase.class, coustomerViewType, getLoadDataParamsField(),
                new SubRequestCallback<CustomerBase>() {

                    @Override
                    public void success(CustomerBase twoResultBean) {
                        try {
                            if (twoResultBean != null) {
                                mCustomer = twoResultBean;
                                setData();
                            }
                        } catch (Exception e) {
                            logger.error("Exception: " + Utils.getStackTrace(e));
                        } finally {
                            emptyView.showContent();
                        }
                    }

                    @Override
                    public void responseError(int error, String msg) {
                        emptyView.showError();
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                        emptyView.showError();
                    }
                }, true);
    }

    /**
     * Lists the contract's documents under parent pid. Results are cached in the local database on
     * a background thread and turned into attachments by saveDocument. Response errors and server
     * failures are ignored, so the attachment list simply stays as it is.
     */
    public void loadDocumentData(Long pid) {
        // Only a root request (pid 0) cancels the previous request; child requests started from
        // LoadLocalData overwrite the field without cancelling. Long.valueOf(0).equals compares
        // boxed values: onCreate's 0l autoboxes to Long 0 and matches, while a null pid does not.
        if (custDocumentsRequestResult != null && Long.valueOf(0).equals(pid)) {
            custDocumentsRequestResult.cancle();
            custDocumentsRequestResult = null;
        }
        Map<String, String> params = new HashMap<>();
        // String.valueOf turns a null mContractId into the text "null" instead of throwing.
        params.put("itemid", String.valueOf(mContractId));
        params.put("pid", String.valueOf(pid));
        Type type = new TypeToken<Result<List<CustDocument>>>() {
        }.getType();
        custDocumentsRequestResult = HttpRequestProxy.getInstance().request(type, R.string.action_document_list, params,
                new SubRequestCallback<List<CustDocument>>() {

                    @Override
                    public void success(List<CustDocument> t) {
                        if (t != null && t.size() > 0) {
                            saveOrUpdate(t);
                            saveDocument(t);
                        }
                    }

                    @Override
                    public void responseError(int error, String msg) {

                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {

                    }
                }, true);
    }

    /**
     * Entries whose type equals 0 are treated as parents: their id becomes the pid of a
     * LoadLocalData lookup for their children. Every other entry is copied field by field into a
     * WorkReportAttachment and appended to the shared attachment list, which saveContract later
     * sends back with the contract.
     */
    private void saveDocument(List<CustDocument> custDocuments) {
        for (CustDocument custDocument : custDocuments) {
            if (custDocument.getType().equals(0)) {
                new LoadLocalData(custDocument.getId()).execute();
            } else {
                WorkReportAttachment workReportAttachment = new WorkReportAttachment();
                workReportAttachment.setCreatedBy(custDocument.getCreatedBy());
                workReportAttachment.setCreatedDate(custDocument.getCreatedDate());
                workReportAttachment.setFilesize(custDocument.getFilesize());
                workReportAttachment.setId(custDocument.getId());
                workReportAttachment.setItemid(custDocument.getItemid());
                workReportAttachment.setModule(custDocument.getModule());
                workReportAttachment.setMongodbFileId(custDocument.getMongodbFileId());
                workReportAttachment.setName(custDocument.getName());
                workReportAttachment.setMongodbFileId(custDocument.getMongodbFileId());
                workReportAttachment.setPermission(custDocument.getPermission());
                workReportAttachment.setPid(custDocument.getPid());
                workReportAttachment.setStoreType(custDocument.getStoreType());
                workReportAttachment.setType(custDocument.getType());
                workReportAttachment.setFiletype(custDocument.getFiletype());

                ContractUtil.getContractAttachment().add(workReportAttachment);
            }
        }
    }

    /**
     * Reads the children of pid from the local database off the main thread and falls back to the
     * server when none are stored. The varargs passed to execute are not used, because pid comes
     * from the constructor.
     */
    private class LoadLocalData extends AsyncTask<Long, String, List<CustDocument>> {
        private Long pid;

        public LoadLocalData(Long pid) {
            this.pid = pid;
        }

        @Override
        protected List<CustDocument> doInBackground(Long... params) {
            // Long.valueOf requires mContractId to be numeric text; otherwise it throws
            // NumberFormatException on the background thread.
            return documentDao.getData(DataUtils.getUserId(), Long.valueOf(mContractId), pid);
        }

        @Override
        protected void onPostExecute(List<CustDocument> custDocuments) {
            // Cached children go back through saveDocument, which can start further lookups for
            // nested parents. An empty or null result asks the server for this pid, and a
            // successful reply is then cached by saveOrUpdate, so the next lookup finds it
            // locally.
            if (custDocuments != null && custDocuments.size() > 0) {
                saveDocument(custDocuments);
            } else {
                loadDocumentData(pid);
            }
        }
    }

    /**
     * Writes on a new plain thread so database work stays off the UI thread. Each document is
     * stamped with the current user id because LoadLocalData queries by that id. An exception ends
     * the loop and is logged; documents written before the failure stay saved.
     */
    private void saveOrUpdate(final List<CustDocument> custDocuments) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (CustDocument custDocument : custDocuments) {
                        custDocument.setUserId(DataUtils.getUserId());
                        documentDao.saveOrUpdate(custDocument);
                    }
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                }
            }
        });
        thread.start();
    }

    /**
     * Sends the contract id only when there is one, as in edit or modify. It always sends the
     * current employee as CONSTANT_OWNERID, and adds "required" in edit mode.
     */
    private Map<String, String> getLoadDataParamsField() {

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(mContractId)) {
            params.put("id", mContractId);
        }

        params.put("CONSTANT_OWNERID", employeeId + "");
        if (mIsEdit) {
            params.put("required", "required");
        }
        if (mType != null) {
            if ("modify".equals(mType)) {
            }
        }
        return params;
    }

    /**
     * Builds the form from mCustomer and does nothing while that is null. The type passed to
     * addFromItem is 1 for a plain create and 2 for edit or modify. It ends by taking a snapshot
     * of the rendered values, which onTvLeftClick uses to detect unsaved edits.
     */
    private void setData() {
        if (mCustomer == null)
            return;
        customItems = mCustomer.getItems();
        int type = 1;
        if (mType != null) {
            if ("modify".equals(mType)) {
                type = 2;
            }
        }
        if (!mIsEdit) {
            if (mType != null) {
                if ("modify".equals(mType)) {
                    entity = mCustomer.getEntity();
                } else {
                    entity = new HashMap<>();
                    mCustomer.setEntity(entity);
                }
            } else {
                entity = new HashMap<>();
                mCustomer.setEntity(entity);
            }
        } else {
            entity = mCustomer.getEntity();
            type = 2;
        }
        // When opened from a customer, customName is locked and pre-filled with that customer's
        // name and id; otherwise it stays editable. Every item must have a non-null mapping name
        // for this equals call.
        for (CustomItem item : customItems) {
            if (item.getMappingName().equals("customName")) {
                item.setEditable(true);
                if (mCustomerId != null) {
                    item.setEditable(false);
                    entity.put("customName", mCustomerName);
                    entity.put("customerid", mCustomerId);
                }

            }
        }

        // In modify mode the top-bar button label follows the cached approval setting: "Y" shows
        // submit-to-approval and anything else shows save. The bottom buttons are hidden.
        if (mType != null) {
            if ("modify".equals(mType)) {
                if (TextUtils.equals("Y", ContractUtil.mApprovelStates)) {
                    setTvRightNextText(R.string.contract_operation_submit_to_approval);
                } else {
                    setTvRightNextText(R.string.common_save);
                }
                mSaveParentView.setVisibility(View.GONE);
            }
        }

        contractView.addFromItem(mCustomer.getItems(), entity, this, type);
        contractView.setOnDataViewClickListener(this);
        contractView.setDataItemInfoListener(dataItemInfoListener);
        // Existing products are appended to the shared product list so that getParamsMap sends
        // them back as productList. The stored discount values are reformatted for display: an
        // entity value "12345.6" becomes "12,345.60" after the "###,###.00" pattern, with any unit
        // text removed. These entity keys must hold numeric text, or the BigDecimal constructor
        // throws.
        List<ContractProductInfo> mDatalst = mCustomer.getProduct();
        if (mDatalst != null) {
            Utils.getList().addAll(mDatalst);

            contractView.setItemTextView("discountBeforMoney", OppoUtil.numberFormat(new BigDecimal(entity.get("discountBeforMoney")), "###,###.00").replace(UserInfoUtil
                    .unit,
                    ""));
            // A stored discount of "90" is shown as "90%". getParamsMap strips the percent sign
            // again before sending.
            contractView.setItemTextView("discount", entity.get("discount") + "%");

            contractView.setItemTextView("discountTotal", OppoUtil.numberFormat(new BigDecimal(entity.get("discountTotal")), "###,###.00").replace(UserInfoUtil.unit,
                    ""));
        }
        // Copies each item's mapping name and value into new CustomItem objects. Because they are
        // copies, later edits to the live items do not change the snapshot, and onTvLeftClick
        // compares the two lists index by index.
        List<CustomItem> itemList = contractView.getItems();
        for (int i = 0; i < itemList.size(); i++) {
            CustomItem item = new CustomItem();
            item.setMappingName(itemList.get(i).getMappingName());
            item.setValue(itemList.get(i).getValue());
            mBeforeChangeItems.add(item);
        }
    }

    /**
     * Snapshot of the field values after setData. It is appended to on every setData call and
     * never cleared in this class.
     */
    private List<CustomItem> mBeforeChangeItems = new ArrayList<>();

    /**
     * Handles the top-bar back arrow and the hardware back key. The message text depends on edit
     * or create mode. If the form or the snapshot is empty it finishes at once. Otherwise any
     * differing value opens a dialog: cancel discards through finishContract, and confirm saves
     * without submitting for approval.
     */
    @Override
    protected void onTvLeftClick() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        if (mIsEdit) {
            confirmDialog.setMessageText(getResources().getString(R.string.contract_exit_edit));
        } else {
            confirmDialog.setMessageText(getResources().getString(R.string.contract_exit_new));
        }
        List<CustomItem> outItemList = contractView.getItems();
        if (outItemList == null) {
            finish();
            return;
        }
        for (int j = 0; j < outItemList.size(); j++) {
            if (mBeforeChangeItems == null || mBeforeChangeItems.size() == 0) {
                finish();
                return;
            }
            CustomItem itemBefore = mBeforeChangeItems.get(j);
            CustomItem item = outItemList.get(j);
            // Prefixing "" makes null compare as the text "null". For example, a snapshot value of
            // null against a current "" counts as a change, while null against null does not.
            if (!("" + itemBefore.getValue()).equals(("" + item.getValue()))) {
                isChange = true;
                break;
            }
        }
        if (isChange) {
            confirmDialog.setCenter(true);
            confirmDialog.setmCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishContract();
                }
            });
            confirmDialog.setShowConfirm(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveContract(false);
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        } else {
            finishContract();
        }
    }

    /**
     * Empties the static attachment and product lists before finishing, so the next contract
     * screen does not inherit this one's files or products.
     */
    private void finishContract() {
        ContractUtil.getContractAttachment().clear();
        Utils.getList().clear();
        finish();
    }

    /**
     * Set by onTvLeftClick when any current value differs from the snapshot, and read there to
     * decide whether to show the confirm dialog.
     */
    private boolean isChange;

    /**
     * The top-bar action in modify mode. It fetches the approval setting first. onNext stores the
     * value, and onCompleted updates the label and opens a confirm dialog that saves with approval
     * only when the value is "Y". In RxJava onError ends the stream without onCompleted, so after
     * an error only the toast appears and the stored "N" is set.
     */
    @Override
    protected void onTvRightNextClick() {
        // 获取审批状态
        ContractApiWrapper.getInstance().getCheckApproval(null).subscribe(new Subscriber<String>() {

            @Override
            public void onCompleted() {
                if (TextUtils.equals("Y", checkApprovelStates)) {
                    setTvRightNextText(R.string.contract_operation_submit_to_approval);
                } else {
                    setTvRightNextText(R.string.common_save);
                }
                final ConfirmDialog confirmDialog = new ConfirmDialog(ContractCreatActivity.this);
                confirmDialog.setMessageText(getResources().getString(R.string.contract_exit_modify));
                confirmDialog.setCenter(true);
                confirmDialog.setShowConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (TextUtils.equals("Y", checkApprovelStates)) {
                            saveContract(true);
                        } else {
                            saveContract(false);
                        }
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show();
            }

            @Override
            public void onError(Throwable e) {

                ApprovalUtils.showExceptionToast(e, false);
                checkApprovelStates = "N";
            }

            @Override
            public void onNext(String s) {
                checkApprovelStates = s;
            }
        });

    }

    /**
     * Called by ContractView when a lookup field is tapped, and opens BusinessSearchActivity.
     * Opportunity searches pass the getOpportunityByContract flag and disable adding new records.
     * Market-activity searches carry customer, date and prompt hints and return under
     * RESULT_MARKET_ACT. Every other module returns under REQUEST_SEARCH with the entity's
     * "mappingName" value as itemName.
     */
    @Override
    public void onSearchBusiness(Common.Module module, String parentId, String parentName) {
        Intent searchIntent = new Intent(ContractCreatActivity.this, BusinessSearchActivity.class);
        searchIntent.putExtra("module", module.getName());
        searchIntent.putExtra("contactName",entity.get("contactName"));
        if (!TextUtils.isEmpty(parentId)) {
            searchIntent.putExtra("parentId", parentId);
            searchIntent.putExtra("parentName", parentName);
        }
        if (Common.Module.opportunity.getName().equals(module.getName())) {
            searchIntent.putExtra("getOpportunityByContract", getOpportunityByContract);
            searchIntent.putExtra("isNeedAdd", false);
        }
        else if (module.getValue() == Common.Module.MARKET_ACT.getValue()) {
            // "-1" is sent as the customer id when no parent customer has been chosen yet.
            searchIntent.putExtra("customerId", TextUtils.isEmpty(parentId) ? "-1" : parentId);
            // When editing, the contract's createdDate field is converted to milliseconds so the
            // search can use the contract's creation time.
            if (mIsEdit)// 编辑状态
                searchIntent.putExtra("createDate", "" + CommUtils.getInstance().getMillSecondByTimestamp(contractView.getItemValueByMappingName
                        ("createdDate")));
            if (!mIsEdit && StringUtils.hasLength(mOppoName)) {
                searchIntent.putExtra("opponame", mOppoName);
                searchIntent.putExtra("select_the_prompt", 3);
                searchIntent.putExtra("contractNames", mCustomer);
            }
            // This runs after the opponame block, so when both conditions hold the prompt extra
            // ends up as 2, overwriting the 3 set above.
            if (mCustomer.getOppoNames() != null && !mCustomer.getOppoNames().isEmpty()) {
                searchIntent.putExtra("select_the_prompt", 2);
                searchIntent.putExtra("contractNames", mCustomer);
            }
            startActivityForResult(searchIntent, RESULT_MARKET_ACT);
            return;
        }
        searchIntent.putExtra("itemName", entity.get("mappingName"));
        startActivityForResult(searchIntent, REQUEST_SEARCH);
    }

    /**
     * False until a customer is chosen in a REQUEST_SEARCH result. After that, opportunity
     * searches are told to look by contract.
     */
    private boolean getOpportunityByContract;

    static final int REQUEST_SEARCH = 0x37;

    /**
     * A result with request code 0 in modify mode cancels the pending change approval for the
     * original contract and returns without processing anything else. All other results are
     * handled only when resultCode is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && mType != null) {// 取消了修改，调用取消审批的接口
            if ("modify".equals(mType)) {
                if (mContractId != null) {
                    submitContractCancelApproval(Long.valueOf(mContractId));
                }
                return;
            }
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Writes the chosen id and name into the field that was tapped. Choosing an
                // opportunity loads its products, remembers its name, and auto-fills customer,
                // amount and finish date. Choosing a customer enables the by-contract opportunity
                // search and tries to fill the market activity automatically.
                case REQUEST_SEARCH:
                    // 商机、合同、客户 活动
                    if (data != null) {
                        String itemId = data.getStringExtra("itemid");
                        String itemName = data.getStringExtra("itemname");
                        if (contractView != null) {
                            contractView.setSearchResult(itemId, itemName);
                            CustomItem currItem = contractView.getCurrentClickItem();
                            if (currItem != null && currItem.getMappingName().equals("oppoName")) {
                                String customerId = data.getStringExtra("custId");
                                String customerName = data.getStringExtra("custName");
                                loadOppoProduct(itemId);
                                mOppoName = itemName;
                                // getDoubleExtra falls back to 0 when the search did not return an
                                // amount.
                                double salesAmount = data.getDoubleExtra("salesAmount", 0);
                                String finishDate = data.getStringExtra("finishDate");
                                contractView.setAutoItemData(itemName, customerName, customerId, salesAmount, finishDate);
                            } else if (currItem != null && currItem.getMappingName().equals("customName")) {
                                getOpportunityByContract = true;
                                getActByCustomer(itemId, itemName);
                            }
                            contractView.setItemData(itemName, itemId);
                        }
                    }
                    break;
                // The chosen activity is written both as the search result and as the
                // activityId/activityName pair, which getParamsMap reads from the entity. A null
                // result clears the field with id "0" and an empty name.
                case RESULT_MARKET_ACT:
                    if (null != data) {
                        String itemId = data.getStringExtra("itemid");
                        String itemName = data.getStringExtra("itemname");
                        if (contractView != null) {
                            contractView.setSearchResult(itemId, itemName);
                        }

                        contractView.setItemData("activityId", itemId, "activityName", itemName);
                    } else {
                        contractView.setSearchResult("0", "");
                    }

                    break;

                // Replaces the shared attachment list with the picker's list. A non-empty list
                // keeps the chosen compressibility and shows the file and picture counts; an empty
                // one clears the label. The result intent is assumed to be non-null here.
                case ContractView.ATTACHMENT_FLAG:
                    mAttachments = (ArrayList<WorkReportAttachment>) data
                            .getSerializableExtra("attachments");
                    List<WorkReportAttachment> worklist = ContractUtil.getContractAttachment();
                    worklist.clear();
                    worklist.addAll(mAttachments);

                    if (mAttachments != null && mAttachments.size() > 0) {
                        compressibility = (Common.ImageCompressibility) data.getSerializableExtra("compressibility");
                        showAttachment(mAttachments);
                    } else {
                        contractView.setItemTextView("attachment", "");
                    }
                    break;
                // Request code 16 returns the product chooser's preformatted strings. The label
                // text "折后总价" and the unit are stripped from the discounted total: with unit U,
                // "折后总价 1,000.00U" becomes "1,000.00". The same value is stored as total, whose
                // commas getParamsMap removes before sending.
                case 16: // choose product
                    String discountBeforeMoney = data.getStringExtra("discountBefore");
                    String discount = data.getStringExtra("discount");
                    String discountTotal = data.getStringExtra("discountAfter");
                    discountTotal = discountTotal.replace("折后总价", "").replace(UserInfoUtil.unit, "").trim();
                    contractView.setItemTextView("discountBeforMoney", discountBeforeMoney.replace(UserInfoUtil.unit, ""));
                    contractView.setItemTextView("discount", discount);
                    contractView.setItemTextView("discountTotal", discountTotal);
                    contractView.setItemData("total", discountTotal);
                    break;
                // Result of getApprovalProcess. A processId of -1 (the default) means no process
                // was chosen and nothing is sent. A notifyExecuted of "1" turns into isConfirm
                // true.
                case 910:// 审批
                    if (data != null) {
                        Long processId = data.getLongExtra("processId", -1);
                        String notifyExecuted = data.getStringExtra("notifyExecuted");
                        String cc = data.getStringExtra("cc");
                        if (!Long.valueOf(-1).equals(processId))
                            submitContractApproveDocument(Long.valueOf(mContractId), processId, cc, "1".equals(notifyExecuted));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //根据客户查找对应的市场活动
    private void getActByCustomer(final String itemId, String itemName) {

        // Queries the chosen customer's market activities. The filter lets a page through only
        // when it holds exactly one item, which is then written into the activity field; zero or
        // several matches leave the field unchanged, and errors are ignored. Results are observed
        // on the main thread because they update views.
        OppoApiWrapper.getInstance().getActByCustomer(createParamsMap(itemId)).filter(new Func1<PageList<BusinessData>, Boolean>() {
            @Override
            public Boolean call(PageList<BusinessData> opportunityPageList) {
                return opportunityPageList != null && opportunityPageList.getItems() != null && opportunityPageList.getItems().size() == 1;
            }
        }).subscribeOn(Schedulers.immediate()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<PageList<BusinessData>>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(PageList<BusinessData> businessDataPageList) {
                addActToItemView(businessDataPageList.getItems());
            }
        });
    }

    /**
     * Always sends cust_id. In edit mode it also sends the contract's createdDate in milliseconds,
     * as onSearchBusiness does for the market-activity search.
     */
    private Map<String, String> createParamsMap(String itemId) {
        Map<String, String> map = new HashMap<>(1);
        map.put("cust_id", itemId);

        if (mIsEdit)// 编辑状态
            map.put("createDate", "" + CommUtils.getInstance().getMillSecondByTimestamp(contractView.getItemValueByMappingName("createdDate")));


        return map;
    }

    /**
     * Uses the first item only; the filter in getActByCustomer guarantees there is exactly one.
     */
    private void addActToItemView(List<BusinessData> items) {
        contractView.setItemData("activityId", items.get(0).getId(), items.get(0).getName());
    }

    /**
     * Loads the chosen opportunity's products and replaces the shared product list with
     * ContractProductInfo copies, then recomputes the displayed totals. The list is cleared only
     * on success, so a failed request leaves the previous products in place. Errors are ignored.
     */
    private void loadOppoProduct(String oppoId) {
        HashMap<String, String> searchParams = new HashMap<>();
        searchParams.put("id", String.valueOf(oppoId));
        Type type = new TypeToken<Result<OppoProductInfo>>() {
        }.getType();
        HttpRequestProxy.getInstance().request(type, R.string.action_oppo_loadProducts, searchParams,
                new SubRequestCallback<OppoProductInfo>() {
                    @Override
                    public void success(OppoProductInfo oppoProductInfo) {
                        List<OppoProduct> oppoProducts = oppoProductInfo.getProducts();
                        Utils.getList().clear();
                        // The discount stored on the info object is truncated to int, so 87.5
                        // becomes 87. The totals below still use the untruncated
                        // getProductDiscount value.
                        oppoProductInfo.setDiscount((int) (oppoProductInfo.getProductDiscount()));
                        double count = 0;
                        for (int i = 0; i < oppoProducts.size(); i++) {
                            OppoProduct oppoProduct = oppoProducts.get(i);
                            ContractProductInfo contractProductInfo = new ContractProductInfo();
                            // Adds price × count to the pre-discount total. Products 100 × 2 and
                            // 50 × 1 give 250.
                            count += oppoProduct.getPrice() * oppoProduct.getDoubleCount();
                            contractProductInfo.setNumber(Double.valueOf(oppoProduct.getCount()));
                            contractProductInfo.setReferPrice(oppoProduct.getPrice());
                            contractProductInfo.setSalePrice(oppoProduct.getPrice());
                            contractProductInfo.setFdescribe(oppoProduct.getFdescribe());
                            contractProductInfo.setProductName(oppoProduct.getName());
                            contractProductInfo.setUnit(oppoProduct.getUnit());
                            contractProductInfo.setProductId(oppoProduct.getId());
                            // The line total is truncated to long: a price of 99.5 times 3 gives
                            // 298.5, stored as 298.
                            contractProductInfo.setSumProduct((long) (oppoProduct.getPrice() * oppoProduct.getDoubleCount()));
                            Utils.getList().add(contractProductInfo);
                        }
                        //折前总价
                        String discountBeforeMoney = OppoUtil.numberFormat(new BigDecimal(count), "###,###.00");
                        contractView.setItemTextView("discountBeforMoney", String.format(getString(R.string.oppo_product_totalCount),
                                discountBeforeMoney));
                        //折扣
                        contractView.setItemTextView("discount", oppoProductInfo.getProductDiscount() + "%");
                        //折后总价

                        double discountAfter = (count * oppoProductInfo.getProductDiscount()) / 100;
                        // Continuing the example, 250 × 90 / 100 = 225, shown as "225.00" inside
                        // the oppo_product_totalCount format string.
                        String discountTotal = OppoUtil.numberFormat(new BigDecimal(discountAfter), "###,###.00");
                        contractView.setItemTextView("discountTotal", String.format(getString(R.string.oppo_product_totalCount),
                                discountTotal));
                    }

                    @Override
                    public void responseError(int error, String msg) {
                    }

                    @Override
                    public void serverFailure(RetrofitError retrofitError) {
                    }
                }, true);
    }

    /**
     * 取消合同审批
     */
    public void submitContractCancelApproval(Long contractId) {
        // Unsubscribes any earlier cancel request before starting a new one. Only errors are
        // reported, as a toast; success has no visible effect here.
        if (mContractCancelApprovalSubscription != null && !mContractCancelApprovalSubscription.isUnsubscribed())
            mContractCancelApprovalSubscription.unsubscribe();
        mContractCancelApprovalSubscription = ContractApiWrapper.getInstance().submitContractCancelApproval(contractId).subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ApprovalUtils.showExceptionToast(e, true);
            }

            @Override
            public void onNext(Object o) {

            }
        });
    }

    /**
     * 提交合同审批
     */
    private void submitContractApproveDocument(Long contractId, Long processId, String cc, boolean isConfirm) {
        // Sends the chosen approval process for the contract. operateflag is "3" in modify mode
        // and "0" otherwise, and CONSTANT_OWNERID is the current employee. The subscription shows
        // a progress dialog on start. onNext toasts and finishes. onCompleted dismisses the dialog
        // and broadcasts the update. onError toasts, reverts a modify by cancelling its approval,
        // and still finishes.
        if (newContractApproveSubscription != null && !newContractApproveSubscription.isUnsubscribed())
            newContractApproveSubscription.unsubscribe();
        Map<String, Object> params = new HashMap<>();
        params.put("CONSTANT_OWNERID", employeeId);
        params.put("isConfirm", isConfirm);
        params.put("cc", cc);
        // 编辑
        if (mType != null) {
            if ("modify".equals(mType)) {
                params.put("operateflag", "3");
            } else {
                params.put("operateflag", "0");
            }
        } else {
            // 新建
            params.put("operateflag", "0");
        }
        newContractApproveSubscription = ContractApiWrapper.getInstance().submitContractApproveDocument(contractId, processId, params).subscribe(new
                Subscriber<Object>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showDialog();
                    }

                    @Override
                    public void onCompleted() {
                        dismissDialog();
                        updateApprovalState();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApprovalUtils.showExceptionToast(e, true);
                        dismissDialog();
                        if (mType != null) {
                            if ("modify".equals(mType) && mContractId != null) { // 调用取消审批
                                submitContractCancelApproval(Long.valueOf(mContractId));
                            }
                        }
                        finish();
                    }

                    @Override
                    public void onNext(Object o) {
                        showToast(R.string.contract_tip_sent_approval_success);
                        finish();
                    }
                });
        // Registered in mCompositeSubscription alongside the activity's other subscriptions.
        mCompositeSubscription.add(newContractApproveSubscription);
    }

    /**
     * Broadcasts "com.action.contract.info.update" locally with a ContractInfo built from an id.
     * In modify mode it uses the new version's id when upLoadContractModify received one, and
     * otherwise the original. For example, with mContractId "12" and mContractNewId "34" in modify
     * mode, the broadcast carries 34. The chosen id must be numeric text for Long.valueOf.
     */
    private void updateApprovalState() {
        ContractInfo contract = new ContractInfo(Long.valueOf((mType != null && "modify".equals(mType) && !TextUtils.isEmpty(mContractNewId)) ?
                mContractNewId : mContractId));
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", contract);
        Intent intent = new Intent();
        intent.setAction("com.action.contract.info.update");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Counts attachments by file extension into files and pictures. With three attachments of
     * which two are pictures, the label reads "1个[文件]  2张[图片]". The argument is cast to ArrayList
     * when stored.
     */
    private void showAttachment(List<WorkReportAttachment> mAttachments) {
        int fileCount = 0;
        int pictureCount = 0;
        if (mAttachments != null) {
            this.mAttachments = (ArrayList<WorkReportAttachment>) mAttachments;

            for (WorkReportAttachment item : mAttachments) {
                String fileExt = FileUtils.getExtension(item.getName());

                if (FileUtils.isPictrue(fileExt)) {
                    pictureCount++;
                } else {
                    fileCount++;
                }
            }
        }
        contractView.setItemTextView("attachment", fileCount + "个[文件]  " + pictureCount + "张[图片]");
    }

    /**
     * Sends the hardware back key through the same unsaved-change check as the top-bar arrow.
     * Returning true stops the default handling, so the activity is not closed directly.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTvLeftClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The plain save button saves without submitting; the save-and-submit button asks for approval
     * handling after the save. A tap on the empty view retries the form load.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_contract_save:
                saveContract(false);
                break;
            case R.id.tv_create_contract_save_submit:
                saveContract(true);
                break;
            case R.id.contract_emptyview:
                loadData();
                break;
        }
    }

    /**
     * Opens ContractApprovalActivity so the user can pick an approval process; the result comes
     * back to onActivityResult as request code 910. The only difference in modify mode is the
     * added ContractModify flag.
     */
    private void getApprovalProcess() {
        if (mType != null) {
            if ("modify".equals(mType)) {
                Intent intent = new Intent(this, ContractApprovalActivity.class);
                intent.putExtra("id", 100000L);
                intent.putExtra("type", Common.ItemTypeEnum.Contract.getValue());
                intent.putExtra("ContractModify", true);
                intent.putExtra("hasRight", true);
                startActivityForResult(intent, 910);
                return;
            }
        }
        Intent intent = new Intent(this, ContractApprovalActivity.class);
        intent.putExtra("id", 100000L);
        intent.putExtra("type", Common.ItemTypeEnum.Contract.getValue());
        intent.putExtra("hasRight", true);
        startActivityForResult(intent, 910);
    }

    /**
     * b tells the later steps whether to submit the contract for approval after saving. Nothing
     * happens unless every required field is filled. With no attachments the contract is saved
     * directly through the modify or normal endpoint. Otherwise uploadDocs runs first, and it
     * chooses the same endpoint itself once the files are handled, which is why both branches here
     * call it the same way.
     */
    private void saveContract(boolean b) {
        if (!contractView.isMustItemFill(mIsEdit)) {
            return;
        }
        ContractUtil.loadCheckApproval(mCompositeSubscription);
        ArrayList<WorkReportAttachment> contractAttachments = ContractUtil.getContractAttachment();
        if (contractAttachments.size() < 1) {
            if (mType != null) {
                if ("modify".equals(mType)) {
                    upLoadContractModify(b);
                    return;
                }
            }
            upLoadContract(b);
        } else {
            if ("modify".equals(mType)) {
                uploadDocs(contractAttachments, b);
            } else {
                uploadDocs(contractAttachments, b);
            }
        }
    }

    /**
     * Saves a new contract, or updates an existing one when editing or when an id is already
     * known. For example, after a first successful create has set mContractId, a second save goes
     * to the update action. Errors only dismiss the dialog, so the shared lists survive and the
     * user can retry.
     */
    private void upLoadContract(final boolean isSubmitApproval) {
        if (mRequestResult != null) {
            mRequestResult.cancle();
            mRequestResult = null;
        }
        Map<String, Object> params = getParamsMap();
        int urlSelect = R.string.action_contract_save;
        // Either condition selects the update action: edit mode, or a contract id taken from the
        // intent or from an earlier successful save.
        if (mIsEdit || !TextUtils.isEmpty(mContractId)) {
            urlSelect = R.string.action_contract_update_contract;
        }
        ArrayList<WorkReportAttachment> contractAttachments = ContractUtil.getContractAttachment();
        if (contractAttachments.size() > 0) {
            params.put("fileKeyList", mFileKeyStr);
            params.put("fileNameList", mFileNameStr);
            params.put("fileSizeList", mFileSizeStr);
        }
        showDialog();
        mRequestResult = HttpRequestProxy.getInstance().request(ContractInfo.class, urlSelect, params, new SubRequestCallback<ContractInfo>() {
            @Override
            public void success(ContractInfo contract) {
                // Only a newly created contract's id is captured. The approval steps below need
                // it, and it makes later saves update this contract instead of creating another.
                if (!mIsEdit && contract != null) {
                    mContractId = contract.getId() + "";
                }
                dismissDialog();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.setAction("com.action.contract.info.update");
                LocalBroadcastManager.getInstance(ContractCreatActivity.this).sendBroadcast(intent);
                /**
                 * 是否提交审批
                 */
                if (isSubmitApproval && (TextUtils.equals("Y", ContractUtil.mApprovelStates))) {
                    getApprovalProcess();
                } else if (isSubmitApproval && (TextUtils.equals("N", ContractUtil.mApprovelStates))) {
                    if (!TextUtils.isEmpty(mContractId) && (mType == null || !"modify".equals(mType))) {
                        submitContractWithoutApproal(Long.valueOf(mContractId), 5);
                    }
                } else {
                    updateApprovalState();
                    finish();
                }
                ContractUtil.getContractAttachment().clear();
                Utils.getList().clear();
            }

            @Override
            public void responseError(int error, String msg) {
                dismissDialog();
            }

            @Override
            public void serverFailure(RetrofitError retrofitError) {
                dismissDialog();
            }
        }, true);
    }


    /**
     * Saves a change to an existing contract. Without approval it sends checkstatus 5 to the
     * change-without-approval action; with approval it sends operateflag "3" to the
     * change-with-approval action. Attachment lists are added the same way as in upLoadContract.
     */
    private void upLoadContractModify(final boolean isSubmitApproval) {
        if (mContractModifyRequest != null) {
            mContractModifyRequest.cancle();
            mContractModifyRequest = null;
        }
        Map<String, Object> params = getParamsMap();

        int actionId;
        if (!isSubmitApproval) {// 不审批
            params.put("checkstatus", 5);
            actionId = R.string.action_contract_change_contract_without_approval;
        } else { // 需要审批
            params.put("operateflag", "3");
            actionId = R.string.action_contract_change_contract_approval;
        }
        ArrayList<WorkReportAttachment> contractAttachments = ContractUtil.getContractAttachment();
        if (contractAttachments.size() > 0) {
            params.put("fileKeyList", mFileKeyStr);
            params.put("fileNameList", mFileNameStr);
            params.put("fileSizeList", mFileSizeStr);
        }
        showDialog();
        mContractModifyRequest = HttpRequestProxy.getInstance().request(Long.class, actionId, params, new SubRequestCallback<Long>() {
            @Override
            public void success(Long id) {
                // A positive id returned by the server is the new version's id, which
                // updateApprovalState then broadcasts instead of the original id.
                if (id != null && id > 0)
                    mContractNewId = "" + id;
                dismissDialog();
                /**
                 * 是否提交审批
                 */
                if (isSubmitApproval && TextUtils.equals("Y", ContractUtil.mApprovelStates)) {
                    getApprovalProcess();
                } else if (isSubmitApproval && (TextUtils.equals("N", ContractUtil.mApprovelStates))) {
                    if (!TextUtils.isEmpty(mContractId) && (mType == null || !"modify".equals(mType))) {
                        submitContractWithoutApproal(Long.valueOf(mContractId), 5);
                    }
                } else {
                    updateApprovalState();
                    finish();
                }
                ContractUtil.getContractAttachment().clear();
                Utils.getList().clear();
            }

            @Override
            public void responseError(int error, String msg) {
                dismissDialog();
                // 调用取消变更审批，改变状态
                submitContractCancelApproval(Long.valueOf(mContractId));
            }

            @Override
            public void serverFailure(RetrofitError retrofitError) {
                dismissDialog();
                // 调用取消变更审批，改变状态
                submitContractCancelApproval(Long.valueOf(mContractId));
            }
        }, true);
    }

    /**
     * Builds the save request body from the form. The owner comes from the entity when set and
     * otherwise from the current employee, and it is sent under both CONSTANT_OWNERID and ownerId.
     * Existing products are serialized with Gson as productList. Items are changed in place, so
     * the rendered fields afterwards hold the normalized values.
     */
    @NonNull
    private Map<String, Object> getParamsMap() {
        Map<String, Object> params = new HashMap<>();
        Object ownerId = null;
        if ((entity != null && !TextUtils.isEmpty(entity.get("ownerId")))) {
            ownerId = entity.get("ownerId");
        } else {
            ownerId = employeeId;
        }
        params.put("CONSTANT_OWNERID", ownerId);
        params.put("ownerId", ownerId);

        if (!TextUtils.isEmpty(mContractId)) {
            params.put("id", mContractId);
        }
        if (mType != null) {
            if ("modify".equals(mType) && !TextUtils.isEmpty(mContractId)) {
                params.put("id", mContractId);
            }
        }
        List<CustomItem> items = contractView.getItems();
        for (CustomItem item : items) {
            // Turns displayed amounts back into plain numbers: "12,345.60" with the unit removed
            // becomes 12345.6 and is sent as "12345.6", and "90%" becomes "90.0". The text must be
            // numeric after stripping, or Double.valueOf throws NumberFormatException. An empty
            // total is sent as "0.0".
            if ("discountBeforMoney".equals(item.getMappingName())) {
                item.setValue(Double.valueOf(contractView.getItemTextView("discountBeforMoney").replace(UserInfoUtil.unit, "").
                        replace(",", "")) + "");
            } else if ("discount".equals(item.getMappingName())) {
                item.setValue(Double.valueOf(contractView.getItemTextView("discount").replace("%", "")) + "");
            } else if ("discountTotal".equals(item.getMappingName())) {
                item.setValue(Double.valueOf(contractView.getItemTextView("discountTotal").replace(UserInfoUtil.unit, "")
                        .replace(",", "")) + "");
            } else if ("total".equals(item.getMappingName())) {
                item.setValue(Double.valueOf(TextUtils.isEmpty(item.getValue()) ? "0" : item.getValue().replace(UserInfoUtil.unit, "")
                        .replace(",", "")) + "");
            } else if ("productTitle".equals(item.getMappingName()) || "attachment".equals(item.getMappingName())) {
                continue;
            }

            // Only non-empty values are sent, so blank fields are left out instead of being sent
            // empty. productName is never sent from the form, because products travel in
            // productList.
            if (!TextUtils.isEmpty(item.getValue())) {
                if ("productName".equals(item.getMappingName())) {
                    continue;
                }
                // Created and updated dates are converted from "yyyy-MM-dd HH:mm:ss" text through
                // DateUtils.dateToTime before being sent.
                if ("createdDate".equals(item.getMappingName()) || "updatedDate".equals(item.getMappingName())) {
                    item.setValue(DateUtils.dateToTime(item.getValue(), "yyyy-MM-dd HH:mm:ss"));
                }
                // The activity's id is taken from the entity, where setItemData stored it, and not
                // from the item's displayed value.
                if (item.getMappingName().equals("activityId")) {
                    params.put(item.getMappingName(), entity.get(item.getMappingName()));
                } else {
                    params.put(item.getMappingName(), item.getValue());
                }
            }
        }
        List<ContractProductInfo> list = Utils.getList();
        if (list.size() > 0) {
            Gson gson = new Gson();
            params.put("productList", gson.toJson(list));
        }
        return params;
    }

    /**
     * Clears the static attachment and product lists however the screen is closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContractUtil.getContractAttachment().clear();
        Utils.getList().clear();
    }

    /**
     * Splits the attachments in two. Items with a local file path are queued for upload; pictures
     * are compressed and their MIME type and size recorded, other files keep their own MIME type.
     * Items without a path already exist on the server, so their key, name and size go straight
     * into the file lists. When nothing needs uploading, the loading dialog is dismissed and the
     * contract is saved at once.
     */
    private void uploadDocs(List<WorkReportAttachment> attachments, boolean isSubmitApproval) {

        if (attachments.size() < 1) {
            showToast(R.string.doc_warn_upload_no_doc);
            return;
        }
        Utils.showDialog(this);
        mFileKeyStr = "";
        mFileNameStr = "";
        mFileSizeStr = "";
        List<FileUpload> files = new ArrayList<>();
        StringBuilder fileKey = new StringBuilder();
        StringBuilder fileName = new StringBuilder();
        StringBuilder fileSize = new StringBuilder();
        for (WorkReportAttachment item : attachments) {
            FileUpload fileUpload = new FileUpload();

            String filePath = item.getFilePath();
            if (filePath != null) {
                filePath = filePath.replace("file://", "");
                File file;
                if (FileUtils.isPictrue(item.getFileExt())) {
                    file = ImageUtil.compressImagePixels(filePath, compressibility);
                    fileUpload.setIsImageType(true);
                    BitmapFactory.Options options = ImageUtil.getImageOptions(file.getPath(), compressibility);
                    fileUpload.setMime(options.outMimeType);
                    fileUpload.setWidth(options.outWidth);
                    fileUpload.setHeight(options.outHeight);
                } else {
                    file = new File(filePath);
                    fileUpload.setIsImageType(false);
                    fileUpload.setMime(FileUtils.getMimeType(file));
                }

                fileUpload.setFileAccessType("open");
                fileUpload.setItemType(Common.Module.CONTRACT.getName());
                fileUpload.setFile(file);
                files.add(fileUpload);
            } else {
                // Each entry is followed by a comma: two stored files give "k1,k2,", and
                // upFileToService appends after that.
                fileKey.append(item.getMongodbFileId()).append(",");
                fileName.append(item.getName()).append(",");
                fileSize.append(item.getFilesize()).append(",");
                // These fields are cleared at the start of each call, so they hold only the
                // attachments listed in this call.
                mFileKeyStr = fileKey.toString();
                mFileNameStr = fileName.toString();
                mFileSizeStr = fileSize.toString();
            }
        }

        if (files.size() > 0) {
            upFileToService(isSubmitApproval, files);
        } else {
            Utils.dismissDialog();
            if (mType != null) {
                if ("modify".equals(mType)) {
                    upLoadContractModify(isSubmitApproval);
                    return;
                }
            }
            upLoadContract(isSubmitApproval);
        }
    }

    /**
     * Uploads the queued files; progress is ignored. On success it appends each uploaded file's
     * key, name and size to the lists that already hold the stored files, skipping entries without
     * an upload result, and then saves through the modify or normal endpoint. On error it only
     * shows a toast, and the contract is not saved.
     */
    private void upFileToService(final boolean isSubmitApproval, List<FileUpload> files) {
        if (fileUploadedListRequestResult != null) {
            fileUploadedListRequestResult.cancle();
            fileUploadedListRequestResult = null;
        }
        HashMap<String, String> param = new HashMap<>();
        if (files.size() > 0) {
            fileUploadedListRequestResult = HttpRequestProxy.getInstance().upload(files, new ProgressListener() {
                @Override
                public void transferred(long num, long total) {

                }
            }, param, new QiniuUploadListener() {
                @Override
                public void onSucess(List<FileUploaded> files) {
                    Utils.dismissDialog();
                    StringBuilder fileKey = new StringBuilder();
                    StringBuilder fileName = new StringBuilder();
                    StringBuilder fileSize = new StringBuilder();
                    if (files != null && files.size() > 0) {
                        if (files != null && files.size() > 0) {
                            for (FileUploaded item : files) {
                                QiniuUploadResult qiniuUploadResult = item.getQiniuUploadResult();
                                if (qiniuUploadResult == null) {
                                    continue;
                                }
                                fileKey.append(qiniuUploadResult.getKey()).append(",");
                                fileName.append(qiniuUploadResult.getName()).append(",");
                                fileSize.append(qiniuUploadResult.getSize()).append(",");
                            }
                        }
                        mFileKeyStr = mFileKeyStr + fileKey.toString();
                        mFileNameStr = mFileNameStr + fileName.toString();
                        mFileSizeStr = mFileSizeStr + fileSize.toString();
                    }
                    if (mType != null) {
                        if ("modify".equals(mType)) {
                            upLoadContractModify(isSubmitApproval);
                            return;
                        }
                    }
                    upLoadContract(isSubmitApproval);
                }

                @Override
                public void onError() {
                    Utils.dismissDialog();
                    showToast("保存失败(附件上传失败)，请重试!");
                }

            }, true);
        }
    }

    /**
     * Marks the contract as finished without approval using the given status; both callers pass 5.
     * On completion it broadcasts the update and closes the screen. On error it toasts and keeps
     * the screen open so the user can try again.
     */
    private void submitContractWithoutApproal(Long contractId, int status) {
        if (withoutContractApproveSubscription != null && !withoutContractApproveSubscription.isUnsubscribed())
            withoutContractApproveSubscription.unsubscribe();
        withoutContractApproveSubscription = ContractApiWrapper.getInstance().submitContractWithoutApproal(contractId, status).subscribe(new
                Subscriber<Object>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showDialog();
                    }

                    @Override
                    public void onCompleted() {
                        dismissDialog();
                        updateApprovalState();
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ApprovalUtils.showExceptionToast(e, true);
                        dismissDialog();
                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
        mCompositeSubscription.add(withoutContractApproveSubscription);
    }

    /**
     * Registered on contractView in setData. Each item-info callback is forwarded to
     * handleFirstShowForApply with the view, item, mode and tab unchanged.
     */
    DataItemInfoListener dataItemInfoListener = new DataItemInfoListener() {
        @Override
        public void itemInfo(View view, CustomItem customItem, String mode,
                             String tab) {
            handleFirstShowForApply(view, customItem, mode, tab);
        }
    };

    private void handleFirstShowForApply(View view, CustomItem customItem, String mode, String tab) {

    }

}
