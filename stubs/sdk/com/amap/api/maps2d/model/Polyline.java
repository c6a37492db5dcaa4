// Stand-in for the AMap (Gaode) 2D map SDK: a line drawn on an AMap.
package com.amap.api.maps2d.model;

public class Polyline {
    private final PolylineOptions options;

    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public PolylineOptions getOptions() {
        return options;
    }
}
