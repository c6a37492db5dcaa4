package com.elvania.crm.checkoutinfo.beans;

import java.io.Serializable;

/**
 * The login user's device record: whether the account is bound to a main device ("1") and the
 * mobile number its codes go to.
 */
public class UserDeviceBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String isOn;

    private String bind;

    private String mobile;

    public String getIsOn() {
        return isOn;
    }

    public void setIsOn(String isOn) {
        this.isOn = isOn;
    }

    public String getBind() {
        return bind;
    }

    public void setBind(String bind) {
        this.bind = bind;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
