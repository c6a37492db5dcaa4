package com.elvania.crm.data.model.customer;

import com.elvania.crm.data.model.customer.saas.CustomItem;

import java.io.Serializable;

/** The error body of a contact save: a message and a form item to add. */
public class CustomerContactCreateResultError implements Serializable {

    private String msg;
    private CustomItem item;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public CustomItem getItem() {
        return item;
    }

    public void setItem(CustomItem item) {
        this.item = item;
    }
}
