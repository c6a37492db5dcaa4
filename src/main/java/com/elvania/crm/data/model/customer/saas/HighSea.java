/*
 * Describes one customer pool with a String id, a name, a creator, receive limits held as strings,
 * and its visible users. equals and hashCode use only id, so two HighSea objects with the same id
 * count as one pool in sets and list lookups, whatever their other fields.
 */
package com.elvania.crm.data.model.customer.saas;

import java.util.List;
import java.io.Serializable;

/** A high-seas (customer pool). */
public class HighSea implements Serializable {

    private String id;
    private String name;
    private Long createdBy;
    /**
     * receiveMaxNum and receiveDate are strings, so any numeric or date use needs parsing by the
     * caller.
     */
    private String receiveMaxNum;
    private String receiveDate;
    private List<HighSeasUsers> visibleUsers;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(Long createdBy) {
        this.createdBy = createdBy;
    }

    public String getReceiveMaxNum() {
        return receiveMaxNum;
    }

    public void setReceiveMaxNum(String receiveMaxNum) {
        this.receiveMaxNum = receiveMaxNum;
    }

    public String getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        this.receiveDate = receiveDate;
    }

    public List<HighSeasUsers> getVisibleUsers() {
        return visibleUsers;
    }

    public void setVisibleUsers(List<HighSeasUsers> visibleUsers) {
        this.visibleUsers = visibleUsers;
    }

    /** Pools are the same when their ids are. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HighSea)) return false;
        HighSea that = (HighSea) o;
        // Two pools with null ids are equal; for example, ids "3" and "3" match regardless of name
        // or users.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: a null id hashes to 0, otherwise the hash is String.hashCode.
        return id != null ? id.hashCode() : 0;
    }
}
