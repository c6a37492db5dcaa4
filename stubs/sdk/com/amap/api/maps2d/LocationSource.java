// Stand-in for the AMap (Gaode) 2D map SDK: a source of the "my location" fixes shown on the map.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
