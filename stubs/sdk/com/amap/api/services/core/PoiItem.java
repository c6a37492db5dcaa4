// Stand-in for the AMap (Gaode) search SDK: a place found by a search.
package com.amap.api.services.core;

import java.io.Serializable;

import lbsstub.Places;

public class PoiItem implements Serializable {
    private final String poiId;
    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;
    private final String provinceName;
    private final String cityName;
    private final String adName;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet, String provinceName,
            String cityName, String adName) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
    }

    /** The item of a place of the stand-in's table. */
    public static PoiItem of(Places.Place place) {
        return new PoiItem(place.adcode + "-" + Places.ALL.indexOf(place), new LatLonPoint(place.lat, place.lng),
                place.name, place.address, place.province, place.city, place.district);
    }

    public String getPoiId() {
        return poiId;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    /** The stand-in's places have no phone number. */
    public String getTel() {
        return "";
    }

    /** The stand-in's places have no post code. */
    public String getPostcode() {
        return "";
    }
}
