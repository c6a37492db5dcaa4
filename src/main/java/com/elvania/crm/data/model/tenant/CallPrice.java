/*
 * Holds a single price kept as a String, so no parsing or rounding happens here.
 */
package com.elvania.crm.data.model.tenant;

import java.io.Serializable;

/**
 * 订单报价
 */
public class CallPrice implements Serializable {

    private String price;

    public String getPrice() {
        return price;
    }
}
