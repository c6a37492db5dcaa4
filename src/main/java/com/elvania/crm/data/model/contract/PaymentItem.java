/*
 * A Parcelable record of one payment entry of a contract: amount, dates, invoice data, and stage,
 * status and type codes. writeToParcel and the Parcel constructor form a fixed sequence of values
 * that must be read back in the order written. BackSectionInfo passes CREATOR to
 * createTypedArrayList to rebuild each item of its payment list.
 */
package com.elvania.crm.data.model.contract;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentItem implements Parcelable {
    /**
     * These are category codes 1, 2 and 3; paymentType's own comment gives 1 and 2 the same plan
     * and actual meanings.
     */
    public static int PLAN = 1;
    public static int ACTUAL = 2;
    public static int INVOICING = 3;

    private double amount;

    private String content;


    private long   contractId;
    private long   type;


    private long   createdBy;

    private String fdescribe;

    /**
     * A primitive long, so a missing id reads as 0 rather than null, unlike BackSectionInfo's
     * boxed id.
     */
    private long   id;  //        number,

    private String invoicedate;

    private String   invoiceno; // string;
    private String   plandate;  // string;
    private String   actualdate; // string;
    private int   status;
    private long   updatedBy;

    private int   stages;
    private int  invoicefalge; // number;
    private long  paytype; // number;
    private int paymentType;//1计划,2实际

    private double Money;
    private double   planMoney;
    private double   actualMoney;

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getContractId() {
        return contractId;
    }

    public void setContractId(long contractId) {
        this.contractId = contractId;
    }

    public long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(long createdBy) {
        this.createdBy = createdBy;
    }

    public String getFdescribe() {
        return fdescribe;
    }

    public void setFdescribe(String fdescribe) {
        this.fdescribe = fdescribe;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getInvoicedate() {
        return invoicedate;
    }

    public void setInvoicedate(String invoicedate) {
        this.invoicedate = invoicedate;
    }

    public String getInvoiceno() {
        return invoiceno;
    }

    public void setInvoiceno(String invoiceno) {
        this.invoiceno = invoiceno;
    }

    public int getStages() {
        return stages;
    }

    public void setStages(int stages) {
        this.stages = stages;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public long getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(long updatedBy) {
        this.updatedBy = updatedBy;
    }

    public PaymentItem() {
    }

    public String getPlandate() {
        return plandate;
    }

    public void setPlandate(String plandate) {
        this.plandate = plandate;
    }

    public String getActualdate() {
        return actualdate;
    }

    public void setActualdate(String actualdate) {
        this.actualdate = actualdate;
    }


    public int getInvoicefalge() {
        return invoicefalge;
    }

    public void setInvoicefalge(int invoicefalge) {
        this.invoicefalge = invoicefalge;
    }

    public long getPaytype() {
        return paytype;
    }

    /**
     * Accepts an int while the field and getter are long, so any int widens without loss; values
     * beyond the int range can only arrive through the parcel constructor.
     */
    public void setPaytype(int paytype) {
        this.paytype = paytype;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seventeen values go out in a fixed order, and the constructor below must read the same
        // types in the same sequence. Parcel reads are positional, so a mismatch corrupts every
        // later field without raising an error.
        dest.writeDouble(this.amount);
        // writeString accepts null and readString gives it back as null, so the string fields need
        // no defaults.
        dest.writeString(this.content);
        dest.writeLong(this.contractId);
        dest.writeLong(this.createdBy);
        dest.writeString(this.fdescribe);
        dest.writeLong(this.id);
        dest.writeString(this.invoicedate);
        dest.writeString(this.invoiceno);
        dest.writeInt(this.stages);
        dest.writeInt(this.status);
        dest.writeLong(this.type);
        dest.writeLong(this.updatedBy);
        dest.writeString(this.plandate);
        dest.writeString(this.actualdate);
        dest.writeInt(this.invoicefalge);
        dest.writeLong(this.paytype);
        dest.writeInt(this.paymentType);
    }

    /**
     * Protected, so code outside this package and its subclasses builds instances from a parcel
     * only through CREATOR.
     */
    protected PaymentItem(Parcel in) {
        this.amount = in.readDouble();
        this.content = in.readString();
        this.contractId = in.readLong();
        this.createdBy = in.readLong();
        this.fdescribe = in.readString();
        this.id = in.readLong();
        this.invoicedate = in.readString();
        this.invoiceno = in.readString();
        this.stages = in.readInt();
        this.status = in.readInt();
        this.type = in.readLong();
        this.updatedBy = in.readLong();
        this.plandate = in.readString();
        this.actualdate = in.readString();
        this.invoicefalge = in.readInt();
        this.paytype = in.readLong();
        this.paymentType = in.readInt();
    }

    /**
     * Required by the Parcelable contract; createTypedArrayList calls createFromParcel once for
     * each element of the list.
     */
    public static final Creator<PaymentItem> CREATOR = new Creator<PaymentItem>() {
        @Override
        public PaymentItem createFromParcel(Parcel source) {
            return new PaymentItem(source);
        }

        @Override
        public PaymentItem[] newArray(int size) {
            // Allocates an array of the given size with every slot null.
            return new PaymentItem[size];
        }
    };
}
