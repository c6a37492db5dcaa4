package com.elvania.crm.data.constant;

import com.elvania.crm.data.model.Tenant;
import com.elvania.crm.storage.MainApplication;
import com.elvania.crm.storage.PrefercesService;
import com.sytalin.saas.icrm.R;

/**
 * Server addresses. Every environment points at the CRM server on this machine, whose address is
 * the resource string server_base_url; a tenant's own access and IM URLs, as its login returns
 * them, take precedence once a tenant is chosen.
 */
public final class Config {

    /** Used when no application context is there to read server_base_url from. */
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8686";

    private Config() {
    }

    /**
     * Server environments; the login screen's hidden panel switches DEFAULT.
     */
    public enum Web {
        dev, test, release, simulate, uat, zxy_release;

        public static Web DEFAULT = release;

        /** Base URL of this environment. */
        public String getValue() {
            try {
                return MainApplication.getInstance().getContext().getString(R.string.server_base_url);
            } catch (Exception e) {
                return DEFAULT_BASE_URL;
            }
        }

        /** Base URL of the current environment. */
        public static String getUrl() {
            return DEFAULT.getValue();
        }
    }

    private static Tenant getTenant() {
        try {
            return MainApplication.getInstance().getPreferces().getTenant();
        } catch (Exception e) {
            return null;
        }
    }

    /** The current tenant's site URL, else the environment's. */
    public static String getAccessUrl() {
        Tenant tenant = getTenant();
        if (tenant != null && tenant.getAccessUrl() != null && tenant.getAccessUrl().length() > 0) {
            return tenant.getAccessUrl();
        }
        return Web.getUrl();
    }

    /** The current tenant's IM sync URL, else the environment's. */
    public static String getImSynUrl() {
        Tenant tenant = getTenant();
        if (tenant != null && tenant.getImSynUrl() != null && tenant.getImSynUrl().length() > 0) {
            return tenant.getImSynUrl();
        }
        return Web.getUrl();
    }

    /** URL of the experience (demo account) service. */
    public static String getExperirenceUrl() {
        return Web.getUrl();
    }

    /** Full URL of an action: the site URL plus the action's path. */
    public static String getAction(int action) {
        return getAction(MainApplication.getInstance().getContext().getString(action));
    }

    public static String getAction(String action) {
        return getAccessUrl() + action;
    }

    /**
     * Forgets the session: the stored login, tenant and user detail and their in-memory copies.
     */
    public static void clearPreferces() {
        PrefercesService preferces = MainApplication.getInstance().getPreferces();
        preferces.put("LOGIN_INFO", null);
        preferces.put("SERVICE_TENANT", null);
        preferces.put("SERVICE_USER_DETAIL", null);
        preferces.setLogin(null);
        preferces.setTenant(null);
        preferces.setUserDetail(null);
        preferces.setInitConfigInfo(null);
    }
}
