/*
 * Holds the reply to a pool claim or allocation, a result string and failCusts as a list of
 * strings, both null until set, with no logic added.
 */
package com.elvania.crm.data.model.customer;

import java.util.ArrayList;
import java.io.Serializable;

/** The answer of a high-seas claim or allocation. */
public class HighSeaCustomerResult implements Serializable {

    private String result;
    private ArrayList<String> failCusts;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public ArrayList<String> getFailCusts() {
        return failCusts;
    }

    public void setFailCusts(ArrayList<String> failCusts) {
        this.failCusts = failCusts;
    }
}
