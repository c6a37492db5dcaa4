/*
 * Maps one ORMLite row of table mail_attachment through MailAttachmentDaoImpl. The server fields
 * and the local filePath are all optional columns, so one row can describe a stored attachment, a
 * file waiting to upload, or both.
 */
package com.elvania.crm.data.model.mail;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.mail.MailAttachmentDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An attachment: of a mail (dataId, attachId, sourceId on the server) or a local file to upload
 * (filePath). Other modules use it for their files too; type 0 is an image, 1 a file.
 */
@DatabaseTable(tableName = "mail_attachment", daoClass = MailAttachmentDaoImpl.class)
public class MailAttachment extends DbEntity implements Serializable {

    @DatabaseField
    private Long dataId;
    /**
     * Primitive long, so an attachment not yet on the server has attachId 0 while dataId stays
     * null.
     */
    @DatabaseField
    private long attachId;
    @DatabaseField
    private String sourceId;
    @DatabaseField
    private String fileName;
    @DatabaseField
    private String filePath;
    @DatabaseField
    private String attExtension;
    /**
     * Boxed Long, so getFileSize can return null for an attachment whose size was never set.
     */
    @DatabaseField
    private Long fileSize;
    /**
     * Display text stored beside fileSize; nothing here keeps the two in step.
     */
    @DatabaseField
    private String displaySize;
    /**
     * Defaults to 0, so a new attachment counts as an image until setType(1) is called.
     */
    @DatabaseField
    private int type;
    private boolean hasLoaded;

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public long getAttachId() {
        return attachId;
    }

    public void setAttachId(long attachId) {
        this.attachId = attachId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAttExtension() {
        return attExtension;
    }

    public void setAttExtension(String attExtension) {
        this.attExtension = attExtension;
    }

    public Long getFileSize() {
        return fileSize;
    }

    /**
     * Takes a primitive long, so this setter cannot clear fileSize back to null although
     * getFileSize returns Long.
     */
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getDisplaySize() {
        return displaySize;
    }

    public void setDisplaySize(String displaySize) {
        this.displaySize = displaySize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean getHasLoaded() {
        return hasLoaded;
    }

    public void setHasLoaded(boolean hasLoaded) {
        this.hasLoaded = hasLoaded;
    }
}
