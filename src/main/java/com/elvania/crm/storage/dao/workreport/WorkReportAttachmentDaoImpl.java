/*
 * Runs ORMLite queries and deletes on WorkReportAttachment rows keyed by a Long id, matching on
 * the eventId, mongodbFileId or id column. Each method catches SQLException, logs the stack trace
 * through Utils and turns the failure into a null list, a false result or a silent return instead
 * of throwing, so callers must check what comes back. The delete methods return true whenever the
 * statement runs, even if no row matched.
 */
package com.elvania.crm.storage.dao.workreport;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.workreport.WorkReportAttachment;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkReportAttachmentDaoImpl extends DbBaseDaoImpl<WorkReportAttachment, Long> {
    private final Logger logger = LoggerFactory.getLogger(WorkReportAttachmentDaoImpl.class);

    public WorkReportAttachmentDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, WorkReportAttachment.class);
    }
    
    /**
     * Builds a single equality filter on eventId and returns every matching row: an empty list
     * when none match, and null only when the query itself fails.
     */
    public List<WorkReportAttachment> getDataByEventId(Long eventId) {
        try {
            QueryBuilder<WorkReportAttachment, Long> builder = queryBuilder();
            builder.where().eq("eventId", eventId);
            return builder.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * A null id returns false without touching the database; any other value removes every row
     * whose mongodbFileId equals it.
     */
    public boolean deleteDataByMangoDbId(String mongodbId) {
        if(mongodbId == null) return false;
        
        try {
            DeleteBuilder<WorkReportAttachment, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("mongodbFileId",mongodbId);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
            return false;
        }
    }
    
    /**
     * Removes rows whose id column equals the given value; true only means the statement ran
     * without error.
     */
    public boolean deleteDataById(Long id) {
        try {
            DeleteBuilder<WorkReportAttachment, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("id",id);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
            return false;
        }
    }
    
    /**
     * Matches taskId against the eventId column, the same column getDataByEventId filters on, so
     * it removes exactly the rows that method would return for that id.
     */
    public boolean deleteDataByTaskId(Long taskId){
        try {
            DeleteBuilder<WorkReportAttachment, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("eventId",taskId);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
            return false;
        }
    }
    
    /**
     * A null record is ignored, and any exception from saving is logged and swallowed, so the
     * caller gets no signal that the save failed.
     */
    public void saveOrUpdate(WorkReportAttachment record) {
        if (null == record) return;
        try {
            queryBuilder();
            saveData(record);
        } catch (Exception e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }
}
