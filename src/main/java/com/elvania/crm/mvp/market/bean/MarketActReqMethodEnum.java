/*
 * Maps each method constant to the string that is sent; use getValue, not name(), for that text.
 */
package com.elvania.crm.mvp.market.bean;

/**
 * 市场活动接口的方法名
 */
public enum MarketActReqMethodEnum {
    CREATE_VIEW("createView");

    private final String value;

    MarketActReqMethodEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
