// Stand-in for the AMap (Gaode) 2D map SDK: distance between points.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

import lbsstub.Places;

public final class AMapUtils {
    private AMapUtils() {
    }

    /** Metres between the two points. */
    public static float calculateLineDistance(LatLng a, LatLng b) {
        return (float) Places.distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }
}
