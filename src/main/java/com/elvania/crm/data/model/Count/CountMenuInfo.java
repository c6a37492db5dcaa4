/*
 * Read-only entry of the statistics menu with no constructor or setters, so its four fields can
 * only be filled from outside by reflection, such as a JSON parser.
 */
package com.elvania.crm.data.model.Count;

import java.io.Serializable;

/**
 * 统计菜单项：type 为 -1 时是活动记录统计，其他为网页报表
 */
public class CountMenuInfo implements Serializable {

    private String name;
    private String module;
    private String picUrl;
    private int type;

    public String getName() {
        return name;
    }

    public String getModule() {
        return module;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public int getType() {
        return type;
    }
}
