/*
 * A Serializable holder for one contract's fields, with plain getters and setters and no logic
 * between them apart from identity. equals and hashCode both key on the boxed id, which is set
 * through the constructor or setId. Two instances with the same non-null id therefore match in
 * hash-based collections and list lookups. When the id is null, both methods fall back to object
 * identity.
 */
package com.elvania.crm.data.model.contract;

import java.io.Serializable;

public class ContractInfo implements Serializable {
    private Long id;
    private int checkstatus;     //审核状态
    private String contract;      //合同内容

    /**
     * customerid is a primitive long and defaults to 0 when unset, while the boxed ids stay null
     * until assigned.
     */
    private long     customerid;
    private String   customName;  //客户名称 String

    private String   contractno;  // 合同 编号  type String
    private String subject;       //合同交付方式 String

    private Long     deptId;
    private String   deptName;     //String   部门名称

    private String payments;      //回款计划 String

    private String paytype;       // 付款方式 String
    private String payment;
    private String total;            // 金额 发票开票金额汇总
    private String status;
    private boolean canDetail;

    /**
     * The fields from here down are stored apart from similarly named ones above, such as
     * contractId beside id and custName beside customName, and no method here copies one into the
     * other.
     */
    private String contractName;
    private Long contractId;
    private Long contractAmount;
    private Long billingAmount;
    private Long backAmount;
    private String custName;
    private String payType;//付款类型
    private Long ownerId;

    public void setCheckstatus(int checkstatus) {
        this.checkstatus = checkstatus;
    }

    public void setContract(String contract) {
        this.contract = contract;
    }

    public void setContractno(String contractno) {
        this.contractno = contractno;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setCustomerid(long customerid) {
        this.customerid = customerid;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPayments(String payments) {
        this.payments = payments;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getCheckstatus() {
        return checkstatus;
    }

    public String getContract() {
        return contract;
    }

    public String getContractno() {
        return contractno;
    }

    public String getCustomName() {
        return customName;
    }

    public long getCustomerid() {
        return customerid;
    }

    public Long getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public Long getId() {
        return id;
    }

    public String getPayments() {
        return payments;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getSubject() {
        return subject;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * This is the only constructor, so every instance starts with an id, though null is accepted
     * and setId can replace it later.
     */
    public ContractInfo(Long id) {
        this.id = id;
    }


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContractName() {
        return contractName;
    }

    public void setContractName(String contractName) {
        this.contractName = contractName;
    }

    public Long getContractId() {
        return contractId;
    }

    public void setContractId(Long contractId) {
        this.contractId = contractId;
    }

    public Long getContractAmount() {
        return contractAmount;
    }

    public void setContractAmount(Long contractAmount) {
        this.contractAmount = contractAmount;
    }

    public Long getBillingAmount() {
        return billingAmount;
    }

    public void setBillingAmount(Long billingAmount) {
        this.billingAmount = billingAmount;
    }

    public Long getBackAmount() {
        return backAmount;
    }

    public void setBackAmount(Long backAmount) {
        this.backAmount = backAmount;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }


    @Override
    public boolean equals(Object obj) {
        // Two instances match when the other is a ContractInfo and this id is non-null and equal
        // to its id, so new ContractInfo(5L) equals another new ContractInfo(5L). Otherwise
        // super.equals compares identity, so an object with a null id equals only itself.
        if (obj instanceof ContractInfo && obj != null && id != null) {
            if (id.equals(((ContractInfo) obj).getId())) {
                return true;
            }
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Mirrors equals: equal ids give equal hashes, and a null id falls back to the identity
        // hash. Changing the id through setId while the object sits in a HashSet or HashMap leaves
        // it filed under its old hash.
        return id != null ? id.hashCode() : super.hashCode();
    }

    public boolean isCanDetail() {
        return canDetail;
    }

    public void setCanDetail(boolean canDetail) {
        this.canDetail = canDetail;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    /**
     * Takes a primitive long that is boxed into the Long field, so this setter never stores null;
     * the field is null only until it is first set.
     */
    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }
}
