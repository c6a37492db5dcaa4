/*
 * Loads the current user's contract notification settings from the server when the screen opens,
 * shows them on four switches and two day-count fields, and sends them back when Save is tapped.
 * getContractNotify drives the empty view through loading, content or error, and tapping the error
 * view runs it again. setData fills the views and the boolean mirrors from the loaded
 * BusinessNotify, onSwitchStateChange keeps the mirrors in step with the user, and
 * onTvRightNextClick checks the day fields before posting what getParamsMap builds. Each of the
 * two requests is kept in its own field so a new one of the same kind cancels the one still held.
 */
package com.elvania.crm.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.model.BusinessNotify;
import com.elvania.crm.retrofit.RequestResult;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;
import com.elvania.crm.widget.ShSwitchView;
import com.elvania.crm.widget.empty.BaseEmptyView;
import com.elvania.crm.widget.empty.BasicEmptyView;

import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * The activity is its own switch listener; setListener registers it on all four switches, and
 * onSwitchStateChange tells them apart by view id.
 */
public class ContractNotificationSettingActivity extends CommonActivity
        implements ShSwitchView.OnSwitchStateChangeListener {

    private BasicEmptyView mEmptyView;
    private ShSwitchView mTogglePayment; //新增回款提醒开关
    private ShSwitchView mToggleExpiredPayment; //已到期未回款提醒开关
    private ShSwitchView mToggleBeforeExpire; //合同到期前提醒开关
    private ShSwitchView mToggleBeforePaymentPlanExpire; //合同计划回款到期前提醒开关
    private EditText mBeforeExpireDays; //合同到期前提醒天数
    private EditText mBeforePaymentPlanDays; //合同计划回款到期前提醒天数
    /**
     * These mirror the switches. getParamsMap reads these fields, not the switches, so setData sets
     * them with the loaded values and onSwitchStateChange with the user's changes.
     */
    private boolean isPaymentToggleOn;
    private boolean isExpirePaymentToggleOn;
    private boolean isBeforeExpireToggleOn;
    private boolean isBeforePaymentPlanExpireOn;

    /**
     * Held so that a retry can cancel the load still in this field before starting a new one.
     */
    private RequestResult<BusinessNotify> mGetContractNotifyRequest;
    /**
     * Held so that a second tap on Save cancels the save still in this field before sending again.
     */
    private RequestResult<Object> mSaveRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        // getContractNotify calls mEmptyView.showLoading, so the views must already be bound when
        // initData runs.
        initData();
    }

    @Override
    protected void findView() {
        super.findView();
        mEmptyView = (BasicEmptyView) findViewById(R.id.emptyview_contract_notify_setting);
        mTogglePayment = (ShSwitchView) findViewById(R.id.toggle_payment);
        mToggleExpiredPayment = (ShSwitchView) findViewById(R.id.toggle_expired_payment);
        mToggleBeforeExpire = (ShSwitchView) findViewById(R.id.toggle_before_expire);
        mToggleBeforePaymentPlanExpire = (ShSwitchView) findViewById(R.id.toggle_before_payment_plan_expire);
        mBeforeExpireDays = (EditText) findViewById(R.id.et_before_expire_days);
        mBeforePaymentPlanDays = (EditText) findViewById(R.id.et_before_payment_plan_expire_days);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mTogglePayment.setOnSwitchStateChangeListener(this);
        mToggleExpiredPayment.setOnSwitchStateChangeListener(this);
        mToggleBeforeExpire.setOnSwitchStateChangeListener(this);
        mToggleBeforePaymentPlanExpire.setOnSwitchStateChangeListener(this);
        mEmptyView.setEmptyViewListener(new BaseEmptyView.EmptyViewListener() {
            @Override
            public void onErrorViewClick(BaseEmptyView emptyView) {
                getContractNotify();
            }
        });
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_contract_notification_setting;
    }

    private void initTitle() {
        setTvLeft(0, R.mipmap.common_back);
        getTopbarTitle().setText(R.string.contract_notification_setting);
        setTvRightNextText(R.string.save);
    }

    private void initData() {
        getContractNotify();
    }

    private void getContractNotify() {
        // Drops the earlier load before a retry, so two loads started from the error view are not
        // both left running from this field.
        if (mGetContractNotifyRequest != null) {
            mGetContractNotifyRequest.cancle();
            mGetContractNotifyRequest = null;
        }
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // The load is keyed only by the current employee id; the save sends the same id under the
        // same key.
        paramsMap.put("userid", employeeId);
        mEmptyView.showLoading();
        mGetContractNotifyRequest = HttpRequestProxy.getInstance().request(BusinessNotify.class,
                R.string.action_select_contract_notify, paramsMap, new SubRequestCallback<BusinessNotify>() {
                    @Override
                    public void success(BusinessNotify result) {
                        // The content is shown before setData fills it, so the views appear
                        // together with the loaded values.
                        mEmptyView.showContent();
                        setData(result);
                    }

                    @Override
                    public void responseError(int errcode, String errMessage) {
                        mEmptyView.showError();
                    }

                    @Override
                    public void serverFailure(RetrofitError error) {
                        dismissDialog();
                        mEmptyView.showError();
                    }
                }, true);
    }

    private void setData(BusinessNotify businessNotify) {
        // Only the exact string "Y" means on. Null or any other value shows the switch off.
        // setOn does not call onSwitchStateChange, so the mirrors take the loaded values here.
        mTogglePayment.setOn(isPaymentToggleOn = "Y".equals(businessNotify.getRemitNotify()));
        mToggleExpiredPayment.setOn(isExpirePaymentToggleOn = "Y".equals(businessNotify.getEnddateMoneyNotify()));
        mToggleBeforeExpire.setOn(isBeforeExpireToggleOn = "Y".equals(businessNotify.getBeforeEnddateNotify()));
        mToggleBeforePaymentPlanExpire.setOn(isBeforePaymentPlanExpireOn = "Y".equals(businessNotify.getBeforePlanDateNotify()));
        mBeforeExpireDays.setText(businessNotify.getBeforeEnddate());
        mBeforePaymentPlanDays.setText(businessNotify.getBeforePlanDate());
        // A day field is editable only while its switch is on, the same rule onSwitchStateChange
        // applies when the user flips the switch.
        mBeforeExpireDays.setEnabled("Y".equals(businessNotify.getBeforeEnddateNotify()));
        mBeforePaymentPlanDays.setEnabled("Y".equals(businessNotify.getBeforePlanDateNotify()));
    }

    @Override
    protected void onTvLeftClick() {
        finish();
    }

    @Override
    protected void onTvRightNextClick() {
        // Both day fields are read as typed, whether or not their switch is on, and are sent
        // unchanged in the save body.
        String beforeExpireDays = mBeforeExpireDays.getText().toString();
        String beforePlanDays = mBeforePaymentPlanDays.getText().toString();
        // The days are checked only when the matching switch is on; an empty field or the exact
        // text "0" stops the save with a toast and sends no request, while text such as "00"
        // passes this check. For example, switch on with "0" typed shows the zero tip and returns.
        if (isBeforeExpireToggleOn) {
            if (TextUtils.isEmpty(beforeExpireDays)) {
                showToast("请输入合同到期前多少天提醒");
                return;
            } else if ("0".equals(beforeExpireDays)) {
                showToast(R.string.business_notify_enddate_zero_tip);
                return;
            }
        }
        // Same check for the payment plan field; both zero cases share one tip string.
        if (isBeforePaymentPlanExpireOn) {
            if (TextUtils.isEmpty(beforePlanDays)) {
                showToast("请输入合同计划回款到期前多少天提醒");
                return;
            } else if ("0".equals(beforePlanDays)) {
                showToast(R.string.business_notify_enddate_zero_tip);
                return;
            }
        }
        if (mSaveRequest != null) {
            mSaveRequest.cancle();
            mSaveRequest = null;
        }
        // The dialog shown here is dismissed by each of the three save callbacks.
        showDialog();
        Map<String, Object> paramsMap = getParamsMap(beforeExpireDays, beforePlanDays);
        // Only a successful save closes the screen; on either error the screen stays open with the
        // user's edits and a toast, using the server message when it is non-empty and a fixed text
        // otherwise.
        mSaveRequest = HttpRequestProxy.getInstance().request(Object.class, R.string.action_save_contract_notify, paramsMap, new SubRequestCallback<Object>() {
            @Override
            public void success(Object result) {
                dismissDialog();
                finish();
            }

            @Override
            public void responseError(int errcode, String errMessage) {
                dismissDialog();
                showToast(TextUtils.isEmpty(errMessage) ? "保存失败" : errMessage);
            }

            @Override
            public void serverFailure(RetrofitError error) {
                dismissDialog();
                showToast("保存失败，请检查网络");
            }
        }, true);
    }

    /**
     * Builds the save body: the day strings as passed in and each flag as "Y" or "N" from its
     * mirror field, the inverse of the "Y" test in setData. For example, isPaymentToggleOn true
     * sends remitNotify "Y".
     */
    private Map<String, Object> getParamsMap(String beforeExpireDays, String beforePlanDays) {
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("beforeEnddate", beforeExpireDays);
        paramsMap.put("beforePlanDate", beforePlanDays);
        paramsMap.put("remitNotify", isPaymentToggleOn ? "Y" : "N");
        paramsMap.put("enddateMoneyNotify", isExpirePaymentToggleOn ? "Y" : "N");
        paramsMap.put("beforeEnddateNotify", isBeforeExpireToggleOn ? "Y" : "N");
        paramsMap.put("beforePlanDateNotify", isBeforePaymentPlanExpireOn ? "Y" : "N");
        paramsMap.put("userid", employeeId);
        return paramsMap;
    }

    @Override
    public void onSwitchStateChange(ShSwitchView shSwitchView, boolean isOn) {
        // A view id not listed here leaves every mirror unchanged.
        switch (shSwitchView.getId()){
            case R.id.toggle_payment:
                isPaymentToggleOn = isOn;
                break;
            case R.id.toggle_expired_payment:
                isExpirePaymentToggleOn = isOn;
                break;
            case R.id.toggle_before_expire:
                isBeforeExpireToggleOn = isOn;
                // The day field follows the switch, so a turned-off reminder's days cannot be
                // edited until it is turned on again.
                mBeforeExpireDays.setEnabled(isBeforeExpireToggleOn);
                break;
            case R.id.toggle_before_payment_plan_expire:
                isBeforePaymentPlanExpireOn = isOn;
                mBeforePaymentPlanDays.setEnabled(isBeforePaymentPlanExpireOn);
                break;
        }
    }
}
