package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * The server's answer to an expiry check.
 */
public class ChecklsExpireInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer isOn;

    private Integer bind;

    private String mobile;

    public Integer getIsOn() {
        return isOn;
    }

    public void setIsOn(Integer isOn) {
        this.isOn = isOn;
    }

    public Integer getBind() {
        return bind;
    }

    public void setBind(Integer bind) {
        this.bind = bind;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
