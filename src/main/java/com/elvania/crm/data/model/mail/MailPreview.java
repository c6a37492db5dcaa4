/*
 * One mail as shown when opened, stored by ORMLite in the mail_preview table through
 * MailPreviewDaoImpl. Each recipient list exists twice: as JSON text in a persisted *Str column
 * and as a List<Recipient> that the database never sees. Nothing in the class converts one form to
 * the other. Whoever loads or saves a preview must fill the side it needs, and setting one side
 * leaves the other unchanged.
 */
package com.elvania.crm.data.model.mail;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.mail.MailPreviewDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * A mail as read: header, body and the recipients. The recipient lists come from the server and are
 * stored as JSON in the *Str columns.
 */
@DatabaseTable(tableName = "mail_preview", daoClass = MailPreviewDaoImpl.class)
public class MailPreview extends DbEntity implements Serializable {

    /**
     * dataId is a number and emailId is text; they are separate columns and neither is checked
     * against the other.
     */
    @DatabaseField
    private Long dataId;
    @DatabaseField
    private String emailId;
    @DatabaseField
    private Long folderId;
    /**
     * Boxed, so a mail with no known account keeps NULL.
     */
    @DatabaseField
    private Long emailAccountId;
    @DatabaseField
    private String emailSubject;
    @DatabaseField
    private String emailOutState;
    /**
     * Getter only, like fromName, fromAddr and sendingDate, so these values come from a loaded row
     * or a deserialized object.
     */
    @DatabaseField
    private boolean sentLater;
    @DatabaseField
    private String fromName;
    @DatabaseField
    private String fromAddr;
    /**
     * Long may be null; unboxing getSendingDate() into a long then throws NullPointerException.
     */
    @DatabaseField
    private Long sendingDate;
    @DatabaseField
    private String emailContent;
    /**
     * Primitive, so a new preview is unread and asks for no receipt until these are set.
     */
    @DatabaseField
    private boolean read;
    @DatabaseField
    private boolean needReceipt;
    /**
     * Plain text columns; the JSON inside is neither built nor checked here, and null is stored as
     * NULL.
     */
    @DatabaseField
    private String toAddressesStr;
    @DatabaseField
    private String ccAddressesStr;
    @DatabaseField
    private String bccAddressesStr;
    /**
     * Not annotated, so ORMLite skips these fields: after a query they are null until someone sets
     * them, for example by parsing toAddressesStr.
     */
    private List<Recipient> toAddresses;
    private List<Recipient> ccAddresses;
    private List<Recipient> bccAddresses;

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long folderId) {
        this.folderId = folderId;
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

    public boolean isSentLater() {
        return sentLater;
    }

    public String getFromName() {
        return fromName;
    }

    public String getFromAddr() {
        return fromAddr;
    }

    public Long getSendingDate() {
        return sendingDate;
    }

    public String getEmailContent() {
        return emailContent;
    }

    public void setEmailContent(String emailContent) {
        this.emailContent = emailContent;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isNeedReceipt() {
        return needReceipt;
    }

    public void setNeedReceipt(boolean needReceipt) {
        this.needReceipt = needReceipt;
    }

    public String getToAddressesStr() {
        return toAddressesStr;
    }

    public void setToAddressesStr(String toAddressesStr) {
        this.toAddressesStr = toAddressesStr;
    }

    public String getCcAddressesStr() {
        return ccAddressesStr;
    }

    public void setCcAddressesStr(String ccAddressesStr) {
        this.ccAddressesStr = ccAddressesStr;
    }

    public String getBccAddressesStr() {
        return bccAddressesStr;
    }

    public void setBccAddressesStr(String bccAddressesStr) {
        this.bccAddressesStr = bccAddressesStr;
    }

    /**
     * Returns the held list, not a copy, so edits reach this object but never toAddressesStr.
     */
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
