/*
 * Maps one ORMLite row of table CommentContent, read and written through CommentContentDaoImpl.
 * Only getters and setters are declared, so nothing here enforces one draft per dynamicId, userId
 * and isComment.
 */
package com.elvania.crm.data.model.dynamic;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.dynamic.CommentContentDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Unsent text a user left in a comment or reply box, per item (dynamicId).
 */
@DatabaseTable(tableName = "CommentContent", daoClass = CommentContentDaoImpl.class)
public class CommentContent extends DbEntity implements Serializable {
    private static final long serialVersionUID = 2907370453164593152L;

    @DatabaseField
    private String dynamicId;
    /**
     * Boxed Long, so a draft with no user stores null.
     */
    @DatabaseField
    private Long userId;
    /**
     * ORMLite names the column after the field, isComment, while the accessors are isComment() and
     * setComment(); renaming the field changes the column.
     */
    @DatabaseField
    private boolean isComment;
    @DatabaseField
    private String content;

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public boolean isComment() {
        return isComment;
    }

    public void setComment(boolean isComment) {
        this.isComment = isComment;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
