/*
 * Maps a work report attachment to the work_report_attachment table, holding its storage id,
 * names, extension, path, URL, size, module, source and ownership fields. Two attachments count as
 * the same file by storage id when either of them has one, and otherwise by file path; hashCode
 * follows the same order, so instances behave consistently in hash sets and maps.
 */
package com.elvania.crm.data.model.workreport;

import com.elvania.crm.data.model.DbEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

@DatabaseTable(tableName = "work_report_attachment", daoClass = com.elvania.crm.storage.dao.workreport.WorkReportAttachmentDaoImpl.class)
public class WorkReportAttachment extends DbEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A plain column with a setter; it plays no part in equals or hashCode.
     */
    @DatabaseField private Long id;
    @DatabaseField private Long eventId;
    @DatabaseField private String mongodbFileId;
    @DatabaseField private String name;
    @DatabaseField private String displayName;
    @DatabaseField private String fileExt;
    @DatabaseField private String filePath;
    @DatabaseField private String fileUrl;
    @DatabaseField private Long filesize;
    @DatabaseField private String module;
    @DatabaseField private String sourceId;
    @DatabaseField private String createdDate;
    /**
     * Primitive int, so it is stored as 0 when never set.
     */
    @DatabaseField private int storeType;
    @DatabaseField private Long createdBy;
    @DatabaseField private Long itemid;
    @DatabaseField private String permission;
    @DatabaseField private Long pid;
    @DatabaseField private int type;
    @DatabaseField private String filetype;

    /**
     * The setters from here down to setFiletype have no matching getters in this class.
     */
    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public void setItemid(Long itemid) {
        this.itemid = itemid;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public String getMongodbFileId() {
        return mongodbFileId;
    }

    public void setMongodbFileId(String mongodbFileId) {
        this.mongodbFileId = mongodbFileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public Long getFilesize() {
        return filesize;
    }

    public void setFilesize(Long filesize) {
        this.filesize = filesize;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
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

    @Override
    public boolean equals(Object o) {
        // The same-instance check is the only way an attachment with neither a storage id nor a
        // path can equal anything.
        if (this == o) {
            return true;
        }
        // The instanceof test also rejects null.
        if (!(o instanceof WorkReportAttachment)) {
            return false;
        }
        WorkReportAttachment other = (WorkReportAttachment) o;
        // If either side has a storage id, only that id decides: for a with id "m1" and path "/a",
        // and b with no id and path "/a", the result is false because b's id is null.
        if (mongodbFileId != null || other.mongodbFileId != null) {
            return mongodbFileId != null && mongodbFileId.equals(other.mongodbFileId);
        }
        // Reached only when both ids are null; equal paths match, but two different objects that
        // both have null paths are never equal.
        return filePath != null && filePath.equals(other.filePath);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: the id's hash when an id is present, else the path's hash, else 0, so
        // any two equal objects get the same hash.
        return mongodbFileId != null ? mongodbFileId.hashCode() : (filePath != null ? filePath.hashCode() : 0);
    }
}
