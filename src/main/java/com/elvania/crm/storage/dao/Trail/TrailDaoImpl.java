/*
 * Reads, replaces and deletes TrailInfo rows for one user through ORMLite builders inherited from
 * DbBaseDaoImpl. Filtered reads and deletes use the same steps: match userId and the current
 * getDbId(), narrow by an owner mode, then AND one equality for each checked filter value. Both
 * saveOrUpdateCustomer overloads replace an item by calling the overridden deleteById and then
 * saveData inside callBatchTasks. SQL failures are logged and returned as null or 0 rather than
 * thrown.
 */
package com.elvania.crm.storage.dao.Trail;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.trail.TrailInfo;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrailDaoImpl extends DbBaseDaoImpl<TrailInfo,Long>{
    Logger logger = LoggerFactory.getLogger(TrailDaoImpl.class);
    public TrailDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TrailInfo.class);
    }

    /**
     * Returns the user's rows with the given isHighSea flag, sorted by updatedDate descending (the
     * false argument). Returns null on SQL error, so callers must check for it.
     */
    public List<TrailInfo> getAllData(long userId, boolean isHighSea) {
        QueryBuilder<TrailInfo, Long> queryBuilder = queryBuilder();
        try {
            
            queryBuilder.where().eq("userId", userId).and().eq("isHighSea", isHighSea);
            queryBuilder.orderBy("updatedDate", false);

            return queryBuilder.query();
        } catch (SQLException e) {
            logger.error("Error ocurred in getData()." + Utils.getStackTrace(e));
            return null;
        }

    }

    /** 批量存或更新客户信息 */
    public void saveOrUpdateCustomer(final List<TrailInfo> items, final Long userId) {
        // A null list or null user skips everything. Inside the batch, null items and items
        // without an id are skipped, so deleteById never receives a null id.
        if(items == null || userId == null) {
            return;
        }

        try {
            callBatchTasks(new Callable<TrailInfo>() {
                @Override
                public TrailInfo call() {
                    for (int i = 0; i < items.size(); i++) {
                        TrailInfo item = items.get(i);
                        if (item == null || item.getId() == null) {
                            continue;
                        }
                        // Deleting before saving replaces any stored row that has this id. The
                        // list's userId is then set on every kept item, overriding the value the
                        // item carried.
                        deleteById(item.getId());
                        item.setUserId(userId);
                        saveData(item);
                    }
                    return null;
                }
            });
        }
        catch(SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }

    /**
     * Unlike the list form, a null userId is accepted here and leaves the item's own userId
     * unchanged. An item without an id is ignored without any error.
     */
    public void saveOrUpdateCustomer(final TrailInfo item, final Long userId) {
        if(item == null) {
            return;
        }
        
        try {
            callBatchTasks(new Callable<TrailInfo>() {
                @Override
                public TrailInfo call() {
                    if (item == null || item.getId() == null) {
                        return null;
                    }
                    deleteById(item.getId());
                    if(userId != null){
                    	item.setUserId(userId);
                    }
                    saveData(item);

                    return null;
                }
            });
        }
        catch(SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }

    /** 根据筛选条件删除客户信息 */
    public int deleteByTag(Long userId, int filterType, List<FilterItem> condition) {
        // 类型为2时不删除
        if (filterType == 2) {
            return 0;
        }

        // Every delete is limited to this user's rows in the current dbId. Dropping either clause
        // would widen what gets removed.
        try {
            DeleteBuilder<TrailInfo, Long> deleteBuilder = this.deleteBuilder();
            Where<TrailInfo, Long> where = deleteBuilder.where();

            where.eq("userId", userId).and().eq("dbId", getDbId());

            // 根据归属人筛选
            switch (filterType) {
                // Owner modes: -1 means no owner, 0 means any owner, 1 means owned by userId. Any
                // other value adds no owner clause.
                case -1:
                    where.and().isNull("ownerId");
                    break;
                case 0:
                    where.and().isNotNull("ownerId");
                    break;
                case 1:
                    where.and().eq("ownerId", userId);
                    break;
                case 2:
                    where.and().isNotNull("ownerId").and().ne("ownerId", userId);
                    break;
            }

            // 根据选中的筛选项进行筛选
            if (condition != null) {
                // Each checked value adds its own AND equality on the item's mapping column. For
                // example, an item mapped to X with values 3 and 5 checked gives X = 3 AND X = 5.
                // Unchecked items add nothing.
                for (int i = 0; i < condition.size(); i++) {
                    FilterItem preItem = condition.get(i);
                    if (preItem.isItemChecked()) {
                        List<FilterItemValue> preItemVals = preItem.getItems();
                        if (preItemVals != null) {
                            for (int k = 0; k < preItemVals.size(); k++) {
                                if (preItemVals.get(k).isChecked()) {
                                    where.and().eq(preItem.getMappingName(),
                                            preItemVals.get(k).getId());
                                }
                            }
                        }
                    }
                }
            }

            // Returns the number of rows removed, or 0 on SQL error, so 0 does not tell a failure
            // apart from no match.
            return deleteBuilder.delete();
        }
        catch(SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
            return 0;
        }
    }

    /**
     * Uses the same filter as deleteByTag, but filterType 2 takes effect here and selects rows
     * owned by someone other than userId. Results are sorted by orderColumnName descending. A null
     * userId or an SQL error returns null.
     */
    public List<TrailInfo> getCustomerByTag(Long userId, int filterType, List<FilterItem> condition,
            String orderColumnName) {
        if(userId == null) {
            return null;
        }

        QueryBuilder<TrailInfo, Long> queryBuilder = this.queryBuilder();
        try {
            Where<TrailInfo, Long> where = queryBuilder.where();
            where.eq("userId", userId).and().eq("dbId", getDbId());

            // 根据归属人筛选
            switch (filterType) {
                case -1:
                    where.and().isNull("ownerId");
                    break;
                case 0:
                    where.and().isNotNull("ownerId");
                    break;
                case 1:
                    where.and().eq("ownerId", userId);
                    break;
                case 2:
                    where.and().isNotNull("ownerId").and().ne("ownerId", userId);
                    break;
            }

            // 根据选中的筛选项进行筛选
            if (condition != null) {
                for (int i = 0; i < condition.size(); i++) {
                    FilterItem preItem = condition.get(i);
                    if (preItem.isItemChecked()) {
                        List<FilterItemValue> preItemVals = preItem.getItems();
                        if (preItemVals != null) {
                            for (int k = 0; k < preItemVals.size(); k++) {
                                if (preItemVals.get(k).isChecked()) {
                                    where.and().eq(preItem.getMappingName(),
                                            preItemVals.get(k).getId());
                                }
                            }
                        }
                    }
                }
            }

            // 按指定列降序排序
            queryBuilder.orderBy(orderColumnName, false);

            return queryBuilder.query();
        }
        catch(SQLException e) {
            logger.error("Error ocurred in getData()." + Utils.getStackTrace(e));
            return null;
        }
    }

    /**
     * Overrides the base delete to match the "id" column. Both saveOrUpdateCustomer overloads call
     * it, and because it catches its own error, a failed delete does not stop their loop: the save
     * still runs.
     */
    @Override
    public int deleteById(Long id) {
        try {
            DeleteBuilder<TrailInfo, Long> deleteBuilder = this.deleteBuilder();
            Where<TrailInfo, Long> where = deleteBuilder.where();
            where.eq("id", id);
            return deleteBuilder.delete();
        }
        catch(SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
            return 0;
        }
    }
}
