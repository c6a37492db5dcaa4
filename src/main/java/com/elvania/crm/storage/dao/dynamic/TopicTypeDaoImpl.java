/*
 * Keeps TopicType rows that pair a topic id with an integer type, with every query limited to rows
 * whose dbId equals getDbId(). getByType lists the rows of one type, and the delete methods remove
 * rows by dbId alone or by dbId and type. saveOrUpdate treats topic id plus type as the key and
 * deletes any matching rows before passing the record to saveData, so one topic may hold several
 * rows of different types.
 */
package com.elvania.crm.storage.dao.dynamic;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.dynamic.TopicType;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * table TopicTypeDaoImpl dao class
 */
public class TopicTypeDaoImpl extends DbBaseDaoImpl<TopicType, Long> {
    Logger logger = LoggerFactory.getLogger(TopicTypeDaoImpl.class);

    public TopicTypeDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TopicType.class);
    }

    public List<TopicType> getByType(int type) {
        QueryBuilder<TopicType, Long> queryBuilder = queryBuilder();
        try {
            // No orderBy is set, so rows come back in whatever order the database returns them.
            queryBuilder.where().eq("dbId", getDbId()).and().eq("type", type);
            return queryBuilder.query();
        } catch (SQLException e) {
            // Returns null, not an empty list, on SQLException.
            logger.error("Error ocurred in getData()." + Utils.getStackTrace(e));
            return null;
        }
    }

    public int deleteAll() {
        try {
            DeleteBuilder<TopicType, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId());
            return deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
            return 0;
        }
    }

    /**
     * Removes every topic's link to this type, for example all rows with type 1 under this dbId,
     * and returns the count.
     */
    public int deleteByType(int type) {
        try {
            DeleteBuilder<TopicType, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId()).and().eq("type", type);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
            return 0;
        }
    }

    public void saveOrUpdate(TopicType topicType) {
        try {
            // A null record or null topic id ends the call without saving or logging.
            if (topicType == null || topicType.getTopicId() == null) {
                return;
            }
            QueryBuilder<TopicType, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("dbId", getDbId()).and().eq("topicId", topicType.getTopicId()).and()
                    .eq("type", topicType.getType());
            TopicType countQueryForFirst = queryBuilder.queryForFirst();
            if (countQueryForFirst != null) {
                // Deletes with the same three conditions as the lookup, so only the matching
                // topic-and-type rows are removed.
                DeleteBuilder<TopicType, Long> deleteBuilder = deleteBuilder();
                deleteBuilder.where().eq("dbId", getDbId()).and().eq("topicId", topicType.getTopicId()).and()
                        .eq("type", topicType.getType());
                deleteBuilder.delete();
            }
            saveData(topicType);
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }
}
