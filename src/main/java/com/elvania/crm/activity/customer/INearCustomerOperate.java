package com.elvania.crm.activity.customer;

import com.amap.api.location.AMapLocation;

/**
 * What the nearby-customer fragments ask of their host activity (NearByCustomerActivity): the
 * current fix, switching between the list and the map, and closing the screen.
 */
public interface INearCustomerOperate {

    /**
     * Returns the last fix, or null while none is known; the host then locates and tells the
     * fragment (0 list, 1 map) when the fix arrives.
     */
    AMapLocation onNeedLocation(int fragment);

    void changeToList();

    void changeToMap();

    void OnFinish();
}
