/*
 * Reads Territories rows by level or by parentId, bulk-saves a list, and reports whether data is
 * present. Null input returns null or does nothing, and SQL errors are logged rather than thrown.
 */
package com.elvania.crm.storage.dao.approval;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.approval.Territories;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerritoriesDaoImpl extends DbBaseDaoImpl<Territories, Long> {

    private final Logger logger = LoggerFactory.getLogger(TerritoriesDaoImpl.class);

    public TerritoriesDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Territories.class);
    }

    public List<Territories> getTerritoriesByLevel(String level) {
        if ( level == null) {
            return null;
        }
        try {
            QueryBuilder<Territories, Long> qb = this.queryBuilder();
            qb.where().eq("level", level);
            return qb.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;

    }

    /**
     * Returns the rows whose parentId equals the given id. Returns null for a null id or an SQL
     * error, and an empty list when nothing matches.
     */
    public List<Territories> getTerritoriesByParentId(Long parentId) {
        if (parentId == null) {
            return null;
        }
        try {
            QueryBuilder<Territories, Long> qb = this.queryBuilder();
            qb.where().eq("parentId", parentId);
            return qb.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;
    }

   
    /**
     * Saves every element inside one callBatchTasks call, skipping null entries and entries
     * without an id. Nothing is deleted first, so whether existing rows get replaced depends on
     * saveData.
     */
    public void addTerritories(List<Territories> data) {
        if (data == null)
            return;
        try {
            callBatchTasks(new Callable<Territories>() {
                @Override
                public Territories call() {
                    for (int i = 0; i < data.size(); i++) {
                        Territories view = data.get(i);
                        if (view == null || view.getId() == null) {
                            continue;
                        }
                        saveData(view);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }

    /**
     * Reports data as present when at least one row has level "3"; it loads all such rows just to
     * test for one. An error returns false, the same as an empty table.
     */
    public boolean hasData(){
        try {
            QueryBuilder<Territories, Long> qb = this.queryBuilder();
            qb.where().eq("level", "3");
            List<Territories> list = qb.query();
            if(list != null && list.size() > 0){
                return true;
            }
            
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return false;
    }
}
