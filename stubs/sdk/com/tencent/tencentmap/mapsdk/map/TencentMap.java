// Stand-in for the Tencent raster map SDK: the map of a MapView. Keeps the camera and the markers; draws nothing.
package com.tencent.tencentmap.mapsdk.map;

import android.view.View;

import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class TencentMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        void onInfoWindowDettached(Marker marker, View view);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng center;
    private float zoom = 10f;
    private InfoWindowAdapter infoWindowAdapter;

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public float getZoomLevel() {
        return zoom;
    }

    public LatLng getMapCenter() {
        return center;
    }

    public void animateCamera(CameraUpdate update) {
        center = update.target;
        zoom = update.zoom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clearAllOverlays() {
        markers.clear();
    }

    /**
     * The adapter is kept but never asked for a view here, unlike the real map, which calls
     * getInfoWindow.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }
}
