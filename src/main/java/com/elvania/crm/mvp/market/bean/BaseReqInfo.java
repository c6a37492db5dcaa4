/*
 * Request body made of a string parameter map and a method name, turned into JSON as a whole by
 * toString.
 */
package com.elvania.crm.mvp.market.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

/**
 * 市场活动接口的请求体：参数与方法名，toString 给出发送的 JSON
 */
public class BaseReqInfo implements Serializable {

    private Map<String, String> data;
    private String method;

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public String toString() {
        // A new Gson is built on each call, and a null data or method is left out, since Gson
        // skips null fields by default.
        return new Gson().toJson(this);
    }
}
