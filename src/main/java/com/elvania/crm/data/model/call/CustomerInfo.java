package com.elvania.crm.data.model.call;

import java.io.Serializable;

/**
 * The customer of a call record, as the server sends it with the record.
 */
public class CustomerInfo implements Serializable {
    private String name;
    private String tel;

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }
}
