/*
 * Form for a planned contract payment with amount, plandate, a two-option status combobox and a
 * remark. Values come from mPaymentItem when one exists and are empty otherwise. The overrides
 * give BasePaymentActivity the title, the PLAN payment type and the save action.
 */
package com.elvania.crm.activity.contract;

import android.text.TextUtils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.contract.PaymentItem;

public class AddPaymentPlanActivity extends BasePaymentActivity {

    @Override
    public void setItems() {
        addItem("\u91d1\u989d", Common.CustomItemType.NUMBER.getValue(), true, true, "amount", mPaymentItem == null ? ""
                : mPaymentItem.getAmount() + "");
        addItem("\u8ba1\u5212\u65e5\u671f", Common.CustomItemType.DATE.getValue(), true, true, "plandate",
                mPaymentItem == null || TextUtils.isEmpty(mPaymentItem.getPlandate()) ? "" : mPaymentItem.getPlandate() + "");
        // Options 0 and 1 are registered just before the status combobox they belong to; only 0 is
        // flagged.
        setValues(0, getString(R.string.contract_no_payment), true);
        setValues(1, getString(R.string.contract_has_payment), false);
        addItem("\u72b6\u6001", Common.CustomItemType.COMBOBOX.getValue(), true, true, "status",
                mPaymentItem == null ? "" : mPaymentItem.getStatus() + "");
        addItem(getString(R.string.remark), Common.CustomItemType.TEXT.getValue(), false, true, "fdescribe",
                mPaymentItem == null || TextUtils.isEmpty(mPaymentItem.getFdescribe()) ? "" : mPaymentItem.getFdescribe());
    }

    @Override
    public int getTopTitle() {
        // A missing ISEDIT extra counts as false, which gives the add title.
        return getIntent().getBooleanExtra(EditPaymentsPeriodActivity.ISEDIT, false) ? R.string.contract_payments_edit_plan
                : R.string.contract_payments_add_plan;
    }

    @Override
    public int setPaymentType() {
        return PaymentItem.PLAN;
    }

    @Override
    public int setSaveAction() {
        return R.string.action_contract_savePaymentPlan;
    }
}
