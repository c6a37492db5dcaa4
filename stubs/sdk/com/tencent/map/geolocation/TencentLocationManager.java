// Stand-in for the Tencent location SDK: hands each listener the fix that the setting lbsstub.Places.LOCATION_PROPERTY
// gives (else the first place of the stand-in's table), with the nearest place's address, every interval
// until removeUpdates.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import lbsstub.Places;

public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> updates = new HashMap<TencentLocationListener, Runnable>();

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    /** Returns 0: the request is accepted. */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        removeUpdates(listener);
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(currentFix(), 0, "OK");
                // Each delivery reposts itself at least 1000 ms later. It passes whatever
                // Places.fix() returns, always with error 0 and "OK", unlike the SDK, whose fixes
                // come from the device's positioning and can fail.
                handler.postDelayed(this, Math.max(1000, request.getInterval()));
            }
        };
        updates.put(listener, deliver);
        handler.post(deliver);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable deliver = updates.remove(listener);
        if (deliver != null) {
            handler.removeCallbacks(deliver);
        }
    }

    static TencentLocation currentFix() {
        final double[] fix = Places.fix();
        final Places.Place place = Places.nearest(fix[0], fix[1]).get(0);
        return new TencentLocation() {
            public double getLatitude() {
                return fix[0];
            }

            public double getLongitude() {
                return fix[1];
            }

            public String getName() {
                return place.name;
            }

            public String getAddress() {
                return place.formatAddress();
            }

            public String getProvince() {
                return place.province;
            }

            public String getCity() {
                return place.city;
            }

            public String getDistrict() {
                return place.district;
            }

            public String getStreet() {
                return place.address;
            }
        };
    }
}
