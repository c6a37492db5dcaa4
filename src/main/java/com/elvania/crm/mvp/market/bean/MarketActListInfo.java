/*
 * Paged result: DataBean holds the page count and the rows, and each MarketActInfo row carries
 * both activity and sign-up fields. Most fields have getters only, and the few setters let a
 * caller change a row in place.
 */
package com.elvania.crm.mvp.market.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 市场活动列表（报名列表也用它）
 */
public class MarketActListInfo implements Serializable {

    /**
     * Static and serializable; it has no setters, so its two fields are filled from outside this
     * class.
     */
    public static class DataBean implements Serializable {

        /**
         * Compared with the current page, this tells the caller whether another page can be asked
         * for.
         */
        private int totalPages;
        private List<MarketActInfo> items;

        public int getTotalPages() {
            return totalPages;
        }

        /**
         * Can be null when no rows are given, so callers should check before iterating.
         */
        public List<MarketActInfo> getItems() {
            return items;
        }

        /**
         * 一个市场活动，或报名列表中的一个报名人
         */
        public static class MarketActInfo implements Serializable {

            private long id;
            private String name;
            /**
             * The state in two forms, a nullable Long and a string code, and each has its own
             * setter; changing one leaves the other as it was.
             */
            private Long state;
            private String stateCode;
            /**
             * An int status together with its display text in statusVal.
             */
            private int status;
            private String statusVal;
            private int source;
            private String originName;
            private long ownerId;
            private String role;
            /**
             * Start and end are longs, while createdDate and updatedDate are strings, so the two
             * kinds of dates need different handling.
             */
            private long startDate;
            private long endDate;
            private String createdDate;
            private String updatedDate;
            /**
             * Needs-apply and needs-charge flags held as strings, and both can be reset in place.
             */
            private String needApply;
            private String needCharge;
            private String chargeMode;
            /**
             * The charge is a double, but paidAmount is a string.
             */
            private double chargeAmount;
            private String payStandar;
            private int paidPeople;
            private String paidAmount;
            private String payment;
            /**
             * Can be null; check it before searching it.
             */
            private List<String> deletePermissions;
            /**
             * A boolean field whose getter is named the same as the field.
             */
            private boolean isSubmit;
            private boolean isOutTime;
            /**
             * A primitive long, so an absent value reads as 0.
             */
            private long aprvdocumentid;
            /**
             * Mutable flag, false on a new object until setChecked changes it.
             */
            private boolean checked;

            public long getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public Long getState() {
                return state;
            }

            public void setState(Long state) {
                this.state = state;
            }

            public String getStateCode() {
                return stateCode;
            }

            public void setStateCode(String stateCode) {
                this.stateCode = stateCode;
            }

            public int getStatus() {
                return status;
            }

            public String getStatusVal() {
                return statusVal;
            }

            public int getSource() {
                return source;
            }

            public String getOriginName() {
                return originName;
            }

            public long getOwnerId() {
                return ownerId;
            }

            public String getRole() {
                return role;
            }

            public long getStartDate() {
                return startDate;
            }

            public long getEndDate() {
                return endDate;
            }

            public String getCreatedDate() {
                return createdDate;
            }

            public String getUpdatedDate() {
                return updatedDate;
            }

            public String getNeedApply() {
                return needApply;
            }

            public void setNeedApply(String needApply) {
                this.needApply = needApply;
            }

            public String getNeedCharge() {
                return needCharge;
            }

            public void setNeedCharge(String needCharge) {
                this.needCharge = needCharge;
            }

            public String getChargeMode() {
                return chargeMode;
            }

            public double getChargeAmount() {
                return chargeAmount;
            }

            public String getPayStandar() {
                return payStandar;
            }

            public int getPaidPeople() {
                return paidPeople;
            }

            public String getPaidAmount() {
                return paidAmount;
            }

            public String getPayment() {
                return payment;
            }

            public List<String> getDeletePermissions() {
                return deletePermissions;
            }

            public boolean isSubmit() {
                return isSubmit;
            }

            public boolean isOutTime() {
                return isOutTime;
            }

            public long getAprvdocumentid() {
                return aprvdocumentid;
            }

            public boolean isChecked() {
                return checked;
            }

            public void setChecked(boolean checked) {
                this.checked = checked;
            }
        }
    }
}
