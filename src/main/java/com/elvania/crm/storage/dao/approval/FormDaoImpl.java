/*
 * Reads and deletes the user's Form rows in the current dbId, either all of them or only those
 * whose type is "common". Reads return null and deletes return 0 on SQL error.
 */
package com.elvania.crm.storage.dao.approval;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.form.Form;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormDaoImpl extends DbBaseDaoImpl<Form, Long> {

    private final Logger logger = LoggerFactory.getLogger(FormDaoImpl.class);

    public FormDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Form.class);
    }

    /**
     * 获取用户所有的表单
     */
    public List<Form> getAllData(Long userId) {
        try {
            QueryBuilder<Form,Long> qb=queryBuilder();
            // Sorted by id ascending. orderBy returns the builder, so where() still applies to
            // this same query.
            qb.orderBy("id", true).where().eq("userId", userId).and().eq("dbId",getDbId());
            return qb.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;
    }
    public List<Form> getAllCommonData(Long userId) {
        try {
            QueryBuilder<Form,Long>qb= queryBuilder();
            // No ordering is set here, so result order is left to the database.
            qb.where().eq("type","common").and().eq("userId", userId).and().eq("dbId",getDbId());
            return qb.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;
    }

    /**
     * 根据用户id删除所有的表单
     */
    public int deleteAllData(Long userId) {
        try {
            DeleteBuilder<Form,Long> db = deleteBuilder();
            db.where().eq("userId", userId).and().eq("dbId",getDbId());
            // Returns the number of rows removed; 0 also stands for a logged failure.
            return db.delete();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return 0;
    }
    /**
     * Narrower than deleteAllData: only "common" forms are removed, and the user's other forms
     * stay.
     */
    public int deleteAllCommonData(Long userId) {
        try {
            DeleteBuilder<Form,Long> db = deleteBuilder();
            db.where().eq("userId", userId).and().eq("dbId",getDbId()).and().eq("type", "common");
            return db.delete();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return 0;
    }

}
