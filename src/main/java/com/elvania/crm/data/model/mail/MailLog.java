package com.elvania.crm.data.model.mail;

import java.io.Serializable;

/**
 * One opening of a sent mail: by which address, when (milliseconds).
 */
public class MailLog implements Serializable {

    private String mailAddress;
    private long openedDate;

    public String getMailAddress() {
        return mailAddress;
    }

    public long getOpenedDate() {
        return openedDate;
    }
}
