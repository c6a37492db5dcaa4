// Stand-in for the AMap (Gaode) search SDK: a place found for a name.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Immutable result of a name lookup: the constructor sets the formatted address, the point, the
 * level, the adcode and the address parts, and each has a getter.
 */
public class GeocodeAddress {
    private final String formatAddress;
    private final LatLonPoint latLonPoint;
    private final String level;
    private final String adcode;
    private final String township;
    private final String neighborhood;
    private final String building;

    public GeocodeAddress(String formatAddress, LatLonPoint latLonPoint, String level, String adcode, String township,
            String neighborhood, String building) {
        this.township = township;
        this.neighborhood = neighborhood;
        this.building = building;
        this.formatAddress = formatAddress;
        this.latLonPoint = latLonPoint;
        this.level = level;
        this.adcode = adcode;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getLevel() {
        return level;
    }

    public String getAdcode() {
        return adcode;
    }

    public String getTownship() {
        return township;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getBuilding() {
        return building;
    }
}
