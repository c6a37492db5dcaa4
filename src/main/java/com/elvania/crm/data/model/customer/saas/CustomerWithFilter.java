package com.elvania.crm.data.model.customer.saas;

import java.util.List;
import com.elvania.crm.data.model.PageList;

import java.io.Serializable;

/** The first page of a customer list together with its filter template (and, for high seas, the pools). */
public class CustomerWithFilter implements Serializable {

    private CustomerFilterData createSearchView;
    private PageList<Customer> data;
    private List<HighSea> listPool;

    public CustomerFilterData getCreateSearchView() {
        return createSearchView;
    }

    public void setCreateSearchView(CustomerFilterData createSearchView) {
        this.createSearchView = createSearchView;
    }

    public PageList<Customer> getData() {
        return data;
    }

    public void setData(PageList<Customer> data) {
        this.data = data;
    }

    public List<HighSea> getListPool() {
        return listPool;
    }

    public void setListPool(List<HighSea> listPool) {
        this.listPool = listPool;
    }
}
