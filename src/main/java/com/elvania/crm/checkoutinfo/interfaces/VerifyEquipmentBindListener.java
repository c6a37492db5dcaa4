package com.elvania.crm.checkoutinfo.interfaces;

import com.elvania.crm.checkoutinfo.beans.UserDeviceBean;

/**
 * The device record of the login user, or a failure to get it.
 */
public interface VerifyEquipmentBindListener {

    void onSuccess(UserDeviceBean data);

    void onFailure();
}
