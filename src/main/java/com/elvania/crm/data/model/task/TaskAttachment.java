/*
 * Describes one file attached to a task event, persisted by ORMLite into the task_attachment table
 * through TaskAttachmentDaoImpl. Fields marked @DatabaseField are columns. filePath, fileType,
 * isOnCloud and contentFile carry no annotation, so they live only in memory and come back unset
 * when a row is loaded. equals treats two attachments as the same file when any one of id, local
 * path or stored file id matches.
 */
package com.elvania.crm.data.model.task;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.storage.dao.task.TaskAttachmentDaoImpl;

@DatabaseTable(tableName = "task_attachment", daoClass = TaskAttachmentDaoImpl.class)
public class TaskAttachment extends DbEntity {

    /**
     * A plain column: this annotation sets neither id nor generatedId, so nothing on this field
     * marks it as the table's key.
     */
    @DatabaseField private Long id;

    @DatabaseField private String mongodbFileId; // 文件标识

    @DatabaseField private Long eventId; // 事件

    @DatabaseField private String fileExt; // 文件扩展名

    @DatabaseField private String fileName; // 文件名

    @DatabaseField private Long fileSize; // 文件大小

    @DatabaseField private String fileUrl; // 文件链接

    @DatabaseField private Long createdBy; // 创建人

    @DatabaseField private String createdDate; // 创建时间

    @DatabaseField private int storeType;

    /**
     * Not a column: a local path that lasts only as long as this object, and one of the three keys
     * equals matches on.
     */
    private String filePath;

    private int fileType;

    private boolean isOnCloud;

    private ContentFile contentFile;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMongodbFileId() {
        return mongodbFileId;
    }

    public void setMongodbFileId(String mongodbFileId) {
        this.mongodbFileId = mongodbFileId;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isOnCloud() {
        return isOnCloud;
    }

    public void setOnCloud(boolean onCloud) {
        isOnCloud = onCloud;
    }

    public ContentFile getContentFile() {
        return contentFile;
    }

    public void setContentFile(ContentFile contentFile) {
        this.contentFile = contentFile;
    }

    /**
     * Equality is an any-key match. For example, an attachment with id null and filePath "a"
     * equals another with id 7 and filePath "a", because the path alone is enough.
     */
    @Override
    public boolean equals(Object obj) {
        // The cast happens before any check, and a null argument passes the cast and falls through
        // to the false return.
        TaskAttachment other = (TaskAttachment) obj;
        if (other != null) {
            Long otherId = other.getId();
            String otherPath = other.getFilePath();
            String otherFileId = other.getMongodbFileId();

            // Only this object's fields are null-checked, and a null key on this side skips that
            // test, so two attachments whose three keys are all null are not equal.
            return (id != null && id.equals(otherId))
                            || (filePath != null && filePath.equals(otherPath))
                            || (mongodbFileId != null && mongodbFileId.equals(otherFileId))
                    ? true
                    : false;
        }
        return false;
    }
}
