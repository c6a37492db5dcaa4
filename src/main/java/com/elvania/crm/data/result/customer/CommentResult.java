/*
 * A mutable, Serializable value whose fields describe a posted comment; every field has both a
 * getter and a setter.
 */
package com.elvania.crm.data.result.customer;

import com.elvania.crm.data.model.dynamic.ContentFile;
import com.elvania.crm.data.model.dynamic.DynamicContent;

import java.io.Serializable;
import java.util.List;

/**
 * Answer to a new comment: its server id, index and date, the writer, its content and files.
 */
public class CommentResult implements Serializable {
    /**
     * Fixed, so an instance serialized by one build still reads back in another that keeps this
     * value; changing it breaks that.
     */
    private static final long serialVersionUID = -1716283004744400896L;

    private String id;
    /**
     * A boxed Long, so an absent index is null rather than 0.
     */
    private Long index;
    private String createDate;
    private Long createBy;
    private DynamicContent content;
    /**
     * Like the other reference fields, this stays null until it is set.
     */
    private List<ContentFile> fileList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public Long getCreateBy() {
        return createBy;
    }

    public void setCreateBy(Long createBy) {
        this.createBy = createBy;
    }

    public DynamicContent getContent() {
        return content;
    }

    public void setContent(DynamicContent content) {
        this.content = content;
    }

    public List<ContentFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<ContentFile> fileList) {
        this.fileList = fileList;
    }
}
