package com.elvania.crm.data.holder;

import java.io.Serializable;

/**
 * A map SDK the location screen can switch to: its type (0 AMap, 1 Baidu, 2 Tencent), logo and
 * name.
 */
public class LBSSdkInfoHolder implements Serializable {

    private final int type;
    private final int logo;
    private final String info;

    public LBSSdkInfoHolder(int type, int logo, String info) {
        this.type = type;
        this.logo = logo;
        this.info = info;
    }

    public int getType() {
        return type;
    }

    public int getLogo() {
        return logo;
    }

    public String getInfo() {
        return info;
    }
}
