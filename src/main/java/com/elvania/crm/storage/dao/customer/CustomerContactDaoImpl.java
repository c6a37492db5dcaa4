/*
 * Manages customer contact rows, looked up and deleted by owner id, customer id or contact id.
 * None of these queries adds a dbId condition. saveOrUpdate checks for an existing id before
 * choosing insert or update, while updateIfExit writes without checking. Failures are logged and
 * reported as null or false, or simply dropped.
 */
package com.elvania.crm.storage.dao.customer;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.elvania.crm.storage.dao.DbBaseDaoImpl;
import com.elvania.crm.util.Utils;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerContactDaoImpl extends DbBaseDaoImpl<CustomerContact, Long> {
    private final Logger logger = LoggerFactory.getLogger(CustomerContactDaoImpl.class);

    public CustomerContactDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, CustomerContact.class);
    }

    public List<CustomerContact> getDataByUserId(Long userId) {
        try {
            QueryBuilder<CustomerContact, Long> queryBuilder = queryBuilder();
            // Descending by id, so the highest id comes first.
            queryBuilder.orderBy("id", false);
            // The userId argument is compared with the ownerId column.
            queryBuilder.where().eq("ownerId", userId);
            return queryBuilder.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return null;
    }

    public List<CustomerContact> getDataByCustId(String custId) {
        try {
            QueryBuilder<CustomerContact, Long> queryBuilder = queryBuilder();
            queryBuilder.where().eq("customerId", custId);
            return queryBuilder.query();
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }

        return null;
    }

    /**
     * Returns true whenever the delete statement runs, even if no row matched, and false only on
     * SQLException.
     */
    public boolean deleteDataByUserId(Long userId) {
        try {
            DeleteBuilder<CustomerContact, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("ownerId", userId);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return false;
    }

    public boolean deleteDataByCustId(String custId) {
        try {
            DeleteBuilder<CustomerContact, Long> deleteBuilder = deleteBuilder();
            deleteBuilder.where().eq("customerId", custId);
            deleteBuilder.delete();
            return true;
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
        return false;
    }

    /**
     * Despite the shared name, this overload deletes just the given entity through ORMLite's
     * delete, which uses its id field.
     */
    public void deleteDataByCustId(CustomerContact customerContact) {
        try {
            delete(customerContact);
        } catch (SQLException e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }

    /**
     * Existence is decided by id alone. A null entity or null id is logged and nothing is saved.
     */
    public void saveOrUpdate(CustomerContact custContacts) {
        try {
            if (custContacts != null && custContacts.getId() != null) {
                QueryBuilder<CustomerContact, Long> queryBuilder = queryBuilder();
                queryBuilder.where().eq("id", custContacts.getId());
                CustomerContact contacts = queryBuilder.queryForFirst();
                if (contacts == null) {
                    saveData(custContacts);
                } else {
                    update(custContacts);
                }
            } else {
                logger.error("custContacts == null || custContacts.getId() == null");
            }
        } catch (Exception e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }

    /**
     * Updates without a lookup. An ORMLite update for an id that is not stored changes zero rows
     * and inserts nothing.
     */
    public void updateIfExit(CustomerContact custContacts) {
        try {
            if (custContacts != null && custContacts.getId() != null) {
                update(custContacts);
            }
        } catch (Exception e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }
    }

    public CustomerContact getCustomerContactById(Long contactId) {
        try {
            // A null id, or any exception during the query, yields null.
            if (contactId != null) {
                QueryBuilder<CustomerContact, Long> queryBuilder = queryBuilder();
                queryBuilder.where().eq("id", contactId);
                return queryBuilder.queryForFirst();
            }
        } catch (Exception e) {
            logger.error("SQLException:" + Utils.getStackTrace(e));
        }

        return null;
    }
}
