package com.elvania.crm.data.model.mail;

import java.io.Serializable;

/**
 * Answer to sending or saving a mail: retcode 200 on success, and the mail's dataId.
 */
public class EmailMsg implements Serializable {

    private int retcode;
    private Long dataId;

    public int getRetcode() {
        return retcode;
    }

    public Long getDataId() {
        return dataId;
    }
}
