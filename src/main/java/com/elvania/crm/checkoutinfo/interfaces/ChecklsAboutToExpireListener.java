package com.elvania.crm.checkoutinfo.interfaces;

import com.elvania.crm.data.model.ChecklsExpireInfo;

/**
 * The answer of the "about to expire" check, or a failure.
 */
public interface ChecklsAboutToExpireListener {

    void onSuccess(ChecklsExpireInfo data);

    void onFailure();
}
