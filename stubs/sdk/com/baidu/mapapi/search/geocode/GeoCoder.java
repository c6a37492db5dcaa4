// Stand-in for the Baidu search SDK: reverse geocoding against the stand-in's own table of places (lbsstub.Places): the
// nearest place's address and the places around, nearest first; the answer comes on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

import lbsstub.Places;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (option.getLocation() == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                LatLng at = option.getLocation();
                List<Places.Place> places = Places.nearest(at.latitude, at.longitude);
                List<PoiInfo> pois = new ArrayList<PoiInfo>();
                for (Places.Place place : places) {
                    PoiInfo info = new PoiInfo();
                    // The uid is made from the adcode and the row in the stub's table, and phone
                    // and post code are left empty; the Baidu service gives its own place id and
                    // details.
                    info.uid = place.adcode + "-" + Places.ALL.indexOf(place);
                    info.name = place.name;
                    info.address = place.formatAddress();
                    info.city = place.city;
                    info.phoneNum = "";
                    info.postCode = "";
                    info.location = new LatLng(place.lat, place.lng);
                    pois.add(info);
                }
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(at, places.get(0).formatAddress(), pois));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
