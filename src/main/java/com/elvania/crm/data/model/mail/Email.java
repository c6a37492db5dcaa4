/*
 * Outgoing mail assembled through setters: sending user, the account to send from, subject, a
 * state string and three recipient lists. It carries no ORMLite mapping, so this class is not
 * stored as a local row.
 */
package com.elvania.crm.data.model.mail;

import java.io.Serializable;
import java.util.List;

/**
 * A mail being sent, posted to the server as JSON.
 */
public class Email implements Serializable {

    private Long userId;
    /**
     * Boxed Long, the same type as Accounts.id.
     */
    private Long emailAccountId;
    private String emailSubject;
    /**
     * Free-form String; no set of allowed states is enforced here.
     */
    private String emailOutState;
    /**
     * Each of the three lists may be null; nothing here turns an unset list into an empty one.
     */
    private List<Recipient> toAddresses;
    private List<Recipient> ccAddresses;
    private List<Recipient> bccAddresses;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getEmailAccountId() {
        return emailAccountId;
    }

    public void setEmailAccountId(Long emailAccountId) {
        this.emailAccountId = emailAccountId;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public String getEmailOutState() {
        return emailOutState;
    }

    public void setEmailOutState(String emailOutState) {
        this.emailOutState = emailOutState;
    }

    public List<Recipient> getToAddresses() {
        return toAddresses;
    }

    public void setToAddresses(List<Recipient> toAddresses) {
        this.toAddresses = toAddresses;
    }

    public List<Recipient> getCcAddresses() {
        return ccAddresses;
    }

    public void setCcAddresses(List<Recipient> ccAddresses) {
        this.ccAddresses = ccAddresses;
    }

    public List<Recipient> getBccAddresses() {
        return bccAddresses;
    }

    public void setBccAddresses(List<Recipient> bccAddresses) {
        this.bccAddresses = bccAddresses;
    }
}
