/*
 * Products of an opportunity or contract with the whole-order discount. The product rows come
 * either as OppoProduct in products or as ContractProductInfo in product.
 */
package com.elvania.crm.data.model.opportunity;

import com.elvania.crm.data.model.contract.ContractProductInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 商机（合同）的产品与整单折扣
 */
public class OppoProductInfo implements Serializable {

    private int discount; // 折扣，百分比
    /**
     * A separate double next to the int discount; the class never relates the two.
     */
    private double productDiscount;
    private List<OppoProduct> products;
    private List<ContractProductInfo> product;

    public int getDiscount() {
        return discount;
    }

    /**
     * Takes an Integer but stores an int, so passing null throws NullPointerException on unboxing.
     */
    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public double getProductDiscount() {
        return productDiscount;
    }

    public List<OppoProduct> getProducts() {
        return products;
    }

    public void setProducts(List<OppoProduct> products) {
        this.products = products;
    }

    public List<ContractProductInfo> getProduct() {
        return product;
    }

    public void setProduct(List<ContractProductInfo> product) {
        this.product = product;
    }
}
