/*
 * Maps one ORMLite row of table Topic through TopicDaoImpl. The lists a topic appears in are kept
 * apart in TopicType rows that point back by topicId, so one Topic row can serve several lists.
 */
package com.elvania.crm.data.model.dynamic;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.dynamic.TopicDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A #topic#. attentionFlag "0" means the user does not follow it, "1" that he does.
 */
@DatabaseTable(tableName = "Topic", daoClass = TopicDaoImpl.class)
public class Topic extends DbEntity implements Serializable {
    private static final long serialVersionUID = -3263316127425232896L;

    /**
     * A plain column, not an ORMLite id; TopicType.topicId holds this value to link back.
     */
    @DatabaseField
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField
    private Long createBy;
    /**
     * createOn and lastUpdate have getters but no setters, so they are filled only by code that
     * writes fields directly, such as ORMLite when loading a row.
     */
    @DatabaseField
    private String createOn;
    @DatabaseField
    private String lastUpdate;
    /**
     * Compared as text, so null or any value other than "0" and "1" matches neither case.
     */
    @DatabaseField
    private String attentionFlag;
    /**
     * Primitive int, so a topic with no type set reads 0.
     */
    @DatabaseField
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCreateBy() {
        return createBy;
    }

    public void setCreateBy(Long createBy) {
        this.createBy = createBy;
    }

    public String getCreateOn() {
        return createOn;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getAttentionFlag() {
        return attentionFlag;
    }

    public void setAttentionFlag(String attentionFlag) {
        this.attentionFlag = attentionFlag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
