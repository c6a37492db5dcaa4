/*
 * Maps one ORMLite row of table DynamicLocation through DynamicLocationDaoImpl, linked to its post
 * by dynamicId. name and locationAddress are display text, and latitude and longitude give the
 * position.
 */
package com.elvania.crm.data.model.dynamic;

import com.elvania.crm.data.model.DbEntity;
import com.elvania.crm.storage.dao.dynamic.DynamicLocationDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Where a post was written: place name, address and coordinates.
 */
@DatabaseTable(tableName = "DynamicLocation", daoClass = DynamicLocationDaoImpl.class)
public class DynamicLocation extends DbEntity implements Serializable {
    private static final long serialVersionUID = 8312345296040615936L;

    /**
     * Links the row to its post; nothing here limits a post to a single location row.
     */
    @DatabaseField
    private String dynamicId;
    @DatabaseField
    private String name;
    @DatabaseField
    private String locationAddress;
    /**
     * Primitive double, so a location with no coordinates stores 0.0 rather than null; because
     * 0.0, 0.0 is a real point, an unset position cannot be told from it by value alone.
     */
    @DatabaseField
    private double latitude;
    @DatabaseField
    private double longitude;

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
