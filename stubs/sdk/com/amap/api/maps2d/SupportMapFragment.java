// Stand-in for the AMap (Gaode) 2D map SDK: a fragment showing a MapView.
package com.amap.api.maps2d;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mapView == null) {
            mapView = new MapView(inflater.getContext());
        }
        return mapView;
    }

    /** The map of the fragment's view, or null before the view is made. */
    public AMap getMap() {
        return mapView == null ? null : mapView.getMap();
    }
}
