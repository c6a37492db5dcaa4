/*
 * One stored row of a mail list, mapped by ORMLite to the mail_list_item table and reached through
 * MailItemDaoImpl. The row's owner is given by whichever of folderId, tagId, isRedFlag, custId or
 * contactId is set, and userId is stored beside it. The other columns hold what a list line shows
 * without opening the mail: names, address, subject, content, send time, and the read, attachment,
 * receipt, flag and opening states.
 */
package com.elvania.crm.data.model.mail;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.mail.MailItemDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A row of a mail list: a folder (folderId), a tag (tagId), the red flag box (isRedFlag) or the
 * mails of a customer (custId) or contact (contactId). inOrOut "O" marks a sent mail. flag "0" is
 * no flag.
 */
@DatabaseTable(tableName = "mail_list_item", daoClass = MailItemDaoImpl.class)
public class MailItem extends DbEntity implements Serializable {

    /**
     * Boxed Long, so a row without this id keeps NULL in the column instead of 0.
     */
    @DatabaseField
    private Long dataId;
    @DatabaseField
    private String emailId;
    /**
     * Both are boxed, so a row owned by a tag can leave folderId null, and the other way round.
     */
    @DatabaseField
    private Long folderId;
    @DatabaseField
    private Long tagId;
    @DatabaseField
    private String contactBoxId;
    @DatabaseField
    private boolean systemFolder;
    /**
     * ORMLite names the column after the field, here isRedFlag; it is written through
     * setIsRedFlag.
     */
    @DatabaseField
    private boolean isRedFlag;
    @DatabaseField
    private Long userId;
    @DatabaseField
    private String custId;
    @DatabaseField
    private String contactId;
    /**
     * Has a getter only, like account and senderName, so its value comes from a row ORMLite loads
     * or from deserialization, never from a setter in this class.
     */
    @DatabaseField
    private String inOrOut;
    @DatabaseField
    private String account;
    @DatabaseField
    private String address;
    @DatabaseField
    private String senderName;
    @DatabaseField
    private String receiverName;
    @DatabaseField
    private String subject;
    @DatabaseField
    private String content;
    /**
     * Primitive long, so an unset time is stored as 0 rather than NULL.
     */
    @DatabaseField
    private long sentDateTime;
    /**
     * Primitive booleans default to false, so a new item counts as unread, without attachment and
     * without a receipt request until these are set.
     */
    @DatabaseField
    private boolean read;
    @DatabaseField
    private boolean attach;
    @DatabaseField
    private boolean needReceipt;
    /**
     * Held as text, not a number, so a check for no flag must compare with the string "0".
     */
    @DatabaseField
    private String flag;
    /**
     * Getter only; the count comes from the loaded row, and an unset count is 0.
     */
    @DatabaseField
    private int openedCount;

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

    public Long getTagId() {
        return tagId;
    }

    public void setTagId(Long tagId) {
        this.tagId = tagId;
    }

    public boolean isSystemFolder() {
        return systemFolder;
    }

    public void setSystemFolder(boolean systemFolder) {
        this.systemFolder = systemFolder;
    }

    public void setIsRedFlag(boolean isRedFlag) {
        this.isRedFlag = isRedFlag;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getInOrOut() {
        return inOrOut;
    }

    public String getAccount() {
        return account;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSentDateTime() {
        return sentDateTime;
    }

    public void setSentDateTime(long sentDateTime) {
        this.sentDateTime = sentDateTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isAttach() {
        return attach;
    }

    public void setAttach(boolean attach) {
        this.attach = attach;
    }

    public boolean isNeedReceipt() {
        return needReceipt;
    }

    public void setNeedReceipt(boolean needReceipt) {
        this.needReceipt = needReceipt;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getOpenedCount() {
        return openedCount;
    }
}
