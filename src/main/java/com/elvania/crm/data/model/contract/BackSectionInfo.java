/*
 * Holds one section of a contract's payment data (a contract id, a date string, stage and type
 * codes, several money amounts and a list of PaymentItem records) and carries it between Android
 * components as a Parcelable. The parcel carries no field names, so writeToParcel and the Parcel
 * constructor must stay in step field by field. The nested list is rebuilt through
 * PaymentItem.CREATOR, so PaymentItem's own write and read order must also match.
 */
package com.elvania.crm.data.model.contract;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BackSectionInfo implements Parcelable {
    /**
     * Boxed so it can be absent: getId reports null as 0, and the parcel code keeps the null as it
     * is.
     */
    private Long id;
    private String unit;
    private long contractid;
    private String adate;
    private double amount;
    private double planMoney;
    private double actualMoney;
    private double invoicingMoney;

    public double getPlanMoney() {
        return planMoney;
    }

    public void setPlanMoney(double planMoney) {
        this.planMoney = planMoney;
    }

    public double getActualMoney() {
        return actualMoney;
    }

    public void setActualMoney(double actualMoney) {
        this.actualMoney = actualMoney;
    }

    public double getInvoicingMoney() {
        return invoicingMoney;
    }

    public void setInvoicingMoney(double invoicingMoney) {
        this.invoicingMoney = invoicingMoney;
    }

    public long getContractid() {
        return contractid;
    }

    public void setContractid(long contractid) {
        this.contractid = contractid;
    }

    public List<PaymentItem> getPaymentList() {
        return paymentList;
    }

    public void setPaymentList(List<PaymentItem> paymentList) {
        this.paymentList = paymentList;
    }

    private List<PaymentItem> paymentList;

    public String getAdate() {
        return adate;
    }

    public void setAdate(String adate) {
        this.adate = adate;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * The Long argument is unboxed and widened into the double field, so passing null throws
     * NullPointerException.
     */
    public void setAmount(Long amount) {
        this.amount = amount;
    }

    /**
     * Returns the id widened to double, with null reported as 0; for example an id of 42 comes
     * back as 42.0.
     */
    public double getId() {
        return id == null ? 0 : id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getStages() {
        return stages;
    }

    public void setStages(int stages) {
        this.stages = stages;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    private int stages;
    private int type;

    public BackSectionInfo() {
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format: the Parcel constructor reads the same eleven values in
        // exactly this order, and adding, removing or reordering one here without the same change
        // there shifts every later read.
        dest.writeString(this.adate);
        dest.writeDouble(this.amount);
        // writeValue tags the value's type, so a null id survives the round trip where a writeLong
        // call would fail on unboxing.
        dest.writeValue(this.id);
        dest.writeInt(this.stages);
        dest.writeInt(this.type);
        dest.writeLong(this.contractid);
        dest.writeDouble(this.planMoney);
        dest.writeDouble(this.actualMoney);
        dest.writeDouble(this.invoicingMoney);
        // A null list is written as a count of -1, which createTypedArrayList turns back into
        // null.
        dest.writeTypedList(this.paymentList);
        dest.writeString(this.unit);
    }

    protected BackSectionInfo(Parcel in) {
        this.adate = in.readString();
        this.amount = in.readDouble();
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.stages = in.readInt();
        this.type = in.readInt();
        this.contractid = in.readLong();
        this.planMoney = in.readDouble();
        this.actualMoney = in.readDouble();
        this.invoicingMoney = in.readDouble();
        this.paymentList = in.createTypedArrayList(PaymentItem.CREATOR);
        this.unit = in.readString();
    }

    public static final Parcelable.Creator<BackSectionInfo> CREATOR = new Parcelable.Creator<BackSectionInfo>() {
        @Override
        public BackSectionInfo createFromParcel(Parcel source) {
            return new BackSectionInfo(source);
        }

        @Override
        public BackSectionInfo[] newArray(int size) {
            return new BackSectionInfo[size];
        }
    };
}
