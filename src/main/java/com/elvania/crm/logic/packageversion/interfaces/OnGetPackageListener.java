package com.elvania.crm.logic.packageversion.interfaces;

import com.elvania.crm.data.model.Version;

/**
 * The package (version) the tenant's edition needs, or a failure to get it.
 */
public interface OnGetPackageListener {

    void onSuccess(Version version);

    void onFailure();
}
