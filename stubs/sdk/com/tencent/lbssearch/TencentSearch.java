// Stand-in for the Tencent place-search SDK (lbssearch): reverse geocoding against the stand-in's own table of places
// (lbsstub.Places): the nearest place's address and the places around, nearest first; the answer comes on
// the main thread.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;

import java.util.ArrayList;

import lbsstub.Places;

public class TencentSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TencentSearch(Context context) {
    }

    public void geo2address(final Geo2AddressParam param, final HttpResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each answer is worked out on the device from the Places table and posted to the
                // main thread, so no network request is made. A missing location gives onFailure
                // with 400. This differs from the SDK, which sends the query to Tencent's web
                // service.
                Location at = param.getLocation();
                if (at == null) {
                    listener.onFailure(400, null, "location required", null);
                    return;
                }
                Geo2AddressResultObject object = new Geo2AddressResultObject();
                object.result = new Geo2AddressResultObject.ReverseAddressResult();
                object.result.location = at;
                object.result.pois = new ArrayList<Geo2AddressResultObject.ReverseAddressResult.Poi>();
                for (Places.Place place : Places.nearest(at.lat, at.lng)) {
                    if (object.result.address == null) {
                        object.result.address = place.formatAddress();
                    }
                    if (!param.isPoi()) {
                        break;
                    }
                    Geo2AddressResultObject.ReverseAddressResult.Poi poi = new Geo2AddressResultObject.ReverseAddressResult.Poi();
                    poi.id = place.adcode + "-" + Places.ALL.indexOf(place);
                    poi.title = place.name;
                    poi.address = place.formatAddress();
                    poi.location = new Location().lat((float) place.lat).lng((float) place.lng);
                    poi._distance = (float) Places.distance(at.lat, at.lng, place.lat, place.lng);
                    object.result.pois.add(poi);
                }
                object.message = "query ok";
                listener.onSuccess(200, null, object);
            }
        });
    }
}
