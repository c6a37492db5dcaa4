/*
 * Maps a customer list row to the ORMLite table customer, with CustomerDaoImpl named as the DAO
 * class. It also carries fields that are not persisted: num, deletePermissions, locationAddress,
 * tags and contacts. Annotated fields are stored as columns, while the others live only in memory
 * and are absent when a row is read back from the table. equals and hashCode depend only on id, so
 * a Customer built with just an id stands for any copy of that customer in a collection.
 */
package com.elvania.crm.data.model.customer.saas;

import java.util.List;
import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.data.model.task.Tag;
import com.elvania.crm.storage.dao.customer.CustomerDaoImpl;
import com.elvania.crm.data.model.customer.CustomerContact;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/** A customer row of a list page, kept in the local Customer table. */
@DatabaseTable(tableName = "customer", daoClass = CustomerDaoImpl.class)
public class Customer extends DbEntity implements Serializable {
    private int num;
    private String deletePermissions;


    @DatabaseField
    private Long id;
    @DatabaseField
    private String name;
    @DatabaseField
    private Long ownerId;
    @DatabaseField
    private String ownerName;
    /**
     * poolId is a String, matching HighSea.id, while CustomerCheckingItem holds its poolid as a
     * Long, so comparing across them needs a conversion.
     */
    @DatabaseField
    private String poolId;
    @DatabaseField
    private String cstName;
    @DatabaseField
    private Long dataSource;
    /**
     * lat and lng are boxed Double columns, so a customer without a position has null rather than
     * 0.0, and unboxing either without a null check throws NullPointerException.
     */
    @DatabaseField
    private Double lat;
    @DatabaseField
    private Double lng;
    /**
     * distance is stored as given text; this class does not compute it from lat and lng.
     */
    @DatabaseField
    private String distance;
    @DatabaseField
    private String addr;
    private String locationAddress;
    @DatabaseField
    private String tel;
    @DatabaseField
    private String phone;
    @DatabaseField
    private String email;
    @DatabaseField
    private String compName;
    /**
     * collection is primitive, so a customer that never had it set reads false.
     */
    @DatabaseField
    private boolean collection;
    @DatabaseField
    private String createdDate;
    @DatabaseField
    private String updatedDate;
    @DatabaseField
    private String lastContactDate;
    @DatabaseField
    private String lastFollowPeriodVal;
    @DatabaseField
    private Long userId;
    /**
     * isHighSea is a primitive boolean exposed as isIsHighSea and setIsHighSea, and reads false
     * when it was never set.
     */
    @DatabaseField
    private boolean isHighSea;
    /**
     * tags and contacts are not columns; they exist only on the in-memory object and are null
     * unless set.
     */
    private List<Tag> tags;
    private List<CustomerContact> contacts;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getPoolId() {
        return poolId;
    }

    public void setPoolId(String poolId) {
        this.poolId = poolId;
    }

    public String getCstName() {
        return cstName;
    }

    public void setCstName(String cstName) {
        this.cstName = cstName;
    }

    public Long getDataSource() {
        return dataSource;
    }

    public void setDataSource(Long dataSource) {
        this.dataSource = dataSource;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getLastContactDate() {
        return lastContactDate;
    }

    public void setLastContactDate(String lastContactDate) {
        this.lastContactDate = lastContactDate;
    }

    public String getLastFollowPeriodVal() {
        return lastFollowPeriodVal;
    }

    public void setLastFollowPeriodVal(String lastFollowPeriodVal) {
        this.lastFollowPeriodVal = lastFollowPeriodVal;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public boolean isIsHighSea() {
        return isHighSea;
    }

    public void setIsHighSea(boolean isHighSea) {
        this.isHighSea = isHighSea;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public List<CustomerContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<CustomerContact> contacts) {
        this.contacts = contacts;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getDeletePermissions() {
        return deletePermissions;
    }

    public Customer() {
    }

    /**
     * Builds a probe with only id set, which the id-based equals lets stand in for the full
     * customer when finding or removing it.
     */
    public Customer(Long id) {
        this.id = id;
    }

    /** One customer whatever the copy: lists remove a customer by a new Customer(id). */
    @Override
    public boolean equals(Object o) {
        // Unlike the other id-based models here, a null id equals nothing but the same instance,
        // so two Customers with null ids are unequal, while new Customer(7L) equals any Customer
        // whose id is 7.
        return this == o || (o instanceof Customer && id != null && id.equals(((Customer) o).id));
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; this stays consistent with equals, because unequal objects may
        // share a hash.
        return id == null ? 0 : id.hashCode();
    }
}
