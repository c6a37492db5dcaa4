package com.elvania.crm.data.model.customer;

import java.util.List;
import java.io.Serializable;

/** The answer of a high-seas claim or allocation. */
public class HighSeaCustomerResult implements Serializable {

    private String result;
    private List<Long> failCusts;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<Long> getFailCusts() {
        return failCusts;
    }

    public void setFailCusts(List<Long> failCusts) {
        this.failCusts = failCusts;
    }
}
