/*
 * Pairs each numeric code with its display text. The codes skip 4005 to 4007, and no lookup from a
 * code to a constant is given here, so a caller has to scan values() to find one.
 */
package com.elvania.crm.mvp.market.bean;

/**
 * 市场活动状态（4001-4011）与报名状态（1-4）：key 为状态码，value 为显示的状态
 */
public enum MarketActStateEnum {
    PLANNED(4001, "已计划"),
    ONGOING(4002, "进行中"),
    END(4003, "已结束"),
    TERMINATION(4004, "已终止"),
    NOT_SUMMIT_APPROVAL(4008, "草稿"),
    APPROVAL_SUMMITING(4009, "（新建）审批中"),
    APPROVAL_NOT_PASS(4010, "已否决"),
    MODIFY_APPROVAL(4011, "（变更）审批中"),
    NOT_SIGN_UP(1, "未报名"),
    SIGN_UP_NOT_PAY(2, "已报名未付费"),
    PAY_NOT_SIGN_IN(3, "已付费未签到"),
    SIGN_IN(4, "已签到");

    private final int key;
    private final String value;

    MarketActStateEnum(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
