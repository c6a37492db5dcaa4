/*
 * A Serializable line item for one product in a contract, keeping the original sale price,
 * quantity and line total next to their New counterparts so an edited version can sit beside the
 * original. modifyType tags each line with one of the four codes below. Nothing here derives a
 * total from price and quantity, so sumProduct and sumProductNew hold whatever value was last set.
 */
package com.elvania.crm.data.model.contract;

import java.io.Serializable;

public class ContractProductInfo implements Serializable {
    private long productId;
    private double salePrice;
    /**
     * number and numberNew are doubles, so fractional quantities such as 2.5 can be held.
     */
    private double number;
    private String unit;
    private double referPrice;
    private String fdescribe;
    private String productName;
    private double sumProduct;
    private double salePriceNew;
    private double numberNew;
    private double sumProductNew;
    private int modifyType;//该详情是未修改（0）还是修改过（1）0：未修改,1：修改  2：新增 3：删除

    /**
     * These are the codes for modifyType; an object whose modifyType was never set reads 0, which
     * is NOCHANGE.
     */
    public final static int NOCHANGE = 0;
    public final static int MODIFY = 1;
    public final static int NEWADD = 2;
    public final static int DELETED = 3;

    public int getModifyType() {
        return modifyType;
    }

    public void setModifyType(int modifyType) {
        this.modifyType = modifyType;
    }

    public double getNumberNew() {
        return numberNew;
    }

    public void setNumberNew(double numberNew) {
        this.numberNew = numberNew;
    }

    public double getSalePriceNew() {
        return salePriceNew;
    }

    public void setSalePriceNew(double salePriceNew) {
        this.salePriceNew = salePriceNew;
    }

    public void setSumProduct(double sumProduct) {
        this.sumProduct = sumProduct;
    }

    public double getSumProductNew() {
        return sumProductNew;
    }

    public void setSumProductNew(double sumProductNew) {
        this.sumProductNew = sumProductNew;
    }

    public double getNumber() {
        return number;
    }

    public void setNumber(double number) {
        this.number = number;
    }


    public long getProductId() {
        return productId;
    }

    /**
     * The Long argument is unboxed into a primitive field, so null throws NullPointerException,
     * and a productId that was never set reads as 0.
     */
    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getReferPrice() {
        return referPrice;
    }

    public void setReferPrice(double referPrice) {
        this.referPrice = referPrice;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public double getSumProduct() {
        return sumProduct;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getFdescribe() {
        return fdescribe;
    }

    public void setFdescribe(String fdescribe) {
        this.fdescribe = fdescribe;
    }

}
