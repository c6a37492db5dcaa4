/*
 * One opportunity row for lists. Its identity is its id, which equals and hashCode both use, so a
 * list lookup works with an object that holds only the id.
 */
package com.elvania.crm.data.model.opportunity;

import java.io.Serializable;

/**
 * 商机
 */
public class OppoInfo implements Serializable {

    private Long id;
    private String name;
    private String custName;
    private String salesAmount; // 销售金额
    private String finishDate; // 预计成交日期
    private String stageName; // 销售阶段
    /**
     * Primitive, so it is false unless the source sets it.
     */
    private boolean canDetail; // 市场活动中可查看详情

    public OppoInfo() {
    }

    /**
     * Builds a key-only object; for example, list.indexOf(new OppoInfo(42L)) finds the row whose
     * id is 42.
     */
    public OppoInfo(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getSalesAmount() {
        return salesAmount;
    }

    public void setSalesAmount(String salesAmount) {
        this.salesAmount = salesAmount;
    }

    public String getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(String finishDate) {
        this.finishDate = finishDate;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public boolean isCanDetail() {
        return canDetail;
    }

    /** The same opportunity: lists find a row by the id that a broadcast carries. */
    @Override
    public boolean equals(Object o) {
        // A null id never equals another object, so two rows without ids stay distinct; an
        // instance of a subclass also passes the instanceof test.
        return this == o || (o instanceof OppoInfo && id != null && id.equals(((OppoInfo) o).id));
    }

    @Override
    public int hashCode() {
        // Matches equals: equal ids give equal hashes, and every object with a null id hashes to
        // 0.
        return id == null ? 0 : id.hashCode();
    }
}
