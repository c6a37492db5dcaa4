/*
 * Keeps per-user read and copy people choices in WorkReportSaveReadEmployee rows, using the userId
 * and dbId pair as the lookup key. getReadCopyPeople reads the first row for a pair. saveOrUpdate
 * first updates readPeopleId and copyPeopleId on rows matching that pair and only falls back to
 * saveData when no row changed. SQL failures are logged and yield null or no effect.
 */
package com.elvania.crm.storage.dao.workreport;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.workreport.WorkReportSaveReadEmployee;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkReportSaveReadEmployeeDaoImpl extends DbBaseDaoImpl<WorkReportSaveReadEmployee, Long> {
    private final Logger logger = LoggerFactory.getLogger(WorkReportSaveReadEmployee.class);

    public WorkReportSaveReadEmployeeDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, WorkReportSaveReadEmployee.class);
    }
    
    /**
     * queryForFirst gives null when no row has this userId and dbId; if several rows share the
     * pair, no ordering is set, so which one returns is not fixed here.
     */
    public WorkReportSaveReadEmployee getReadCopyPeople(Long userId,Long dbId) {
        QueryBuilder<WorkReportSaveReadEmployee, Long> builder = queryBuilder();
        try {
            builder.where().eq("userId", userId).and().eq("dbId", dbId);
            return builder.queryForFirst();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
            return null;
        }
    }

    public void saveOrUpdate(WorkReportSaveReadEmployee record) {
        if (null == record) return;
        try {
            UpdateBuilder<WorkReportSaveReadEmployee, Long> builder = updateBuilder();
            builder.where().eq("userId", record.getUserId()).and().eq("dbId", record.getDbId());
            builder.updateColumnValue("readPeopleId", record.getReadPeopleId());
            builder.updateColumnValue("copyPeopleId", record.getCopyPeopleId());
            // update returns the count of changed rows. Zero means no row exists yet for this
            // userId/dbId pair, so the record is saved as a new one; when several rows match, all
            // of them get the new values.
            int count = builder.update();
            if (count == 0) {
                saveData(record);
            }
        } catch (Exception e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }
}
