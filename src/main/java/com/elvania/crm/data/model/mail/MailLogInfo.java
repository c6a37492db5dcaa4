package com.elvania.crm.data.model.mail;

import java.io.Serializable;
import java.util.List;

/**
 * The openings of a sent mail.
 */
public class MailLogInfo implements Serializable {

    private List<MailLog> logs;

    public List<MailLog> getLogs() {
        return logs;
    }
}
