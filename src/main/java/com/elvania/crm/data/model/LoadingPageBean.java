/*
 * Wraps one URL string for the splash image, which stays null until it is set or parsed.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * The splash image the server names.
 */
public class LoadingPageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String loadingURL;

    public String getLoadingURL() {
        return loadingURL;
    }

    public void setLoadingURL(String loadingURL) {
        this.loadingURL = loadingURL;
    }
}
