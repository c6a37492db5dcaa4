/*
 * Collects one place's name, coordinates, contact details and address parts, filled from an AMap
 * PoiItem or a Baidu PoiInfo search result. A caller can then pass an AMap RegeocodeAddress to
 * setAddressDetail to fill or replace the province, city, district and township. A call to
 * regroupAddress then prepends those parts to address. Because regroupAddress reads the parts that
 * setAddressDetail writes, the detail call has to come first for them to appear, and each further
 * regroupAddress call prefixes the parts again.
 */
package com.elvania.crm.data.model;

import android.text.TextUtils;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.Serializable;

public class PointInfo implements Serializable{
    public String address;
    public String country;
    public String province;
    public String city;
    public String area;
    public String townShip;
    public double townShipLat;
    public double townShipLng;
    public double latitude;
    public double longitude;
    public String phoneNum;
    public String name;
    public String postCode;
    public String id;

    public PointInfo() {

    }

    public PointInfo(PoiItem pi) {
        // A null item leaves every field at its default.
        if (pi == null) {
            return;
        }
        address = pi.getSnippet();
        province = pi.getProvinceName();
        if(!TextUtils.isEmpty(pi.getCityName())){
            city = pi.getCityName();
        }
        latitude = pi.getLatLonPoint().getLatitude();
        longitude = pi.getLatLonPoint().getLongitude();
        name = pi.getTitle();
        phoneNum = pi.getTel();
        postCode = pi.getPostcode();
        id = pi.getPoiId();
    }

    /**
     * 百度地图搜索结果
     *
     * @param poiInfo
     */
    public PointInfo(PoiInfo poiInfo) {
        if (poiInfo == null) {
            return;
        }

        address = poiInfo.address;
        // The Baidu result gives only a city, so it fills both province and city; regroupAddress
        // then sees the two as equal and writes the city once.
        province = poiInfo.city;
        city = poiInfo.city;
        latitude = poiInfo.location.latitude;
        longitude = poiInfo.location.longitude;
        phoneNum = poiInfo.phoneNum;
        name = poiInfo.name;
        postCode = poiInfo.postCode;
        id = poiInfo.uid;
    }

    /**
     * Only non-empty geocoder values overwrite fields. When the geocoder has no city and none is
     * set yet, the province stands in for it.
     */
    public void setAddressDetail(RegeocodeAddress regeocodeAddress) {
        if (regeocodeAddress == null) {
            return;
        }
        if (!TextUtils.isEmpty(regeocodeAddress.getProvince())) {
            province = regeocodeAddress.getProvince();
        }
        if (!TextUtils.isEmpty(regeocodeAddress.getCity())) {
            city = regeocodeAddress.getCity();
        } else if (!TextUtils.isEmpty(regeocodeAddress.getProvince()) && TextUtils.isEmpty(city)) {
            city = regeocodeAddress.getProvince();
        }
        if (!TextUtils.isEmpty(regeocodeAddress.getDistrict())) {
            area = regeocodeAddress.getDistrict();
        }
        if (!TextUtils.isEmpty(regeocodeAddress.getTownship())) {
            townShip = regeocodeAddress.getTownship();
        }
    }

    /**
     * Prefixes province, city and area to address, leaving out the province when it equals the
     * city. For example, province 广东, city 深圳, area 南山 and address X give 广东深圳南山X, while province
     * and city both 北京 give 北京, then the area, then X.
     */
    public void regroupAddress() {
        if (province == null || !province.equals(city)) {
            StringBuilder sb = new StringBuilder();
            address = sb.append(province == null ? "" : province).append(city == null ? "" : city)
                    .append(area == null ? "" : area).append(address).toString();
        } else {
            StringBuilder sb = new StringBuilder();
            address = sb.append(city == null ? "" : city).append(area == null ? "" : area).append(address).toString();
        }
    }

}
