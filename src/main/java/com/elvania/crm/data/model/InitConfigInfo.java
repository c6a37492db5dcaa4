/*
 * Holds two URL strings from the server's start-up configuration; neither is validated or
 * defaulted here, so both stay null until set.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * Configuration the server hands the app at start.
 */
public class InitConfigInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accessUrl;

    private String imSynUrl;

    public String getAccessUrl() {
        return accessUrl;
    }

    public void setAccessUrl(String accessUrl) {
        this.accessUrl = accessUrl;
    }

    public String getImSynUrl() {
        return imSynUrl;
    }

    public void setImSynUrl(String imSynUrl) {
        this.imSynUrl = imSynUrl;
    }
}
