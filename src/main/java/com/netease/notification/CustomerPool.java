/*
 * Read-only holder of a customer-pool notice: the customer's id and name and the notice's msg and
 * msgInfo texts, with no setters.
 */
package com.netease.notification;

import java.io.Serializable;

/**
 * Content of a customer-pool notice.
 */
public class CustomerPool implements Serializable {
    private Long custId;
    private String custName;
    private String msg;
    private String msgInfo;

    public Long getCustId() {
        return custId;
    }

    public String getCustName() {
        return custName;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgInfo() {
        return msgInfo;
    }
}
