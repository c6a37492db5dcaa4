/*
 * Base DAO for ORMLite tables. It wraps create, update, delete and query calls so each failure is
 * logged and turned into 0, null or an empty list instead of an exception. Saving stamps the
 * current dbId on entities that are DbEntity instances, and subclasses later scope their queries
 * by that column. Subclasses add table-specific lookups on top and may override getAllData to
 * filter by dbId.
 */
package com.elvania.crm.storage.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.util.DataUtils;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 基础Dao实现类
 * 
 * @param <T>
 *            实体泛型
 * @param <ID>
 *            ID类型
 */
public abstract class DbBaseDaoImpl<T, ID> extends BaseDaoImpl<T, ID> implements DbBaseDao<T, ID> {

    /**
     * Created with getClass(), so log lines carry the concrete subclass name; subclasses log
     * through this field.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    private String idColumnName;

    public DbBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
        // The primary key column name is read once from the table metadata, so deleteData can
        // match ids without each subclass naming its key column.
        idColumnName = getTableInfo().getIdField().getColumnName();
    }

    @Override
    public int saveData(T data) {
        try {
            // Only DbEntity rows get the dbId; other types are inserted as given. create returns
            // the inserted row count, 1 on success.
            if (data instanceof DbEntity) {
                ((DbEntity) data).setDbId(getDbId());
            }
            return create(data);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return 0;
    }

    @Override
    public int deleteData(ID[] ids) {
        DeleteBuilder<T, ID> deleteBuilder = deleteBuilder();
        try {
            // The array is passed as varargs to in(), so rows whose key is in ids are deleted in
            // one statement and the count is returned; for example, ids {3, 7} removes up to two
            // rows.
            deleteBuilder.where().in(idColumnName, (Object[]) ids);
            return deleteBuilder.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return 0;
    }

    @Override
    public int updateData(T data) {
        try {
            return update(data);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return 0;
    }

    @Override
    public T getData(ID id) {
        try {
            return queryForId(id);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
        return null;
    }

    @Override
    public List<T> getAllData() {
        List<T> list = new ArrayList<T>();
        // Reads every row of the table, with no dbId filter, through an iterator that holds a
        // database cursor. The finally block closes it even when iteration throws, and a failure
        // part way through still returns the rows read so far.
        CloseableWrappedIterable<T> iterable = getWrappedIterable();
        try {
            if (iterable != null) {
                for (T data : iterable) {
                    list.add(data);
                }
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        } finally {
            if (iterable != null) {
                try {
                    iterable.close();
                } catch (Exception e) {
                    logger.error(Utils.getStackTrace(e));
                }
            }
        }
        return list;
    }

    public Long getDbId() {
        // DataUtils supplies the current dbId. When it has none, 0 is used and logged, so saves
        // and dbId-filtered queries then work against the rows stored under 0.
        Long dbId = DataUtils.getDbId();
        if (dbId == null) {
            logger.error("'dbId' is null, so set it's value to 0.");
            dbId = (long) 0;
        }
        return dbId;
    }
}
