// Stand-in for the Baidu location SDK: hands the listeners the fix that the setting lbsstub.Places.LOCATION_PROPERTY gives
// (else the first place of the stand-in's table), with the nearest place's address; once (scan span under
// 1000 ms) or every scan span while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import lbsstub.Places;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentFix();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (option.getScanSpan() >= 1000) {
                handler.postDelayed(this, option.getScanSpan());
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    public boolean isStarted() {
        return started;
    }

    static BDLocation currentFix() {
        double[] fix = Places.fix();
        Places.Place place = Places.nearest(fix[0], fix[1]).get(0);
        // Every fix here is a network fix with a fixed 30 m radius and full address parts,
        // whatever the options ask; the Baidu SDK varies type and accuracy and fills the address
        // only after setIsNeedAddress(true).
        return new BDLocation(BDLocation.TypeNetWorkLocation, fix[0], fix[1], 30f, "中国", place.province, place.city,
                place.district, place.address);
    }
}
