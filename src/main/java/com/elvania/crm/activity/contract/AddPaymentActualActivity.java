/*
 * Form for recording an actual payment on a contract, built from the field list that
 * BasePaymentActivity keeps through addItem and setValues. onCreate asks the server for pay-type
 * options. When they arrive, onNext stores them and calls refreshData. setItems clears earlier
 * items and adds the amount, actualdate, paytype, invoicefalge and fdescribe fields, each taking
 * its value from mPaymentItem when one exists and empty otherwise.
 */
package com.elvania.crm.activity.contract;

import android.os.Bundle;
import android.text.TextUtils;

import com.sytalin.saas.icrm.R;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.approval.CombboxValue;
import com.elvania.crm.data.model.contract.PaymentItem;
import com.elvania.crm.retrofit2.apiwrapper.ContractApiWrapper;
import com.elvania.crm.util.Utils;

import java.net.SocketTimeoutException;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func2;

public class AddPaymentActualActivity extends BasePaymentActivity {

    private List<CombboxValue> combboxValues;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getPayTypes();
    }

    @Override
    public void setItems() {
        if (mPayMentItems != null) {
            // Cleared first, so calling setItems again rebuilds the list instead of adding
            // duplicate fields.
            mPayMentItems.clear();
        }
        addItem("\u91d1\u989d", Common.CustomItemType.NUMBER.getValue(), true, true, "amount", mPaymentItem == null ? ""
                : mPaymentItem.getAmount() + "");
        addItem("\u5b9e\u9645\u65e5\u671f", Common.CustomItemType.DATE.getValue(), true, true, "actualdate",
                mPaymentItem == null || TextUtils.isEmpty(mPaymentItem.getActualdate()) ? "" : mPaymentItem.getActualdate() + "");

        // Options are registered with setValues just before the combobox they belong to, and only
        // the first one is passed true. If pay types have not loaded or failed to load, the
        // paytype combobox is added with no server options before it.
        if (combboxValues != null) {
            int i = 0;
            for (CombboxValue combboxValue : combboxValues) {
                setValues(combboxValue.getId(), combboxValue.getLabel(), i == 0);
                i++;
            }
        }
        addItem("\u4ed8\u6b3e\u65b9\u5f0f", Common.CustomItemType.COMBOBOX.getValue(), true, true, "paytype", mPaymentItem == null ? ""
                : mPaymentItem.getPaytype() + "");

        // Two fixed options, 0 and 1, precede the invoicefalge combobox, and 0 is flagged.
        setValues(0, "\u672a\u5f00\u7968", true);
        setValues(1, "\u5df2\u5f00\u7968", false);
        addItem("\u53d1\u7968", Common.CustomItemType.COMBOBOX.getValue(), true, true, "invoicefalge",
                mPaymentItem == null ? "" : mPaymentItem.getInvoicefalge() + "");
        addItem("\u5907\u6ce8", Common.CustomItemType.TEXT.getValue(), false, true, "fdescribe",
                mPaymentItem == null || TextUtils.isEmpty(mPaymentItem.getFdescribe()) ? "" : mPaymentItem.getFdescribe());
    }

    private void getPayTypes() {
        mEmptyView.showLoading();
        if (subscription != null && subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        // The retry predicate gets the attempt count, starting at 1. It resubscribes only on
        // SocketTimeoutException while the count is below 5, so there are at most four retries.
        // Any other error goes straight to onError.
        subscription = ContractApiWrapper.getInstance().getPayTypes(null).retry(new Func2<Integer, Throwable, Boolean>() {

            @Override
            public Boolean call(Integer count, Throwable e) {
                if (e instanceof SocketTimeoutException && count < 5) {
                    return true;
                }

                return false;
            }
        }).subscribe(new Subscriber<List<CombboxValue>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failure is logged and reported; the form is shown without server pay types.
                logger.error(Utils.getStackTrace(e));
                mEmptyView.showContent();
                showToast(R.string.common_load_fail);
            }

            @Override
            public void onNext(List<CombboxValue> combboxValues) {
                AddPaymentActualActivity.this.combboxValues = combboxValues;
                refreshData();
            }
        });
        // Added to mCompositeSubscription alongside the base class's other subscriptions.
        mCompositeSubscription.add(subscription);
    }

    @Override
    public int getTopTitle() {
        // A missing ISEDIT extra counts as false, which gives the add title.
        return getIntent().getBooleanExtra(EditPaymentsPeriodActivity.ISEDIT, false) ? R.string.contract_payments_edit_real
                : R.string.contract_payments_add_real;
    }

    @Override
    public int setPaymentType() {
        return PaymentItem.ACTUAL;
    }

    @Override
    public int setSaveAction() {
        return R.string.action_contract_savePayments;
    }
}
