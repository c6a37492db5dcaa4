/*
 * Maps one row of the administrative_region table through ORMLite, which reads and writes it with
 * AdministrativeDaoImpl. The name, the codes and the lng/lat pair are stored as columns. The
 * nested Center is a second, unstored place for the same kind of coordinates, and nothing in this
 * class copies one into the other, so centre values reach the table only if a caller copies them
 * into lng/lat.
 */
package com.elvania.crm.data.model;

import com.elvania.crm.storage.dao.AdministrativeDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * An administrative region (city) with its centre, as the map pages pick it.
 */
@DatabaseTable(tableName = "administrative_region", daoClass = AdministrativeDaoImpl.class)
public class AdministrativeRegion extends DbEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField
    private Long id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String adcode;

    @DatabaseField
    private String citycode;

    /**
     * Boxed, so a row with no stored coordinate yields null here, not 0, and unboxing it without a
     * check throws.
     */
    @DatabaseField
    private Double lng;

    @DatabaseField
    private Double lat;

    private Center center;

    /** The centre point as the server sends it. */
    public static class Center implements Serializable {
        private Double lng;
        private Double lat;
    
        public Double getLng() {
            return lng;
        }
    
        public void setLng(Double lng) {
            this.lng = lng;
        }
    
        public Double getLat() {
            return lat;
        }
    
        public void setLat(Double lat) {
            this.lat = lat;
        }
    }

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

    public String getAdcode() {
        return adcode;
    }

    public void setAdcode(String adcode) {
        this.adcode = adcode;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Center getCenter() {
        return center;
    }

    public void setCenter(Center center) {
        this.center = center;
    }
}
