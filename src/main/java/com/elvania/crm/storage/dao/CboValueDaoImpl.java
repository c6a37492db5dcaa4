/*
 * Stores rows keyed by the pair of a string id column and a value column, where one id can hold
 * many values. None of these queries filter by dbId, so they see rows under every dbId. Each
 * method logs SQL failures and returns null or 0.
 */
package com.elvania.crm.storage.dao;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.customer.CboValue;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CboValueDaoImpl extends DbBaseDaoImpl<CboValue, Long> {

    Logger logger = LoggerFactory.getLogger(CboValueDaoImpl.class);

    public CboValueDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CboValue.class);
    }

    /**
     * Returns every row sharing the id; an empty list means none exist, and null means the query
     * failed.
     */
    public List<CboValue> getById(String id) {
        QueryBuilder<CboValue, Long> builder = this.queryBuilder();
        try {
            builder.where().eq("id", id);
            return builder.query();
        } catch (SQLException e) {
            logger.error("Error ocurred in getData()." + Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Finds the single row for an id and value pair, or returns null when nothing matches or the
     * query fails.
     */
    public CboValue getLabel(String id, String value) {
        QueryBuilder<CboValue, Long> builder = this.queryBuilder();
        try {
            builder.where().eq("id", id).and().eq("value", value);
            return builder.queryForFirst();
        } catch (SQLException e) {
            logger.error("Error ocurred in getData()." + Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * Returns how many rows were removed; for example 3 if the id held three values.
     */
    public int deleteById(String id) {
        try {
            DeleteBuilder<CboValue, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("id", id);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
        }
        return 0;
    }

    /**
     * With no where clause, this empties the whole table.
     */
    public int deleteAll() {
        try {
            DeleteBuilder<CboValue, Long> deleteBuilder = deleteBuilder();
            return deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
        }
        return 0;
    }

    /**
     * Replaces the row rather than updating it. A row with the same id and value is deleted, then
     * cboValue is inserted as a new row, so columns of the old row that are not set on cboValue
     * are not carried over. A null argument is ignored.
     */
    public void saveOrUpdate(CboValue cboValue) {
        if (cboValue != null) {
            try {
                QueryBuilder<CboValue, Long> builder = queryBuilder();
                builder.where().eq("id", cboValue.getId()).and()
                        .eq("value", cboValue.getValue());
                // The lookup only decides whether the delete is needed; the row it returns is not
                // reused.
                CboValue old = builder.queryForFirst();
                if (old != null) {
                    DeleteBuilder<CboValue, Long> deleteBuilder = deleteBuilder();
                    deleteBuilder.where().eq("id", cboValue.getId()).and()
                            .eq("value", cboValue.getValue());
                    deleteBuilder.delete();
                }
                saveData(cboValue);
            } catch (Exception e) {
                logger.error("Exception: " + Utils.getStackTrace(e));
            }
        }
    }
}
