/*
 * Feed-item entity that ORMLite maps to the "dynamic" table, and it satisfies IComments through
 * getCommentList and getCommentCount. The counters and flags, repostDynamicId, custName and userId
 * are annotated columns. stream, commentList, approvers, location and relDy have no
 * @DatabaseField, so they must be filled from elsewhere before use and are null on a freshly
 * loaded row. toString renders every field, nested objects included.
 */
package com.elvania.crm.data.model.dynamic;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.elvania.crm.data.model.Employee;
import com.elvania.crm.storage.dao.dynamic.DynamicDaoImpl;

import java.util.List;

@DatabaseTable(tableName = "dynamic", daoClass = DynamicDaoImpl.class)
public class Dynamic extends AbstractGroupDynamic implements IComments {
    private static final long serialVersionUID = 1038466096956393856L;
    /**
     * Stream has its own table with a dynamicId column, so it is not stored in this row.
     */
    private Stream stream;
    private List<Comment> commentList;
    /**
     * Stored independently of commentList; nothing in this class keeps the count equal to the list
     * size.
     */
    @DatabaseField
    private int commentCount;
    @DatabaseField
    private int approveCount;
    @DatabaseField
    private int approvered;
    @DatabaseField
    private int favorited;
    private List<Employee> approvers;
    private DynamicLocation location;
    /**
     * Another Dynamic held by reference; toString prints it through its own toString, so chains of
     * relDy are rendered recursively.
     */
    private Dynamic relDy;
    @DatabaseField
    private String repostDynamicId;
    @DatabaseField
    private String custName;

    /**
     * Kept as an int flag; this class defines no meaning for its values.
     */
    @DatabaseField
    private int isSendFailed;

    @DatabaseField
    private Long userId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public int getIsSendFailed() {
        return isSendFailed;
    }

    public void setIsSendFailed(int isSendFailed) {
        this.isSendFailed = isSendFailed;
    }

    @Override
    public List<Comment> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comment> commentList) {
        this.commentList = commentList;
    }

    public Stream getStream() {
        return stream;
    }

    public void setStream(Stream stream) {
        this.stream = stream;
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    /**
     * Takes an Integer but stores an int, so passing null throws NullPointerException on unboxing.
     */
    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public int getApproveCount() {
        return approveCount;
    }

    public void setApproveCount(int approveCount) {
        this.approveCount = approveCount;
    }

    public int getApprovered() {
        return approvered;
    }

    public void setApprovered(int approvered) {
        this.approvered = approvered;
    }

    public List<Employee> getApprovers() {
        return approvers;
    }

    public void setApprovers(List<Employee> approvers) {
        this.approvers = approvers;
    }

    public int getFavorited() {
        return favorited;
    }

    public void setFavorited(int favorited) {
        this.favorited = favorited;
    }

    public DynamicLocation getLocation() {
        return location;
    }

    public void setLocation(DynamicLocation location) {
        this.location = location;
    }

    public Dynamic getRelDy() {
        return relDy;
    }

    public void setRelDy(Dynamic relDy) {
        this.relDy = relDy;
    }

    public String getRepostDynamicId() {
        return repostDynamicId;
    }

    public void setRepostDynamicId(String repostDynamicId) {
        this.repostDynamicId = repostDynamicId;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    @Override
    public String toString() {
        return "Dynamic{" +
                "stream=" + stream +
                ", commentList=" + commentList +
                ", commentCount=" + commentCount +
                ", approveCount=" + approveCount +
                ", approvered=" + approvered +
                ", favorited=" + favorited +
                ", approvers=" + approvers +
                ", location=" + location +
                ", relDy=" + relDy +
                ", repostDynamicId='" + repostDynamicId + '\'' +
                ", custName='" + custName + '\'' +
                ", isSendFailed=" + isSendFailed +
                ", userId=" + userId +
                '}';
    }
}
