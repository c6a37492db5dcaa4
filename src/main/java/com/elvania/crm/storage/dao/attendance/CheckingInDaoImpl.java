/*
 * Stores each user's daily sign-in records in a table shared by several databases, and scopes
 * every query and delete to the base class's getDbId() plus a user id. addData replaces a user's
 * records wholesale. It first deletes every row of that user for the current dbId, then inserts
 * the day's entries in one ORMLite batch. getListByDate reads the entries back for a single date.
 */
package com.elvania.crm.storage.dao.attendance;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.attendance.AttendanceCheckingData;
import com.elvania.crm.data.model.attendance.AttendanceDayData;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckingInDaoImpl extends DbBaseDaoImpl<AttendanceCheckingData, Long> {
    private Logger logger = LoggerFactory.getLogger(CheckingInDaoImpl.class);

    public CheckingInDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, AttendanceCheckingData.class);
    }

    public List<AttendanceCheckingData> getListByDate(Long userId, String date) {
        try {
            QueryBuilder<AttendanceCheckingData, Long> builder = queryBuilder();
            // false makes the order descending, so the latest sign-in time comes first.
            builder.orderBy("signintime", false);
            builder.where().eq("dbId", getDbId()).and().eq("signindate", date)
                    .and().eq("userId", userId);
            return builder.query();

        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
        // Reached only after a SQLException has been logged, so on failure callers get null rather
        // than an empty list.
        return null;
    }

    public void addData(AttendanceDayData dayData, Long userId) {
        if (dayData == null) {
            return;
        }
        // deleteAllData has no date condition, so every stored day of this user is removed, not
        // just the day being added. It runs before the daily list is checked, so a null list still
        // leaves the user with no rows. Its boolean result is not consulted.
        deleteAllData(userId);

        final List<AttendanceCheckingData> datas = dayData.getDailyData();
        if (datas == null) {
            return;
        }

        try {
            // The inserts run inside ORMLite's batch mode as one unit. Null entries are skipped
            // rather than saved.
            callBatchTasks(new Callable<AttendanceCheckingData>() {

                @Override
                public AttendanceCheckingData call() {
                    for (int i = 0; i < datas.size(); i++) {
                        AttendanceCheckingData data = datas.get(i);
                        if (data == null) {
                            continue;
                        }

                        saveData(data);
                    }
                    return null;
                }
            });

        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }

    public boolean deleteAllData(Long userId) {
        try {
            DeleteBuilder<AttendanceCheckingData, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("userId", userId).and().eq("dbId", getDbId());
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return false;
    }
}
