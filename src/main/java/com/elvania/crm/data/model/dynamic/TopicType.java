/*
 * Maps one ORMLite row of table TopicType through TopicTypeDaoImpl, linking a Topic by its id to
 * one list type; a topic shown in two lists needs two rows.
 */
package com.elvania.crm.data.model.dynamic;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.dynamic.TopicTypeDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Index row: which topic list (type) shows a topic.
 */
@DatabaseTable(tableName = "TopicType", daoClass = TopicTypeDaoImpl.class)
public class TopicType extends DbEntity implements Serializable {
    private static final long serialVersionUID = 7788291634580160512L;

    @DatabaseField
    private String topicId;
    /**
     * Primitive int, so a row with no type set belongs to list type 0.
     */
    @DatabaseField
    private int type;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
