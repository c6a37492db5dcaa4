/*
 * Describes the newest app version: a numeric code, a name, a download URL and function notes,
 * with mustUpdate and loginAgain held as strings. The class compares nothing itself. Callers read
 * the string flags and compare code with the installed version.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * The latest app version the server knows.
 */
public class Version implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive int, so a missing code reads as 0.
     */
    private int code;

    private String name;

    private String url;

    private String functions;

    /**
     * Text rather than boolean; its accepted values are not defined in this class.
     */
    private String mustUpdate;

    private String loginAgain;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFunctions() {
        return functions;
    }

    public void setFunctions(String functions) {
        this.functions = functions;
    }

    public String getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(String mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public String getLoginAgain() {
        return loginAgain;
    }

    public void setLoginAgain(String loginAgain) {
        this.loginAgain = loginAgain;
    }
}
