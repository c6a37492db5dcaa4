package com.elvania.crm.data.model.call;

import java.io.Serializable;

/**
 * The contact (linker) of a call record, as the server sends it with the record.
 */
public class LinkerInfo implements Serializable {
    private String name;
    private String mobile;
    private String tel;

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTel() {
        return tel;
    }
}
