/*
 * Reads and writes the locally cached attachments of tasks. Rows are grouped by eventId, and each
 * file is identified by mongodbFileId. Saving is insert-only and skips any attachment already
 * stored for the same task and file.
 */
package com.elvania.crm.storage.dao.task;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.task.TaskAttachment;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DAO for a task's attachments (eventId is the task id).
 */
public class TaskAttachmentDaoImpl extends DbBaseDaoImpl<TaskAttachment, Long> {

    private final Logger logger = LoggerFactory.getLogger(TaskAttachmentDaoImpl.class);

    public TaskAttachmentDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TaskAttachment.class);
    }

    /**
     * Returns an empty list when the task has no attachments and null when the query fails.
     */
    public List<TaskAttachment> getDataByEventId(Long eventId) {
        try {
            return queryBuilder().where().eq("eventId", eventId).query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Removes every row with this file id, across all tasks, and returns true even when nothing
     * matched.
     */
    public boolean deleteDataByMangoDbId(String mongodbId) {
        try {
            DeleteBuilder<TaskAttachment, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("mongodbFileId", mongodbId);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return false;
    }

    /**
     * Stores the attachment once: a row with the same task and file is kept as it is.
     */
    public void saveOrUpdate(TaskAttachment record) {
        // A null record is ignored.
        if (record == null) {
            return;
        }
        try {
            // The pair of task id and file id is the duplicate key.
            TaskAttachment exist = queryBuilder().where().eq("eventId", record.getEventId()).and()
                    .eq("mongodbFileId", record.getMongodbFileId()).queryForFirst();
            // An existing row is not updated with the new record's other fields.
            if (exist == null) {
                saveData(record);
            }
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }
}
