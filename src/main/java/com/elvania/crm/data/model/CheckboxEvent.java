package com.elvania.crm.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * Posted on RxBus when a checkbox list is confirmed: the items and the list's flag.
 */
public class CheckboxEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<CheckboxItem> mData;

    private String flag;

    public List<CheckboxItem> getmData() {
        return mData;
    }

    public void setmData(List<CheckboxItem> mData) {
        this.mData = mData;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
