/*
 * Maps one ORMLite row of table ContentFile through ContentFileDaoImpl. A file is tied to a post
 * or comment through dynamicId, or to an opinion through opinionId plus orderId, and which URL
 * fields are filled follows fileType.
 */
package com.elvania.crm.data.model.dynamic;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.dynamic.ContentFileDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A file of a post, comment or opinion. fileType 0 is an image (imageUrl, smallImgUrl), any other
 * value a file (fileUrl).
 */
@DatabaseTable(tableName = "ContentFile", daoClass = ContentFileDaoImpl.class)
public class ContentFile extends DbEntity implements Serializable {
    private static final long serialVersionUID = 1786372407281418752L;

    /**
     * A plain column, not marked id = true, so ORMLite does not treat it as the key and duplicate
     * values are not refused here.
     */
    @DatabaseField
    private String id;
    @DatabaseField
    private String dynamicId;
    @DatabaseField
    private String opinionId;
    /**
     * Used together with opinionId; boxed, so a file of a post leaves it null.
     */
    @DatabaseField
    private Long orderId;
    /**
     * Primitive int defaulting to 0, so a new ContentFile counts as an image until setFileType is
     * called with another value.
     */
    @DatabaseField
    private int fileType;
    @DatabaseField
    private String fileName;
    /**
     * Boxed, so an unknown length stays null rather than 0.
     */
    @DatabaseField
    private Long fileLength;
    @DatabaseField
    private String fileUrl;
    /**
     * Both image URLs apply only when fileType is 0; for any other type fileUrl carries the file
     * instead.
     */
    @DatabaseField
    private String imageUrl;
    @DatabaseField
    private String smallImgUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getOpinionId() {
        return opinionId;
    }

    public void setOpinionId(String opinionId) {
        this.opinionId = opinionId;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getFileLength() {
        return fileLength;
    }

    public void setFileLength(Long fileLength) {
        this.fileLength = fileLength;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public void setSmallImgUrl(String smallImgUrl) {
        this.smallImgUrl = smallImgUrl;
    }
}
