package com.elvania.crm.data.model.customer;

import java.io.Serializable;

/**
 * A group of nearby customers on the map: a district, a street, or a building (level) with its
 * point and customer count.
 */
public class NearbyCustomerModel implements Serializable {

    private String id;
    private String name;
    private String level;
    private double lat;
    private double lng;
    private int num;
    private Loc loc;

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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Loc getLoc() {
        return loc;
    }

    public void setLoc(Loc loc) {
        this.loc = loc;
    }

    /** Buildings at the same point are the same marker. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NearbyCustomerModel)) return false;
        NearbyCustomerModel that = (NearbyCustomerModel) o;
        return Double.compare(lat, that.lat) == 0 && Double.compare(lng, that.lng) == 0;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(lat).hashCode() * 31 + Double.valueOf(lng).hashCode();
    }

    /** The point of a building as the server sends it. */
    public static class Loc implements Serializable {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
