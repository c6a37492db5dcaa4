/*
 * Two sources keyed 1 and 2, each with display text; with no reverse lookup here, finding a
 * constant by key means scanning values().
 */
package com.elvania.crm.mvp.market.bean;

/**
 * 报名人的来源
 */
public enum MarketSignUpStateEnum {
    CUSTOMER(1, "客户"),
    CLUES(2, "线索");

    private final int key;
    private final String value;

    MarketSignUpStateEnum(int key, String value) {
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
