/*
 * Base for screens that add or edit one payment-plan entry of a contract; subclasses supply the
 * title, the form rows, the save action and the payment type. onCreate creates mPayMentItems, sets
 * up the top bar, then initData reads the intent extras and calls refreshData, where the
 * subclass's setItems fills mPayMentItems and the rows go to the PayMentView. Tapping save checks
 * the required rows, builds request parameters from non-empty row values plus fixed keys, and
 * posts them. On success the returned PaymentItem is tagged with the subclass's payment type,
 * broadcast with action "com.action.contract.payment.update", and the screen closes.
 */
package com.elvania.crm.activity.contract;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.activity.CommonActivity;
import com.elvania.crm.data.model.contract.EditPayMentItem;
import com.elvania.crm.data.model.contract.PaymentItem;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.contract.PayMentView;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public abstract class BasePaymentActivity extends CommonActivity {
    /**
     * Rows appended by addItem during setItems; getLoadDataParams reads their values for the save
     * request.
     */
    public List<EditPayMentItem>              mPayMentItems;
    public BasicEmptyView                     mEmptyView;
    /**
     * Stage count from the "period" extra, default 0; shown in mTvPeriod and sent as "stages".
     */
    private int                               mPeriod;
    public PayMentView                        mDataView;
    /**
     * The save request in flight, cancelled before a new save starts.
     */
    private RequestResult<PaymentItem>        mAddPaymentPlanResult;
    /**
     * Option list built by setValues; each row created afterwards keeps a reference to whatever
     * list is current at that moment.
     */
    private ArrayList<Map<String, Object>>    mValues;
    private String                            mContractId;
    /**
     * Record id from the "id" extra, sent only in edit mode.
     */
    private String                            id;
    public TextView                           mTvPeriod;
    public PaymentItem                        mPaymentItem;
    public ScrollView                         mScrollView;
    /**
     * Set from the "isEdit" extra; decides mType, the toast texts, and whether "id" is sent.
     */
    public boolean                            mIsEdit = false;
    /**
     * Passed to PayMentView with every row, in bulk or one at a time.
     */
    private int                               mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before initData, because refreshData calls setItems, which appends to this
        // list.
        mPayMentItems = new ArrayList<EditPayMentItem>();
        initTitle();
        // initData writes to mTvPeriod and mDataView, so it relies on findView having assigned
        // those views first.
        initData();
    }

    @Override
    protected void findView() {
        super.findView();
        mTvPeriod = (TextView) findViewById(R.id.tv_add_plan_period);
        mEmptyView = (BasicEmptyView) findViewById(R.id.emptyview_add_plan);
        mScrollView = (ScrollView) findViewById(R.id.scrollView_add_plan);
        mDataView = (PayMentView) findViewById(R.id.dataview_add_plan_detail);
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    private void initTitle() {
        getTopbarTitle().setText(getTopTitle());
        setTvLeft(0, R.mipmap.common_back);
        // Labels the right button as save; its click reaches upLoad through onTvRightNextClick.
        setTvRightNext(R.string.save, 0);
    }

    private void initData() {
        Intent intent = getIntent();
        mContractId = intent.getStringExtra("contractId");
        id = intent.getStringExtra("id");
        mPeriod = intent.getIntExtra("period", 0);
        // The int is turned into text, so a period of 3 displays "3".
        mTvPeriod.setText(mPeriod + "");
        mIsEdit = intent.getBooleanExtra("isEdit", false);
        // The entry being edited; getParcelableExtra gives null when no "data" extra was passed.
        mPaymentItem = (PaymentItem) intent.getParcelableExtra("data");
        // 2 = edit mode, 1 = add mode
        mType = mIsEdit ? 2 : 1;

        refreshData();
    }

    /**
     * setItems appends to mPayMentItems, which this method does not clear before the view receives
     * the whole list.
     */
    public void refreshData() {
        setItems();
        mDataView.addFromItem(mPayMentItems, this, mType);
        mEmptyView.showContent();
    }

    /**
     * Builds a row with default data and gives it straight to the view, without adding it to
     * mPayMentItems.
     */
    public void addOneItem(String mFormLabel, String mDataViewLabel, boolean mDataViewRequired, boolean mDataViewHasData,
            String mDataViewXmlTag, String mDataViewDefaultData, int mItemType) {
        EditPayMentItem mModifyFormItem = new EditPayMentItem(mFormLabel, mDataViewLabel, mDataViewRequired, mDataViewHasData, mValues,
                mDataViewXmlTag, mDataViewDefaultData);
        mDataView.addOneItem(mModifyFormItem, this, mType, mItemType);

    }

    /**
     * Same as the other overload, without default data; the row also bypasses mPayMentItems.
     */
    public void addOneItem(String mFormLabel, String mDataViewLabel, boolean mDataViewRequired, boolean mDataViewHasData,
            String mDataViewXmlTag, int mItemType) {
        EditPayMentItem mModifyFormItem = new EditPayMentItem(mFormLabel, mDataViewLabel, mDataViewRequired, mDataViewHasData, mValues,
                mDataViewXmlTag);
        mDataView.addOneItem(mModifyFormItem, this, mType, mItemType);
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        super.onTvRightNextClick();
        upLoad();
    }

    /**
     * For rows mapped as "amount" = "100" and "note" = "", the result holds amount,
     * CONSTANT_OWNERID, stages and contractId, plus id in edit mode. Empty values are skipped, and
     * the fixed keys are put last, so they override a row with the same mapping name.
     */
    public Map<String, Object> getLoadDataParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        for (int i = 0; i < mPayMentItems.size(); i++) {
            EditPayMentItem modifyItem = mPayMentItems.get(i);
            if (!TextUtils.isEmpty(modifyItem.getValue())) {
                params.put(modifyItem.getMappingName(), modifyItem.getValue());
            }
        }
        params.put("CONSTANT_OWNERID", employeeId + "");
        params.put("stages", mPeriod);
        if (mIsEdit) {
            params.put("id", id);
        }
        params.put("contractId", mContractId);
        return params;
    }

    private void upLoad() {
        // When the view reports a required row missing, nothing is sent.
        if (!mDataView.isMustItemFill(mIsEdit)) {
            return;
        }
        // Cancels an earlier save so only the latest request can report back.
        if (mAddPaymentPlanResult != null) {
            mAddPaymentPlanResult.cancle();
            mAddPaymentPlanResult = null;
        }
        // The dialog is dismissed in every one of the three callback paths.
        showDialog();
        // The subclass's action resource picks which server action receives the save.
        int mMethod = setSaveAction();
        mAddPaymentPlanResult = HttpRequestProxy.getInstance().request(PaymentItem.class, mMethod, getLoadDataParams(),
                new SubRequestCallback<PaymentItem>() {
                    @Override
                    public void success(PaymentItem data) {
                        dismissDialog();
                        showToast(mIsEdit ? "更新成功" : "保存成功");
                        Intent it = new Intent();
                        // Tags the saved item with the subclass's type before it is broadcast to
                        // receivers.
                        data.setPaymentType(setPaymentType());
                        it.putExtra("data", data);
                        it.setAction("com.action.contract.payment.update");
                        sendBroadcast(it);
                        finish();
                    }

                    @Override
                    public void responseError(int code, String description) {
                        dismissDialog();
                        showToast(mIsEdit ? "更新失败" : "保存失败");
                    }

                    @Override
                    public void serverFailure(RetrofitError arg0) {
                        dismissDialog();
                        showToast(mIsEdit ? "更新失败" : "保存失败");
                    }

                }, true);
    }

    /**
     * Type written onto the saved PaymentItem before the broadcast.
     */
    public abstract int setPaymentType();

    /**
     * Fills mPayMentItems, normally through addItem; refreshData calls it.
     */
    public abstract void setItems();

    /**
     * Action string resource used for the save request.
     */
    public abstract int setSaveAction();

    /**
     * String resource for the top bar title, read in initTitle.
     */
    public abstract int getTopTitle();

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_add_payment_plan;
    }

    /**
     * Only updates mIsEdit; mType, already worked out in initData, keeps its value.
     */
    public void isEdit(boolean isEdit) {
        this.mIsEdit = isEdit;
    }

    /**
     * Attaches the current mValues to the new row; the view shows it only when refreshData passes
     * the list on.
     */
    public void addItem(String mFormLabel, String mDataViewLabel, boolean mDataViewRequired, boolean mDataViewHasData,
            String mDataViewXmlTag) {
        EditPayMentItem mModifyFormItem = new EditPayMentItem(mFormLabel, mDataViewLabel, mDataViewRequired, mDataViewHasData, mValues,
                mDataViewXmlTag);
        mPayMentItems.add(mModifyFormItem);
    }

    public void addItem(String mFormLabel, String mDataViewLabel, boolean mDataViewRequired, boolean mDataViewHasData,
            String mDataViewXmlTag, String mDataViewDefaultData) {

        EditPayMentItem mModifyFormItem = new EditPayMentItem(mFormLabel, mDataViewLabel, mDataViewRequired, mDataViewHasData, mValues,
                mDataViewXmlTag, mDataViewDefaultData);
        mPayMentItems.add(mModifyFormItem);
    }

    /**
     * With setValues(1, "A", true) then setValues(2, "B", false), the list becomes [{id=1,
     * label=A}, {id=2, label=B}] and is returned.
     */
    public ArrayList<Map<String, Object>> setValues(Object value1, Object value2,boolean isNeedClean) {
        if (mValues == null) {
            mValues = new ArrayList<Map<String, Object>>();
        }
        // A new list rather than clear(), so rows already holding the old list keep their options.
        if(isNeedClean){
            mValues = new ArrayList<Map<String, Object>>();
        }
        Map<String, Object> mValuesMap = new HashMap<String, Object>();
        mValuesMap.put("id", value1);
        mValuesMap.put("label", value2);
        mValues.add(mValuesMap);

        return mValues;
    }
}
