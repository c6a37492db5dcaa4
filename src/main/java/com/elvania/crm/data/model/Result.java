package com.elvania.crm.data.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

import retrofit.Callback;

/**
 * The server's answer envelope: a result code, the data and an error message.
 */
public class Result<T> implements Serializable {

    private int resultCode;

    private T data;

    private String errorMsg;

    /** The callback of an asynchronous request, so that it can be told of a cancel. */
    private transient Callback requestCallback;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Callback getRequestCallback() {
        return requestCallback;
    }

    public void setRequestCallback(Callback requestCallback) {
        this.requestCallback = requestCallback;
    }

    /** Parses an envelope whose data is of the given type. */
    public Result<T> fromJson(String json, Type dataType) {
        return new Gson().fromJson(json, TypeToken.getParameterized(Result.class, dataType).getType());
    }

    public Result<T> fromJson(String json, Class<T> dataClass) {
        return fromJson(json, (Type) dataClass);
    }
}
