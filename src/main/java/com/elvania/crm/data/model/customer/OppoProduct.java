/*
 * Wraps one page of product choices as FilterItemValue entries. hasNext is primitive, so when it
 * is never set it reads false, which looks the same as the last page.
 */
package com.elvania.crm.data.model.customer;

import java.util.List;
import java.io.Serializable;

/** A page of products for an opportunity. */
public class OppoProduct implements Serializable {

    private List<FilterItemValue> resultList;
    private boolean hasNext;

    public List<FilterItemValue> getResultList() {
        return resultList;
    }

    public void setResultList(List<FilterItemValue> resultList) {
        this.resultList = resultList;
    }

    public boolean isHasNext() {
        return hasNext;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }
}
