/*
 * One attendance location: id, site name, local address, and a latitude, longitude and radius held
 * as doubles, all read-only.
 */
package com.elvania.crm.data.model.attendance;

import java.io.Serializable;

public class AttendanceAddressInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String site;
    private String localAddr;
    private double latitude;
    private double longitude;
    private double radius;

    public Long getId() {
        return id;
    }

    public String getSite() {
        return site;
    }

    public String getLocalAddr() {
        return localAddr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }
}
