/*
 * One sales stage, also used for lead statuses. It holds an id, a name, a status code with its
 * label, a win rate, and a lose reason, which is the only field a caller can set.
 */
package com.elvania.crm.data.model.opportunity;

import java.io.Serializable;

/**
 * 商机的销售阶段（线索的状态也用它）
 */
public class OppoStageInfo implements Serializable {

    private Long id;
    private String name;
    /**
     * status is a code and statusName its display text; both are kept as sent.
     */
    private String status;
    private String statusName;
    private String itemLabel;
    private int winRate; // 赢率，百分比
    private String loseReason;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public int getWinRate() {
        return winRate;
    }

    public String getLoseReason() {
        return loseReason;
    }

    public void setLoseReason(String loseReason) {
        this.loseReason = loseReason;
    }
}
