/*
 * Stages are BackSectionInfo, while plan, actual payments and invoices all use PaymentItem. One
 * item type serves three lists, so the list an item sits in is what tells its kind.
 */
package com.elvania.crm.data.model.contract;

import java.io.Serializable;
import java.util.List;

/**
 * 合同的回款：分期、回款计划、实际回款、开票
 */
public class Payment implements Serializable {

    private List<BackSectionInfo> stages;
    private List<PaymentItem> paymentPlan;
    private List<PaymentItem> payments;
    private List<PaymentItem> paymentInvoice;

    public List<BackSectionInfo> getStages() {
        return stages;
    }

    public List<PaymentItem> getPaymentPlan() {
        return paymentPlan;
    }

    public List<PaymentItem> getPayments() {
        return payments;
    }

    public List<PaymentItem> getPaymentInvoice() {
        return paymentInvoice;
    }
}
