package com.elvania.crm.checkoutinfo.interfaces;

import java.util.Map;

/**
 * Device binding and account checks at login: the device record, binding it with an SMS code,
 * sending that code, and the "about to expire" check.
 */
public interface ICheckoutInfoManager {

    void verifyEquipmentBindCode(VerifyEquipmentBindListener listener, boolean isCheck);

    void bindEquipmentCode(CommHttpListener<Object> listener, Map<String, String> params);

    void getVerifyCode(CommHttpListener<Object> listener, Map<String, String> params);

    void checklsAboutToExpire(ChecklsAboutToExpireListener listener);
}
