// Stand-in for the AMap (Gaode) search SDK: geocoding against the stand-in's own table of places (lbsstub.Places). A reverse geocode
// gives the address of the nearest place and the places within the radius; a geocode gives the places
// whose name or address holds the text. Answers come on the main thread, like the real SDK's.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import lbsstub.Places;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        Places.Place nearest = Places.nearest(point.getLatitude(), point.getLongitude()).get(0);
        List<PoiItem> pois = new ArrayList<PoiItem>();
        // The radius is raised to at least 1000 metres here, and the query's coordinate type is
        // ignored; the AMap service searches the radius asked for and converts GPS points.
        for (Places.Place place : Places.around(point.getLatitude(), point.getLongitude(), Math.max(query.getRadius(), 1000f))) {
            pois.add(PoiItem.of(place));
        }
        return new RegeocodeAddress(nearest.formatAddress(), nearest.province, nearest.city, nearest.district,
                nearest.township, nearest.address, nearest.name, pois);
    }

    public List<GeocodeAddress> getFromLocationName(GeocodeQuery query) {
        List<GeocodeAddress> list = new ArrayList<GeocodeAddress>();
        for (Places.Place place : Places.search(query.getLocationName(), query.getCity())) {
            // Level is always the fixed POI level in this stub, where the AMap service reports the
            // level at which the name matched.
            list.add(new GeocodeAddress(place.formatAddress(), new LatLonPoint(place.lat, place.lng), "兴趣点", place.adcode,
                    place.township, place.address, place.name));
        }
        return list;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(query, getFromLocation(query)),
                            AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    List<GeocodeAddress> list = getFromLocationName(query);
                    listener.onGeocodeSearched(new GeocodeResult(query, list),
                            list.isEmpty() ? AMapException.CODE_AMAP_NO_RESULT : AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }
}
