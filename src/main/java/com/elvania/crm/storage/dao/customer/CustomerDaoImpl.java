/*
 * Stores customers per user and filters them by ownership type and checked filter values. Bulk and
 * single saves replace each customer by deleting its id and inserting it again inside an ORMLite
 * batch. deleteByTag and getCustomerByTag build the same WHERE clause: userId and dbId, an ownerId
 * condition chosen by type, and one equality per checked filter value. The overridden deleteById
 * matches the id column alone, so the save paths rely on it.
 */
package com.elvania.crm.storage.dao.customer;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.customer.FilterItem;
import com.elvania.crm.data.model.customer.FilterItemValue;
import com.elvania.crm.data.model.customer.saas.Customer;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerDaoImpl extends DbBaseDaoImpl<Customer, Long> {
    /**
     * Package-private, unlike the private loggers in the sibling DAOs.
     */
    Logger logger = LoggerFactory.getLogger(CustomerDaoImpl.class);

    public CustomerDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Customer.class);
    }

    /**
     * Filters by user and the isHighSea flag, newest updatedDate first; returns null after logging
     * a SQLException.
     */
    public List<Customer> getAllData(long userId, boolean isHighSea) {
        QueryBuilder<Customer, Long> queryBuilder = queryBuilder();
        try {
            queryBuilder.where().eq("userId", userId).and().eq("isHighSea", isHighSea);
            queryBuilder.orderBy("updatedDate", false);
            return queryBuilder.query();

        } catch (SQLException e) {
            logger.error("Error ocurred in getData()." + Utils.getStackTrace(e));
        }
        return null;
    }

    public void saveOrUpdateCustomer(final List<Customer> items, final Long userId) {
        try {
            // A null list or null user id makes the call a no-op.
            if (items == null || userId == null) {
                return;
            }

            callBatchTasks(new Callable<Customer>() {

                @Override
                public Customer call() {
                    for (int i = 0; i < items.size(); i++) {
                        Customer customer = items.get(i);
                        // Entries without an id are skipped, since the replace step below needs
                        // one.
                        if (customer == null || customer.getId() == null) {
                            continue;
                        }

                        // Replaces the customer by delete and insert rather than update.
                        // deleteById matches only the id column, so a row with this id under
                        // another user or dbId is also removed.
                        deleteById(customer.getId());
                        // Every saved customer is stamped with the given user id, overriding any
                        // value it already had.
                        customer.setUserId(userId);
                        saveData(customer);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }

    public void saveOrUpdateCustomer(final Customer customer, final Long userId) {
        try {
            if (customer == null) {
                return;
            }

            callBatchTasks(new Callable<Customer>() {

                @Override
                public Customer call() {
                    if (customer != null && customer.getId() != null) {
                        deleteById(customer.getId());
                        // Unlike the list version, a null userId is accepted here, and the
                        // customer keeps its own userId.
                        if (userId != null) {
                            customer.setUserId(userId);
                        }
                        saveData(customer);
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }

    /**
     * Returns the number of deleted rows, or 0 when type is 2 or a SQLException was logged.
     */
    public int deleteByTag(Long userId, int type, List<FilterItem> filterItems) {
        int delete = 0;
        // Type 2 returns 0 before any statement is built, so nothing is deleted.
        if (type == 2) {
            return delete;
        }
        try {
            DeleteBuilder<Customer, Long> deleteBuilder = deleteBuilder();
            Where<Customer, Long> where = deleteBuilder.where();
            where.eq("userId", userId).and().eq("dbId", getDbId());
            // Ownership filter by type: 1 keeps rows owned by userId, 0 keeps rows with any owner,
            // -1 keeps rows with no owner. Any other value adds no ownership condition.
            switch (type) {
                case 1:
                    where.and().eq("ownerId", userId);
                    break;
                case 2:
                    where.and().isNotNull("ownerId").and().ne("ownerId", userId);
                    break;
                case 0:
                    where.and().isNotNull("ownerId");
                    break;
                case -1:
                    where.and().isNull("ownerId");
                    break;
                default:
                    break;
            }
            // For each checked item, every checked value adds an AND equality on the column named
            // by getMappingName. For example, an item mapped to "level" with a checked value id of
            // 3 adds level = 3.
            if (filterItems != null) {
                for (int i = 0; i < filterItems.size(); i++) {
                    FilterItem item = filterItems.get(i);
                    if (item.isItemChecked()) {
                        List<FilterItemValue> items = item.getItems();
                        if (items != null) {
                            for (int j = 0; j < items.size(); j++) {
                                if (items.get(j).isChecked()) {
                                    where.and().eq(item.getMappingName(), items.get(j).getId());
                                }
                            }
                        }
                    }
                }
            }

            // The count of rows removed by the built DELETE.
            delete = deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
        }
        return delete;
    }

    public List<Customer> getCustomerByTag(Long userId, int type, List<FilterItem> filterItems,
            String orderByFiled) {
        // A null userId returns null without querying.
        if (userId == null) {
            return null;
        }

        QueryBuilder<Customer, Long> queryBuilder = queryBuilder();
        try {
            Where<Customer, Long> where = queryBuilder.where();
            where.eq("userId", userId).and().eq("dbId", getDbId());
            switch (type) {
                case 1:
                    where.and().eq("ownerId", userId);
                    break;
                // Type 2 selects customers owned by someone else: ownerId is set and differs from
                // userId.
                case 2:
                    where.and().isNotNull("ownerId").and().ne("ownerId", userId);
                    break;
                case 0:
                    where.and().isNotNull("ownerId");
                    break;
                case -1:
                    where.and().isNull("ownerId");
                    break;
                default:
                    break;
            }
            if (filterItems != null) {
                for (int i = 0; i < filterItems.size(); i++) {
                    FilterItem item = filterItems.get(i);
                    if (item.isItemChecked()) {
                        List<FilterItemValue> items = item.getItems();
                        if (items != null) {
                            for (int j = 0; j < items.size(); j++) {
                                if (items.get(j).isChecked()) {
                                    where.and().eq(item.getMappingName(), items.get(j).getId());
                                }
                            }
                        }
                    }
                }
            }

            // orderByFiled is used directly as the column name and sorted descending.
            queryBuilder.orderBy(orderByFiled, false);

            return queryBuilder.query();

        } catch (SQLException e) {
            logger.error("Error ocurred in getData()." + Utils.getStackTrace(e));
        }
        return null;
    }

    @Override
    public int deleteById(Long id) {
        int delete = 0;
        try {
            DeleteBuilder<Customer, Long> deleteBuilder = deleteBuilder();
            Where<Customer, Long> where = deleteBuilder.where();
            where.eq("id", id);
            delete = deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Error ocurred in delete()." + Utils.getStackTrace(e));
        }
        return delete;
    }

}
