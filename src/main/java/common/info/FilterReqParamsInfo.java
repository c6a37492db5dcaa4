/*
 * Holds one filter condition as three strings, filled only through setters, and gives it out as
 * JSON.
 */
package common.info;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 报表跳转时带到列表页的一个筛选条件，toString 给出它的 JSON
 */
public class FilterReqParamsInfo implements Serializable {

    private String filter; // 字段
    private String type; // 字段类型
    private String values; // 值

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValues(String values) {
        this.values = values;
    }

    @Override
    public String toString() {
        // A new Gson writes the three fields under their field names; by Gson's default, a field
        // left null is left out.
        return new Gson().toJson(this);
    }
}
