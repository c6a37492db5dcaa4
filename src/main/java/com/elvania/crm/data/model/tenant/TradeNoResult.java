/*
 * Carries an order number and its price, both as strings and readable through getters only.
 */
package com.elvania.crm.data.model.tenant;

import java.io.Serializable;

/**
 * 下单结果：订单号与服务端定的价格
 */
public class TradeNoResult implements Serializable {

    private String orderNo;
    private String price;

    public String getOrderNo() {
        return orderNo;
    }

    public String getPrice() {
        return price;
    }
}
