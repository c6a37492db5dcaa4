/*
 * Maps one ORMLite row of table DynamicContent through ContentDaoImpl. Text is tied to a post or
 * comment through dynamicId, or to an opinion through opinionId and orderId, the same keys
 * ContentFile uses, so its files can be matched by those keys. fileList has no @DatabaseField and
 * is not stored with the row; whoever loads the content must fill it.
 */
package com.elvania.crm.data.model.dynamic;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.dynamic.ContentDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * Text of a post or a comment (dynamicId), or of an approval opinion (opinionId, orderId), with
 * its files.
 */
@DatabaseTable(tableName = "DynamicContent", daoClass = ContentDaoImpl.class)
public class DynamicContent extends DbEntity implements Serializable {
    private static final long serialVersionUID = -4937003520118604544L;

    @DatabaseField
    private String dynamicId;
    @DatabaseField
    private String opinionId;
    @DatabaseField
    private Long orderId;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;
    /**
     * Not persisted; stays null after an ORMLite load until setFileList is called.
     */
    private List<ContentFile> fileList;

    /**
     * No-argument constructor, which ORMLite needs to build instances when reading rows.
     */
    public DynamicContent() {
        super();
    }

    /**
     * Sets only the text; every key field stays null, so the row is not yet tied to any post or
     * opinion.
     */
    public DynamicContent(String content) {
        super();
        this.content = content;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ContentFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<ContentFile> fileList) {
        this.fileList = fileList;
    }
}
