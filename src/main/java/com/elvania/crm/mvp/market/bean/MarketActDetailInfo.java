/*
 * Read-only holder of an activity's header fields. The state appears in three forms: a string
 * code, a numeric code that may be null, and a display text.
 */
package com.elvania.crm.mvp.market.bean;

import java.io.Serializable;

/**
 * 市场活动详情的头部信息
 */
public class MarketActDetailInfo implements Serializable {

    private long id;
    private String name;
    private long startDate;
    private long endDate;
    private String state; // 状态码，如 4001
    /**
     * A boxed Long, so it can be null where the string state is set; check before unboxing.
     */
    private Long stateCode; // 状态码
    private String stateDesc; // 显示的状态，如 已计划
    private String needApplyCode;
    private String needChargeCode;
    /**
     * A primitive long, so an absent value reads as 0.
     */
    private long aprvdocumentid; // 审批单

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public String getState() {
        return state;
    }

    public Long getStateCode() {
        return stateCode;
    }

    public String getStateDesc() {
        return stateDesc;
    }

    public String getNeedApplyCode() {
        return needApplyCode;
    }

    public String getNeedChargeCode() {
        return needChargeCode;
    }

    public long getAprvdocumentid() {
        return aprvdocumentid;
    }
}
