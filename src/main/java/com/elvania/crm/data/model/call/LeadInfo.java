package com.elvania.crm.data.model.call;

import java.io.Serializable;

/**
 * The lead of a call record, as the server sends it with the record.
 */
public class LeadInfo implements Serializable {
    private String name;
    private String mobile;
    private String tel;
    private String compTel;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTel() {
        return tel;
    }

    public String getCompTel() {
        return compTel;
    }
}
