/*
 * Pairs a route's start and end points, which are fixed when the holder is built because they have
 * no setters, with a package and an app type that callers fill in afterwards through the setters.
 */
package com.elvania.crm.data.holder;

import android.content.pm.PackageInfo;

import com.elvania.crm.data.model.PointInfo;

/**
 * An installed navigation app (0 = AMap, 1 = Baidu Map) with the route to hand it.
 */
public class NaviAppDataHolder {

    private PointInfo sourcePointInfo;

    private PointInfo destPointInfo;

    /**
     * Null until setPackageInfo is called.
     */
    private PackageInfo packageInfo;

    /**
     * Stays 0 until setNaviAppType is called, so a holder whose type was never set reads as type
     * 0.
     */
    private int naviAppType;

    public NaviAppDataHolder(PointInfo sourcePointInfo, PointInfo destPointInfo) {
        this.sourcePointInfo = sourcePointInfo;
        this.destPointInfo = destPointInfo;
    }

    public PointInfo getSourcePointInfo() {
        return sourcePointInfo;
    }

    public PointInfo getDestPointInfo() {
        return destPointInfo;
    }

    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public int getNaviAppType() {
        return naviAppType;
    }

    public void setNaviAppType(int naviAppType) {
        this.naviAppType = naviAppType;
    }
}
