/*
 * Keeps DynamicType rows that link a dynamic id to a numeric dynamic type, a user id or a group
 * id, and every query is filtered by the dbId column equal to getDbId(). The list lookups sort
 * rows by createDate descending and return null after logging any exception. Three saveOrUpdateBy
 * methods replace the row matching the dynamic id plus one key (type, user or group) by deleting
 * it and calling saveData. saveOrUpdateByDynamicId instead moves an existing row to a new group.
 * The delete-by type, user and group methods spare rows flagged isSendFailed, while deleteAll,
 * deleteByDynamicId and removeDynamicType do not.
 */
package com.elvania.crm.storage.dao.dynamic;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.dynamic.DynamicType;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * table DynamicTypeDaoImpl dao class
 */
public class DynamicTypeDaoImpl extends DbBaseDaoImpl<DynamicType, Long> {
    Logger logger = LoggerFactory.getLogger(DynamicTypeDaoImpl.class);

    public DynamicTypeDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, DynamicType.class);
    }

    /**
     * Lists the rows of one dynamic type in this dbId, with orderBy false meaning descending
     * createDate; returns null, not an empty list, on error.
     */
    public List<DynamicType> getByDynamicType(long dynamicType) {
        QueryBuilder<DynamicType, Long> queryBuilder = queryBuilder();
        try {
            queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicType", dynamicType);
            queryBuilder.orderBy("createDate", false);
            return queryBuilder.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Runs the same query as getByDynamicType but matched on userId, with the same ordering and
     * null-on-error result.
     */
    public List<DynamicType> getByDynamicUserId(Long userId) {
        QueryBuilder<DynamicType, Long> queryBuilder = queryBuilder();
        try {
            queryBuilder.where().eq("dbId", getDbId()).and().eq("userId", userId);
            queryBuilder.orderBy("createDate", false);
            return queryBuilder.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Uses the same pattern keyed on groupId.
     */
    public List<DynamicType> getByDynamicGroupId(String groupId) {
        QueryBuilder<DynamicType, Long> queryBuilder = queryBuilder();
        try {
            queryBuilder.where().eq("dbId", getDbId()).and().eq("groupId", groupId);
            queryBuilder.orderBy("createDate", false);
            return queryBuilder.query();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Deletes every row for this dbId regardless of isSendFailed, returning the count, or 0 on any
     * exception.
     */
    public int deleteAll() {
        try {
            DeleteBuilder<DynamicType, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId());
            return deleteBuilder.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return 0;
        }
    }

    /**
     * Removes all rows of a dynamic id across every type, user and group within this dbId.
     */
    public int deleteByDynamicId(String dynamicId) {
        try {
            DeleteBuilder<DynamicType, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicId);
            return deleteBuilder.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return 0;
        }
    }

    /**
     * The isSendFailed false condition keeps failed sends. For example, with three rows of type 2
     * where one is flagged as failed, this deletes two rows and returns 2.
     */
    public int deleteByDynamicType(long dynamicType) {
        try {
            DeleteBuilder<DynamicType, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicType", dynamicType).and().eq("isSendFailed", false);
            return deleteBuilder.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return 0;
        }
    }

    /**
     * Does the same clean-up by user id; rows with isSendFailed true survive.
     */
    public int deleteByDynamicUserId(Long userId) {
        try {
            DeleteBuilder<DynamicType, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId()).and().eq("userId", userId).and().eq("isSendFailed", false);
            return deleteBuilder.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return 0;
        }
    }

    /**
     * Does the same clean-up by group id; rows with isSendFailed true survive.
     */
    public int deleteByDynamicGroupId(String groupId) {
        try {
            DeleteBuilder<DynamicType, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("dbId", getDbId()).and().eq("groupId", groupId).and().eq("isSendFailed", false);
            return deleteBuilder.delete();
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
            return 0;
        }
    }

    /**
     * Treats dynamicId plus dynamicType as the record's key; a null record or null dynamic id is
     * ignored without logging.
     */
    public void saveOrUpdateByType(DynamicType dynamicType) {
        try {
            if (dynamicType == null || dynamicType.getDynamicId() == null) {
                return;
            }
            QueryBuilder<DynamicType, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicType.getDynamicId()).and()
                    .eq("dynamicType", dynamicType.getDynamicType());
            DynamicType countQueryForFirst = queryBuilder.queryForFirst();
            // Deletes every row with that key before saving, so repeated calls leave one row per
            // dynamic id and type.
            if (countQueryForFirst != null) {
                DeleteBuilder<DynamicType, Long> deleteBuilder = deleteBuilder();
                deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicType.getDynamicId()).and()
                        .eq("dynamicType", dynamicType.getDynamicType());
                deleteBuilder.delete();
            }
            saveData(dynamicType);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Uses the same replace step, keyed on dynamicId plus userId.
     */
    public void saveOrUpdateByUserId(DynamicType dynamicType) {
        try {
            if (dynamicType == null || dynamicType.getDynamicId() == null) {
                return;
            }
            QueryBuilder<DynamicType, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicType.getDynamicId()).and()
                    .eq("userId", dynamicType.getUserId());
            DynamicType countQueryForFirst = queryBuilder.queryForFirst();
            if (countQueryForFirst != null) {
                DeleteBuilder<DynamicType, Long> deleteBuilder = deleteBuilder();
                deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicType.getDynamicId()).and()
                        .eq("userId", dynamicType.getUserId());
                deleteBuilder.delete();
            }
            saveData(dynamicType);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Uses the same replace step, keyed on dynamicId plus groupId.
     */
    public void saveOrUpdateByGroupId(DynamicType dynamicType) {
        try {
            if (dynamicType == null || dynamicType.getDynamicId() == null) {
                return;
            }
            QueryBuilder<DynamicType, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicType.getDynamicId()).and()
                    .eq("groupId", dynamicType.getGroupId());
            DynamicType countQueryForFirst = queryBuilder.queryForFirst();
            if (countQueryForFirst != null) {
                DeleteBuilder<DynamicType, Long> deleteBuilder = deleteBuilder();
                deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicType.getDynamicId()).and()
                        .eq("groupId", dynamicType.getGroupId());
                deleteBuilder.delete();
            }
            saveData(dynamicType);
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * Looks up the row for this dynamic id under the groupId argument, which may differ from
     * dynamicType.getGroupId().
     */
    public void saveOrUpdateByDynamicId(DynamicType dynamicType, String groupId) {
        try {
            if (dynamicType == null || dynamicType.getDynamicId() == null) {
                return;
            }
            
            QueryBuilder<DynamicType, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicType.getDynamicId()).and().eq("groupId", groupId);
            DynamicType old = queryBuilder.queryForFirst();
            // When the stored row has the same dynamic type, only its groupId column is rewritten
            // to the record's group. For example, id "d1" moves from group "a" to group "b", and
            // the other columns of the stored row keep their values.
            if (old != null && old.getDynamicType() == dynamicType.getDynamicType()) {
                UpdateBuilder<DynamicType, Long> updateBuilder = updateBuilder();
                updateBuilder.updateColumnValue("groupId", dynamicType.getGroupId());
                updateBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicType.getDynamicId()).and()
                        .eq("groupId", groupId);
                updateBuilder.update();
            } else {
                // When no row exists under the given group, or the stored row has another type,
                // the record is saved as a new row and any row found stays untouched.
                saveData(dynamicType);
            }
        } catch (Exception e) {
            logger.error(Utils.getStackTrace(e));
        }
    }

    /**
     * 删除类型
     * 
     * @param dynamicId
     * @param dynamicType
     * @return
     */
    public int removeDynamicType(String dynamicId, long dynamicType) {
        // Deletes rows matching both the dynamic id and the type within this dbId, including rows
        // flagged isSendFailed; returns 0 when a SQLException is thrown.
        DeleteBuilder<DynamicType, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("dbId", getDbId()).and().eq("dynamicId", dynamicId).and().eq("dynamicType", dynamicType);
            return deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }

    }
}
