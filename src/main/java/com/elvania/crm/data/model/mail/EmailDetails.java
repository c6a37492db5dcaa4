/*
 * Read-only view with getters only, so the subject and the three recipient lists come from code
 * that sets fields directly. Any list may be null when absent, so callers must check before
 * iterating.
 */
package com.elvania.crm.data.model.mail;

import java.io.Serializable;
import java.util.List;

/**
 * Subject and recipients of the mail a new one starts from.
 */
public class EmailDetails implements Serializable {

    private String emailSubject;
    private List<Recipient> toAddresses;
    private List<Recipient> ccAddresses;
    private List<Recipient> bccAddresses;

    public String getEmailSubject() {
        return emailSubject;
    }

    public List<Recipient> getToAddresses() {
        return toAddresses;
    }

    public List<Recipient> getCcAddresses() {
        return ccAddresses;
    }

    public List<Recipient> getBccAddresses() {
        return bccAddresses;
    }
}
