/*
 * Comment entity that ORMLite maps to the "comment" table, inheriting the rest of its state from
 * AbstractDynamic. dynamicId, opinionId, orderId and replyTo are annotated columns. itemId and
 * atsUsers have no @DatabaseField, so they live only on the object and are not stored in this
 * table.
 */
package com.elvania.crm.data.model.dynamic;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvania.crm.storage.dao.dynamic.CommentDaoImpl;

@DatabaseTable(tableName = "comment", daoClass = CommentDaoImpl.class)
public class Comment extends AbstractDynamic {
    private static final long serialVersionUID = 7852853658165071261L;
    @DatabaseField
    private String dynamicId;
    /**
     * Not annotated, so ORMLite skips this field when reading or writing the comment table.
     */
    private String itemId;
    @DatabaseField
    private String opinionId;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public UserCommVO[] getAtsUsers() {
        return atsUsers;
    }

    public void setAtsUsers(UserCommVO[] atsUsers) {
        this.atsUsers = atsUsers;
    }

    /**
     * Replaces any existing array with a one-element array, so earlier entries are dropped.
     */
    public void setAtsUser(UserCommVO userCommVO) {
        atsUsers = new UserCommVO[]{userCommVO};
    }

    private UserCommVO[] atsUsers;
    @DatabaseField
    private Long orderId;

    /**
     * content is inherited, and the implicit no-argument super() runs first, so whatever content
     * the superclass constructor set is overwritten here.
     */
    public Comment(String commentContent) {
        this.content = new DynamicContent(commentContent);
    }

    public Comment() {
        super();
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    @DatabaseField
    private Long replyTo;

    public Long getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(Long replyTo) {
        this.replyTo = replyTo;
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

}
