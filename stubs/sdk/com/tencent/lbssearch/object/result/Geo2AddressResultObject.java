// Stand-in for the Tencent place-search SDK (lbssearch): the answer of a reverse geocode.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.List;

public class Geo2AddressResultObject extends BaseObject {
    public ReverseAddressResult result;

    public static class ReverseAddressResult {
        public String address;
        public Location location;
        public List<Poi> pois;

        public static class Poi {
            public String id;
            public String title;
            public String address;
            public Location location;
            public float _distance;
        }
    }
}
