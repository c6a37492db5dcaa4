/*
 * Maps one row of the authz_app table through ORMLite, with AuthzAppDaoImpl as its DAO. Each of
 * the four annotated fields is a column, holding an app's id, name, icon and redirect address.
 */
package com.elvania.crm.data.model;

import com.elvania.crm.storage.dao.AuthzAppDaoImpl;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A third-party application the user has authorised.
 */
@DatabaseTable(tableName = "authz_app", daoClass = AuthzAppDaoImpl.class)
public class AuthzApp extends DbEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so a row without an id reads as null rather than 0.
     */
    @DatabaseField
    private Long appId;

    @DatabaseField
    private String appName;

    @DatabaseField
    private String appIcon;

    /**
     * Kept exactly as the stored text, since this class neither parses nor checks it.
     */
    @DatabaseField
    private String redirectURL;

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }
}
