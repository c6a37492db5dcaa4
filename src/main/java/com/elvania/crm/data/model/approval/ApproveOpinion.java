/*
 * One approval opinion on an order, stored in approve_opinion through its custom DAO. Unlike the
 * stored models built on DbEntity, it uses its own String id as primary key. Ids must therefore be
 * unique, and repeating one refers to the same row. The content, creator and comment list are not
 * columns and are null after a reload.
 */
package com.elvania.crm.data.model.approval;

import com.elvania.crm.data.model.Employee;
import com.elvania.crm.data.model.dynamic.Comment;
import com.elvania.crm.data.model.dynamic.DynamicContent;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.List;

@DatabaseTable(tableName = "approve_opinion", daoClass = com.elvania.crm.storage.dao.approval.ApproveOpinionDaoImpl.class)
public class ApproveOpinion implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true) private String id;
    @DatabaseField private Long orderId;
    @DatabaseField private String createDate;
    @DatabaseField private String opinionId;
    /**
     * A stored column with no accessor in this class, the same as opinionId.
     */
    @DatabaseField private int index;
    /**
     * Held only in memory, set through setContent or by parsing, and not written to the table.
     */
    private DynamicContent content;
    private Employee createUser;
    private List<Comment> commentList;

    public String getId() {
        return id;
    }

    public Long getOrderId() {
        return orderId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public DynamicContent getContent() {
        return content;
    }

    public void setContent(DynamicContent content) {
        this.content = content;
    }

    public Employee getCreateUser() {
        return createUser;
    }

    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }
}
