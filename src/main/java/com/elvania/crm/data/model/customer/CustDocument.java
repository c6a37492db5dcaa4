/*
 * Persists documents in the local cust_document table through CustDocumentDaoImpl. Each row holds
 * an owner userId, an itemid and a pid, plus its type and name. It also holds size, a storeType
 * with a mongodbFileId, tag, dates kept as text, creator, file type, module and permission. Most
 * fields can be changed here; the last four can only be read.
 */
package com.elvania.crm.data.model.customer;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.customer.CustDocumentDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** A document or folder (type 0 folder, 1 file) of a record, kept in the local CustDocument table. */
@DatabaseTable(tableName = "cust_document", daoClass = CustDocumentDaoImpl.class)
public class CustDocument extends DbEntity implements Serializable {

    /**
     * An ordinary column here, not declared with id=true, so this class alone does not make it
     * ORMLite's primary key.
     */
    @DatabaseField
    private Long id;
    @DatabaseField
    private Long userId;
    @DatabaseField
    private Long itemid;
    @DatabaseField
    private Long pid;
    /**
     * An Integer, not an int, so it can be null as well as 0 or 1; unboxing a null type into an
     * int throws NullPointerException.
     */
    @DatabaseField
    private Integer type;
    @DatabaseField
    private String name;
    /**
     * A nullable Long, while storeType is a primitive int that reads 0 when unset.
     */
    @DatabaseField
    private Long filesize;
    @DatabaseField
    private int storeType;
    @DatabaseField
    private String mongodbFileId;
    @DatabaseField
    private String tag;
    /**
     * Dates are text, so sorting them is string sorting; "2" sorts after "10", and order matches
     * time only when every value has the same fixed-width format.
     */
    @DatabaseField
    private String createdDate;
    @DatabaseField
    private String updatedDate;
    /**
     * createdBy, filetype, module and permission have getters but no setters in this class.
     */
    @DatabaseField
    private Long createdBy;
    @DatabaseField
    private String filetype;
    @DatabaseField
    private String module;
    @DatabaseField
    private String permission;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getItemid() {
        return itemid;
    }

    public void setItemid(Long itemid) {
        this.itemid = itemid;
    }

    public Long getPid() {
        return pid;
    }

    public void setPid(Long pid) {
        this.pid = pid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getFilesize() {
        return filesize;
    }

    public void setFilesize(Long filesize) {
        this.filesize = filesize;
    }

    public int getStoreType() {
        return storeType;
    }

    public void setStoreType(int storeType) {
        this.storeType = storeType;
    }

    public String getMongodbFileId() {
        return mongodbFileId;
    }

    public void setMongodbFileId(String mongodbFileId) {
        this.mongodbFileId = mongodbFileId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public String getFiletype() {
        return filetype;
    }

    public String getModule() {
        return module;
    }

    public String getPermission() {
        return permission;
    }
}
