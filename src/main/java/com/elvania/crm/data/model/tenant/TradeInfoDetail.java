/*
 * Carries the details of one purchase order as a serializable value: call duration, purchase type
 * and unit, trial flag, order number and service time. Two constructors fill different subsets.
 * One takes callDuration and buyUnit, and the other takes serviceTime instead. Fields a
 * constructor leaves out stay null, apart from isFree, which is a primitive int and defaults to 0.
 * equals, hashCode and toString cover every field except serviceTime.
 */
package com.elvania.crm.data.model.tenant;

import java.io.Serializable;

public class TradeInfoDetail implements Serializable {

    /**
     * 通话时长
     */
    private Long callDuration;
    /**
     * 购买类型
     */
    private String buyType;
    /**
     * 购买单位
     */
    private String buyUnit;
    /**
     * 是否试用
     */
    private int isFree;
    /**
     * 订单编号
     */
    private Long siid;

    /**
     * 服务时长
     */
    private Long  serviceTime;

    public TradeInfoDetail() {
    }

    /**
     * serviceTime stays null on this path.
     */
    public TradeInfoDetail(Long callDuration, String buyType, String buyUnit, int isFree, Long siid) {
        this.callDuration = callDuration;
        this.buyType = buyType;
        this.buyUnit = buyUnit;
        this.isFree = isFree;
        this.siid = siid;
    }
    /**
     * callDuration and buyUnit stay null on this path.
     */
    public TradeInfoDetail(String  buyType, int isFree, Long siid,Long serviceTime) {
        this.buyType = buyType;
        this.isFree = isFree;
        this.siid = siid;
        this.serviceTime = serviceTime;
    }

    public Long getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(Long callDuration) {
        this.callDuration = callDuration;
    }

    public String getBuyType() {
        return buyType;
    }

    public void setBuyType(String buyType) {
        this.buyType = buyType;
    }

    public String getBuyUnit() {
        return buyUnit;
    }

    public void setBuyUnit(String buyUnit) {
        this.buyUnit = buyUnit;
    }

    public int getIsFree() {
        return isFree;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public Long getSiid() {
        return siid;
    }

    public void setSiid(Long siid) {
        this.siid = siid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TradeInfoDetail that = (TradeInfoDetail) o;

        // The primitive isFree is compared first because it needs no null check. The boxed and
        // string fields follow the null-safe pattern in which two nulls match. serviceTime takes
        // no part, so two details that differ only in service time are equal.
        if (isFree != that.isFree) return false;
        if (callDuration != null ? !callDuration.equals(that.callDuration) : that.callDuration != null)
            return false;
        if (buyType != null ? !buyType.equals(that.buyType) : that.buyType != null) return false;
        if (buyUnit != null ? !buyUnit.equals(that.buyUnit) : that.buyUnit != null) return false;
        return siid != null ? siid.equals(that.siid) : that.siid == null;

    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, so equal objects get equal hashes. For
        // example, all nulls with isFree 1 gives 0, then 0, then 0, then 31*0+1 = 1, then 31*1+0 =
        // 31.
        int result = callDuration != null ? callDuration.hashCode() : 0;
        result = 31 * result + (buyType != null ? buyType.hashCode() : 0);
        result = 31 * result + (buyUnit != null ? buyUnit.hashCode() : 0);
        result = 31 * result + isFree;
        result = 31 * result + (siid != null ? siid.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // serviceTime is left out of this text as well, so two printed details can look identical
        // while their service times differ.
        return "TradeInfoDetail{" +
                "callDuration=" + callDuration +
                ", buyType='" + buyType + '\'' +
                ", buyUnit='" + buyUnit + '\'' +
                ", isFree=" + isFree +
                ", siid=" + siid +
                '}';
    }
}
