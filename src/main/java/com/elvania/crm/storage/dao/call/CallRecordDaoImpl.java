/*
 * Persists call records per user within the current dbId, with the user id resolved lazily from
 * DataUtils and cached on the instance. The list query, bulk delete and upsert all share the dbId
 * and userId filter. saveOrUpdate identifies an existing record by customer, callee number and
 * record id before choosing update or insert.
 */
package com.elvania.crm.storage.dao.call;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.call.CallRecord;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallRecordDaoImpl extends DbBaseDaoImpl<CallRecord, Long> {
    private Logger logger = LoggerFactory.getLogger(CallRecordDaoImpl.class);
    private long userId;

    public CallRecordDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CallRecord.class);
    }

    public long getUserId() {
        // A value of 0 or less means unresolved, so a non-positive answer from DataUtils is
        // fetched again on the next call.
        if (userId <= 0) {
            userId = DataUtils.getUserId();
        }
        return userId;
    }

    public List<CallRecord> getCallRecordList() {
        QueryBuilder<CallRecord, Long> queryBuilder = queryBuilder();
        try {
            // Descending, so the most recent call is listed first.
            queryBuilder.orderBy("lastCallTime", false);
            queryBuilder.where().eq("dbId", getDbId()).and()
                    .eq("userId", getUserId());

            return queryBuilder.query();
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    public int deleteAll() {
        int result = 0;
        try {
            DeleteBuilder<CallRecord, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId()).and()
                    .eq("userId", getUserId());

            // The count of deleted rows; it stays 0 when the delete throws.
            result = deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }

        return result;
    }

    public int saveOrUpdate(CallRecord callRecord) {
        int result = 0;
        if (callRecord != null) {
            try {
                // Matches on five columns, with each value turned into text; a user id of 7, for
                // example, is compared as "7". The first hit only decides update versus insert,
                // and update then writes callRecord by its own primary key.
                CallRecord record = queryBuilder().where().eq("dbId", getDbId())
                        .and().eq("userId", String.valueOf(getUserId())).and()
                        .eq("customerId", String.valueOf(callRecord.getCustomerId())).and()
                        .eq("calleeNbr", String.valueOf(callRecord.getCalleeNbr())).and()
                        .eq("recordId", String.valueOf(callRecord.getRecordId())).queryForFirst();

                if (record != null) {
                    result = update(callRecord);
                } else {
                    result = saveData(callRecord);
                }

            } catch (SQLException e) {
                logger.error(Utils.getStackTrace(e));
            }
        }

        // 0 when callRecord is null or a SQLException was logged, otherwise the row count from
        // update or saveData.
        return result;
    }
}
