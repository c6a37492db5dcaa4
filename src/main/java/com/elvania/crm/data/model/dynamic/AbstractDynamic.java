package com.elvania.crm.data.model.dynamic;

import com.elvania.crm.data.model.DbEntity;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * What a post and a comment share: the server id, the text with its files, who wrote it and when,
 * and the server's paging index.
 */
public abstract class AbstractDynamic extends DbEntity implements Serializable {
    private static final long serialVersionUID = 3427781021375470336L;

    @DatabaseField
    private String id;
    @DatabaseField
    private Long createBy;
    @DatabaseField
    private String createDate;
    @DatabaseField
    private Long index;

    /**
     * Not a column: the content and its files are kept by ContentDaoImpl and ContentFileDaoImpl,
     * keyed by this id.
     */
    protected DynamicContent content;

    public DynamicContent getContent() {
        return content;
    }

    public void setContent(DynamicContent content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getCreateBy() {
        return createBy;
    }

    public void setCreateBy(Long createBy) {
        this.createBy = createBy;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }
}
