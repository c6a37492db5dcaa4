/*
 * Reads, deletes and upserts customer document rows keyed by user id, item id and pid, with
 * single-row access by id or locPkId. None of these statements filters on dbId. Every SQL failure
 * is logged and turned into null, false or a silent return rather than thrown.
 */
package com.elvania.crm.storage.dao.customer;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.customer.CustDocument;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustDocumentDaoImpl extends DbBaseDaoImpl<CustDocument, Long> {
    private final Logger logger = LoggerFactory.getLogger(CustDocumentDaoImpl.class);

    public CustDocumentDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CustDocument.class);
    }

    public CustDocument getDataById(Long id) {
        try {
            // A null id returns null without building a query.
            if (id == null) {
                return null;
            }
            QueryBuilder<CustDocument, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("id", id);
            return queryBuilder.queryForFirst();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;
    }

    public List<CustDocument> getData(Long userId, Long id, Long pid) {
        try {
            // If any argument is null the method returns null, not an empty list, and does no
            // query.
            if (userId == null || id == null || pid == null) {
                return null;
            }
            QueryBuilder<CustDocument, Long> queryBuilder = queryBuilder();
            // The id parameter is matched against the itemid column, not the id column.
            queryBuilder.where().eq("userId", userId).and()
                    .eq("pid", pid).and().eq("itemid", id);
            return queryBuilder.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * There is no null check here. It returns true once the delete statement runs, even if no row
     * matched, and false only on SQLException.
     */
    public boolean deleteData(Long userId, Long id, Long pid) {
        try {
            DeleteBuilder<CustDocument, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("userId", userId).and()
                    .eq("itemid", id).and().eq("pid", pid);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return false;
    }

    public boolean deleteByDataId(Long dataId) {
        try {
            DeleteBuilder<CustDocument, Long> deleteBuilder = deleteBuilder();
            // Removes rows by the locPkId column, not by id.
            deleteBuilder.where().eq("locPkId", dataId);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return false;
    }

    public void saveOrUpdate(CustDocument custDocument) {
        try {
            if (custDocument != null) {
                CustDocument doc = null;
                Long userId = custDocument.getUserId();
                Long id = custDocument.getId();
                Long itemId = custDocument.getItemid();
                Long pid = custDocument.getPid();

                // The lookup needs all four keys. If any is null, doc stays null and the document
                // is always inserted as new.
                if (userId != null && id != null && itemId != null && pid != null) {
                    QueryBuilder<CustDocument, Long> queryBuilder = queryBuilder();
                    queryBuilder.where().eq("userId", userId).and()
                            .eq("id", id).and()
                            .eq("itemid", itemId).and()
                            .eq("pid", pid);

                    doc = queryBuilder.queryForFirst();
                }

                if (doc == null) {
                    saveData(custDocument);
                } else {
                    update(custDocument);
                }
            }
        } catch (Exception e) {
            // Catches Exception, so any failure, not just a SQL one, is logged under the
            // "SQLException:" prefix and swallowed.
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }
}
