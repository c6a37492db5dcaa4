/*
 * Stores Topic rows keyed by a string id, with all reads and deletes limited to rows whose dbId
 * equals getDbId(). getById returns null and the delete methods return 0 after logging a
 * SQLException. saveOrUpdate replaces an existing topic by deleting the rows with its id and then
 * handing the new topic to saveData.
 */
package com.elvania.crm.storage.dao.dynamic;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.dynamic.Topic;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * table TopicDaoImpl dao class
 */
public class TopicDaoImpl extends DbBaseDaoImpl<Topic, Long> {
    Logger logger = LoggerFactory.getLogger(TopicDaoImpl.class);

    public TopicDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Topic.class);
    }

    /**
     * Matches the "id" column against the given string and returns the first match, or null.
     */
    public Topic getById(String id) {
        QueryBuilder<Topic, Long> queryBuilder = queryBuilder();
        try {
            queryBuilder.where().eq("dbId", getDbId()).and().eq("id", id);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            logger.error("Error ocurred in getData()." + Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Clears only this dbId's topics and returns how many rows were removed.
     */
    public int deleteAll() {
        try {
            DeleteBuilder<Topic, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId());
            return deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
            return 0;
        }
    }

    public int deleteById(String id) {
        try {
            DeleteBuilder<Topic, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId()).and().eq("id", id);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
            return 0;
        }
    }

    public void saveOrUpdate(Topic topic) {
        try {
            // Null topics or null ids are dropped without a log entry.
            if (topic == null || topic.getId() == null) {
                return;
            }
            QueryBuilder<Topic, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("dbId", getDbId()).and().eq("id", topic.getId());
            Topic countQueryForFirst = queryBuilder.queryForFirst();
            if (countQueryForFirst != null) {
                // deleteById catches its own SQLException and returns 0 instead of throwing, so
                // saveData still runs if this delete fails.
                deleteById(topic.getId());
            }
            saveData(topic);
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }
}
