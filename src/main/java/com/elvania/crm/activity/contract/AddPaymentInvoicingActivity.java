/*
 * Form for recording a contract invoice on top of BasePaymentActivity. setItems adds the content,
 * amount and invoicedate fields and calls loadData, then adds invoiceno, status and fdescribe.
 * loadData asks the server for invoice-type options. Its success callback registers them and adds
 * the type combobox through addOneItem, so that field comes from the callback rather than from
 * setItems. On either failure path only a toast is shown, and the type field is never added.
 */
package com.elvania.crm.activity.contract;

import android.text.TextUtils;

import com.sytalin.saas.icrm.R;
import com.google.gson.reflect.TypeToken;
import com.elvania.crm.data.constant.Common;
import com.elvania.crm.data.model.Result;
import com.elvania.crm.data.model.contract.PaymentItem;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.retrofit.callback.SubRequestCallback;
import com.elvania.crm.retrofit.http.HttpRequestProxy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class AddPaymentInvoicingActivity extends BasePaymentActivity {

    private List<CboValue> mCboValues;

    @Override
    public void setItems() {

        addItem("\u7968\u636e\u5185\u5bb9", Common.CustomItemType.TEXT.getValue(), true, true, "content",
                mPaymentItem == null || TextUtils.isEmpty(mPaymentItem.getContent()) ? "" : mPaymentItem.getContent() + "");

        addItem("\u91d1\u989d",
                Common.CustomItemType.NUMBER.getValue(), true, true, "amount", mPaymentItem == null ? "" : mPaymentItem.getAmount() + "");
        addItem("\u5f00\u7968\u65e5\u671f",
                Common.CustomItemType.DATE.getValue(), true, true, "invoicedate",
                mPaymentItem == null || TextUtils.isEmpty(mPaymentItem.getInvoicedate()) ? "" : mPaymentItem.getInvoicedate() + "");

        loadData();

        setValues(-1, "", true);
        addItem("\u53d1\u7968\u53f7\u7801",
                Common.CustomItemType.NUMBER.getValue(), true, true, "invoiceno",
                mPaymentItem == null || TextUtils.isEmpty(mPaymentItem.getInvoiceno()) ? "" : mPaymentItem.getInvoiceno() + "");
        // Fixed options 0 and 1 precede the status combobox, and 0 is flagged.
        setValues(0, getString(R.string.contract_no_payment), true);
        setValues(1, getString(R.string.contract_has_payment), false);
        addItem("\u56de\u6b3e",
                Common.CustomItemType.COMBOBOX.getValue(), true, true, "status", mPaymentItem == null ? "" : mPaymentItem.getStatus() + "");
        addItem("\u5907\u6ce8",
                Common.CustomItemType.TEXT.getValue(), false, true, "fdescribe",
                mPaymentItem == null || TextUtils.isEmpty(mPaymentItem.getFdescribe()) ? "" : mPaymentItem.getFdescribe());
    }

    private void loadData() {
        Map<String, String> map = new HashMap<String, String>();
        // The TypeToken tells the proxy to parse a Result that wraps a CboValue list, for the
        // fixed id sent here.
        map.put("id", "1008");
        HttpRequestProxy.getInstance().request(new TypeToken<Result<List<CboValue>>>() {
        }.getType(), R.string.action_common_loadCboValue, map, new SubRequestCallback<List<CboValue>>() {

            @Override
            public void serverFailure(RetrofitError error) {
                showToast(R.string.common_load_fail);
            }

            @Override
            public void success(List<CboValue> result) {
                mCboValues = result;
                // Only the first option is passed true. An empty result adds no options, but the
                // type combobox is still added.
                for (int i = 0; i < mCboValues.size(); i++) {
                    CboValue cboValue = mCboValues.get(i);
                    if (i == 0) {
                        setValues(cboValue.getValue(), cboValue.getLabel(), true);
                    } else {
                        setValues(cboValue.getValue(), cboValue.getLabel(), false);
                    }
                }

                // Prefilled from mPaymentItem's type when editing, empty otherwise; 3 is passed
                // through to addOneItem.
                addOneItem("发票类型", Common.CustomItemType.COMBOBOX.getValue(), true, true, "type",
                        mPaymentItem == null ? "" : mPaymentItem.getType() + "", 3);
            }

            @Override
            public void responseError(int nErrorCode, String errorMsg) {
                showToast(R.string.common_load_fail);
            }
        }, true);
    }

    @Override
    public int getTopTitle() {
        // A missing ISEDIT extra counts as false, which gives the add title.
        return getIntent().getBooleanExtra(EditPaymentsPeriodActivity.ISEDIT, false) ? R.string.contract_payments_edit_invoicing
                : R.string.contract_payments_add_invoicing;
    }

    @Override
    public int setPaymentType() {
        return PaymentItem.INVOICING;
    }

    @Override
    public int setSaveAction() {
        return R.string.action_contract_savePaymentInvoice;
    }
}
