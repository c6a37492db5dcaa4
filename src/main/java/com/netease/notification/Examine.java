/*
 * Holds the payload for the examine notice type, filled by Gson in CustomNotification.getTitle,
 * which shows getMsg() as the title. Equality and hashing cover the document id, message, status
 * and document code only.
 */
package com.netease.notification;

import com.elvania.crm.data.constant.ApprovalConstant;

public class Examine {

    private long documentId;
    private String msg;
    private ApprovalConstant.OperateStatusEnum operateStateEnum;
    private String documentCode;
    private long orderId;
    private String orderNo;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public long getDocumentId() {
        return documentId;
    }

    public void setDocumentId(long documentId) {
        this.documentId = documentId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ApprovalConstant.OperateStatusEnum getOperateStateEnum() {
        return operateStateEnum;
    }

    public void setOperateStateEnum(ApprovalConstant.OperateStatusEnum operateStateEnum) {
        this.operateStateEnum = operateStateEnum;
    }

    public String getDocumentCode() {
        return documentCode;
    }

    public void setDocumentCode(String documentCode) {
        this.documentCode = documentCode;
    }

    /**
     * The getClass() check means a subclass instance never equals an Examine; orderId and orderNo
     * are ignored, so two objects differing only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Examine examine = (Examine) o;

        if (documentId != examine.documentId) return false;
        if (msg != null ? !msg.equals(examine.msg) : examine.msg != null) return false;
        // Enum constants are singletons, so reference comparison is enough, with null equal only
        // to null.
        if (operateStateEnum != examine.operateStateEnum) return false;
        return documentCode != null ? documentCode.equals(examine.documentCode) : examine.documentCode == null;

    }

    @Override
    public int hashCode() {
        // Folds the long into an int by XORing its high and low halves, e.g. a documentId of (1L
        // << 32) + 5 gives 1 ^ 5 = 4.
        int result = (int) (documentId ^ (documentId >>> 32));
        // Each field is mixed in with multiplier 31 and a null counts as 0, matching the fields
        // equals compares.
        result = 31 * result + (msg != null ? msg.hashCode() : 0);
        result = 31 * result + (operateStateEnum != null ? operateStateEnum.hashCode() : 0);
        result = 31 * result + (documentCode != null ? documentCode.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Lists every field, including the two order fields that equals leaves out.
        return "Examine{"
                + "documentId=" + documentId
                + ", msg='" + msg + '\''
                + ", operateStateEnum=" + operateStateEnum
                + ", documentCode='" + documentCode + '\''
                + ",orderId = '" + orderId
                + ",orderNo = '" + orderNo
                + '}';
    }
}
