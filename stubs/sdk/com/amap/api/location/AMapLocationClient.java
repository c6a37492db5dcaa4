// Stand-in for the AMap (Gaode) SDK location client: hands the listener the fix that the setting lbsstub.Places.LOCATION_PROPERTY
// gives (else the first place of the stand-in's table), with the address of the nearest place; once, or
// every interval while started.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import lbsstub.Places;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (listener != null) {
                listener.onLocationChanged(currentFix());
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, Math.max(1000, option.getInterval()));
            }
        }
    };

    /**
     * The context is ignored here; the real client needs it to reach the device's location
     * services, while this one takes every fix from Places.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    static AMapLocation currentFix() {
        double[] fix = Places.fix();
        Places.Place place = Places.nearest(fix[0], fix[1]).get(0);
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(fix[0]);
        location.setLongitude(fix[1]);
        // Accuracy is fixed at 30 metres here, unlike the real client, which reports the accuracy
        // of each measured fix.
        location.setAccuracy(30f);
        location.setTime(System.currentTimeMillis());
        location.setCountry("中国");
        location.setProvince(place.province);
        location.setCity(place.city);
        location.setDistrict(place.district);
        location.setStreet(place.address);
        location.setPoiName(place.name);
        location.setAddress(place.formatAddress());
        return location;
    }
}
