/*
 * Persists call contacts per user within the current dbId. The user id is read lazily from
 * DataUtils and cached on the DAO instance. Reads, bulk deletes and the upsert all filter on the
 * same dbId and userId pair. saveOrUpdate chooses between update and insert by first looking for
 * an existing row with the same flag and id.
 */
package com.elvania.crm.storage.dao.call;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.call.CallContact;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallContactDaoImpl extends DbBaseDaoImpl<CallContact, Long> {
    private Logger logger = LoggerFactory.getLogger(CallContactDaoImpl.class);
    /**
     * Holds 0 until getUserId first resolves it; after that it is reused for the life of this DAO
     * instance.
     */
    private long userId;

    public CallContactDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CallContact.class);
    }

    public long getUserId() {
        // Any non-positive value counts as unresolved, so if DataUtils returns 0 or less the
        // lookup is repeated on every call.
        if (userId <= 0) {
            userId = DataUtils.getUserId();
        }
        return userId;
    }

    public List<CallContact> getCallContactList() {
        QueryBuilder<CallContact, Long> queryBuilder = queryBuilder();

        try {
            // true gives ascending order, so the oldest update comes first.
            queryBuilder.orderBy(CallContact.UPDATED_DATE, true);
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
            DeleteBuilder<CallContact, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId()).and()
                    .eq("userId", getUserId());

            // Returns the number of rows removed; result stays 0 if the delete throws.
            result = deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error(Utils.getStackTrace(e));
        }

        return result;
    }

    /**
     * Returns the row count from update or saveData. It returns 0 when the argument is null or the
     * lookup throws. flag and id are compared as their String.valueOf text, so an id of 42 is
     * matched against "42".
     */
    public int saveOrUpdate(CallContact callContact) {
        int result = 0;
        if (callContact != null) {
            try {
                CallContact contact = queryBuilder().where()
                        .eq("dbId", getDbId()).and().eq("userId", getUserId())
                        .and().eq(CallContact.FLAG, String.valueOf(callContact.getFlag())).and()
                        .eq(CallContact.ID, String.valueOf(callContact.getId())).queryForFirst();

                if (contact != null) {
                    result = update(callContact);
                } else {
                    result = saveData(callContact);
                }

            } catch (SQLException e) {
                logger.error(Utils.getStackTrace(e));
            }
        }

        return result;
    }
}
