/*
 * Replaces the stored administrative regions with a new list in one pass, and copies each region's
 * center into its own longitude and latitude fields before the insert.
 */
package com.elvania.crm.storage.dao;

import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.AdministrativeRegion;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdministrativeDaoImpl extends DbBaseDaoImpl<AdministrativeRegion, Long> {

    private Logger logger = LoggerFactory.getLogger(AdministrativeDaoImpl.class);

    public AdministrativeDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, AdministrativeRegion.class);
    }

    public void saveAllData(final List<AdministrativeRegion> regionList) {
        // A null list is a no-op that keeps the existing rows, whereas an empty list still empties
        // the table.
        if (regionList == null) {
            return;
        }
        try {
            // The delete has no where clause, so it removes every row whatever dbId it was saved
            // under; it runs before, and outside, the batch.
            deleteBuilder().delete();
            // callBatchTasks runs the inserts as one batch. A failed saveData is logged by the
            // base class and returns 0, so the loop carries on with the next region.
            callBatchTasks(new Callable<AdministrativeRegion>() {

                @Override
                public AdministrativeRegion call() throws Exception {
                    for (int i = 0; i < regionList.size(); i++) {
                        AdministrativeRegion data = regionList.get(i);
                        // Regions without a center keep whatever lng and lat they already carry.
                        if (data.getCenter() != null) {
                            data.setLng(data.getCenter().getLng());
                            data.setLat(data.getCenter().getLat());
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
}
