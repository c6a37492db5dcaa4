/*
 * Read-only holder of four strings with getters only; nothing in this class sets its fields.
 */
package com.elvania.crm.mvp.market.bean;

import java.io.Serializable;

/**
 * 活动二维码：签到的二维码与链接，报名的二维码与链接
 */
public class GenerateQRInfo implements Serializable {

    private String qrCode;
    private String link;
    private String applyQrCode;
    private String applyLink;

    public String getQrCode() {
        return qrCode;
    }

    public String getLink() {
        return link;
    }

    public String getApplyQrCode() {
        return applyQrCode;
    }

    public String getApplyLink() {
        return applyLink;
    }
}
