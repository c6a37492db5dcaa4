/*
 * Stores Stream records keyed by a dynamic id. Every query and delete is limited to rows whose
 * dbId column equals getDbId(). The lookup returns null and the deletes return 0 after logging a
 * SQLException, so callers cannot tell a failure from an empty result. saveOrUpdate replaces a
 * record by deleting any rows with the same dynamic id and then passing the new stream to
 * saveData.
 */
package com.elvania.crm.storage.dao.dynamic;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.dynamic.Stream;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * table DynamicStreamDaoImpl dao class
 */
public class DynamicStreamDaoImpl extends DbBaseDaoImpl<Stream, Long> {
    Logger logger = LoggerFactory.getLogger(DynamicStreamDaoImpl.class);

    public DynamicStreamDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Stream.class);
    }

    /**
     * Returns the first row matching both dbId and dynamicId, or null when none matches or the
     * query fails.
     */
    public Stream getByDynamicId(String dynamicId) {
        QueryBuilder<Stream, Long> queryBuilder = queryBuilder();
        try {
            queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicId);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            logger.error("Error ocurred in getData()." + Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Deletes only this dbId's rows, not the whole table, and returns how many were removed.
     */
    public int deleteAll() {
        try {
            DeleteBuilder<Stream, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId());
            return deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
            return 0;
        }
    }

    public int deleteByDynamicId(String dynamicId) {
        try {
            DeleteBuilder<Stream, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicId);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
            return 0;
        }
    }

    /**
     * Returns without saving or logging when the stream or its dynamic id is null, since the
     * lookup needs the id as its key.
     */
    public void saveOrUpdate(Stream stream) {
        try {
            if (stream == null || stream.getDynamicId() == null) {
                return;
            }
            QueryBuilder<Stream, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", stream.getDynamicId());
            // Serves only as an existence check; the found row is not merged into the new one.
            Stream countQueryForFirst = queryBuilder.queryForFirst();
            if (countQueryForFirst != null) {
                // Removes every row with this dynamic id, so duplicates collapse into the single
                // record saved next.
                deleteByDynamicId(stream.getDynamicId());
            }
            saveData(stream);
        } catch (Exception e) {
            logger.error("Exception: " + Utils.getStackTrace(e));
        }
    }
}
