package com.elvania.crm.logic.packageversion.interfaces;

/**
 * The installed edition of the app against the tenant's: whether they match, the package to
 * install otherwise, and its download.
 */
public interface IPackageManager {

    boolean isMatching();

    int getCurrentPachageType();

    int getCurrentTenantType();

    void getPachagedInfo(int condition, OnGetPackageListener listener);

    void PackageUpdate(String downUrl, boolean isContinue);
}
