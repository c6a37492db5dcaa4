/*
 * Holds the reminder settings as six independent text fields that the getters return exactly as
 * set, each null until set. Nothing here parses them or turns them into numbers or flags. It also
 * does not check that a setting such as beforeEnddate agrees with its matching ...Notify field.
 */
package com.elvania.crm.data.model;

import java.io.Serializable;

/**
 * Contract reminder settings.
 */
public class BusinessNotify implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Text rather than a number, so an empty or non-numeric value is accepted as it is, and any
     * arithmetic needs the caller to parse it first.
     */
    private String beforeEnddate;

    private String beforeEnddateNotify;

    private String beforePlanDate;

    private String beforePlanDateNotify;

    private String enddateMoneyNotify;

    private String remitNotify;

    public String getBeforeEnddate() {
        return beforeEnddate;
    }

    public void setBeforeEnddate(String beforeEnddate) {
        this.beforeEnddate = beforeEnddate;
    }

    public String getBeforeEnddateNotify() {
        return beforeEnddateNotify;
    }

    public void setBeforeEnddateNotify(String beforeEnddateNotify) {
        this.beforeEnddateNotify = beforeEnddateNotify;
    }

    public String getBeforePlanDate() {
        return beforePlanDate;
    }

    public void setBeforePlanDate(String beforePlanDate) {
        this.beforePlanDate = beforePlanDate;
    }

    public String getBeforePlanDateNotify() {
        return beforePlanDateNotify;
    }

    public void setBeforePlanDateNotify(String beforePlanDateNotify) {
        this.beforePlanDateNotify = beforePlanDateNotify;
    }

    public String getEnddateMoneyNotify() {
        return enddateMoneyNotify;
    }

    public void setEnddateMoneyNotify(String enddateMoneyNotify) {
        this.enddateMoneyNotify = enddateMoneyNotify;
    }

    public String getRemitNotify() {
        return remitNotify;
    }

    public void setRemitNotify(String remitNotify) {
        this.remitNotify = remitNotify;
    }
}
