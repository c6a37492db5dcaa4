// Stand-in for the Tencent location SDK: a fix with its address parts.
package com.tencent.map.geolocation;

public interface TencentLocation {
    double getLatitude();

    double getLongitude();

    String getName();

    String getAddress();

    String getProvince();

    String getCity();

    String getDistrict();

    String getStreet();
}
